/*
 * Hosts the ad plugin inside a service so an exit ad can be shown on request. onCreate initialises
 * the plugin and listens for the "<package>.exitprocess" broadcast. QihooGameSDK.init sends that
 * broadcast, which makes the service stop itself, and onDestroy then ends the whole process.
 * QihooGameSDK.showExit starts the service with the showExit extra to display the ad.
 */
package com.qihoo.msadplugin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.sp.SharePreferenceListener;

public class MainService extends Service {

    private ExitReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        ReportHelper.countReport("main_service_create");
        // Initialised with debug off. Preferences come from the shared "ms_ads" file opened in
        // multi-process mode, the same file name QihooGameSDK.init uses.
        MSAdPlugin.init(this.getApplicationContext(), false, null, null, new SharePreferenceListener() {
            @Override
            public SharedPreferences getSharedPreferences() {
                return MainService.this.getApplication().getSharedPreferences("ms_ads", Context.MODE_MULTI_PROCESS);
            }
        }, null);
        mReceiver = new ExitReceiver();
        registerReceiver(mReceiver, new IntentFilter(getPackageName() + ".exitprocess"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (MSAdPlugin.sDEBUG) {
            Log.i("AOP", "MainService onStartCommand");
        }

        // The intent is null when the system restarts the service, so no exit ad is shown in that
        // case.
        if (intent != null) {
            boolean showExit = intent.getBooleanExtra("showExit", false);
            if (MSAdPlugin.sDEBUG) {
                Log.i("AOP", "MainService onStartCommand showExit " + showExit);
            }
            if (showExit) {
                MSAdPlugin.showExitAd();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            try {
                // Unregistering can throw if the receiver is already gone; the error is ignored so
                // the process still exits below.
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
            }
        }
        System.exit(0);
    }

    private class ExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MSAdPlugin.sDEBUG) {
                Log.i("AOP", "防止webview冲突，退出Exit进程");
            }
            stopSelf();
        }
    }

}
