/*
 * A full-width popup shown at the bottom of the anchor's window, with content rebuilt on every
 * show from the given ShareNewsData. Each target button dismisses the popup and passes its
 * ShareInterface code to share. share calls the matching ShareNewsUtilV2 method when the host
 * supports version 2 and otherwise hands the code to ShareNewsUtil. The optional report row
 * dismisses the popup and then either opens the report URL in a new page or asks the web view to
 * show its report window, as chosen by setJumpNewWebEnable.
 */
package com.qihoo360.newssdk.support.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActionJump;

/**
 * 底部弹出的分享面板：微信好友、朋友圈、QQ、QQ空间、微博，以及（有举报地址且给了网页时）举报。
 * 宿主支持第二版分享时直接调用对应目标，否则走短链分享。
 */
public class SharePopupWindow extends PopupWindow {

    private final Context mContext;
    private final View mAnchor;
    private final NewsWebView mWebView;
    /** true：由标题栏打开（分享位置 detail_top），false：由底部栏打开 */
    private final boolean mFromTop;
    /**
     * Read only when the report row is tapped, so it can be set before or after show.
     */
    private boolean mJumpNewWebEnable;
    /**
     * Set by show and read by the click handlers; a later show replaces it.
     */
    private ShareNewsData mData;

    /**
     * @param anchor  用于取得窗口的视图
     * @param webView 可举报的网页；为 null 时不显示举报
     */
    public static SharePopupWindow create(Context context, View anchor, NewsWebView webView, boolean fromTop) {
        return new SharePopupWindow(context, anchor, webView, fromTop);
    }

    private SharePopupWindow(Context context, View anchor, NewsWebView webView, boolean fromTop) {
        super(context);
        mContext = context;
        mAnchor = anchor;
        mWebView = webView;
        mFromTop = fromTop;
        // A focusable, outside-touchable popup with a background drawable is dismissed by taps
        // outside it; the transparent drawable leaves the white content to draw the panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 举报时在新网页中打开举报地址（否则在当前网页中弹出举报选项）
     */
    public void setJumpNewWebEnable(boolean enable) {
        mJumpNewWebEnable = enable;
    }

    public void show(ShareNewsData data) {
        if (data == null || mAnchor == null) {
            return;
        }
        mData = data;
        // A position the caller has already set is kept; otherwise the default is written into the
        // caller's own ShareNewsData object.
        if (TextUtils.isEmpty(mData.sharePosition)) {
            mData.sharePosition = mFromTop ? "detail_top" : "detail_bottom";
        }
        // The content is built after mData is set, because whether the report row appears depends
        // on it.
        setContentView(buildContent());
        try {
            showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            // 视图尚未挂到窗口上时无法弹出
        }
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = createText("分享到", 14, Color.parseColor("#999999"));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 40)));

        LinearLayout targets = new LinearLayout(mContext);
        targets.setOrientation(LinearLayout.HORIZONTAL);
        addTarget(targets, "微信好友", ShareInterface.SHARE_TO_WEIXINPENGYOU);
        addTarget(targets, "朋友圈", ShareInterface.SHARE_TO_WEIXINPENGYOUQUAN);
        addTarget(targets, "QQ", ShareInterface.SHARE_TO_QQ);
        addTarget(targets, "QQ空间", ShareInterface.SHARE_TO_QQZONE);
        addTarget(targets, "微博", ShareInterface.SHARE_TO_XINLANGWEIBO);
        root.addView(targets, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 56)));

        // Both conditions are needed: the row's non-jump action calls mWebView, so the row is
        // never shown without a web view.
        if (mWebView != null && mData.checkClaim()) {
            TextView claim = createText("举报", 15, Color.parseColor("#333333"));
            claim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    claim();
                }
            });
            root.addView(claim, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 46)));
        }

        TextView cancel = createText("取消", 15, Color.parseColor("#333333"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 46)));
        return root;
    }

    private void addTarget(LinearLayout parent, String name, final String shareTo) {
        TextView tv = createText(name, 13, Color.parseColor("#333333"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                share(shareTo);
            }
        });
        // Zero width with weight 1 gives each of the five targets an equal share of the row.
        parent.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private TextView createText(String text, int sizeDp, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        // Text size is in dp, so it does not follow the user's font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * 分享到 shareTo（ShareInterface.SHARE_TO_*）
     */
    void share(String shareTo) {
        // On the version 2 path, codes other than the five known ones do nothing; on the other
        // path they are still passed to ShareNewsUtil.
        if (NewsSDK.isSupportShareV2()) {
            if (ShareInterface.SHARE_TO_WEIXINPENGYOU.equals(shareTo)) {
                ShareNewsUtilV2.shareToWechat(mContext, mData);
            } else if (ShareInterface.SHARE_TO_WEIXINPENGYOUQUAN.equals(shareTo)) {
                ShareNewsUtilV2.shareToTimeline(mContext, mData);
            } else if (ShareInterface.SHARE_TO_QQ.equals(shareTo)) {
                ShareNewsUtilV2.shareToQQ(mContext, mData);
            } else if (ShareInterface.SHARE_TO_QQZONE.equals(shareTo)) {
                ShareNewsUtilV2.shareToQZone(mContext, mData);
            } else if (ShareInterface.SHARE_TO_XINLANGWEIBO.equals(shareTo)) {
                ShareNewsUtilV2.shareToWeibo(mContext, mData);
            }
        } else {
            ShareNewsUtil.share(mContext, mData, shareTo);
        }
    }

    private void claim() {
        if (mJumpNewWebEnable) {
            ActionJump.actionJumpUrl(mContext, mData.claim_url, new Bundle());
        } else {
            // mWebView is non-null here, because the report row is only added when it exists.
            mWebView.showClaimWindow("from_share_window");
        }
    }
}
