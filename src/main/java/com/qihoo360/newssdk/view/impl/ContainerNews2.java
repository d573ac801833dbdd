/*
 * Lays out a news item with a title, one image and a source, time and comment row, leaving most of
 * the work to ContainerNewsUtil. updateView ignores input that is not a TemplateNews and the
 * template already bound. It registers the view with ViewStatusSync under scene, subscene and
 * uniqueid and reads the display flags. It then loads the image, sizes its holder, and fills the
 * display row, title, click targets and search key in that order. tipView and mSearchKey are
 * passed to the helpers and replaced by what they return, so helper-made views carry over from one
 * call to the next. onTimer, onThemeChanged and onImageEnableChange redo parts of that binding
 * against the stored template.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

public class ContainerNews2 extends ContainerBase {

    private TemplateNews mNewsTemplate;

    private ViewGroup mRoot;

    private TextView mTitle;

    private ImageView mImageA;

    private LinearLayout mDisplay;

    private ImageView mFromIcon;

    private TextView mFrom;

    private TextView mComment;

    private TextView mTime;

    private LinearLayout mSearchKey;

    private LinearLayout mBottomGroup;

    private View mIngoreBtn;

    /**
     * View returned by ContainerNewsUtil.updateDisplay, handed back on the next call so the helper
     * gets what it made last time.
     */
    private View tipView;

    /**
     * Flags for the display row and the search-key icon, set from the template's display object on
     * each bind.
     */
    private boolean mFromIconShow;

    private boolean mFromShow;

    private boolean mTimeShow;

    private boolean mCommentShow;

    private boolean mCiconShow;

    public ContainerNews2(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_2, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_2);
        mTitle = (TextView) findViewById(R.id.news_title_2);
        mImageA = (ImageView) findViewById(R.id.news_image_2A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_2);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_2);
        mFrom = (TextView) findViewById(R.id.news_source_2);
        mComment = (TextView) findViewById(R.id.news_comment_2);
        mTime = (TextView) findViewById(R.id.news_time_2);
        mIngoreBtn = findViewById(R.id.news_ignore_2);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);

    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null) {
            return;
        }
        if (!(template instanceof TemplateNews)) {
            return;
        }
        if (template == mNewsTemplate) {
            return;
        }

        // A new bind always makes the container visible, even if it had been hidden before.
        setVisibility(VISIBLE);

        mNewsTemplate = (TemplateNews) template;
        // Registered under the template's scene, subscene and uniqueid on each new bind.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // A part is shown only when its key's value is exactly "1". E.g. {"from":"1","time":"0"}
        // sets mFromShow true and the other four flags false. With no display object, all five
        // flags are true.
        if (mNewsTemplate.display != null) {
            String tmp = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(tmp) && tmp.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }

            tmp = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(tmp) && tmp.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }

            tmp = mNewsTemplate.display.optString("time");
            if (!TextUtils.isEmpty(tmp) && tmp.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }

            tmp = mNewsTemplate.display.optString("cmt");
            if (!TextUtils.isEmpty(tmp) && tmp.equals("1")) {
                mCommentShow = true;
            } else {
                mCommentShow = false;
            }

            tmp = mNewsTemplate.display.optString("cicon");
            if (!TextUtils.isEmpty(tmp) && tmp.equals("1")) {
                mCiconShow = true;
            } else {
                mCiconShow = false;
            }

        } else {
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        // Loads the template's image into mImageA; no other image views are passed.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);

        // 图片布局重置宽度
        updateImage();
        // The flags decide which parts of the row are filled. The returned view is kept in tipView
        // for later calls.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);

        // 点击操作
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        // Click handling is attached to the root, the ignore button, the title, the image and the
        // display row.
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, null, null, mDisplay, this);

        // 更新搜索词
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    /**
     * Divides the right width from ContainerNewsUtil by 70dp in pixels. At a ratio of 1.7 or more,
     * the image holder gets a fixed width of 16 times 7dp and no weight; otherwise it gets width 0
     * and weight 1 and shares the remaining space. E.g. at density 2, 250px / 140px ≈ 1.79 gives a
     * fixed 14 × 16 = 224px.
     */
    private void updateImage() {
        float rate = 1.7f;
        float type1RightImageWidth = ContainerNewsUtil.getRightWidth(getContext(), getTemplate()) / (float) DensityUtil.dip2px(getContext(), 70);
        if (type1RightImageWidth >= rate) {
            // The image's parent must use LinearLayout.LayoutParams, or the cast throws
            // ClassCastException. The params are changed in place.
            LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            paramsImage.width = DensityUtil.dip2px(getContext(), 7f) * 16; // 由于layout是等比例ale 16:9 的图，所以长宽比例控制，根据特定比例去写
            paramsImage.weight = 0;
        } else {
            LinearLayout.LayoutParams paramsImage = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            paramsImage.width = 0;
            paramsImage.weight = 1;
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
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onTimer() {
        // Called on each timer tick to refresh the relative time text of the bound template.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onThemeChanged() {
        // Reapplies theme colors to the title, the source, comment and time texts, and the search
        // key. The image is not reloaded.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean imageLoadEnabled) {
        // Reloads the image under the new setting and rebuilds the display row, keeping the
        // returned tipView.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }
}
