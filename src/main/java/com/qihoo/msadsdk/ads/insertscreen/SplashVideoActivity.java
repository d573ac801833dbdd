/*
 * Hosts a video ad view that the caller has built, in a portrait layout. jumpToSplashVideoActivity
 * stores the view in a static field and starts this activity in a new task. onCreate records the
 * instance, and handleResponse moves the view into the container and clears the field so it is
 * attached once. onDestroy clears both static fields.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.R;

public class SplashVideoActivity extends FragmentActivity {

    public static SplashVideoActivity videoActivity;

    protected static View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewId());
        videoActivity = this;
        handleResponse();
    }

    public static void jumpToSplashVideoActivity(Context context, View view) {
        // A null view or context ends the call before any state changes.
        if (view == null) {
            return;
        }
        if (context == null) {
            return;
        }
        adView = view;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the other launchers, this one picks no landscape variant.
        ComponentName componentName = new ComponentName(context.getPackageName(), SplashVideoActivity.class.getName());
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView = null;
        videoActivity = null;
    }

    private int getViewId() {
        return R.layout.activity_encourage_video;
    }

    private void handleResponse() {
        if (adView != null) {
            // The container id comes from the newssdk R class, while the layout comes from this
            // SDK's R.
            ViewGroup adContainer = (ViewGroup) findViewById(com.qihoo360.newssdk.R.id.fl_insert_ad_container);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView = null;
        }
    }
}
