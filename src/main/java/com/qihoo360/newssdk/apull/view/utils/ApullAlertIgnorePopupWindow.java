/*
 * Shows the two ignore popups for an Apull card; a click in either one slides the card out before
 * the result is reported through IgnoreListener. For the full popup, showPopupWindow builds reason
 * texts from the card's template type with cheakPopupWindowReason and decides whether the popup
 * goes below or above the anchor. It then adds an arrow on the matching side and pins the popup
 * through a bottom margin on its root layout params. showSmallPopupWindow centres a smaller popup
 * vertically on the anchor and reports no reasons. Both hand off to startAnim, which hides the
 * card view only when its slide ends.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.display.ApullThemeManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.ui.common.ApullIgnorePopupWindow;
import com.qihoo360.newssdk.apull.ui.common.ApullIgnorePopupWindowSmall;
import com.qihoo360.newssdk.apull.view.ApullContainerBase;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

public class ApullAlertIgnorePopupWindow {

    public static void showPopupWindow(Context context, final View root, View anchor, ApullTemplateBase data,final IgnoreListener listener) {
        ReasonData reasons = cheakPopupWindowReason(context, data);
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        int style = ApullThemeManager.getThemeRStyleWithScene(data.scene, data.subscene);
        final ApullIgnorePopupWindow popup = new ApullIgnorePopupWindow(context, reasons,style);
        int popHeight = popup.getHeight();
        int yPos = 0;
        int height_padding = DensityUtil.dip2px(context, 50);
        // If the anchor's top plus the popup height, the anchor height and a 50dp margin reaches
        // the screen height, the popup goes above the anchor and yPos turns negative. Example:
        // 1500 + 400 + 60 + 150 = 2110, which is at least 1920, so it goes above. Otherwise yPos
        // stays 0, and later code reads 0 as "below".
        if((loc[1] + popup.getHeight() + anchor.getHeight() + height_padding) >= height) {
            yPos = 0 - popHeight - anchor.getHeight();
        }
        int arrowWidth = 36;
        int arrowHeight = 8;
        // This right margin lines the arrow up with the anchor, measured from the screen's right
        // edge. Example: width 1080, anchor left 900, anchor width 60, padding 30px and 15px for
        // the 5dp offset give 1080-900-30-60+15 = 105. Anything under 10dp snaps to 0.
        int xMargin = width - loc[0] - DensityUtil.dip2px(context, popup.mPadding) - anchor.getWidth() + DensityUtil.dip2px(context, (arrowWidth - 31));
        int escape = DensityUtil.dip2px(context, 10);
        if(xMargin < escape) {
            xMargin = 0;
        }

        ImageView arrowIv = new ImageView(context);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, arrowWidth), DensityUtil.dip2px(context, arrowHeight));
        arrowParams.gravity = Gravity.RIGHT;
        arrowParams.rightMargin = xMargin;
        // Below the anchor, the up-pointing arrow is inserted as the first child. Above the
        // anchor, the down-pointing arrow is appended last (index -1), and yPos loses another 8dp
        // for the arrow's height. In both cases the theme drawable is used when the style supplies
        // one, and the bundled icon otherwise.
        if(yPos == 0) {
            int topMargin = yPos + DensityUtil.dip2px(context, 0);
            Drawable drawable = ApullThemeColorUtil.getThemeIgnoreTop(context, style);
            if (null == drawable) {
                drawable = context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_top);
            }
            arrowIv.setBackgroundDrawable(drawable);
            popup.addView(arrowIv, 0, arrowParams);
            yPos = topMargin;
        } else {
            int bottomMargin = yPos - DensityUtil.dip2px(context, 8) - DensityUtil.dip2px(context, 0);
            Drawable drawable = ApullThemeColorUtil.getThemeIgnoreBottom(context, style);
            if (null == drawable) {
                drawable = context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_bottom);
            }
            arrowIv.setBackgroundDrawable(drawable);
            popup.addView(arrowIv, -1, arrowParams);
            yPos = bottomMargin;
        }

        // Any exception from showing or repositioning is swallowed, so the click listener below is
        // still installed.
        try {
            // The popup is shown without an offset and then moved by rewriting its root params.
            // Gravity 80 is Gravity.BOTTOM, so bottomMargin fixes where its bottom edge sits. With
            // H as popup.getHeight(): below the anchor, yPos = H + 8dp, so the bottom lands H +
            // 8dp under the anchor's bottom. Above the anchor, yPos = -H - anchorHeight - 8dp + H
            // + 8dp = -anchorHeight, so the bottom lands at the anchor's top.
            popup.showAtLocation(anchor, 0, 0, 0);
            FrameLayout.LayoutParams layoutParams = popup.getRootViewParams();
            if(layoutParams != null) {
                yPos += (popup.getHeight() + DensityUtil.dip2px(context, 8));
                layoutParams.gravity = 80;
                layoutParams.bottomMargin = (height - (loc[1] + anchor.getHeight() + yPos));
            }
        } catch (Exception e) {

        }

        // A click closes the popup and reads the reasons the popup reports as clicked. It then
        // slides root out, and the listener hears about it only after the slide ends.
        popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                List<String> list = popup.getClickedReasons();
                startAnim(root,listener,list);
            }
        });
    }

    /**
     * Picks the reason string array by template type and fills its placeholders from the card's
     * first item. 'appName' gets the app name, 'source' gets the MV second category or the news
     * media source, and 'type' gets the news type. An entry whose source or type value is empty is
     * blanked to "". Substitution writes only to mReasonsArray, and any other template type yields
     * two empty arrays.
     */
    private static ReasonData cheakPopupWindowReason(Context context, ApullTemplateBase data) {
        ReasonData reasons = new ReasonData();
        String[] mReasonsArray = new String[0];
        String[] mReportArray = new String[0];
        int i;
        if (data instanceof TemplateApullApp) {
            mReasonsArray = context.getResources().getStringArray(R.array.ignore_app_array);
            mReportArray = context.getResources().getStringArray(R.array.ignore_app_array);
            for (i = 0; i < mReasonsArray.length; i++) {
                if (mReasonsArray[i].contains("appName")) {
                    // app_list must hold at least one item, or get(0) throws; the MV and news
                    // branches rely on their lists in the same way.
                    ApullAppItem item = ((TemplateApullApp) data).app_list.get(0);
                    mReasonsArray[i] = mReasonsArray[i].replace("appName", item.app_name);
                }
            }
        } else if (data instanceof TemplateApullMv) {
            ApullMvItem item = ((TemplateApullMv) data).mv_list.get(0);
            //互动类型：3(下载应用)，其他为默认
            if (item.interaction_type == 3) {
                mReasonsArray = context.getResources().getStringArray(R.array.newssdk_ignore_apull_mv_app_array);
                mReportArray = context.getResources().getStringArray(R.array.newssdk_ignore_apull_mv_app_array);
            } else {
                mReasonsArray = context.getResources().getStringArray(R.array.newssdk_ignore_apull_mv_default_array);
                mReportArray = context.getResources().getStringArray(R.array.newssdk_ignore_apull_mv_default_array);
            }
            for (i = 0; i < mReasonsArray.length; i++) {
                if (mReasonsArray[i].contains("source")) {
                    if(item.second_category != null && !TextUtils.isEmpty(item.second_category)){
                        mReasonsArray[i] = mReasonsArray[i].replace("source", item.second_category);
                    } else {
                        mReasonsArray[i] = "";
                    }
                }
            }
            // The 'appName' pass runs after the 'source' pass, so an entry already blanked for a
            // missing category no longer matches here.
            for (i = 0; i < mReasonsArray.length; i++) {
                if (mReasonsArray[i].contains("appName")) {
                    mReasonsArray[i] = mReasonsArray[i].replace("appName", item.app_name);
                }
            }
        } else if (data instanceof TemplateApullNews) {
            ApullNewsItem item = ((TemplateApullNews) data).news_list.get(0);
            mReasonsArray = context.getResources().getStringArray(R.array.ignore_apull_news_array);
            mReportArray = context.getResources().getStringArray(R.array.ignore_apull_news_array);
            for (i = 0; i < mReasonsArray.length; i++) {
                if (mReasonsArray[i].contains("source")) {
                    if(item.media != null && !TextUtils.isEmpty(item.media.source)) {
                        mReasonsArray[i] = mReasonsArray[i].replace("source", item.media.source);
                    } else {
                        mReasonsArray[i] = "";
                    }
                }
            }
            // The type pass works on the result of the source pass, so an entry blanked for a
            // missing media source is not matched again.
            for (i = 0; i < mReasonsArray.length; i++) {
                if (mReasonsArray[i].contains("type")) {
                    if(!TextUtils.isEmpty(item.news_type)){
                        mReasonsArray[i] = mReasonsArray[i].replace("type", item.news_type);
                    } else {
                        mReasonsArray[i] = "";
                    }
                }
            }
        } else if (data instanceof TemplateApullTongCheng) {
            mReasonsArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
            mReportArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
        } else if (data instanceof TemplateApullInmobi) {
            mReasonsArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
            mReportArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
        } else if (data instanceof TemplateGdt) {
            mReasonsArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
            mReportArray = context.getResources().getStringArray(R.array.newssdk_ignore_default_array);
        }
        reasons.mReasonItems = mReasonsArray;
        reasons.mReportItems = mReportArray;
        return reasons;
    }

    /**
     * The right padding equals the distance from the anchor's left edge to the screen's right
     * edge, plus 5dp.
     */
    public static void showSmallPopupWindow(Context context, final ApullContainerBase base, View anchor,final IgnoreListener listener) {
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        final ApullIgnorePopupWindowSmall popup = new ApullIgnorePopupWindowSmall(context, base.getSceneTheme());
        popup.setPaddingRightPx(width - loc[0] + DensityUtil.dip2px(context, 5));
        try {
            popup.showAtLocation(anchor, 0, 0, 0);
            FrameLayout.LayoutParams layoutParams = popup.getRootViewParams();
            if (layoutParams != null) {
                // yPos = H/2 - anchorHeight/2, using integer division, which puts the popup's
                // bottom at the anchor's centre plus H/2 and so centres the popup vertically on
                // the anchor. Example: anchor top 500, height 40 and H 100 give yPos 30, a bottom
                // at 570 and a top at 470, so both centres sit at 520.
                int yPos = (- popup.getHeight() /2 - anchor.getHeight()/2) + popup.getHeight();
                layoutParams.gravity = 80;
                layoutParams.bottomMargin = (height - (loc[1] + anchor.getHeight() + yPos));
            }
        } catch (Exception e) {

        }
        popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The small popup carries no reasons, so the listener receives null.
                startAnim(base,listener,null);
            }
        });
    }

    /**
     * Slides root left by its own width over 200ms, with no vertical movement. It then sets root
     * GONE and, if a listener is set, passes on the clicked reasons, which may be null. The view
     * stays visible during the slide because it is hidden only in onAnimationEnd.
     */
    static void startAnim(final View root ,final IgnoreListener listener,final List<String> clickedReasons){
        //添加动画效果
        TranslateAnimation  animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, -0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                root.setVisibility(View.GONE);
                if (null != listener) {
                    listener.onIgnoreClick(clickedReasons);
                }
            }
        });
        root.startAnimation(animation);
    }

    public interface IgnoreListener {
        void onIgnoreClick(List<String> clickedReasons);
    }

    /**
     * mReasonItems holds the placeholder-filled texts built for the popup, and mReportItems holds
     * the array as loaded from resources.
     */
    public static class ReasonData {
        public String[] mReasonItems;
        public String[] mReportItems;
    }
}
