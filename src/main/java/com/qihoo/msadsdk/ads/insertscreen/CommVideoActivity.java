/*
 * Shows a ready-made ad view in a full-screen activity. The caller stores the view in a static
 * field and starts this activity as a new task. onCreate inflates the layout, records itself in
 * videoActivity and moves the stored view into the container. The view must be stored before the
 * activity is created, or the container stays empty.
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

/**
 *  视频广告界面展示
 */

public class CommVideoActivity extends FragmentActivity {
    /**
     * Static hand-off from the launcher to onCreate. It is cleared once attached, so the view is
     * not held afterwards.
     */
    private static View adView;
    /**
     * Points at the live instance from onCreate until its own onDestroy; destroying an older
     * instance does not clear a newer one.
     */
    public static CommVideoActivity videoActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewId());
        videoActivity = this;
        handleResponse();
    }

    public static void jumpToCommVideoActivity(Context context, View view) {
        if (view == null || context == null) {
            return;
        }
        adView = view;
        Intent intent = new Intent();
        // NEW_TASK lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(context.getPackageName(), CommVideoActivity.class.getName()));
        context.startActivity(intent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoActivity == this) {
            videoActivity = null;
        }
    }

    private int getViewId() {
        return R.layout.activity_encourage_video;
    }

    private void handleResponse() {

        if (adView != null) {
            // The view is taken once: clearing the field after adding it keeps a later instance
            // from adding the same view again.
            ViewGroup adContainer = (ViewGroup) findViewById(com.qihoo360.newssdk.R.id.fl_insert_ad_container);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView = null;
        }
    }
}
