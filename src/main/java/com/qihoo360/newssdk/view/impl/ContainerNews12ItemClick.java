/*
 * Toggles an interest tag on a ContainerNews12 card between ITEMNORMAL and UNITEMNORMAL. It saves
 * the new state through setClick, using the index kept in the view's tag, and reports a choose or
 * cancel event carrying the tag's text.
 */
package com.qihoo360.newssdk.view.impl;

import android.view.View;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.ui.common.CardInterestItem;

class ContainerNews12ItemClick implements View.OnClickListener {

    final ContainerNews12 container;

    ContainerNews12ItemClick(ContainerNews12 container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CardInterestItem) {
            CardInterestItem cardInterestItem = ((CardInterestItem) v);
            // ITEMNORMAL is the unselected state, so this click selects the item, records true at
            // its index and reports a choose event. Items in any other state are not changed.
            if (cardInterestItem.getState() == CardInterestItem.ItemState.ITEMNORMAL) {
                cardInterestItem.setItemState(CardInterestItem.ItemState.UNITEMNORMAL);
                // The tag is the Integer index set in updateView, so setClick updates that
                // position of native_card_clicked.
                container.setClick((Integer) cardInterestItem.getTag(), true);
                ReportManager.reportNewsClickDetail(container.getContext(), container.mNewsTemplate, 
                        "intexplore_card", SdkConst.getNewsCommonRuntimeReportUrl(), ReportMessageMaker.getChoose(cardInterestItem.getText().toString()));
            } else if (cardInterestItem.getState() == CardInterestItem.ItemState.UNITEMNORMAL) {
                // A click on a selected item undoes the selection: the state goes back to
                // ITEMNORMAL, false is recorded and a cancel event is reported.
                cardInterestItem.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                container.setClick((Integer) cardInterestItem.getTag(), false);
                ReportManager.reportNewsClickDetail(container.getContext(), container.mNewsTemplate, 
                        "intexplore_card", SdkConst.getNewsCommonRuntimeReportUrl(), ReportMessageMaker.getCancel(cardInterestItem.getText().toString()));
            }
        }
    }
}
