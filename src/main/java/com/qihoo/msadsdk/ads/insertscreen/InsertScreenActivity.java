/*
 * Shows a ready-made interstitial ad view in a full-screen activity that ignores the back key. The
 * launcher stores the view statically and starts the portrait or landscape class as a new task.
 * onCreate picks the layout by the same flag, records the instance and moves the view into the
 * container once.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo360.newssdk.R;

/**
 *  全屏插屏界面展示
 */

public class InsertScreenActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static hand-off set before startActivity and consumed once in onCreate.
     * A second launch before create overwrites it.
     */
    protected static View adView;
    private ViewGroup adContainer;
    /**
     * Live instance from onCreate until its own onDestroy; destroying an older instance does not
     * clear a newer one.
     */
    public static InsertScreenActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewId());
        adContainer = (ViewGroup) findViewById(R.id.fl_insert_ad_container);
        activity = this;
        handleResponse();
    }

    public static void jumpToInsertScreenActivity(Context context, final View adView) {
        if (context == null || adView == null) {
            return;
        }

        InsertScreenActivity.adView = adView;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (MSAdPlugin.isLandScape) {
            intent.setComponent(new ComponentName(context.getPackageName(), InsertScreenLandScapeActivity.class.getName()));
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), InsertScreenActivity.class.getName()));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is answered here without calling super, so the default back handling does not
            // run; other keys go to super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private int getViewId() {
        // The layout is chosen from the same flag the launcher used to pick the class, read again
        // at create time.
        if (MSAdPlugin.isLandScape) {
            return R.layout.activity_insert_screen_landscape;
        }
        return R.layout.activity_full_screen;
    }

    private void handleResponse() {
        if (adView != null) {
            // Clearing the field after adding the view means it is consumed once, and a later
            // create finds nothing to add.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_ad_close) {
            finish();
        }
    }
}
