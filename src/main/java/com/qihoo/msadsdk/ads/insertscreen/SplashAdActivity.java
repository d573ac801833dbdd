/*
 * Full-screen host for a splash ad view that the caller has already built. It frames the ad with
 * the host app's name, its icon and an ad network logo. jumpToSplashActivity parks the view and
 * the listener in static fields, because an intent cannot carry them, and then starts this class
 * or its landscape subclass. onCreate reads the adKey extra, and addAdView then moves the parked
 * view into the container. The screen ends when the skip button's animation finishes or when the
 * button is tapped, and onDestroy clears the static state and tells the listener the ad was
 * dismissed.
 */
package com.qihoo.msadsdk.ads.insertscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msadsdk.MSAdPlugin;
import com.qihoo.msadsdk.ads.splash.CommSplashAd;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.report.ReportHelper;
import com.qihoo.msadsdk.utils.LogUtils;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.utils.ApkUtils;

public class SplashAdActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Points at the live instance from onCreate until onDestroy, and is null otherwise.
     */
    public static SplashAdActivity activity = null;

    /**
     * Set by jumpToSplashActivity; onDestroy notifies it and then clears it.
     */
    protected static CommSplashAd.MSSplashAdListener adListener;
    /**
     * Hand-off slot for the ad view between jumpToSplashActivity and the next onCreate; addAdView
     * consumes it and resets it to null.
     */
    protected static View adView = null;

    private ViewGroup adContainer;
    private ImageView mFromAppIcon;
    private TextView mFromAppName;

    private SplashSkipBtn mSkipBtn;
    private ImageView ivAdLogo;

    /**
     * Short network key: gdt, tt or mv, or null when the source is unmapped or the extra is
     * absent. It picks the logo and forms the report event names.
     */
    String adKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getViewId());
        adContainer = (ViewGroup) findViewById(R.id.fl_insert_ad_container);
        mFromAppIcon = (ImageView) findViewById(R.id.tv_ad_from_app_icon);
        mFromAppName = (TextView) findViewById(R.id.tv_ad_from_app_name);
        mSkipBtn = (SplashSkipBtn) findViewById(R.id.ssb_splash_skip_time);
        ivAdLogo = (ImageView) findViewById(R.id.iv_ad_logo);
        // The logo stays hidden unless setAdAppInfo recognises adKey.
        ivAdLogo.setVisibility(View.GONE);
        mFromAppName.setText(null);

        activity = this;

        // adKey must be read before addAdView, since setAdAppInfo and the skip callbacks depend on
        // it.
        if (getIntent() != null) {
            adKey = getIntent().getStringExtra("adKey");
        }
        LogUtils.LogD("SplashAdActivity getIntent adKey =" + adKey);
        addAdView();
    }

    public static void jumpToSplashActivity(Context context, View view, CommSplashAd.MSSplashAdListener insertAdListener) {
        // Both arguments are required; if either is null, nothing is stored and no activity
        // starts.
        if (context == null || view == null) {
            return;
        }
        adView = view;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The source comes from the view's tag, so an untagged view shows no logo and sends no
        // close reports.
        setAdKey(intent, adView.getTag());
        adListener = insertAdListener;
        ComponentName componentName = new ComponentName(context.getPackageName(), (MSAdPlugin.isLandScape ? SplashAdLandscapeActivity.class : SplashAdActivity.class).getName());
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    protected static void setAdKey(Intent intent, Object tag) {
        // A missing or non-MSSource tag adds no extra, which the activity sees as a null adKey.
        if (tag == null || !(tag instanceof MSSource)) {
            return;
        }
        MSSource mSource = (MSSource) tag;
        LogUtils.LogD("mSource =" + mSource.toString());
        String adKey = null;
        if (mSource == MSSource.GDT_NATIVE) {
            adKey = "gdt";
        } else if (mSource == MSSource.TOUTIAONVV) {
            adKey = "tt";
        } else if (mSource == MSSource.WSKP_COOPEN) {
            adKey = "mv";
        }
        // Unmapped MSSource values still put the extra, but with a null value.
        intent.putExtra("adKey", adKey);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        adView = null;
        activity = null;
        // The listener hears onAdDismissed however the activity ends (skip, animation end or
        // system teardown) and is then dropped, so it is not called again.
        if (adListener != null) {
            adListener.onAdDismissed();
        }
        adListener = null;
    }

    private int getViewId() {
        if (MSAdPlugin.isLandScape) {
            return R.layout.activity_full_screen_splash_landscape;
        }
        return R.layout.activity_full_screen_splash;
    }

    private void addAdView() {
        if (adView != null) {
            // A second onCreate, for example after recreation, finds adView already null and
            // leaves the container as inflated.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView = null;
        }

        setAdAppInfo();

        // The end of the skip button's animation is handled like a tap on the button: it reports
        // the close for a known network and then finishes.
        mSkipBtn.init("跳过",
                Color.parseColor("#00000000"),
                Color.parseColor("#4d000000"),
                Color.parseColor("#ff46bb1d"),
                5000L,
                new AccelerateDecelerateInterpolator(),
                new LevelAnimDrawable.LvlAnimListener() {
                    @Override
                    public void onAnimStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        // Example: adKey gdt gives the event ad_gdt_splash_close; with no key
                        // nothing is reported, but the screen still closes.
                        if (!TextUtils.isEmpty(adKey)) {
                            ReportHelper.countReport("ad_" + adKey + "_splash_close");
                        }
                        finish();
                    }

                    @Override
                    public void onLevelChanged(int l) {

                    }
                });
        mSkipBtn.startAnim();
        mSkipBtn.setOnClickListener(this);
    }

    private void setAdAppInfo() {

        // Shows the host app's own name and icon, looked up from this package.
        mFromAppName.setText(ApkUtils.getInstalledAppNameByPackage(this, getPackageName()));
        Bitmap bitmap = ApkUtils.getBitmap(this);
        if (bitmap != null)
            mFromAppIcon.setImageBitmap(bitmap);
        if (!TextUtils.isEmpty(adKey)) {
            // -1 marks no match, so an unrecognised key leaves the logo hidden.
            int logoRes = -1;
            if (adKey.equals("gdt")) {
                logoRes = R.drawable.icon_gdt_logo;
            } else if (adKey.equals("tt")) {
                logoRes = R.drawable.icon_chuanshanjia_logo;
            }else if(adKey.equals("mv")){
                logoRes = R.drawable.icon_ssp_logo;
            }

            if (logoRes != -1) {
                ivAdLogo.setImageResource(logoRes);
                ivAdLogo.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so Activity's default back handling does not run here.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //back状态下返回
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // The skip button is the only view this listener handles; other ids are ignored.
        if (view.getId() == R.id.ssb_splash_skip_time) {
            if (!TextUtils.isEmpty(adKey)) {
                ReportHelper.countReport("ad_" + adKey + "_splash_close");
            }
            finish();
        }
    }
}
