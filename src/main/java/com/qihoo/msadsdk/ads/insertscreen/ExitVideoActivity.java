/*
 * Video variant of SplashVideoActivity for exit ads. It is started as a new task after the
 * caller's view is stored in the inherited adView field, and it tracks its running instance in its
 * own static field.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 退屏广告视频展示
 */

public class ExitVideoActivity extends SplashVideoActivity {
    /**
     * Set in onCreate to this class's running instance.
     */
    public static SplashVideoActivity videoActivity;

    public static void jumpToExitVideoActivity(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        adView = view;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context.getPackageName(), ExitVideoActivity.class.getName()));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on every destroy, without checking that it still points at this instance.
        videoActivity = null;
    }
}
