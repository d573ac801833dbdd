/*
 * Shows an exit-screen ad full screen with a close button and a logo for the ad's source. The
 * launcher stores the view statically, turns the view's tag into a short key on the intent, and
 * picks the portrait or landscape class from MSAdPlugin.isLandScape. onCreate sets up the
 * background, container and hidden logo, then reads the key back. handleResponse moves the view
 * in, counts a show report and sets the logo. Closing counts a close report under the same key.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.R;

/**
 *  退屏界面展示
 */

public class ExitScreenActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Protected so subclass launchers can set it; being static, all subclasses share this one
     * slot.
     */
    protected static View adView;
    private ViewGroup adContainer;
    private ImageView ivAdLogo;
    private String adKey;
    /**
     * Live instance from onCreate until its own onDestroy.
     */
    public static ExitScreenActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewId());
        // Only the close button gets this listener, so onClick handles only that id.
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
        ImageView ivBg = (ImageView)findViewById(R.id.iv_bg_full_screen);
        ivBg.setVisibility(View.VISIBLE);
        // Only the landscape case swaps the background; portrait keeps whatever the layout sets.
        if (MSAdPlugin.isLandScape) {
            ivBg.setImageResource(R.drawable.bg_exit_full_screen_landscape);
        }
        adContainer = (ViewGroup) findViewById(R.id.fl_insert_ad_container);
        ivAdLogo = (ImageView)findViewById(R.id.iv_ad_logo);
        // Stays hidden unless handleResponse finds a known key.
        ivAdLogo.setVisibility(View.GONE);

        if (getIntent() != null) {
            adKey = getIntent().getStringExtra("adKey");
        }
        LogUtils.LogD("getIntent adKey =" + adKey);
        activity = this;
        handleResponse();
    }

    public static void jumpToExitScreenActivity(Context context, final View adView) {
        if (context == null || adView == null) {
            return;
        }

        ExitScreenActivity.adView = adView;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setAdKey(intent, adView.getTag());
        if (MSAdPlugin.isLandScape) {
            intent.setComponent(new ComponentName(context.getPackageName(), ExitScreenLandScapeActivity.class.getName()));
        } else {
            intent.setComponent(new ComponentName(context.getPackageName(), ExitScreenActivity.class.getName()));
        }
        context.startActivity(intent);
    }

    /**
     * Maps GDT_NATIVE to gdt, TOUTIAONVV to tt and WSKP_COOPEN to mv. Any other MSSource still
     * puts the extra, with a null value. A tag that is null or not an MSSource adds nothing.
     */
    protected static void setAdKey(Intent intent, Object tag) {
        if (tag != null && tag instanceof MSSource) {
            MSSource mSource = (MSSource)tag;
            String adkey = null;
            LogUtils.LogD("mSource =" + mSource.toString());
            if (mSource == MSSource.GDT_NATIVE) {
                adkey = "gdt";
            } else if (mSource == MSSource.TOUTIAONVV) {
                adkey = "tt";
            } else if (mSource == MSSource.WSKP_COOPEN) {
                adkey = "mv";
            }
            intent.putExtra("adKey", adkey);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
        }
    }

    private int getViewId() {
        return R.layout.activity_full_screen_exit;
    }

    private void handleResponse() {
        LogUtils.LogD("ExitScreenActivity adView="+adView);
        if (adView != null) {
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView = null;
            // -1 means no logo, so an unknown non-empty key still sends the show report but leaves
            // the logo hidden. Example: key gdt reports ad_gdt_exit_show and shows icon_gdt_logo.
            int logoId = -1;
            //设置广告来源logo
            if (!TextUtils.isEmpty(adKey)) {
                ReportHelper.countReport("ad_" + adKey + "_exit_show");

                if (adKey.equals("gdt")) {
                    logoId = R.drawable.icon_gdt_logo;
                } else if (adKey.equals("tt")) {
                    logoId = R.drawable.icon_chuanshanjia_logo;
                } else if (adKey.equals("mv")) {
                    logoId = R.drawable.icon_ssp_logo;
                }

                if (logoId != -1) {
                    ivAdLogo.setImageResource(logoId);
                    ivAdLogo.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_ad_close) {
            if (!TextUtils.isEmpty(adKey)) {
                ReportHelper.countReport("ad_" + adKey + "_exit_close");
            }
            finish();
        }
    }
}
