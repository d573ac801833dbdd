/*
 * Shows one news item as a title, a large image, a display row with a watch count and a live-state
 * badge, and turns taps into a detail jump plus click reports. initView inflates the layout and
 * caches the child views. updateView must run after it: it fills those views from a TemplateNews
 * and then calls initClick to attach the listeners. The title, image and display-row listeners
 * share mLastClick through isClickTooFast, so one debounce window covers all three. The ignore
 * button opens a popup whose choice comes back through onIgnoreClick, which drops the item and
 * reports the chosen reasons.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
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
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

import org.json.JSONObject;

public class ContainerNews25 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {

    ImageView mLargeImage;
    TextView mTitle;
    LinearLayout mDisplay;
    
    private TextView mWatchCount;
    private TextView mImagesNum;
    private ImageView mImagePlay;
    
    View mIngoreBtn;

    /**
     * Uptime in milliseconds of the last accepted tap. It starts at 0 and is shared by the title,
     * image and display-row listeners.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted taps, checked by isClickTooFast.
     */
    private long mClickInterval = 500;

    TemplateNews mNewsTemplate;
    private ViewGroup mRoot;

    /**
     * View returned by ContainerNewsUtil.updateDisplay; it is kept between updates and passed into
     * the next call.
     */
    private View tipView;

    public ContainerNews25(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerNews25(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews25(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_news_25, this);

        mRoot = (ViewGroup) this.findViewById(R.id.news_root_layout_25);
        mTitle = (TextView) this.findViewById(R.id.news_title_25);
        mLargeImage = (ImageView) this.findViewById(R.id.news_image_25A);
        mDisplay = (LinearLayout) this.findViewById(R.id.news_display_25);
        mWatchCount = (TextView) this.findViewById(R.id.news_source_25);
        mImagesNum = (TextView) this.findViewById(R.id.news_imagenum_25);
        mImagePlay = (ImageView) this.findViewById(R.id.news_imageplay_25);
        mIngoreBtn = this.findViewById(R.id.news_ignore_25);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Binding the same instance again returns early, so an unchanged template does no work;
        // theme changes go through onThemeChanged instead. A template that is not a TemplateNews
        // is ignored and the previous content stays in place.
        if(template==null||!(template instanceof TemplateNews)||mNewsTemplate==template){
            return;
        }
        setVisibility(View.VISIBLE);

        // 标题于显示区域
        mNewsTemplate = (TemplateNews) template;
        ContainerNewsUtil.updateImage(mNewsTemplate, this.getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, this.getContext(), mDisplay, null, null, null, null, null, false, false,
                false, false,tipView, sceneTheme);
        ContainerNewsUtil.updateTitle(mNewsTemplate, this.getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(this.getContext(), this.getTemplate(), null), sceneTheme);
        ContainerNewsUtil.checkDisplayWidth(this.getContext(), this.getTemplate(), mDisplay, mWatchCount, mIngoreBtn);
        // The watch count comes from a JSON string. A malformed string throws, the error is
        // swallowed, and the watch count text is cleared.
        if(mWatchCount!=null&&mNewsTemplate!=null&&!TextUtils.isEmpty(mNewsTemplate.getUserInfoData())){
            try {
                JSONObject json = new JSONObject(mNewsTemplate.getUserInfoData());
                // optString returns an empty string when hjnum is absent, so the formatted text is
                // still set, with an empty count.
                String hjsum = json.optString("hjnum");
                if(mWatchCount!=null&&hjsum!=null){
                    mWatchCount.setText(getContext().getString(R.string.zhibo_watch_count,hjsum));
                }
            } catch (Throwable t) {
                mWatchCount.setText("");
            }
        }
        
        if (mImagesNum != null && mImagePlay !=null) {
            //默认隐藏掉
            mImagePlay.setVisibility(GONE);
            mImagesNum.setVisibility(GONE);
            
            if(mNewsTemplate!=null&&!TextUtils.isEmpty(mNewsTemplate.living)) {
                // A living value of "0" shows the duration badge from livedate and "1" shows the
                // play icon; any other value leaves both hidden.
                if (mNewsTemplate.living.equals("0")) {
                    if (!TextUtils.isEmpty(mNewsTemplate.livedate) && !mNewsTemplate.livedate.equals("0")) {
                        String text = mNewsTemplate.livedate;
                        int index = text.indexOf(":");
                        // A single-digit leading field is zero-padded: "5:30" has its colon at
                        // index 1 and length 4, so it becomes "05:30", while "12:00" has its colon
                        // at index 2 and is shown as is.
                        if (index == 1 && text.length() <= 4) {
                            text = "0" + mNewsTemplate.livedate;
                        }
                        mImagesNum.setText(text);
                        mImagesNum.setVisibility(View.VISIBLE);
                    }

                } else if (mNewsTemplate.living.equals("1")) {
                    mImagePlay.setVisibility(View.VISIBLE);
                }
                                
            }
        }
        
        
        

        // Listeners are attached only after mNewsTemplate is set, because the ignore-button setup
        // reads forceHideIgnoreButton from it.
        initClick();
        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, this.getContext(), mTitle, mLargeImage, null, null, mDisplay);
        ContainerNewsUtil.updateDisplayTextColor(getContext(),mWatchCount,sceneTheme);
    }

    /**
     * The title, image and display-row handlers run the same jump and report sequence and differ
     * only in the view passed to the position report; the fourth handler opens the ignore popup.
     */
    private void initClick() {
        if (mTitle != null) {
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A rejected tap returns before anything else, so no position report is sent
                    // for it either.
                    if (isClickTooFast()) {
                        return;
                    }
                    if (mNewsTemplate != null) {
                        // Sets native_text_style to 1, writes the template back through
                        // TemplateCacheUtil.refresh and redraws the title so its look reflects
                        // that value before the jump starts.
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        ContainerNewsUtil.updateTitle(mNewsTemplate, ContainerNews25.this.getContext(), mTitle,
                                ContainerNewsUtil.getFillWidth(ContainerNews25.this.getContext(), ContainerNews25.this.getTemplate(), null), sceneTheme);
                        
                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                    }
                    // Runs even when no template is bound, passing only the tapped view.
                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate, ContainerNews25.this.getContext(), mTitle, null, null, null, null);

                }
            });
        }

        if (mLargeImage != null) {
            mLargeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        ContainerNewsUtil.updateTitle(mNewsTemplate, ContainerNews25.this.getContext(), mTitle,
                                ContainerNewsUtil.getFillWidth(ContainerNews25.this.getContext(), ContainerNews25.this.getTemplate(), null), sceneTheme);

                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                    }

                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate, ContainerNews25.this.getContext(), null, mLargeImage, null, null, null);
                }
            });
        }

        if (mDisplay != null) {
            mDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        ContainerNewsUtil.updateTitle(mNewsTemplate, ContainerNews25.this.getContext(), mTitle,
                                ContainerNewsUtil.getFillWidth(ContainerNews25.this.getContext(), ContainerNews25.this.getTemplate(), null), sceneTheme);

                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "", SdkConst.getNewsClickReportUrl(), "");
                    }

                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate, ContainerNews25.this.getContext(), null, null, null, null, mDisplay);
                }
            });
        }

        if (mIngoreBtn != null) {
            // Visibility is reset to VISIBLE on every update so a forced hide from the previous
            // template does not carry over.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container is passed in as the IgnoreListener, so the user's choice
                    // returns through onIgnoreClick.
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews25.this, mIngoreBtn,ContainerNews25.this);
                }
            });
        }

    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(),mWatchCount,sceneTheme);
    }

    @Override
    public void onTimer() {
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
    public void onFocus(boolean isFocused) {
    }

    @Override
    public void onIgnoreClick(List<String> reasonChooseList) {
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, reasonChooseList);
    }
    
    @Override
    public void onImageEnableChange(boolean enable) {
        ContainerNewsUtil.updateImage(mNewsTemplate, this.getContext(), mLargeImage);
    }
    
    /**
     * Debounces taps. With mClickInterval at 500, a tap at 1200 ms after an accepted tap at 1000
     * ms returns true and leaves mLastClick at 1000, so the window is measured from the last
     * accepted tap, not from the last attempt.
     */
    final boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

}
