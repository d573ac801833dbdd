/*
 * Connects the alert popup's buttons to the detail activity: confirming starts downloading the
 * activity's current template, and cancelling does nothing.
 */
package com.qihoo360.newssdk.apull.page;

import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;

class AppDetailAlertListener implements ApullAlertDialogPopupWindow.AlertListener {
    private final AppDetailActivity activity;

    AppDetailAlertListener(AppDetailActivity activity){
        this.activity= activity;
    }

    @Override
    public void onClickOk() {
       activity.startDownloadApp(activity.mTemplateBase);
    }

    @Override
    public void onClickCancel() {
    }
}
