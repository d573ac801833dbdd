/*
 * Shows a news card with a follow button and, when the template carries embedded relative-news
 * JSON, a nested child card built from it. updateView binds a TemplateNews on the main thread,
 * formats the subtitle, wires the click listeners, reads the follow state from the template's
 * rec_imedias JSON and rebuilds the child container. The follow state is kept as the string "true"
 * or "false" in the template's native_card_clicked field. The follow button reads that field on
 * each tap to pick follow or unfollow, and a background AsyncTask rewrites it once the server
 * result matches the request. Theme colors are applied to this card and passed on to the child
 * container, and onResume re-reads the follow state.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部带 关注按钮容器_不带图_带子卡片
 */
public class ContainerNews23 extends ContainerBase {
    /**
     * Log output in jumpToUrl is written only when the SDK reports debug mode.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerNews23";
    ImageView mCardTipImage;
    TextView mCardTipText;
    LinearLayout mCardLayout;
    private TextView mCardTitle;
    private RelativeLayout mCardTitleTip;
    TemplateNews mNewsTemplate;
    /**
     * Uptime of the last accepted title click, compared against mClickInterval (milliseconds) by
     * isClickTooFast.
     */
    private long mLastClick;
    private long mClickInterval = 500;
    /**
     * At most one follow request runs at a time: doAttenTion ignores taps while this task exists
     * and has not reached FINISHED.
     */
    private AsyncTask<String, Integer, AttentionReturn> attentionTask;
    /**
     * True once a child container has been inserted; updateView uses it to remove that child
     * before rebinding, and updateThemeColor uses it to forward theme changes.
     */
    private boolean mHasAddContainer;

