/*
 * Vertical LinearLayout base for ad containers built from an ApullTemplateBase. The template
 * constructors resolve the scene theme and run the subclass's initView, then updateView. They then
 * register the view for scene theme changes and global setting changes. Those registries call
 * onThemeChanged(int, int), which stores the new theme before the subclass hook runs, and
 * enableNoImageModeNotify, which forwards to onImageEnableChange. The other lifecycle and global
 * callbacks do nothing here, so subclasses override only what they need. Helpers debounce clicks
 * and gate a download action on the network state.
 */
package com.qihoo360.newssdk.apull.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.apull.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.videoad.view.AdOperationListener;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullAppVideoAd;
import com.qihoo360.newssdk.apull.view.impl.ContainerApullMvVideoAd;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.utils.NetUtil;

public abstract class ApullContainerBase extends LinearLayout implements ViewControlInterface, GlobalControlInterface, ThemeChangeInterface {

    /**
     * Set only by the three-argument constructor; null when any other constructor is used.
     */
    protected AdOperationListener mListener;

    public enum CLICKTYPE {
        TYPE_BUTTON,
        TYPE_IMAGE
    }

    /**
     * Current theme id and style resource, read from the root scene and replaced by
     * onThemeChanged(int, int).
     */
    protected int sceneThemeId;
    protected int sceneTheme;

    public ApullContainerBase(Context context, ApullTemplateBase src, AdOperationListener listener) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        sceneThemeId = ApullThemeManager.getThemeIdWithScene(src.rootScene, src.rootSubscene);
        sceneTheme = ApullThemeManager.getThemeRStyleWithScene(src.rootScene, src.rootSubscene);
        mListener = listener;

        // Theme id 1 is reset to 0 with the default style for the info-page scenes. In this
        // constructor only, the same reset also applies to the two video ad container subclasses,
        // whatever their scene.
        if ((src.scene == NewsSDK.getNewsInfoPageScene() || src.scene == NewsSDK.getVideoInfoPageScene() || src.scene == NewsSDK.getAppInfoPageScene()
                || this instanceof ContainerApullAppVideoAd || this instanceof ContainerApullMvVideoAd) && sceneThemeId == 1) { // 详情页不支持夜间
            sceneThemeId = 0;
            sceneTheme = ApullThemeManager.THEME_R_STYLE_DEFAULT;
        }

        // initView and updateView run inside this constructor, before any subclass field
        // initializers, so overrides must not depend on those fields.
        initView(src);

        updateView(src);

        // Both registrations are keyed by the template's uniqueid combined with this view's
        // hashCode, so two containers built from the same template register separately.
        ApullThemeManager.registerSceneThemeChangeByUniqueid(src.rootScene, src.rootSubscene, src.uniqueid + hashCode(), this);
        GlobalControlManager.registerGlobalChangeByUniqueid(src.rootScene, src.rootSubscene, src.uniqueid + hashCode(), this);
    }

    public ApullContainerBase(Context context, ApullTemplateBase src) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        sceneThemeId = ApullThemeManager.getThemeIdWithScene(src.rootScene, src.rootSubscene);
        sceneTheme = ApullThemeManager.getThemeRStyleWithScene(src.rootScene, src.rootSubscene);

        if ((src.scene == NewsSDK.getNewsInfoPageScene() || src.scene == NewsSDK.getVideoInfoPageScene() || src.scene == NewsSDK.getAppInfoPageScene())
                && sceneThemeId == 1) { // 详情页不支持夜间
            sceneThemeId = 0;
            sceneTheme = ApullThemeManager.THEME_R_STYLE_DEFAULT;
        }

        initView(src);

        updateView(src);

        ApullThemeManager.registerSceneThemeChangeByUniqueid(src.rootScene, src.rootSubscene, src.uniqueid + hashCode(), this);
        GlobalControlManager.registerGlobalChangeByUniqueid(src.rootScene, src.rootSubscene, src.uniqueid + hashCode(), this);
    }

    /**
     * The layout-inflation constructors set nothing up: no theme lookup, no initView or
     * updateView, and no registration.
     */
    public ApullContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApullContainerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract ApullTemplateBase getTemplate();

    public abstract void initView(ApullTemplateBase src);

    public abstract void updateView(ApullTemplateBase src);

    public abstract void onThemeChanged();

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onTimer() {

    }

    /**
     * Stores the theme first so the subclass's onThemeChanged() reads the new values.
     */
    @Override
    public void onThemeChanged(int themeId, int style) {
        sceneThemeId = themeId;
        sceneTheme = style;
        onThemeChanged();
    }

    public int getSceneTheme() {
        return sceneTheme;
    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
        onImageEnableChange(enable);
    }

    public abstract void onImageEnableChange(boolean enable);

    private long lastClickTs;
    private static final long CLICK_INTERVAL = 500;

    /**
     * Returns true when the last accepted click was under 500 ms ago; rejected clicks do not reset
     * the timer. Example: a click accepted at 1000 ms makes one at 1300 rejected, while one at
     * 1600 is accepted and becomes the new reference.
     */
    protected boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTs) < CLICK_INTERVAL) {
            return true;
        }
        lastClickTs = now;
        return false;
    }

    /**
     * On Wi-Fi this calls the listener's onClickOk directly, and on any other connection it asks
     * for confirmation through a centered popup. When offline it shows a toast and does not call
     * the listener. Any exception from showing the popup is swallowed.
     */
    protected void startRunableWithWIFITips(ApullAlertDialogPopupWindow.AlertListener alertListener) {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow p = new ApullAlertDialogPopupWindow(
                        getContext(),
                        title,
                        content,
                        alertListener);
                try {
                    p.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                }

            } else {
                if (alertListener != null) {
                    alertListener.onClickOk();
                }
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void forceShowFullscreenNotify(boolean forceShowFullscreen) {

    }

    @Override
    public void forceShowOnTopNotify(boolean forceShowOnTop) {

    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean forceHideIgnoreButton) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean forceJumpVideoDetail) {

    }

}
