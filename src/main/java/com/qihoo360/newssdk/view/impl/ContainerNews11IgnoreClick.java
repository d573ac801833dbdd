/*
 * Opens the small ignore popup for a ContainerNews11 card, anchored at its ignore button, with the
 * card passed both as parent and as the IgnoreListener.
 */
package com.qihoo360.newssdk.view.impl;

import android.view.View;

import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;

class ContainerNews11IgnoreClick implements View.OnClickListener {

    final ContainerNews11 container;

    ContainerNews11IgnoreClick(ContainerNews11 container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        AlertIgnorePopupWindow.showSmallPopupWindow(container.getContext(), container, container.mIngoreBtn, container);
    }
}