    public ContainerNews23(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews23(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews23(Context context, TemplateBase jsonBase) {
        super(context, jsonBase);
    }

    @Override
    public void initView(TemplateBase newsTemplate) {
        // Inflating with this as the parent attaches the layout's views directly to this
        // container, which is why child indices matter in updateView and updateContainers.
        inflate(getContext(), R.layout.newssdk_container_news_23, this);
        mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mCardTitleTip = (RelativeLayout) findViewById(R.id.card_title_tip);
        mCardTipText = (TextView) findViewById(R.id.card_care_text);
        mCardTipImage = (ImageView) findViewById(R.id.card_care_image);
    }

    @Override
    public void updateView(TemplateBase newsTemplate) {

        // Only TemplateNews can be bound; any other template, or null, leaves the view untouched.
        if (newsTemplate == null || !(newsTemplate instanceof TemplateNews)) {
            return;
        }

        // Rebinding the same instance is skipped, so listeners are not rewired and the child card
        // is not rebuilt.
        if (mNewsTemplate == newsTemplate) {
            return;
        }

        setVisibility(VISIBLE);

        mNewsTemplate = (TemplateNews) newsTemplate;
        // The key appends TAG to the unique id so view-status sync can find this card within its
        // scene and subscene.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid + TAG, this);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (mNewsTemplate != null) {

            if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                // Only a subdesc that splits into exactly three parts changes the title; "A|B|C"
                // becomes A「B」C with B in #3e6294. Any other count leaves the title text from the
                // previous binding.
                List<String> list = StringUtils.dividerString(mNewsTemplate.subdesc, "|");
                if (list.size() == 3) {
                    String str2nd = "<font color='#3e6294'>「" + list.get(1) + "」</font>";
                    String subTitle = list.get(0) + str2nd + list.get(2);
                    mCardTitle.setText(Html.fromHtml(subTitle));
                }
            }

            mCardTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps on the title are dropped before the click is reported or a
                    // jump starts.
                    if (isClickTooFast()) {
                        return;
                    }
                    ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardLayout);
                    handleJump();
                }
            });

            if (mCardLayout != null) {
                // Tapping the card body only reports the click position; only the title opens the
                // linked page.
                mCardLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardLayout);
                    }
                });
            }

            updateZhongmeiState();

            // Removes the previous child by dropping views from the front until one remains,
            // undoing the insert made by updateContainers.
            if (mHasAddContainer) {
                while (getChildCount() >= 2) {
                    removeViewAt(0);
                }
                mHasAddContainer = false;
            }

            // A child card is built only when the template carries relative-news JSON.
            if (!TextUtils.isEmpty(mNewsTemplate.native_relative_news) && !mHasAddContainer) {
                updateContainers();
            }
        }
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    private void updateContainers() {
        // If a cached template shares the parsed unique id, the cached object is used instead, so
        // state already held on it is kept.
        TemplateBase subNewsTemplate = TemplateNews.createFromJsonString(mNewsTemplate.native_relative_news);
        TemplateBase cacheNewsTemplate = subNewsTemplate != null ? TemplateCacheUtil.get(subNewsTemplate.uniqueid) : null;

        if (cacheNewsTemplate != null) {
            subNewsTemplate = cacheNewsTemplate;
        }

        if (subNewsTemplate == null || !(subNewsTemplate instanceof TemplateNews)) {
            return;
        }

        ((TemplateNews) subNewsTemplate).native_parent_type = mNewsTemplate.type;
        ((TemplateNews) subNewsTemplate).native_parent_uniq_id = mNewsTemplate.uniqueid;

        // The child template now carries this card's type and unique id as its parent; the factory
        // may return null, in which case nothing is added and mHasAddContainer stays false.
        ContainerBase container = ContainerFactory.build(getContext(), subNewsTemplate);
        if (container != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Inserting at getChildCount() - 1 places the child just before the last existing
            // view; this is the view that the removal loop in updateView takes out.
            addView(container, getChildCount() - 1, layoutParams);
            mHasAddContainer = true;
        }
    }

    final void handleJump() {
        try {
            // The jump target is the "url" of the first entry in the "imedias" array; malformed
            // JSON or a missing array ends the method quietly.
            JSONObject json = new JSONObject(mNewsTemplate.rec_imedias);
            JSONArray imedias = json.optJSONArray("imedias");
            if (imedias == null || imedias.length() < 1) {
                return;
            }

            JSONObject oemdia = imedias.optJSONObject(0);
            if (oemdia != null) {
                jumpToUrl(oemdia.optString("url"));
            }
        } catch (Throwable e) {
        }
    }

    final boolean isClickTooFast() {
        // uptimeMillis is monotonic. With a last click at 1000 ms, a tap at 1300 gives 300 < 500
        // and is rejected without moving mLastClick, and a tap at 1600 gives 600 and is accepted.
        long timeNow = SystemClock.uptimeMillis();
        long delayChange = Math.abs(timeNow - mLastClick);
        if (delayChange < mClickInterval) {
            return true;
        } else {
            mLastClick = timeNow;
            return false;
        }
    }

    private void jumpToUrl(String url) {
        if (DEBUG) {
            Log.d(TAG, "jumpToUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            // The scene data is passed as a JSON string under a fixed bundle key so the opened
            // page receives the card's scene context.
            bundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData().toJsonString());
            ActionJump.actionJumpUrl(getContext(), url, bundle);
        }
    }

    private void updateZhongmeiState() {

        JSONObject json;
        JSONArray imedias;
        // attAddUrl comes from the top-level "attention" field and zmId from the first "imedias"
        // entry's "id"; either stays null if the JSON cannot be parsed.
        String attAddUrl = null, zmId = null;

        try {
            json = new JSONObject(mNewsTemplate.rec_imedias);
            imedias = json.optJSONArray("imedias");
            attAddUrl = json.optString("attention");

            if (imedias != null && imedias.length() >= 1) {
                JSONObject oemdia = imedias.optJSONObject(0);
                if (oemdia != null) {
                    zmId = oemdia.optString("id");
                }
            }
        } catch (Throwable e) {
        }

        // An empty id is shown as not followed; otherwise CommentsHelper decides which of the two
        // button styles and native_card_clicked values apply.
        if (TextUtils.isEmpty(zmId) || CommentsHelper.isAttentioned(zmId) == false) {
            mNewsTemplate.native_card_clicked = "false";
            mCardTipText.setTextColor(Color.parseColor("#979797"));
            mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_add);
        } else {
            mNewsTemplate.native_card_clicked = "true";
            mCardTipText.setTextColor(Color.parseColor("#ef5557"));
            mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_added);
        }
        // Final copies let the listener capture the values read during this call.
        final String finalAttAddUrl = attAddUrl;
        final String finalZmId = zmId;
        mCardTitleTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The state is read at tap time, so it reflects any change made by onPostExecute.
                // "true" sends doType 2 with the "_cancel" suffix, and "false" sends doType 1 with
                // "_choose". Reporting errors are swallowed after the request has started.
                if (!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
                    if (mNewsTemplate.native_card_clicked.equals("true")) {
                        doAttenTion(finalAttAddUrl, finalZmId, 2);

                        try {
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "follow_news", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + URLEncoder.encode(finalZmId, "utf8") + "_cancel");
                            ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardLayout);
                        } catch (Exception e) {
                        }
                    } else if (mNewsTemplate.native_card_clicked.equals("false")) {
                        doAttenTion(finalAttAddUrl, finalZmId, 1);

                        try {
                            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "follow_news", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + URLEncoder.encode(finalZmId, "utf8") + "_choose");
                            ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardLayout);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        // Follow state can change while the card is off screen, so it is re-read whenever the page
        // resumes.
        updateZhongmeiState();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onFocus(boolean hasFocus) {

    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    private void updateThemeColor() {

        // The default color is set first and replaced only by a non-zero theme color, so a theme
        // without its own color reverts the title to the default.
        mCardTitle.setTextColor(Color.parseColor("#2c2c2c"));
        int themeTitleColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (themeTitleColor != 0) {
            mCardTitle.setTextColor(themeTitleColor);
        }

        Drawable newsCardCareBgColor = ThemeColorUtil.getThemeNewsCardCareBgColor(getContext(), sceneTheme);
        // The same default-then-override order applies to the card background: a null theme
        // drawable keeps the default resource.
        mCardLayout.setBackgroundResource(R.drawable.newssdk_card_care_bg);
        if (newsCardCareBgColor != null) {
            mCardLayout.setBackgroundDrawable(newsCardCareBgColor);
        }

        // Theme changes reach the nested child card only through this loop, which forwards them to
        // every ContainerBase child.
        if (mHasAddContainer) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ContainerBase) {
                    ((ContainerBase) view).onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    final void doAttenTion(final String attAddUrl, final String zmId, final int doType) {
        // A tap while a request is pending or running is ignored, not queued.
        if (attentionTask != null && attentionTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        attentionTask = new AsyncTask<String, Integer, AttentionReturn>() {
            @Override
            protected AttentionReturn doInBackground(String... params) {
                AttentionReturn attentionReturn = null;
                try {
                    // Runs off the main thread; any exception yields a null result.
                    attentionReturn = CommentsHelper.setAttention(getContext(), attAddUrl, zmId, doType);
                } catch (Exception e) {
                }
                return attentionReturn;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(AttentionReturn attentionReturn) {
                try {
                    // The UI changes only when the server echoes the requested action: data 1 for
                    // a follow (doType 1), data 2 for an unfollow. A null result throws inside the
                    // try and leaves the state as it was.
                    if (doType == 1) {
                        if (attentionReturn.data == 1) {
                            mNewsTemplate.native_card_clicked = "true";
                            mCardTipText.setTextColor(Color.parseColor("#ef5557"));
                            mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_added);
                        }
                    } else {
                        if (attentionReturn.data == 2) {
                            mNewsTemplate.native_card_clicked = "false";
                            mCardTipText.setTextColor(Color.parseColor("#979797"));
                            mCardTipImage.setBackgroundResource(R.drawable.newssdk_care_add);
                        }
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(attentionReturn);
            }
        };
        // The string argument is not read by doInBackground, which uses the captured values
        // instead.
        attentionTask.execute("");
    }
}
