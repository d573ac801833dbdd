/*
 * Renders an interest-tag card: a title, a description and a row of selectable tag items built
 * from the template's rec_kws JSON array. Each tag's selected state is stored in the template's
 * native_card_clicked string, a JSON array of booleans indexed like the tags, so binding the same
 * template again restores the selections. updateView builds the items, tags each with its index
 * and applies the stored states. ContainerNews12ItemClick toggles an item and calls setClick to
 * write the new state back into that string. Binding must happen on the main thread, and the
 * ignore button opens a popup that reports back through onIgnoreClick.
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
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.CardInterestItem;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 兴趣标签卡片
 */
public class ContainerNews12 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerNews12";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Bound template. Its native_card_clicked string holds the tag selections, and the item and
     * ignore listeners read this field.
     */
    TemplateNews mNewsTemplate;

    private TextView mTitle, mTitleDesc;
    private LinearLayout mScrollLL;
    View mIngoreBtn;

    /**
     * True once tag items have been added to mScrollLL, and cleared when updateView removes them.
     */
    private boolean mHasAddContainer = false;

    private View mDividerTop;
    private View mDividerBottom;

    public ContainerNews12(Context context, TemplateBase mTemplate) {
        super(context, mTemplate);
    }

    public ContainerNews12(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase news) {
        inflate(getContext(), R.layout.newssdk_container_news_12, this);

        mTitle = ((TextView) findViewById(R.id.card_interest_title));
        mTitleDesc = ((TextView) findViewById(R.id.card_interest_title_desc));
        mIngoreBtn = findViewById(R.id.card_interest_ignore);
        // Row holding the tag items. The child at index i shows tag i, and that position matches
        // entry i of native_card_clicked.
        mScrollLL = (LinearLayout) findViewById(R.id.card_interest_ll);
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
        // The same instance is not rebound, which keeps the current item views and their states.
        if (mNewsTemplate == t) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) t;

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // init required field
        if (mNewsTemplate != null) {
            // An empty title or description keeps the text already shown.
            if (!TextUtils.isEmpty(mNewsTemplate.title)) {
                mTitle.setText(mNewsTemplate.title);
            }
            if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                mTitleDesc.setText(mNewsTemplate.subdesc);
            }

            List<String> tagids = null;
            // Collects the string entries of rec_kws and skips any other entry type. If the JSON
            // does not parse, tagids stays an empty list, which builds no items.
            if (!TextUtils.isEmpty(mNewsTemplate.rec_kws)) {
                tagids = new ArrayList<String>();
                try {
                    JSONArray ja = new JSONArray(mNewsTemplate.rec_kws);
                    for (int i = 0; i < ja.length(); i++) {
                        Object o = ja.opt(i);
                        if (o != null && o instanceof String) {
                            tagids.add((String) o);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // On first bind, creates an all-false state array with one entry per tag. For example,
            // rec_kws ["a","b","c"] gives "[false,false,false]". Item views left from a previous
            // bind at those indices are reset to ITEMNORMAL.
            if (mNewsTemplate != null && TextUtils.isEmpty(mNewsTemplate.native_card_clicked) && tagids != null) {
                JSONArray ja = new JSONArray();
                for (int i = 0; i < tagids.size(); i++) {
                    ja.put(false);
                    CardInterestItem cardInterestItem = (CardInterestItem) mScrollLL.getChildAt(i);
                    if (cardInterestItem != null) {
                        cardInterestItem.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                    }
                }
                mNewsTemplate.native_card_clicked = ja.toString();
            }

            List<Boolean> clickeds = null;
            // Reads back the stored states, keeping only the boolean entries in order.
            if (!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
                clickeds = new ArrayList<Boolean>();
                try {
                    JSONArray ja = new JSONArray(mNewsTemplate.native_card_clicked);
                    for (int i = 0; i < ja.length(); i++) {
                        Object o = ja.opt(i);
                        if (o != null && o instanceof Boolean) {
                            clickeds.add((Boolean) o);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // tagids
            if (mHasAddContainer) {
                mScrollLL.removeAllViews();
                mHasAddContainer = false;
            }
            if (tagids != null && tagids.size() > 0 && !mHasAddContainer) {
                for (int i = 0; i < tagids.size(); i++) {
                    CardInterestItem cardInterestItem = new CardInterestItem(getContext());
                    cardInterestItem.setText(tagids.get(i));
                    // Items after the first get a 20dp left margin, giving an even gap between
                    // neighbouring tags.
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    if (i > 0) {
                        llp.leftMargin = DensityUtil.dip2px(getContext(), 20);
                    }
                    // The index stored as the tag is read back as an Integer by
                    // ContainerNews12ItemClick and passed to setClick.
                    cardInterestItem.setTag(i);
                    cardInterestItem.setOnClickListener(new ContainerNews12ItemClick(this));
                    mScrollLL.addView(cardInterestItem, llp);

                    mHasAddContainer = true;
                }
            }

            // A stored true shows as UNITEMNORMAL, which means selected, and false shows as
            // ITEMNORMAL. States with no matching child get null from getChildAt and are skipped.
            if (clickeds != null && clickeds.size() > 0) {
                for (int i = 0; i < clickeds.size(); i++) {
                    CardInterestItem cardInterestItem = (CardInterestItem) mScrollLL.getChildAt(i);
                    if (cardInterestItem != null) {
                        if (clickeds.get(i)) {
                            cardInterestItem.setItemState(CardInterestItem.ItemState.UNITEMNORMAL);
                        } else {
                            cardInterestItem.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                        }
                    }

                }
            }
        }

        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // Parsed as (adType is "t") OR forceHideIgnoreButton, so either condition hides the
            // button.
            if (!TextUtils.isEmpty(mNewsTemplate.adType) && mNewsTemplate.adType.equals("t") || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(GONE);
            }
            mIngoreBtn.setOnClickListener(new ContainerNews12IgnoreClick(this));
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

        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, tagids);
    }

    /**
     * Rewrites one entry of native_card_clicked. For example, "[false,false]" with which=1 and
     * isClicked=true becomes "[false,true]". Nothing happens while the string is empty, and the
     * string is left unchanged when the stored value already equals isClicked.
     */
    final void setClick(int which, boolean isClicked) {
        if (DEBUG) {
            Log.d(TAG, "setClick mNewsTemplate = " + mNewsTemplate + " which = " + which + " isClicked = " + isClicked);
        }
        if (!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
            List<Boolean> clickeds = null;
            clickeds = new ArrayList<Boolean>();
            try {
                JSONArray ja = new JSONArray(mNewsTemplate.native_card_clicked);
                for (int i = 0; i < ja.length(); i++) {
                    Object o = ja.opt(i);
                    if (o != null && o instanceof Boolean) {
                        clickeds.add((Boolean) o);
                    }
                }
            } catch (JSONException e) {
            }
            // Only a changed value triggers re-serialising the whole list back into the template.
            if (clickeds.get(which) != null && clickeds.get(which).booleanValue() != isClicked) {
                clickeds.set(which, isClicked);
                JSONArray ja = new JSONArray();

                for (int i = 0; i < clickeds.size(); i++) {
                    ja.put(clickeds.get(i));
                }
                mNewsTemplate.native_card_clicked = ja.toString();
            }
        }
    }

    /**
     * Applies default colours to the description, the dividers and each tag item, then replaces
     * each with the theme colour when ThemeColorUtil returns a non-zero value.
     */
    private void updateThemeColor() {
        mTitleDesc.setTextColor(Color.parseColor("#989898"));
        int color = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (color != 0) {
            mTitleDesc.setTextColor(color);
        }
        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        color = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (color != 0) {
            mDividerTop.setBackgroundColor(color);
            mDividerBottom.setBackgroundColor(color);
        }

        for (int i = 0; i < mScrollLL.getChildCount(); i++) {
            View view = mScrollLL.getChildAt(i);
            if (view != null && view instanceof CardInterestItem) {
                ((CardInterestItem) view).setNormalColor(Color.parseColor("#878787"));
            }
        }
        // Theme override for tag items. It runs after the default pass so a non-zero theme colour
        // wins.
        color = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        if (color != 0) {
            for (int i = 0; i < mScrollLL.getChildCount(); i++) {
                View view = mScrollLL.getChildAt(i);
                if (view != null && view instanceof CardInterestItem) {
                    ((CardInterestItem) view).setNormalColor(color);
                }
            }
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
