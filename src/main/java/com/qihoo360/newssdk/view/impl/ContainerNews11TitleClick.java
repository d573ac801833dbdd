/*
 * Reports a click-position event for the ContainerNews11 card's current template against its title
 * view, passing null for the remaining four arguments.
 */
package com.qihoo360.newssdk.view.impl;

import android.view.View;

import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

class ContainerNews11TitleClick implements View.OnClickListener {

    final ContainerNews11 container;

    ContainerNews11TitleClick(ContainerNews11 container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        ContainerNewsUtil.newsClickPosReport(container.mNewsTemplate, container.getContext(), container.mCardTitle, null, null, null, null);
    }
}
