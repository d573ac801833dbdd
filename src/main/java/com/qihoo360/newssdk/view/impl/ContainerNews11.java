/*
 * Renders a titled card that holds a list of child news containers built from the template's
 * exData JSON. updateView must run on the main thread. It does nothing for the same template
 * object, removes children added by an earlier bind, then parses exData, sets the title and calls
 * updateContainers. updateContainers turns the "data" array into templates and inserts one built
 * container per item just before the layout's last child. mHasAddContainer records whether such
 * children exist, so the next bind and updateThemeColor know to strip or recolour them. Title and
 * ignore-button clicks go to separate listener classes that read this card's package-visible
 * fields.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 带标题的新闻列表卡片
 */
public class ContainerNews11 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerNews11";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Template currently bound. updateView compares it by identity, and the title and ignore
     * listeners read it at click time.
     */
    TemplateNews mNewsTemplate;

    TextView mCardTitle;
    /**
     * Package-visible so ContainerNews11IgnoreClick can anchor its popup to this button.
     */
    View mIngoreBtn;

    private View mDividerTop;
    private View mDividerBottom;

    /**
     * True once updateContainers has inserted at least one child container, and cleared when
     * updateView removes those children.
     */
    private boolean mHasAddContainer = false;

    public ContainerNews11(Context context, TemplateBase mTemplate) {
        super(context, mTemplate);
    }

    public ContainerNews11(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews11(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase news) {
        // Inflates straight into this container, so the layout's views become its own children;
        // built containers are later inserted before the last of them.
        inflate(getContext(), R.layout.newssdk_container_news_11, this);

        // hold child view
        mCardTitle = ((TextView) findViewById(R.id.card_title));
        mIngoreBtn = findViewById(R.id.card_ignore);
        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(TemplateBase t) {
        if (t == null) {
            return;
        }
        if (!(t instanceof TemplateNews)) {
            // Pre checck
            return;
        }
        // A second call with the same instance does no work and keeps the children already built.
        if (mNewsTemplate == t) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) t;

        // Child views are added and removed below, so a call from any other thread throws instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (mHasAddContainer) {
            // Removes index 1 until only two children are left, keeping the first and last. For
            // example, [title, A, B, bottom] becomes [title, B, bottom] and then [title, bottom].
            while (getChildCount() >= 3) {
                removeViewAt(1);
            }
            mHasAddContainer = false;
        }

        // init
        if (mNewsTemplate != null ) {
            // exData is a JSON object: "name" becomes the card title and "data" holds the items.
            // An empty name keeps the previous title. Any parse or build failure is logged, and
            // the card shows whatever has been added so far.
            String exData = mNewsTemplate.getExData();
            if (!TextUtils.isEmpty(exData)) {
                try {
                    JSONObject jo = new JSONObject(exData);
                    String name = jo.optString("name");
                    if(!TextUtils.isEmpty(name)) {
                        mCardTitle.setText(name);
                    }
                    JSONArray newsList = jo.optJSONArray("data");
                    // The block above has just cleared the flag, so this is always true here.
                    if (!mHasAddContainer) {
                        updateContainers(newsList);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "updateView failed to bind exData", e);
                }
            }
        }

        // A new listener is set on each bind. It reads mNewsTemplate when clicked, so it reports
        // whichever template is bound then.
        mCardTitle.setOnClickListener(new ContainerNews11TitleClick(this));

        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // Parsed as (adType is "t") OR forceHideIgnoreButton, so either condition hides the
            // button.
            if (!TextUtils.isEmpty(mNewsTemplate.adType) && mNewsTemplate.adType.equals("t") || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }
            mIngoreBtn.setOnClickListener(new ContainerNews11IgnoreClick(this));
        }
        updateThemeColor();
    }



    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onIgnoreClick(List<String> tagids) {
        // 忽略
        ActionJump.actionIngore(mNewsTemplate);

        // Sends the selected tag ids with the "dislike" kind after the ignore action on this
        // card's template.
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, tagids);
    }

    /**
     * Builds one child container per entry of the "data" array and inserts each into this card. A
     * null array, or a list that parses to nothing, adds no children. The children share the
     * parent's scene data, channel and timestamps.
     */
    private void updateContainers(JSONArray newsList) {
        if (newsList == null) {
            return;
        }
        // Copies the parent's scene fields so the request used to parse the children carries the
        // same scene context.
        SceneCommData comm = new SceneCommData();
        comm.scene = mNewsTemplate.scene;
        comm.subscene = mNewsTemplate.subscene;
        comm.referScene = mNewsTemplate.referScene;
        comm.referSubscene = mNewsTemplate.referSubscene;
        comm.rootScene = mNewsTemplate.rootScene;
        comm.rootSubscene = mNewsTemplate.rootSubscene;
        comm.stype = mNewsTemplate.stype;
        // Builds a request with empty text and zero counts and times, and passes it to createList
        // together with the parent's request and response times, sid and uid.
        RequestNews request = (RequestNews) RequestFactory.buildNewsReq("", comm, mNewsTemplate.action, mNewsTemplate.channel, 0, 0L, 0L);

        List<TemplateBase> list = TemplateNews.createList(getContext(), mNewsTemplate.requestTs, mNewsTemplate.responseTs, request, newsList, mNewsTemplate.sid, mNewsTemplate.uid);
        if (list == null || list.size() <= 0) {
            return;
        }
        ContainerFactory.correctCheck(list);

        int sub_position_index = 0;
        for (TemplateBase t : list) {
            // If a template with the same uniqueid is cached, that cached instance is used, so
            // state already stored on it carries over.
            TemplateBase mapT = TemplateCacheUtil.get(t.uniqueid);
            if (mapT != null) {
                t = mapT;
            }
            if (t instanceof TemplateNews) {
                TemplateNews news = (TemplateNews) t;
                // Hides each child's own ignore button and numbers the children from 1: the first
                // TemplateNews gets 1, the second 2, and so on.
                news.forceHideIgnoreButton = true;
                news.native_parent_type = mNewsTemplate.type;
                news.native_in_parent_position = ++sub_position_index;
                // Fills relate_api only when the child lacks one and the parent has one, by
                // merging the child's url into the parent's relate_api.
                if (TextUtils.isEmpty(news.relate_api) && !TextUtils.isEmpty(mNewsTemplate.relate_api)) {
                    // 使用父节点的relate api，重新校验后填充进去
                    String url = news.url;
                    String url_r = mNewsTemplate.relate_api;
                    try {
                        // If the child url already has a "url" parameter, every parameter of the
                        // child url is copied into the parent's relate_api. Otherwise the whole
                        // child url is URL-encoded as "url".
                        if (HttpUtil.getParams(url, "url") != null) {
                            Map<String, String> define = HttpUtil.getParamsAll(url);
                            Set<String> ks = define.keySet();

                            for (String k : ks) {
                                String v = define.get(k);
                                url_r = HttpUtil.replaceParams(url_r, k, v);
                            }
                        } else {
                            url_r = HttpUtil.replaceParams(url_r, "url", URLEncoder.encode(url, "UTF-8"));
                        }
                    } catch (Throwable e) {
                    }
                    // Maps sourceType to a_id: "t" becomes "0", "p" becomes "pict", and any other
                    // value is passed through unchanged.
                    String a_id = news.sourceType;
                    if ("t".equals(a_id)) {
                        a_id = "0";
                    } else if ("p".equals(a_id)) {
                        a_id = "pict";
                    }
                    url_r = HttpUtil.replaceParams(url_r, "a_id", a_id);
                    news.relate_api = url_r;
                }
            }
            ContainerBase container = ContainerFactory.build(getContext(), t);
            if (container != null) {
                // Inserts before the last child. With [title, bottom] the first item goes in at
                // index 1, giving [title, A, bottom], and the next goes in at index 2.
                addView(container, getChildCount() - 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mHasAddContainer = true;
            }
        }
    }

    /**
     * Applies the default grey title and divider colours, then replaces each with the theme colour
     * when ThemeColorUtil returns a non-zero value. Zero means no theme override.
     */
    private void updateThemeColor() {
        mCardTitle.setTextColor(Color.parseColor("#989898"));
        int color;
        color = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (color != 0) {
            mCardTitle.setTextColor(color);
        }
        // Passes the theme on to every ContainerBase child, which covers the containers inserted
        // by updateContainers.
        if (mHasAddContainer) {
            int cnt = getChildCount();
            for (int i = 0; i < cnt; i++) {
                View child = this.getChildAt(i);
                if (child instanceof ContainerBase) {
                    ((ContainerBase) child).onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }
        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        color = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (color != 0) {
            mDividerTop.setBackgroundColor(color);
            mDividerBottom.setBackgroundColor(color);
        }
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTimer() {

    }
}
