/*
 * A news card that reads its template's JSON extra data for a title, a tip text and a "data"
 * array, turns that array into child news templates, builds a container for each and inserts them
 * into its own layout before the last child. updateView has to run on the main thread and removes
 * any children added earlier before building new ones. A tip click runs handleJump, which tries a
 * channel jump, then an extra link, then the template's own detail page, and reports which path
 * was taken. Theme colors go to the title, tip and dividers, and are passed on to the child
 * containers.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内联container
 */
public class ContainerNews10 extends ContainerBase implements View.OnClickListener, AlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerNews10";
    /**
     * Gates the debug logging in the jump methods.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Shown on each update unless the style code is "t" or the template forces it hidden.
     */
    private View mIngoreBtn;
    /**
     * Compared by identity in updateView, so passing the same instance again skips the rebuild.
     */
    TemplateNews mNewsTemplate;

    TextView mCardTitle;
    TextView mCardTip;

    /**
     * Hold the layout's first and last children only while a single child template has replaced
     * them; updateView puts them back on the next rebuild.
     */
    private View mFirstView;
    private View mLastView;
    private View mDividerTop;
    private View mDividerBottom;

    private View mDividerBottomLayout;

    /**
     * Set once any child container is added; drives the teardown in updateView and the theme
     * forwarding to children.
     */
    private boolean mHasAddContainer;

    /**
     * Last accepted tip click time in uptime milliseconds, checked against mClickInterval by
     * isClickTooFast.
     */
    private long mLastClick;
    private long mClickInterval = 500;


    public ContainerNews10(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews10(Context context, TemplateBase w) {
        super(context, w);
    }

    @Override
    public void initView(TemplateBase w) {
        // Inflates into this view and caches the views that updateView and updateThemeColor use
        // without null checks, so it has to run before either of them.
        inflate(getContext(), R.layout.newssdk_container_news_10, this);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mIngoreBtn = findViewById(R.id.card_ignore);
        mCardTip = (TextView) findViewById(R.id.card_extra_tip_text);

        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
        mDividerBottomLayout = findViewById(R.id.card_divider_bottom_layout);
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
    public void updateView(TemplateBase w) {
        // The instanceof check also rejects null, so any other template type leaves the card
        // unchanged.
        if (w == null || !(w instanceof TemplateNews)) {
            return;
        }
        if (mNewsTemplate == w) {
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) w;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        // Removes the children from the last build so that a new template does not stack on top of
        // old ones.
        if (mHasAddContainer) {
            // Single-child mode: the saved header and footer are the only views restored.
            if (mFirstView != null && mLastView != null) {
                removeAllViews();
                addView(mFirstView);
                addView(mLastView);
                mFirstView = null;
                mLastView = null;
            } else {
                // Keeps the first and last children and removes the ones between them; with 5
                // children, index 1 is removed three times, leaving 2.
                while (getChildCount() >= 3) {
                    removeViewAt(1);
                }
            }
            mHasAddContainer = false;
        }
        // A parse failure is swallowed, so the title and tip keep their earlier text and no
        // children are built.
        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                String name = obj.optString("name");
                if (!TextUtils.isEmpty(name)) {
                    mCardTitle.setText(name);
                }
                String extraTip = obj.optString("extra_tip");
                if (!TextUtils.isEmpty(extraTip)) {
                    mCardTip.setText(extraTip);
                }

                JSONArray array = obj.optJSONArray("data");
                // The teardown above has just cleared mHasAddContainer, so this runs on every
                // rebuild that reaches it.
                if (!mHasAddContainer)
                    updateContainers(array);

            } catch (Throwable e) {
            }
        }

        // Listeners are set again on each update so that they read the current mNewsTemplate; only
        // the tip click is debounced and leads to a jump.
        mCardTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickTooFast()) {
                    return;
                }
                ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardTip);
                handleJump();
            }
        });
        mCardTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mCardTitle, null, null, null, null);
            }
        });
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(VISIBLE);
            // && binds tighter than ||, so the button hides when the style code is "t" or when
            // forceHideIgnoreButton is set.
            if (!TextUtils.isEmpty(mNewsTemplate.styleCode) && mNewsTemplate.styleCode.equals("t")
                    || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }
            mIngoreBtn.setOnClickListener(this);
        }
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onClick(View v) {
        // Passes this as the ignore listener, so choosing reasons in the popup calls
        // onIgnoreClick.
        AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), this, v, this);
    }

    @Override
    public void onIgnoreClick(List<String> ignores) {
        // Runs the ignore action for this card and reports it as "dislike" with the chosen
        // reasons.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, ignores);
    }

    private void updateContainers(JSONArray array) {
        if (array == null) {
            return;
        }
        // Copies the parent's scene fields so that the child templates carry the same scene
        // context.
        SceneCommData scenCommData = new SceneCommData();
        scenCommData.scene = mNewsTemplate.scene;
        scenCommData.subscene = mNewsTemplate.subscene;
        scenCommData.referScene = mNewsTemplate.referScene;
        scenCommData.referSubscene = mNewsTemplate.referSubscene;
        scenCommData.rootScene = mNewsTemplate.rootScene;
        scenCommData.rootSubscene = mNewsTemplate.rootSubscene;
        scenCommData.stype = mNewsTemplate.stype;

        // Builds a request with an empty first argument and zero counts, only to give createList
        // the context it needs for each item.
        RequestNews request = (RequestNews) RequestFactory.buildNewsReq("", scenCommData, mNewsTemplate.action, mNewsTemplate.channel, 0, 0L, 0L);
        List<TemplateBase> list = TemplateNews.createList(this.getContext(), mNewsTemplate.requestTs, mNewsTemplate.responseTs, request,
                array, mNewsTemplate.sid, mNewsTemplate.uid);

        // With an empty or missing list nothing is added and mHasAddContainer stays false.
        if (list == null || list.size() <= 0) {
            return;
        }
        ContainerFactory.correctCheck(list);
        boolean needHideIgnoreButton = true;
        // With exactly one item, the header and footer are removed and saved, and the child stands
        // alone with its own ignore button and a jump back to the parent's url; with more items
        // each child's ignore button is hidden.
        if (list.size() == 1) {
            int position = getChildCount() - 1;
            mFirstView = getChildAt(0);
            mLastView = getChildAt(position);
            removeViewAt(position);
            removeViewAt(0);
            needHideIgnoreButton = false;
        }
        int count = 0;
        for (TemplateBase tpl : list) {
            TemplateBase temp = tpl;
            // Uses a cached template with the same uniqueid when one exists, in place of the
            // freshly parsed one.
            TemplateBase ttemp = TemplateCacheUtil.get(temp.uniqueid);
            if (ttemp != null) {
                temp = ttemp;
            }

            if (temp instanceof TemplateNews) {
                TemplateNews newsTemp = (TemplateNews) temp;
                if (needHideIgnoreButton) {
                    newsTemp.forceHideIgnoreButton = true;
                } else {
                    ContainerNewsUtil.createJumpString(newsTemp, 4, mNewsTemplate.url);
                    newsTemp.native_overwrite_jump_type = true;
                    if (!TextUtils.isEmpty(mNewsTemplate.styleCode)
                            && mNewsTemplate.styleCode.equals("t")) {
                        newsTemp.forceHideIgnoreButton = true;
                    }
                }
                newsTemp.native_parent_type = mNewsTemplate.type;
                // Positions are 1-based: the first child gets 1, the second 2.
                newsTemp.native_in_parent_position = ++count;

                // Children without their own relate_api inherit the parent's. If the child url
                // already has a "url" parameter, every query parameter is put into the parent api;
                // otherwise the whole url is encoded as "url". a_id is then set from typeCode,
                // with "t" mapped to "0", "p" to "pict" and other values passed unchanged.
                if (TextUtils.isEmpty(newsTemp.relate_api) && !TextUtils.isEmpty(mNewsTemplate.relate_api)) {
                    String url = newsTemp.url;
                    String relate_api = mNewsTemplate.relate_api;
                    try {
                        if (HttpUtil.getParams(url, "url") != null) {
                            Map<String, String> params = HttpUtil.getParamsAll(url);
                            for (String key : params.keySet()) {
                                relate_api = HttpUtil.replaceParams(relate_api, key, params.get(key));
                            }
                        } else {
                            relate_api = HttpUtil.replaceParams(relate_api, "url", URLEncoder.encode(url, "UTF-8"));
                        }
                    } catch (Throwable e) {
                    }
                    String typeCode = newsTemp.typeCode;
                    if ("t".equals(typeCode)) {
                        typeCode = "0";
                    } else if ("p".equals(typeCode)) {
                        typeCode = "pict";
                    }
                    newsTemp.relate_api = HttpUtil.replaceParams(relate_api, "a_id", typeCode);
                }
            }
            // Templates for which the factory returns no container are skipped.
            ContainerBase container = ContainerFactory.build(this.getContext(), temp);
            if (container != null) {
                // Inserts before the last child, so with a header and footer the items land in
                // list order between them.
                addView(container, getChildCount() - 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mHasAddContainer = true;
            }
        }
    }

    /**
     * Tries a channel jump first, then an extra link, then the detail page, and reports ext
     * jump_3, jump_2 or jump_1 to match the path taken.
     */
    final void handleJump() {
        if (jumpToChannel()) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more",
                    SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_3" + ReportMessageMaker.getListExtra());
            return;
        }
        if (jumpToUrl()) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more",
                    SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_2" + ReportMessageMaker.getListExtra());
            return;
        }
        jumpToDetails();
        ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more",
                SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_1" + ReportMessageMaker.getListExtra());
    }

    /**
     * Returns false when the extra data is missing, cannot be parsed or has an empty jump_channel;
     * otherwise returns whatever actionJumpChannel returns.
     */
    private boolean jumpToChannel() {
        if (DEBUG) {
            Log.d(TAG, "jumpToChannel");
        }
        if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.getExData()))
            return false;
        try {
            JSONObject exData = new JSONObject(mNewsTemplate.getExData());
            String jumpChannel = exData.optString("jump_channel");
            if (!TextUtils.isEmpty(jumpChannel)) {
                return ActionJump.actionJumpChannel(mNewsTemplate.scene, mNewsTemplate.subscene, jumpChannel);
            }
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Returns true once a non-empty extra_link has been handed to actionJumpUrl without an
     * exception.
     */
    private boolean jumpToUrl() {
        if (DEBUG) {
            Log.d(TAG, "jumpToUrl");
        }
        if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.getExData()))
            return false;
        try {
            JSONObject exData = new JSONObject(mNewsTemplate.getExData());
            String link = exData.optString("extra_link");
            if (!TextUtils.isEmpty(link)) {
                Bundle bundle = new Bundle();
                // The scene data goes along as JSON under a fixed key, so the opened page keeps
                // the card's scene context.
                bundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData().toJsonString());
                ActionJump.actionJumpUrl(getContext(), link, bundle);
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    private void jumpToDetails() {
        if (DEBUG) {
            Log.d(TAG, "jumpToDetails");
        }
        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
    }

    /**
     * Each color starts from a fixed default and is replaced by the theme color only when that
     * color is non-zero; 0 means no theme override.
     */
    private void updateThemeColor() {
        mCardTitle.setTextColor(Color.parseColor("#989898"));
        int themeNewsCardTitleColor = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (themeNewsCardTitleColor != 0) {
            mCardTitle.setTextColor(themeNewsCardTitleColor);
        }

        mCardTip.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        int themeAppAdColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (themeAppAdColor != 0) {
            mCardTip.setTextColor(themeAppAdColor);
        }

        // Passes the theme on to the child containers built by updateContainers.
        if (mHasAddContainer) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v instanceof ContainerBase) {
                    ContainerBase c = (ContainerBase) v;
                    c.onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }

        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottomLayout.setBackgroundColor(Color.parseColor("#ececec"));
        int themeNewsCardDividerColor = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (themeNewsCardDividerColor != 0) {
            mDividerTop.setBackgroundColor(themeNewsCardDividerColor);
            mDividerBottom.setBackgroundColor(themeNewsCardDividerColor);
            mDividerBottomLayout.setBackgroundColor(themeNewsCardDividerColor);
        }

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFocus(boolean isVisibleToUser) {
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    /**
     * With the last accepted click at 1000 and a new one at 1300, the gap of 300 is under 500, so
     * the click is rejected and mLastClick stays at 1000; the window always counts from the last
     * accepted click.
     */
    final boolean isClickTooFast() {
        final long curClick = SystemClock.uptimeMillis();
        if (Math.abs(curClick - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = curClick;
        return false;
    }
}
