/*
 * Listens for screen-on broadcasts and, on each one, asks AdPolicyManager to request ad data using
 * the application context. register stores the context that both unRegister and the screen-on
 * handler rely on. register must therefore be called before either of them.
 */
package com.qihoo.msadsdk.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class CoreProcessReceiver extends BroadcastReceiver {

    private final static String TAG = "CoreProcessReceiver";
    private static final boolean DEBUG_LOG = true;
    private static final String KEY_STAT_REPORT_TIMESTAMP = "stat_report_timestamp";

    // 上报拉活广告的时间间隔
    private static final long STAT_REPORT_INTERVAL = 8 * 60 * 60 * 1000l; // 8
    // hour

    private Context mContext;

    private void handleScreenOn() {
        if (DEBUG_LOG) {
            Log.d(TAG, "handleScreenOn");
        }

        // 广告策略处理
        AdPolicyManager
                .requestAdData(mContext.getApplicationContext());

    }

    /**
     * ACTION_SCREEN_ON reaches only receivers registered in code, not those declared in the
     * manifest. That is why registration happens here.
     */
    public void register(Context ctx) {
        mContext = ctx;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        ctx.registerReceiver(this, filter);
    }

    /**
     * Unregistering a receiver that is not registered throws. The catch turns a repeated or early
     * call into a no-op.
     */
    public void unRegister() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            handleScreenOn();
        }
    }
}
