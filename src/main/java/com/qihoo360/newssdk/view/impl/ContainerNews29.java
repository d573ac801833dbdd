/*
 * Shows a video card with title, large image, subtitle, source icon and name, an optional tag from
 * the first attr entry, a play count from ex-data JSON, and a share button. initView binds the
 * views and registers this object as click listener for the root and the share area. updateView
 * fills everything once per new TemplateNews and then applies theme colors and the share icon.
 * onClick, throttled to one click per 500 ms, either opens the template URL with a click report or
 * builds share data with tracking parameters and shows a share popup.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.TabControlInterface;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.WID;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil2;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews29 extends ContainerBase implements View.OnClickListener,TabControlInterface {
    private static final String TAG = ContainerNews28.class.getSimpleName();

    private static final boolean DEBUG = NewsSDK.isDebug();

    private TemplateNews mNewsTemplate;

    private TextView mTitle;
    private ImageView mLargeImage; // 大图
    /**
     * Shows the template's subtitle.
     */
    private TextView mVideNum;
    private LinearLayout mDisplay;
    private TextView mTimesWatched;
    private ImageView mFromIcon; // 新闻来源的图标
    private TextView mFrom;//新闻来源

    private TextView mTop;//置顶

    protected ImageView mCommentBtn;

    // 分享
    protected ImageView mShareImageBtn;
    protected LinearLayout mShare;

    private View mRoot;

    private long mLastClick;

    private long mClickInterval = 500;

    public ContainerNews29(Context context, TemplateBase t) {
        super(context, t);
    }

    public ContainerNews29(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews29(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_news_29, this);

        mRoot = findViewById(R.id.news_root_layout_29);
        mTitle = (TextView) findViewById(R.id.news_title_29);
        mLargeImage = (ImageView) findViewById(R.id.news_image_29A);
        mVideNum = (TextView) findViewById(R.id.news_video_num_29);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_29);
        mTimesWatched = (TextView) findViewById(R.id.news_times_watched_29);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_29);
        mFrom = (TextView) findViewById(R.id.news_source_29);

        mTop = (TextView) findViewById(R.id.tv_news_top);

        // 分享
        mShareImageBtn = (ImageView) findViewById(R.id.newssdk_shareImageBtn_29);
        mShare = (LinearLayout) findViewById(R.id.newssdk_share_29);
        // One listener serves both the share area and the root; onClick tells them apart by view
        // id.
        mShare.setOnClickListener(this);

        mRoot.setOnClickListener(this);
    }

    @Override
    public void updateView(TemplateBase t) {
        if (t == null || !(t instanceof TemplateNews)) {
            return;
        }

        // Rebinding the same instance is skipped so views and image loads are not redone.
        if (mNewsTemplate == t) {
            return;
        }

        mNewsTemplate = (TemplateNews) t;

        if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.t)) {
            mTitle.setText(mNewsTemplate.t);
        }
        mVideNum.setText(mNewsTemplate.subtitle);
        // The whole i string is passed as the image URL, without splitting.
        ImageLoaderWrapper.getInstance().displayImage(mNewsTemplate.i, mLargeImage,
                ImageDownloaderConfig.getDefaultBannerOptions(NewsSDK.getContext()), mNewsTemplate.scene,
                mNewsTemplate.subscene);
        ContainerNewsUtil2.showFromIcon(mFromIcon, mNewsTemplate.fromicon, mNewsTemplate.scene,
                mNewsTemplate.subscene);
        mFrom.setText(mNewsTemplate.f);

        JSONArray attr = mNewsTemplate.attr;
        // The tag is hidden first so a reused view never keeps the previous template's tag; it
        // shows only when the first attr object has both content and color.
        mTop.setVisibility(View.GONE);
        if (attr != null && attr.length() > 0) {
            JSONObject jsonObject = attr.optJSONObject(0);
            String content =  jsonObject.optString("content");
            String color =  jsonObject.optString("color");

            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(color)) {
                mTop.setVisibility(View.VISIBLE);
                mTop.setText(content);
                // color comes without the leading '#', e.g. "ff0000" becomes "#ff0000", and drives
                // both the text and the round-rect background built from 0.5 dp and 2 dp converted
                // to pixels.
                mTop.setTextColor(Color.parseColor("#"+color));
                mTop.setBackgroundDrawable(ContainerNewsUtil2.createRoundRect(DensityUtil.dip2px(getContext(), 0.5f), Color.parseColor("#"+color), DensityUtil.dip2px(getContext(), 2.0f)));
            }
        }

        // With ex data present, "playCnt" is formatted by convertPlayCount into the label; if
        // parsing fails the visibility is left as it was. Without ex data the label is hidden.
        if (mTimesWatched != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                String timesWatched = "";
                try {
                    JSONObject jsonObject = new JSONObject(mNewsTemplate.getExData());
                    String times = jsonObject.optString("playCnt");
                    timesWatched = ContainerNewsUtil2.convertPlayCount(times);
                    mTimesWatched.setText(NewsSDK.getContext().getString(R.string.video_timeswatched, timesWatched));
                    mTimesWatched.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            } else {
                mTimesWatched.setVisibility(View.GONE);
            }
        }
        // Theme colors and the share icon are applied after the content so they follow the current
        // sceneTheme.
        onThemeChanged();
    }

    @Override
    public void onClick(View v) {
        if (isClickTooFast()) {
            return;
        }

        // A root click opens u in a webview with the template, then reports it with "vzhuanti" and
        // the "&where=v_list" suffix.
        if (v.getId() == R.id.news_root_layout_29) {
            // 跳转原网页并上报点击
            ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mNewsTemplate.u, mNewsTemplate, null);
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "vzhuanti", SdkConst.getNewsClickReportUrl(), "&where=v_list");
        } else if (v.getId() == R.id.newssdk_share_29) {
            doShare(v,"list_more_video");
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onThemeChanged() {
        // Only the source name gets a theme color here; the share icon is swapped below.
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        updateThemeImage(sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    /**
     * Reads the white video-share icon from the theme typed array before recycling it; if the
     * array cannot be obtained the icon stays unchanged.
     */
    private void updateThemeImage(int theme) {
        TypedArray sceneTheme = null;
        try {
            sceneTheme = getContext().getResources().obtainTypedArray(theme);
        } catch (Exception e) {

        }
        if (sceneTheme == null) {
            return;
        }

        Drawable shareImageBtn = sceneTheme
                .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
        sceneTheme.recycle();

        mShareImageBtn.setImageDrawable(shareImageBtn);
    }

    /**
     * The tracking query is joined with '&' when u already has '?', else with '?', e.g. "a/v?id=3"
     * becomes "a/v?id=3&sign=...", and "a/v" becomes "a/v?sign=...".
     */
    private void doShare(View v,String sharePosition) {
        String params = "";
        if (mNewsTemplate.u.contains("?")) {
            params += "&";
        } else {
            params += "?";
        }
        params += "sign=" + NewsSDK.getAppKey() +
                "&sid=" + NewsSDK.getPkgName() +
                "&wid=" + WID.getWid(getContext()) +
                "&version=" + NewsSDK.getVersion() +
                "&news_sdk_version=" + NewsSDK.getNewsSdkVersion() +
                "&market=" + NewsSDK.getMarket();
        ShareNewsData data = new ShareNewsData();
        data.share_url = mNewsTemplate.u + params;
        if (!TextUtils.isEmpty(mNewsTemplate.f)) {
            // With a source name the title is "【f】t"; otherwise t alone.
            data.title = "【" + mNewsTemplate.f + "】" + mNewsTemplate.t;
        } else {
            data.title = mNewsTemplate.t;

        }
        if (!TextUtils.isEmpty(mNewsTemplate.content)) {
            // content falls back to description when empty.
            data.content = mNewsTemplate.content;
        } else {
            data.content = mNewsTemplate.description;
        }
        data.type = "v_sj";
        data.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.i);
        data.url = data.share_url;
        // The claim URL carries the URL-encoded videoUrl with app key, wid, network type and
        // version.
        data.claim_url = "http://video-report.example/report/detail?url=" + URLEncoder.encode(mNewsTemplate.videoUrl) + "&sign=" + NewsSDK.getAppKey()+ "&uid="+WID.getWid(getContext())+
                "&device=0&net="+ NetUtil.getNetTypeInt(getContext())+"&version="+NewsSDK.getVersion();

        data.reportData = ReportData.createFromTem(mNewsTemplate);
        // A failed encoding leaves handleUrl as createFromTem set it, so the share still proceeds.
        try {
            data.reportData.handleUrl = URLEncoder.encode(mNewsTemplate.videoUrl);
        } catch (Throwable e) {
        }
        data.reportData.source = mNewsTemplate.source;
        data.sharePosition = sharePosition;
        // The popup is anchored to the clicked share view and shows the assembled data.
        SharePopupWindow window = SharePopupWindow.create(getContext(), v, null, true);
        window.show(data);
    }

    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        // Same 500 ms throttle: rejected clicks do not move mLastClick, so only accepted ones
        // restart the interval.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

    @Override
    public void onTabSelected(int position, String extra) {

    }
}
