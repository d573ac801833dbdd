/*
 * Adapts a mixed list of comment rows and placeholder rows for the ad video page. Each item that
 * is an InfoCommentData becomes a recycled InfoCommentItemView, bound with the page URL, theme and
 * scene data. Any other item becomes an EmptyCommentView whose retry tap is forwarded to the
 * listener set by setCommentRetryListener.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;

/**
 * 广告视频页的评论列表。行有两种：0 为评论（InfoCommentData），1 为“no_comments”占位（还没有评论，
 * 点它调用重试监听，通常是拉起评论输入）。
 */
public class AdCommentAdapter extends SimpleBaseAdapter<Object> {
    private final Context mContext;
    private final String mPageRawUrl;
    private final int mTheme;
    private final SceneCommData mSceneCommData;
    /**
     * May be set or replaced after rows are built, because the placeholder's click handler reads
     * this field at tap time; while it is null the tap does nothing.
     */
    private View.OnClickListener mRetryListener;

    /**
     * @param pageRawUrl 评论所属的页面地址
     * @param theme      页面主题样式（ThemeManager 的样式 id，夜间样式时评论用夜间配色）
     */
    public AdCommentAdapter(Context context, String pageRawUrl, int theme, SceneCommData sceneCommData) {
        mContext = context;
        mPageRawUrl = pageRawUrl;
        mTheme = theme;
        mSceneCommData = sceneCommData;
    }

    public void setCommentRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not an InfoCommentData, including null, counts as type 1, so the
        // placeholder can be any marker object.
        return getItem(position) instanceof InfoCommentData ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            InfoCommentItemView item;
            // The instanceof check means a convertView of the other row type is never reused here.
            if (convertView instanceof InfoCommentItemView) {
                item = (InfoCommentItemView) convertView;
            } else {
                item = InfoCommentItemView.create(mContext);
            }
            // Rebound on every call so a recycled view shows the item now at this position.
            item.setCommentItemData(mPageRawUrl, null, (InfoCommentData) getItem(position), mTheme, mSceneCommData);
            return item;
        }
        EmptyCommentView empty;
        if (convertView instanceof EmptyCommentView) {
            empty = (EmptyCommentView) convertView;
        } else {
            empty = new EmptyCommentView(mContext);
            // Gravity is set only when the view is created; a recycled view keeps the gravity it
            // already has.
            empty.setContentGravity(Gravity.CENTER);
        }
        // A fresh click handler is attached on every bind, and it looks up mRetryListener when
        // clicked rather than when bound.
        empty.setOnRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRetryListener != null) {
                    mRetryListener.onClick(v);
                }
            }
        });
        return empty;
    }
}
