/*
 * Feeds the video detail list from the mixed objects held by SimpleLevelAdapter and chooses each
 * row's view by the item's Java type. getItemViewTypeFixed is the one classifier. getItemViewType
 * maps its result into the view-type range after ContainerFactory's card types, and getView uses
 * it to pick a comment view, the look-more view, a plain TextView or a card container. The
 * look-more row reads its loading flag from the shared static TYPE_LOOKMORE, so a change to arg1
 * shows on the next getView.
 */
package com.qihoo360.newssdk.video.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.view.LookMoreView;
import com.qihoo360.newssdk.video.widget.SimpleLevelAdapter;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;

/**
 * 视频详情页的列表，按级别分块：相关视频（及插入其中的卡片）、“查看更多”、评论。
 * <p>
 * 页面用 getItemViewTypeFixed 区分点击的行：0 其他卡片，1 评论，2 相关视频，3 查看更多，5 提示文字（如“到底了”）。
 * 卡片行（相关视频和其他模版）由 ContainerFactory 建成；“查看更多”行的状态在 TYPE_LOOKMORE.arg1（1 加载中）。
 */
public class VideoInfoAdapter extends SimpleLevelAdapter<Object> {

    public enum DATALEVEL {
        RELATE(1.0f),
        LOOKMORE(2.0f),
        COMMENT(4.0f);

        private final float level;

        DATALEVEL(float level) {
            this.level = level;
        }

        public float getLevel() {
            return level;
        }
    }

    /** “查看更多”行的数据，arg1：0 可点击，1 加载中 */
    public static class LookMoreData {
        public int arg1;
    }

    /**
     * A single shared instance marks the look-more row and is recognised by identity. Its arg1
     * state is therefore shared by every adapter instance.
     */
    public static final LookMoreData TYPE_LOOKMORE = new LookMoreData();

    /**
     * Codes for telling rows apart on click. They are distinct from the view-type numbers that
     * getItemViewType returns.
     */
    public static final int TYPE_FIXED_CARD = 0;
    public static final int TYPE_FIXED_COMMENT = 1;
    public static final int TYPE_FIXED_RELATE = 2;
    public static final int TYPE_FIXED_LOOKMORE = 3;
    public static final int TYPE_FIXED_TEXT = 5;

    private final Context mContext;
    private final TemplateNews mTemplate;
    /**
     * Theme style id. It is compared with THEME_R_STYLE_NIGHT for night colours and is passed on
     * to comment rows.
     */
    private final int mRStyle;
    private final SceneCommData mSceneCommData;
    /**
     * Null until setPageRawUrl is called, so comment rows bound before then receive nulls.
     */
    private String mPageRawUrl;
    private String mRptid;

    public VideoInfoAdapter(Context context, TemplateNews template, int rStyle, SceneCommData sceneCommData) {
        super();
        mContext = context;
        mTemplate = template;
        mRStyle = rStyle;
        mSceneCommData = sceneCommData;
    }

    /** 评论所属页面的地址和上报 id，评论行点赞、回复时用 */
    public void setPageRawUrl(String pageRawUrl, String rptid) {
        mPageRawUrl = pageRawUrl;
        mRptid = rptid;
    }

    public int getItemViewTypeFixed(int position) {
        // Anything not matched below, null included, falls to TYPE_FIXED_CARD.
        Object item = getItem(position);
        if (item instanceof InfoCommentData) {
            return TYPE_FIXED_COMMENT;
        }
        // Relate videos are reported separately for clicks, but they are still drawn as cards,
        // because getItemViewType and getView send them to the default branch.
        if (item instanceof TemplateRelateVideo) {
            return TYPE_FIXED_RELATE;
        }
        if (item == TYPE_LOOKMORE) {
            return TYPE_FIXED_LOOKMORE;
        }
        if (item instanceof String) {
            return TYPE_FIXED_TEXT;
        }
        return TYPE_FIXED_CARD;
    }

    /**
     * Must cover every value getItemViewType returns. The three extra types take count, count+1
     * and count+2, so card types must stay below count.
     */
    @Override
    public int getViewTypeCount() {
        // 卡片的类型数，再加评论、查看更多、提示文字三种
        return ContainerFactory.getTypeCount() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        int cardTypes = ContainerFactory.getTypeCount();
        switch (getItemViewTypeFixed(position)) {
            case TYPE_FIXED_COMMENT:
                return cardTypes;
            case TYPE_FIXED_LOOKMORE:
                return cardTypes + 1;
            case TYPE_FIXED_TEXT:
                return cardTypes + 2;
            default:
                Object item = getItem(position);
                // Relate videos and other templates take ContainerFactory's view type. A null item
                // gets 0.
                return item instanceof TemplateBase ? ContainerFactory.getViewType((TemplateBase) item) : 0;
        }
    }

    private boolean isNight() {
        return mRStyle == ThemeManager.THEME_R_STYLE_NIGHT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        switch (getItemViewTypeFixed(position)) {
            case TYPE_FIXED_COMMENT: {
                // A recycled view is reused only if it is already a comment view; otherwise a new
                // one is created.
                InfoCommentItemView view = convertView instanceof InfoCommentItemView
                        ? (InfoCommentItemView) convertView : InfoCommentItemView.create(mContext);
                // Rebinds on every call, including for reused views, using the page url and report
                // id set by setPageRawUrl.
                view.setCommentItemData(mPageRawUrl, mRptid, (InfoCommentData) item, mRStyle, mSceneCommData);
                return view;
            }
            case TYPE_FIXED_LOOKMORE: {
                LookMoreView view = convertView instanceof LookMoreView
                        ? (LookMoreView) convertView : new LookMoreView(mContext);
                view.setTextColor(isNight() ? 0xff8a8a8a : 0xff666666);
                // Reads the static TYPE_LOOKMORE rather than the row item. arg1 equal to 1 shows
                // loading, and any other value shows the clickable state.
                view.setStatus(TYPE_LOOKMORE.arg1 == 1);
                return view;
            }
            case TYPE_FIXED_TEXT: {
                TextView view;
                if (convertView instanceof TextView) {
                    view = (TextView) convertView;
                } else {
                    view = new TextView(mContext);
                    view.setGravity(Gravity.CENTER);
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    int padding = DensityUtil.dip2px(mContext, 12);
                    view.setPadding(0, padding, 0, padding);
                }
                // Colour and text are applied on every bind, unlike the gravity, size and padding
                // set above. A recycled view may still carry another row's text or an old theme.
                view.setTextColor(isNight() ? 0xff6b6b6b : 0xff999999);
                view.setText(String.valueOf(item));
                return view;
            }
            default:
                // A null item reaches this branch as a card with a null template.
                return getCardView((TemplateBase) item, convertView);
        }
    }

    private View getCardView(TemplateBase template, View convertView) {
        if (convertView instanceof ContainerBase) {
            ContainerBase container = (ContainerBase) convertView;
            TemplateBase old = container.getTemplate();
            // Reuse requires the same type field and the same class. Checking only type could hand
            // a template to a container built for another class.
            if (old != null && template != null && old.type == template.type && old.getClass() == template.getClass()) {
                // Rebinds the existing container in place instead of building a new one.
                container.updateView(template, false);
                return container;
            }
        }
        // On any mismatch the recycled view is dropped and a new container is built.
        ContainerBase container = ContainerFactory.build(mContext, template);
        if (container != null) {
            return container;
        }
        // When no container can be built, a zero-height row is returned instead of null, which
        // hides the item.
        View empty = new View(mContext);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return empty;
    }
}
