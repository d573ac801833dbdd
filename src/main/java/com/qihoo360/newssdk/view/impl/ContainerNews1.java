/*
 * Binds a news card layout to one of two template kinds, with updateView as the entry point. A
 * TemplateRelateVideo sets only the title and play count and hides the rest. A TemplateNews reads
 * its display flags, fills images, source line, title and search words through ContainerNewsUtil,
 * and wires the clicks. The flags and the current template are kept in fields so that onTimer,
 * onThemeChanged and onImageEnableChange can redraw parts later. updateView relies on the view
 * fields that findViews fills during initView.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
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
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

/**
 * 文字新闻卡片（模版类型 1，没有 style 的新闻）：整行标题，下面是来源、评论数和时间，点击进入新闻网页。
 * 视频页的相关视频（{@link TemplateRelateVideo}，同为类型 1）只显示标题和播放次数，点击由视频页的列表处理（播放该视频）。
 * {@link ContainerNews3} 用同一套控件 id 的布局，另有三张图片。
 */
public class ContainerNews1 extends ContainerBase {

    /**
     * Null while a related video is shown, which makes onTimer and onThemeChanged return early.
     */
    TemplateNews mNewsTemplate;

    /**
     * Set only on the related-video path; getTemplate prefers it over mNewsTemplate.
     */
    private TemplateRelateVideo mRelateVideo;

    ViewGroup mRoot;

    TextView mTitle;

    /** 只有 ContainerNews3 的布局有这三张图片 */
    ImageView mImageA;

    ImageView mImageB;

    ImageView mImageC;

    private LinearLayout mDisplay;

    private ImageView mFromIcon;

    private TextView mFrom;

    private TextView mComment;

    private TextView mTime;

    private LinearLayout mSearchKey;

    private View mIngoreBtn;

    /**
     * Returned by ContainerNewsUtil.updateDisplay and passed back into the next call.
     */
    private View tipView;

    /**
     * These flags are computed in updateView and kept afterwards; onThemeChanged reuses mCiconShow
     * when it rebuilds the search words.
     */
    private boolean mFromIconShow;

    private boolean mFromShow;

    private boolean mTimeShow;

    private boolean mCommentShow;

    private boolean mCiconShow;

    public ContainerNews1(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_1, this);
        // findViews is final and shared with ContainerNews3, which inflates its own layout with
        // the same ids before calling it.
        findViews();
    }

    final void findViews() {
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_1);
        mTitle = (TextView) findViewById(R.id.news_title_1);
        // findViewById returns null when the inflated layout lacks these ids, and that is how the
        // mImageA checks below tell the two layouts apart.
        mImageA = (ImageView) findViewById(R.id.news_image_3A);
        mImageB = (ImageView) findViewById(R.id.news_image_3B);
        mImageC = (ImageView) findViewById(R.id.news_image_3C);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_1);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_1);
        mFrom = (TextView) findViewById(R.id.news_source_1);
        mComment = (TextView) findViewById(R.id.news_comment_1);
        mTime = (TextView) findViewById(R.id.news_time_1);
        mIngoreBtn = findViewById(R.id.news_ignore_1);
    }

    @Override
    public void updateView(TemplateBase template) {
        // This test runs before the null and same-template guard, so a related video is rebound
        // even when it is the same object. setVisibility is never called on this path.
        if (template instanceof TemplateRelateVideo) {
            mRelateVideo = (TemplateRelateVideo) template;
            mNewsTemplate = null;
            mTitle.setText(mRelateVideo.title);
            mFrom.setText(ConventUtil.getNumber(getContext(), mRelateVideo.playcnt) + "次播放");
            mFrom.setVisibility(VISIBLE);
            mFromIcon.setVisibility(GONE);
            // Hides the view just before the source icon in mDisplay. getChildAt returns null for
            // an out-of-range index, so nothing is hidden when the icon is the first child (0 - 1
            // = -1) or not a child at all (-1 - 1 = -2).
            View badge = mDisplay.getChildAt(mDisplay.indexOfChild(mFromIcon) - 1);
            if (badge != null) {
                badge.setVisibility(GONE);
            }
            mComment.setVisibility(GONE);
            mTime.setVisibility(GONE);
            mIngoreBtn.setVisibility(GONE);
            return;
        }
        // Binding the same TemplateNews again returns here without redrawing. A different one
        // replaces any related video.
        if (template == null || !(template instanceof TemplateNews) || template == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        mRelateVideo = null;
        mNewsTemplate = (TemplateNews) template;
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // 与 ContainerNews2 相同：display 里的值为 "1" 才显示，没有 display 时全部显示
        if (mNewsTemplate.display != null) {
            // optString returns "" for a missing key. So with display {"from":"1","time":"0"},
            // only mFromShow becomes true and the other four flags are false.
            mFromIconShow = "1".equals(mNewsTemplate.display.optString("fromicon"));
            mFromShow = "1".equals(mNewsTemplate.display.optString("from"));
            mTimeShow = "1".equals(mNewsTemplate.display.optString("time"));
            mCommentShow = "1".equals(mNewsTemplate.display.optString("cmt"));
            mCiconShow = "1".equals(mNewsTemplate.display.optString("cicon"));
        } else {
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        if (mImageA != null) {
            ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
        }
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
        updateTitle();
        // Uses getTemplate(), which here is the news template because mRelateVideo was just
        // cleared.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        // 点击操作
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, mImageB, mImageC, mDisplay, this);

        // 更新搜索词
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    /**
     * 标题占满整行，超过两行时以省略号结尾
     */
    private void updateTitle() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
    }

    @Override
    public TemplateBase getTemplate() {
        // The related video wins when set; otherwise the news template is returned, which is null
        // before the first bind.
        return mRelateVideo != null ? mRelateVideo : mNewsTemplate;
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
        if (mNewsTemplate == null) {
            return;
        }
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
        if (mNewsTemplate == null) {
            return;
        }
        // Recolours the title, the three display labels and the search words with the current
        // sceneTheme. Images are left as they are.
        updateTitle();
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean imageLoadEnabled) {
        // Guarded the same way as in updateView, so the one-line layout, which has no images,
        // skips this.
        if (mImageA != null) {
            ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
        }
    }
}
