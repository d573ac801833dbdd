/*
 * Handles a click on the follow button inside a media item. It finds the CardCareItem two levels
 * up and asks the owning ContainerNews22 to follow or unfollow that media through doAttenTion,
 * then reports the click. The item's current state picks the action, and the state itself changes
 * only when the container's request returns.
 */
package com.qihoo360.newssdk.view.impl;

import android.view.View;

import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.ui.common.CardCareItem;

import java.net.URLEncoder;

class CareButtonListener implements View.OnClickListener {

    final ContainerNews22 container;

    final String attUrl;

    CareButtonListener(ContainerNews22 container, String attUrl) {
        this.container = container;
        this.attUrl = attUrl;
    }

    @Override
    public void onClick(View v) {
        // The button must sit two view levels below a CardCareItem; a click from anywhere else
        // does nothing.
        if (v.getParent() != null && v.getParent().getParent() instanceof CardCareItem) {
            CardCareItem parent = (CardCareItem) (v.getParent().getParent());

            if (parent.getState() == CardCareItem.ItemState.ITEMNORMAL) {
                // Action 1 follows the media; when the server confirms, the container moves the
                // item to UNITEMNORMAL.
                container.doAttenTion(attUrl, parent.getMedia().id, 1, parent);
                try {
                    // For media id "abc" this builds "&ext=abc_choose". An encoding or report
                    // failure is swallowed, so it cannot affect the request already started.
                    String rtdExt = "&ext=";
                    rtdExt += URLEncoder.encode(parent.getMedia().id, "utf8");
                    rtdExt += "_choose";

                    ReportManager.reportNewsClickDetail(container.getContext(), container.mNewsTemplate, "follow_card", SdkConst.getNewsCommonRuntimeReportUrl(),
                            rtdExt);
                } catch (Exception e) {
                }
            } else if (parent.getState() == CardCareItem.ItemState.UNITEMNORMAL) {
                // Action 2 unfollows the media; when confirmed, the item returns to ITEMNORMAL,
                // and the report suffix becomes "_cancel".
                container.doAttenTion(attUrl, parent.getMedia().id, 2, parent);
                try {
                    String rtdExt = "&ext=";
                    rtdExt += URLEncoder.encode(parent.getMedia().id, "utf8");
                    rtdExt += "_cancel";

                    ReportManager.reportNewsClickDetail(container.getContext(), container.mNewsTemplate, "follow_card", SdkConst.getNewsCommonRuntimeReportUrl(),
                            rtdExt);
                } catch (Exception e) {
                }
            }
        }
    }

}
