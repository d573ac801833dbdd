/*
 * Reloads app details when a connectivity broadcast does not report a loss of connection. It does
 * so only after an earlier load failed and while no load is running, so repeated broadcasts do not
 * start parallel requests.
 */
package com.qihoo360.newssdk.apull.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class AppDetailNetworkReceiver extends BroadcastReceiver {

    private final AppDetailActivity activity;
    AppDetailNetworkReceiver(AppDetailActivity activity){
        this.activity= activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // 网络恢复后，重新加载
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if (!noConnectivity) {
            if (activity. isLoadFailure.get() && !activity. isLoadingAppInfo.get()) {
                // 获取详情
                activity.   loadAppInfo( activity.mTemplateBase);
            }
        }
    }
}
