/*
 * A news feed row view that binds one TemplateNews into a title, a single image, a display strip,
 * a watch-count label and a live-status badge, and turns taps into jump, report and dislike
 * actions. initView must run before updateView, because binding and click wiring use the views it
 * looks up. updateView returns early when given the same template instance, and otherwise rebuilds
 * the contents and re-attaches every listener through initClick. The listeners read mNewsTemplate
 * when tapped, so they act on whatever template is bound at that moment. The title, image and
 * display listeners share one debounce timestamp, mLastClick.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * A single image title news row layout, with live-stream watch count and status.
 */
public class ContainerNews24 extends ContainerBase implements
        AlertIgnorePopupWindow.IgnoreListener {

    ViewGroup mRoot;
    TextView mTitle;
    ImageView mImageA;
    TextView mWatchCount;
    View mIngoreBtn;
    LinearLayout mDisplay;
    /**
     * Currently bound template; compared by identity in updateView and read lazily by every click
     * listener and callback.
     */
    TemplateNews mNewsTemplate;
    LinearLayout mBottomGroup;

    private TextView mImagesNum;
    private ImageView mImagePlay;

    /**
     * Minimum gap in uptime milliseconds between two accepted taps, shared by the title, image and
     * display listeners.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted tap; it starts at 0, so the first tap passes once uptime exceeds
     * the interval.
     */
    private long mLastClick;

    /**
     * Handed back to updateDisplay on each bind and replaced with its return value, so the helper
     * receives the view it produced last time.
     */
    private View tipView;

    public ContainerNews24(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews24(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews24(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflating with this as root attaches the layout's children directly to this container,
        // which is where the findViewById calls below search.
        inflate(getContext(), R.layout.newssdk_container_news_24, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_24);
        mTitle = (TextView) findViewById(R.id.news_title_24);
        mImageA = (ImageView) findViewById(R.id.news_image_24A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_24);
        mWatchCount = (TextView) findViewById(R.id.news_source_24);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_24);
        mImagePlay = (ImageView) findViewById(R.id.news_imageplay_24);
        mIngoreBtn = findViewById(R.id.news_ignore_24);
        this.mBottomGroup = (LinearLayout) this.findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(TemplateBase template) {

        if (template == null)
            return;

        if (!(template instanceof TemplateNews))
            return;

        // Rebinding the same object skips everything, including listener setup; a different object
        // with equal content is fully rebound.
        if (mNewsTemplate == template)
            return;

        // Visibility is only forced on after the checks, so a null or non-news template leaves the
        // current visibility as it was.
        setVisibility(VISIBLE);

        mNewsTemplate = (TemplateNews) template;

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA,
                null, null);

        updateImage();
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay,
                null, null, null, null, null, false, false, false, false, tipView, sceneTheme);


        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this,
                mRoot, this.mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount,
                sceneTheme);

        //设置观看人数
        if (mWatchCount != null && mNewsTemplate != null
                && !TextUtils.isEmpty(mNewsTemplate.getUserInfoData())) {
            String hjnum = "";
            try {
                JSONObject jsonObject = new JSONObject(
                        mNewsTemplate.getUserInfoData());
                // A missing key gives an empty string, which is still formatted into the text.
                // Parse errors are swallowed and the text is cleared.
                hjnum = jsonObject.optString("hjnum");
                if (mWatchCount != null && hjnum != null) {
                    mWatchCount.setText(getContext().getString(R.string.zhibo_watch_count, hjnum));
                }
            } catch (Throwable ignored) {
                mWatchCount.setText("");
            }
        }

        //设置直播状态和相关信息

        if (mImagesNum != null && mImagePlay != null && mNewsTemplate != null) {
            // Both badges are hidden first so no state carries over from a previous template, and
            // a living value other than "0" or "1", or a pending stream with an empty or "0"
            // livedate, shows neither badge.
            mImagePlay.setVisibility(GONE);
            mImagesNum.setVisibility(GONE);

            if ("0".equals(mNewsTemplate.living)) {//待播状态
                if (!TextUtils.isEmpty(mNewsTemplate.livedate) && !mNewsTemplate.livedate.equals("0")) {
                    String liveData = mNewsTemplate.livedate;
                    // Pads single-digit hours, e.g. "9:30" has ':' at index 1 and length 4, so it
                    // becomes "09:30"; "10:30" has ':' at index 2 and stays unchanged.
                    if (liveData.indexOf(":") == 1 && liveData.length() <= 4) {//是否在10点之前
                        liveData = "0" + mNewsTemplate.livedate;
                    }

                    mImagesNum.setText(liveData);

                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.newssdk_icon_play_small);
                    // setCompoundDrawables draws at the drawable's existing bounds, so bounds are
                    // set to the intrinsic minimum size first; without them the icon would have no
                    // size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mImagesNum.setCompoundDrawables(drawable, null, null, null);
                    mImagesNum.setVisibility(VISIBLE);
                }
            } else if ("1".equals(mNewsTemplate.living)) {//正在直播

                mImagePlay.setVisibility(VISIBLE);
            }
        }

        // Runs on every successful bind, replacing the previous listeners.
        initClick();

        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    //控制图片展示
    private void updateImage() {
        // Runs after mNewsTemplate is assigned, so getTemplate returns the new template. The
        // image's parent must sit in a LinearLayout, or the casts below throw. Example: 200px
        // available and a 70dp height of 140px at density 2 give a rate of about 1.43, so the
        // weighted branch is taken.
        int img_width = ContainerNewsUtil.getRightWidth(this.getContext(), this.getTemplate());
        int img_height = DensityUtil.dip2px(this.getContext(), 70);
        float rate = (float) img_width / img_height;
        //宽高比不小于1.7时使用固定宽度
        if (rate >= 1.7f) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            // Fixed width of 16 times the pixel value of 7dp, i.e. 112dp apart from rounding;
            // weight 0 stops the parent from stretching it.
            layoutParams.width = DensityUtil.dip2px(this.getContext(), 7) * 16;
            layoutParams.weight = 0;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            // Width 0 with weight 1 lets the image share leftover space in the row instead of
            // using a fixed size.
            layoutParams.width = 0;
            layoutParams.weight = 1;
        }
    }

    private void initClick() {
        if (mTitle != null) {
            mTitle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    if (mNewsTemplate != null) {
                        // Set before the updateTitle call below so the redrawn title uses the new
                        // style. TemplateCacheUtil.refresh receives the same modified template.
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);

                        ContainerNewsUtil.updateTitle(mNewsTemplate,
                                getContext(), mTitle, ContainerNews24.this,
                                mRoot, mBottomGroup, mDisplay, null, mIngoreBtn,
                                mWatchCount, sceneTheme);

                        ActionJump.actionJumpUrlByTemplate(getContext(),
                                mNewsTemplate);

                        ReportManager.reportNewsClickDetail(getContext(),
                                mNewsTemplate, "",
                                SdkConst.getNewsClickReportUrl(), "");
                    }

                    // Sent even when no template is bound; only the tapped view is passed in its
                    // own argument slot, the others are null.
                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate,
                            getContext(), mTitle, null, null, null, null);
                }
            });
        }

        if (mImageA != null) {
            mImageA.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);

                        ContainerNewsUtil.updateTitle(mNewsTemplate,
                                getContext(), mTitle, ContainerNews24.this,
                                mRoot, mBottomGroup, mDisplay, null, mIngoreBtn,
                                mWatchCount, sceneTheme);

                        ActionJump.actionJumpUrlByTemplate(getContext(),
                                mNewsTemplate);

                        ReportManager.reportNewsClickDetail(getContext(),
                                mNewsTemplate, "",
                                SdkConst.getNewsClickReportUrl(), "");
                    }

                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate,
                            getContext(), null, mImageA, null, null, null);
                }
            });
        }

        if (mDisplay != null) {
            mDisplay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }

                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);

                        ContainerNewsUtil.updateTitle(mNewsTemplate,
                                getContext(), mTitle, ContainerNews24.this,
                                mRoot, mBottomGroup, mDisplay, null, mIngoreBtn,
                                mWatchCount, sceneTheme);

                        ActionJump.actionJumpUrlByTemplate(getContext(),
                                mNewsTemplate);

                        ReportManager.reportNewsClickDetail(getContext(),
                                mNewsTemplate, "",
                                SdkConst.getNewsClickReportUrl(), "");
                    }

                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate,
                            getContext(), null, null, null, null, mDisplay);
                }
            });
        }

        if (mIngoreBtn != null) {
            // Reset to visible on each bind so that a previous template's forced hide does not
            // carry over. mNewsTemplate is non-null here because updateView assigns it before
            // calling initClick.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }
            mIngoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup is anchored on the ignore button and reports its choice back
                    // through onIgnoreClick on this container.
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(),
                            ContainerNews24.this, mIngoreBtn, ContainerNews24.this);
                }
            });
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onFocus(boolean isFocus) {
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the title styling and watch-count text color with the current sceneTheme to
        // the already bound template.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this,
                mRoot, mBottomGroup, mDisplay, null, mIngoreBtn, mWatchCount,
                sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mWatchCount, sceneTheme);
    }

    @Override
    public void onIgnoreClick(List<String> keywords) {
        // Hands the template to actionIngore, then reports a "dislike" with the keywords the user
        // picked in the popup.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, keywords);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onImageEnableChange(boolean shouldDisplayImg) {
        // Repeats only the image binding from updateView and leaves the image's layout size as it
        // is.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA,
                null, null);
    }

    /**
     * uptimeMillis keeps increasing and is unaffected by wall-clock changes. Example: a tap at
     * 1000 is accepted, one at 1300 is rejected without moving mLastClick, and one at 1600 is
     * accepted because 600 is at least 500.
     */
    final boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }
}
