/*
 * Shows a card with a title, a description and a horizontal row of media the user can follow.
 * updateView binds the template on the main thread and calls updateZhongmeiState, which parses the
 * template's rec_imedias JSON, rebuilds one CardCareItem per media and sets each item's state from
 * the stored follow status. Follow button clicks go through CareButtonListener into doAttenTion,
 * which runs at most one request at a time and flips the item's state when the server answers.
 * Item clicks open the media url, throttled by isClickTooFast, and onResume rebuilds the row.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.CardCareItem;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 兴趣推荐
public class ContainerNews22 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerNews22";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public ContainerNews22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews22(Context context, TemplateBase data) {
        super(context, data);
    }

    /**
     * Package-visible so CareButtonListener can pass it to the click report. updateView also
     * compares against it to skip rebinding the same template.
     */
    TemplateNews mNewsTemplate;

    View mIngoreBtn;

    private TextView mTitle;
    private TextView mTitleDesc;

    private LinearLayout mScrollLL;
    /**
     * True once at least one media item has been added to mScrollLL, so the next rebuild knows to
     * clear the old row first.
     */
    private boolean mHasAddContainer;

    /**
     * The follow or unfollow request in flight; doAttenTion starts no new one until this reaches
     * FINISHED.
     */
    private AsyncTask<String, Integer, AttentionReturn> attentionTask;

    // 点击间隔时间
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted item click. It starts at 0, so the first click is accepted once
     * uptime reaches mClickInterval ms.
     */
    private long mLastClick;

    private View mDividerTop;
    private View mDividerBottom;

    /**
     * Caches the child views that updateView and updateThemeColor dereference without null checks,
     * so this must run before them.
     */
    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_news_22, this);
        mTitle = (TextView) findViewById(R.id.card_interest_title);
        mTitleDesc = (TextView) findViewById(R.id.card_interest_title_desc);
        mIngoreBtn = findViewById(R.id.card_interest_ignore);
        mScrollLL = (LinearLayout) findViewById(R.id.card_interest_ll);
        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(TemplateBase data) {
        // Only a TemplateNews is bound; the same instance returns early so the media row is not
        // rebuilt on every bind.
        if (data == null || !(data instanceof TemplateNews)) {
            return;
        }
        // 已经在显示了，就不更新了
        if (mNewsTemplate == data) {
            return;
        }

        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) data;

        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
        // Building the media row touches views, so a call off the main thread fails fast with a
        // RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (mNewsTemplate != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.t)) {
                mTitle.setText(mNewsTemplate.t);
            }
            if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                mTitleDesc.setText(mNewsTemplate.subdesc);
            }
            updateZhongmeiState();
        }
        if (null != mIngoreBtn) {
            mIngoreBtn.setVisibility(View.VISIBLE);

            if ((!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t")) || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            // The popup reports the reasons the user picks back through onIgnoreClick.
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews22.this, mIngoreBtn, ContainerNews22.this);
                }
            });
        }

        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    /**
     * Hands the template to ActionJump.actionIngore and sends a "dislike" report carrying the
     * chosen reasons.
     */
    @Override
    public void onIgnoreClick(List<String> reason) {
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, reason);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    @Override
    public void onTimer() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /*
     * 更新众媒状态
     */
    private void updateZhongmeiState() {
        List<TemplateMedia> medias = null;
        String attUrl = null;
        try {
            // Expects rec_imedias to be an object holding an "imedias" array and an "attention"
            // url. If this throws, medias stays null and the row below is only cleared.
            JSONObject jsonDocid = new JSONObject(mNewsTemplate.rec_imedias);
            JSONArray mediaJson = jsonDocid.optJSONArray("imedias");
            attUrl = jsonDocid.optString("attention");

            if (mediaJson != null) {
                medias = new ArrayList<TemplateMedia>();
                for (int i = 0; i < mediaJson.length(); i++) {
                    JSONObject medJson = mediaJson.optJSONObject(i);
                    if (medJson != null) {
                        TemplateMedia mediaInfo = new TemplateMedia();
                        mediaInfo.id = medJson.optString("id");
                        mediaInfo.name = medJson.optString("name");
                        mediaInfo.pic = medJson.optString("pic");
                        mediaInfo.ptitle = medJson.optString("desc");
                        mediaInfo.url = medJson.optString("url");
                        medias.add(mediaInfo);
                    }
                }
            }
        } catch (Throwable e) {
            // malformed data: keep whatever was parsed so far
        }
        // Copied into a final local so every CareButtonListener created below holds the same
        // attention url.
        final String finAttentionUrl = attUrl;

        // Follow states are recorded only for media with a non-empty id; others hold null so
        // index i always matches child view i.
        List<Boolean> stateList = new ArrayList<Boolean>();

        if (medias != null) {
            for (int i = 0; i < medias.size(); i++) {
                if (!TextUtils.isEmpty(medias.get(i).id)) {
                    stateList.add(CommentsHelper.isAttentioned(medias.get(i).id));
                } else {
                    stateList.add(null);
                }
            }
        }

        // Clearing first makes each call rebuild the row from scratch instead of appending to the
        // previous one.
        if (mHasAddContainer) {
            mScrollLL.removeAllViews();
            mHasAddContainer = false;
        }

        if (medias != null && medias.size() > 0 && !mHasAddContainer) {
            for (int i = 0; i < medias.size(); i++) {
                CardCareItem item = new CardCareItem(getContext());
                item.setMedia(medias.get(i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Every item after the first gets a 20dp left margin; the first sits flush.
                if (i > 0) {
                    params.leftMargin = DensityUtil.dip2px(getContext(), 20);
                }
                item.setTag(Integer.valueOf(i));
                // The listener reads the follow state from the item itself, so one listener type
                // serves every position.
                item.setBtnClickListener(new CareButtonListener(this, finAttentionUrl));

                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the item body within mClickInterval of the last accepted tap are
                        // dropped.
                        if (isClickTooFast()) {
                            return;
                        }
                        if (v instanceof CardCareItem) {
                            CardCareItem item = (CardCareItem) v;
                            // Media without a url do not navigate.
                            if (item.getMedia() == null || TextUtils.isEmpty(item.getMedia().url)) {
                                return;
                            }
                            Bundle mBundle = new Bundle();
                            // The opened page receives the template's scene data as a JSON string
                            // under this key.
                            mBundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData().toJsonString());
                            ActionJump.actionJumpUrl(getContext(), item.getMedia().url, mBundle);
                        }
                    }
                });

                mScrollLL.addView(item, params);
                mHasAddContainer = true;
            }
        }
        // Child i matches media i because items were added in list order. A true status shows the
        // item as UNITEMNORMAL, false as ITEMNORMAL, and a null entry leaves the item's state
        // untouched.
        if (stateList.size() > 0) {
            for (int i = 0; i < stateList.size(); i++) {
                CardCareItem item = (CardCareItem) mScrollLL.getChildAt(i);
                if (item != null && stateList.get(i) != null) {
                    Boolean value = stateList.get(i);
                    if (value) {
                        item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                    } else {
                        item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                    }
                }
            }
        }
    }

    /**
     * setOrUnSet is 1 to follow and 2 to unfollow, as chosen by CareButtonListener; the given item
     * is the one updated when the answer arrives.
     */
    final void doAttenTion(final String attentionUrl, final String mediaid, final int setOrUnSet, final CardCareItem item) {
        // While an earlier request is unfinished, a new click is dropped rather than queued, so
        // rapid taps on several items send only the first.
        if (attentionTask != null && attentionTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        attentionTask = new AsyncTask<String, Integer, AttentionReturn>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected AttentionReturn doInBackground(String... params) {
                AttentionReturn attRet = null;
                try {
                    // Runs off the main thread; any exception becomes a null result.
                    attRet = CommentsHelper.setAttention(getContext(), attentionUrl, mediaid, setOrUnSet);
                } catch (Exception e) {
                    attRet = null;
                }
                return attRet;
            }

            @Override
            protected void onPostExecute(AttentionReturn res) {
                try {
                    // The item changes only when res.data echoes the requested action: 1 after a
                    // follow gives UNITEMNORMAL, and 2 after an unfollow gives ITEMNORMAL. A null
                    // result throws inside the try and is swallowed, so the item keeps its old
                    // state.
                    if (setOrUnSet == 1) {
                        if (res.data == 1) {
                            item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                        }
                    } else if (res.data == 2) {
                        item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                    }

                } catch (Exception e) {
                }
                super.onPostExecute(res);
            }
        };
        // The string argument is not read; doInBackground uses the captured values instead.
        attentionTask.execute("");
    }

    /**
     * Each color starts from a fixed default and is replaced by the theme color for sceneTheme
     * when ThemeColorUtil returns non-zero, so zero means no theme override.
     */
    private void updateThemeColor() {
        mTitle.setTextColor(Color.parseColor("#2c2c2c"));
        int temp = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (temp != 0) {
            mTitle.setTextColor(temp);
        }


        mTitleDesc.setTextColor(Color.parseColor("#989898"));
        temp = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (temp != 0) {
            mTitleDesc.setTextColor(temp);
        }


        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        temp = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (temp != 0) {
            mDividerTop.setBackgroundColor(temp);
            mDividerBottom.setBackgroundColor(temp);
        }


        // Each CardCareItem currently in the row also receives sceneTheme.
        int count = mScrollLL.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mScrollLL.getChildAt(i);

            if (child != null) {
                if (child instanceof CardCareItem) {
                    ((CardCareItem) child).setTheme(sceneTheme);
                }
            }
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Reparses the template and rebuilds the row, so item states reflect the follow status
     * CommentsHelper holds now.
     */
    @Override
    public void onResume() {
        updateZhongmeiState();
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    /**
     * With mLastClick at 1000, a tap at 1300 is too fast (300 < 500) and leaves mLastClick
     * unchanged. A tap at 1600 passes (600) and sets mLastClick to 1600.
     */
    final boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}
