/*
 * Static helpers that bind TemplateNews and ApullNewsItem data to the views of a news list item
 * and handle clicks on it. Images load asynchronously, and any failure clears a shared static flag
 * that later chooses which click-position report is sent. updateDisplay fills the source, time,
 * comment and ask row and can add a colored attribute badge. updateTitle colors the title and, in
 * its long form, moves the tag row and narrows the info text by measuring views against widths
 * computed by getViewWidth, getFillWidth and getLeftWidth. createJumpString and
 * createImageJumpString store a JSON string in native_jump_type, which commonClickHandle later
 * parses to pick a jump and a report. A static timestamp throttles clicks across all items.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.news.ApullNewsItem;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ContainerNewsUtil {
    /**
     * Shared by every item because they are static; updateImage resets them to true and a failed
     * load clears the matching one, so newsClickPosReport reports image1/2/3 only while the last
     * bound item's image has not failed.
     */
    static boolean isLoadImage1;
    static boolean isLoadImage2;
    static boolean isLoadImage3;
    /**
     * Uptime of the last accepted click; isClickTooFast compares against it with the 500 ms window
     * below.
     */
    private static long mLastClick = 0;
    private static long mClickInterval = 500;
    /**
     * Splits temp.i on "|" and loads piece 0, 1 and 2 into the three views with the large-icon
     * options, giving each load a listener that clears its own isLoadImage flag on failure.
     */
    public static  void updateImage(final TemplateNews temp, Context context, ImageView newsImage1, ImageView newsImage2, ImageView newsImage3){

        try {
            // The flags are reset before the null check, so an item with no image string still
            // leaves all three flags true.
            isLoadImage1 = true;
            isLoadImage2 = true;
            isLoadImage3 = true;

            if (temp == null || TextUtils.isEmpty(temp.i)) {
                return;
            }
            // Views beyond the number of pieces are not touched; for example "a|b" loads only the
            // first two views and leaves the third showing whatever it had.
            List<String> images = StringUtils.dividerString(temp.i, "|");
            if(newsImage1 != null && images.size() >=1){
                // Loading is asynchronous, so the flag flips only when the failure callback runs,
                // possibly after this method has returned.
                ImageLoaderWrapper.getInstance().displayImage(images.get(0), newsImage1, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        isLoadImage1 = false;
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                }, temp.scene, temp.subscene);
            }
            if(newsImage2 != null && images.size() >=2){
                ImageLoaderWrapper.getInstance().displayImage(images.get(1), newsImage2, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        isLoadImage2 = false;
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                }, temp.scene, temp.subscene);

            }
            if(newsImage3 != null && images.size() >=3){
                ImageLoaderWrapper.getInstance().displayImage(images.get(2), newsImage3, ImageDownloaderConfig.getDefaultLargeIconOptions(context), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        isLoadImage3 = false;
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                }, temp.scene, temp.subscene);
            }

        } catch (Throwable e) {
            // Any exception from splitting or loading is swallowed, and flags already reset stay
            // true.
            ;
        }
    }

    /**
     * Single-image variant using the banner options; it resets and updates only isLoadImage1,
     * leaving the other two flags as an earlier call set them.
     */
    public static void updateImage(final TemplateNews temp, Context context, ImageView newsImage){
        try {
            isLoadImage1 = true;
            if (temp == null || TextUtils.isEmpty(temp.i)) {
                return;
            }
            List<String> images = StringUtils.dividerString(temp.i, "|");
            ThemeManager.getThemeRStyleWithScene(temp.scene, temp.subscene);
            if(newsImage != null && images.size() >=1){
                ImageLoaderWrapper.getInstance().displayImage(images.get(0), newsImage, ImageDownloaderConfig.getDefaultBannerOptions(context), new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        isLoadImage1 = false;
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                }, temp.scene, temp.subscene);
            }


        } catch (Throwable e) {
            ;
        }
    }

    /**
     * Binds the meta row in a fixed order: source icon, time, source text, comment count, ask
     * count, attribute badge, then secondary text colors. It returns the new badge view or null;
     * the caller passes the previous return back as attrContainer so that it is removed before a
     * new one is built.
     */
    public static View updateDisplay(final TemplateNews temp, final Context context, final LinearLayout mDisplayParent,
                              ImageView mNewsNewsFromIcon, TextView mNewsSource, TextView mNewsTime, TextView mNewsCommentNum, TextView mNewsAskNum,
                              boolean showFromLogo, boolean showSource, boolean showTime, boolean showComment, View attrContainer, int goneFlag) {
        if (mNewsNewsFromIcon != null) {
            try {
                // Removes the child just before the icon, the slot where the fallback text badge
                // below is inserted, so rebinding does not stack badges; if the icon is the first
                // child the index is -1 and getChildAt returns null.
                View fromicon = mDisplayParent.getChildAt(mDisplayParent.indexOfChild(mNewsNewsFromIcon)-1);
                if(fromicon != null){
                    mDisplayParent.removeView(fromicon);
                }
                if(showFromLogo && temp != null){
                    // Without an icon URL the image view is hidden and, when fword is set, a 16dp
                    // round text badge is inserted at the icon's index so it takes the icon's
                    // place in the row.
                    if(TextUtils.isEmpty(temp.fromicon)){
                        mNewsNewsFromIcon.setVisibility(View.GONE);
                        if(!TextUtils.isEmpty(temp.fword)){
                            TextView view = new TextView(context);
                            view.setTextSize(11);
                            view.setTextColor(Color.parseColor("#ffffff"));
                            view.setText(temp.fword);
                            view.setGravity(Gravity.CENTER);
                            // A -1dp top padding shifts the badge text up one dp inside its
                            // background.
                            view.setPadding(0, DensityUtil.dip2px(context, -1), 0, 0);
                            view.setBackgroundResource(R.drawable.newssdk_news_default_fromicon);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 16));
                            params.rightMargin = DensityUtil.dip2px(context, 6);
                            params.bottomMargin = DensityUtil.dip2px(context, 1);
                            mDisplayParent.addView(view, mDisplayParent.indexOfChild(mNewsNewsFromIcon), params);
                        }
                    }else{
                        mNewsNewsFromIcon.setVisibility(View.VISIBLE);
                        // The same default drawable is shown while loading, for an empty URI and
                        // on failure, and the loaded bitmap is passed through cricleBitmap before
                        // display.
                        Drawable bigoldDrawable = context.getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
                        DisplayImageOptions smallOption = new DisplayImageOptions.Builder().cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                                .showImageOnLoading(bigoldDrawable)
                                .showImageForEmptyUri(bigoldDrawable)
                                .showImageOnFail(bigoldDrawable)
                                .postProcessor(new BitmapProcessor(){
                                    @Override
                                    public Bitmap process(Bitmap bmp) {
                                        return BitmapUtil.cricleBitmap(bmp, 0, 0);
                                    }

                                }).build();
                        ImageLoaderWrapper.getInstance().displayImage(temp.fromicon, mNewsNewsFromIcon, smallOption, temp.scene, temp.subscene);
                    }
                }else{
                    mNewsNewsFromIcon.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                ;
            }
        }

        if (mNewsTime != null) {
            // Time shows only when responseTs is nonzero; it is first formatted as MM-dd HH:mm in
            // the default locale and zone, and that string is the fallback handed to
            // getNewsStampDescription.
            if (showTime && temp.responseTs != 0) {
                mNewsTime.setVisibility(View.VISIBLE);
                SimpleDateFormat ft = new SimpleDateFormat ("MM-dd HH:mm");
                String timestamp = ft.format(new Date(temp.responseTs));
                if (temp.showtime > 0) {
                    // showtime is scaled by 1000 by appending three zeros to its decimal string,
                    // for example 1500000000 becomes "1500000000000".
                    timestamp = TimeUtils.getNewsStampDescription(context, temp.showtime+"000", timestamp);
                }
                mNewsTime.setText(timestamp);
            } else {
                mNewsTime.setVisibility(View.GONE);
            }
        }
        if(mNewsSource != null){
            if (showSource && !TextUtils.isEmpty(temp.f)) {
                mNewsSource.setVisibility(View.VISIBLE);
                // Clears any max width left on this view by an earlier bind before new text is
                // set.
                mNewsSource.setMaxWidth(Integer.MAX_VALUE);
                mNewsSource.setText(temp.f);
                // For the four news_source_30 to news_source_33 views the source is hidden unless
                // it is exactly "问答".
                if( (mNewsSource.getId() == R.id.news_source_30 ||  mNewsSource.getId() == R.id.news_source_31 ||  mNewsSource.getId() == R.id.news_source_32 ||  mNewsSource.getId() == R.id.news_source_33) &&
                        !temp.f.equals("问答") ){
                    mNewsSource.setVisibility(View.GONE);
                }
            }else{
                mNewsSource.setVisibility(View.GONE);
            }
        }

        if(mNewsCommentNum != null){
            if (showComment && !TextUtils.isEmpty(temp.cmt_num)) {
                mNewsCommentNum.setVisibility(View.VISIBLE);
                // The shown count is the larger of the server value and the count persisted
                // locally for rawurl, so a locally raised count is not replaced by a lower server
                // number; cmt_num must be decimal digits, as Integer.valueOf throws otherwise.
                int localNum = NewsStatusPersistence.getCommentNum(temp.rawurl);
                int serverNum = TextUtils.isEmpty(temp.cmt_num) ? 0 : Integer.valueOf(temp.cmt_num);
                int comment = serverNum > localNum ? serverNum : localNum;
                String commentStr = Integer.toString(comment);
                // Over four digits, the digits before the last four are kept, plus "." and the
                // next digit unless it is '0', then the news_wan string: 123456 gives "12.3",
                // 120000 gives "12", 129999 gives "12.9" (truncated, not rounded), and 9999 stays
                // as is.
                if(commentStr.length() > 4){
                    commentStr = commentStr.substring(0, commentStr.length() - 4) + (commentStr.charAt(commentStr.length() - 4) != '0' ? "."+commentStr.charAt(commentStr.length() - 4) : "") + context.getString(R.string.news_wan);
                }
                // The news_commentNum_21 view gets the bare number; every other view wraps it in
                // the news_comment format string.
                if(mNewsCommentNum.getId() == R.id.news_commentNum_21){
                    mNewsCommentNum.setText(commentStr);
                }else{
                    mNewsCommentNum.setText(context.getString(R.string.news_comment, commentStr));
                }
            } else {
                mNewsCommentNum.setVisibility(View.GONE);
            }
        }

        if(mNewsAskNum != null){
            // Unlike the other fields this one has no show flag; it appears whenever ask_num is
            // non-empty.
            if (!TextUtils.isEmpty(temp.ask_num)) {
                mNewsAskNum.setVisibility(View.VISIBLE);
                // Parsing and printing again drops leading zeros, so "007" becomes "7", and uses
                // the same ten-thousands shortening as the comment count.
                String commentStr = Integer.toString(Integer.valueOf(temp.ask_num));
                if(commentStr.length() > 4){
                    commentStr = commentStr.substring(0, commentStr.length() - 4) + (commentStr.charAt(commentStr.length() - 4) != '0' ? "."+commentStr.charAt(commentStr.length() - 4) : "") + context.getString(R.string.news_wan);
                }
                mNewsAskNum.setText(context.getString(R.string.news_ask, commentStr));
            } else {
                mNewsAskNum.setVisibility(View.GONE);
            }
        }
        // Drops the badge from the previous bind; the local is nulled so a fresh badge is built
        // below and the return value is either that new badge or null.
        if(attrContainer != null){
            mDisplayParent.removeView(attrContainer);
            attrContainer = null;
        }
        if(mDisplayParent != null && temp.attr != null && temp.attr.length() != 0){
            if(attrContainer == null){
                // Only the first entry of attr is used; missing keys read as empty strings through
                // optString.
                JSONObject obj = temp.attr.optJSONObject(0);
                if(obj != null){
                    String attrName = obj.optString("name");
                    String attrPos = obj.optString("pos");
                    String attrContent = obj.optString("content");
                    String attrColor = obj.optString("color");
                    // The default color has no '#'; it is added below before Color.parseColor,
                    // which accepts only the #RRGGBB or #AARRGGBB forms and throws
                    // IllegalArgumentException on anything else.
                    if(TextUtils.isEmpty(attrColor)){
                        attrColor = "ff7070";
                    }
                    if(!TextUtils.isEmpty(attrContent)){
                        // Content is cut to its first 7 characters, for example "abcdefghij"
                        // becomes "abcdefg".
                        String fixedAttrContent = attrContent.length() > 7 ? attrContent.substring(0, 7) : attrContent;
                        TextView attr = new TextView(context);
                        attrContainer = attr;
                        attr.setTextSize(10);
                        attr.setText(fixedAttrContent);
                        if(!TextUtils.isEmpty(attrColor)){
                            if(attrColor.charAt(0) != '#') {
                                attrColor = "#" + attrColor;
                            }
                            attr.setTextColor(Color.parseColor(attrColor));
                            // When the source is shown and equals "问答", a named badge keeps its
                            // color but loses its text.
                            if(!TextUtils.isEmpty(attrName) && showSource && temp.f.equals("问答")){
                                attr.setText("");
                            }else if(!TextUtils.isEmpty(attrName) && attrName.equals("areahot")){
                                Drawable icon = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_areahot, attrColor);
                                icon.setBounds(0, 0, DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                                attr.setCompoundDrawables(icon,null,null,null);
                            }else if(!TextUtils.isEmpty(attrName) && attrName.equals("lived")){
                                Drawable icon = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, attrColor);
                                icon.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                                attr.setCompoundDrawables(icon,null,null,null);
                                attr.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                                attr.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(attrColor), 0, false));
                            }else if(!TextUtils.isEmpty(attrName) && attrName.equals("living")){
                                Drawable icon = BitmapUtil.getColorDrawable(context, R.drawable.newssdk_icon_news_tip_zhibo, "#ffffff");
                                icon.setBounds(0, 0, DensityUtil.dip2px(context, 16), DensityUtil.dip2px(context, 12));
                                attr.setCompoundDrawables(icon,null,null,null);
                                attr.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 1));
                                attr.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), 0, Color.parseColor(attrColor), false));
                                attr.setTextColor(Color.parseColor("#ffffff"));
                            }else if(!TextUtils.isEmpty(attrName) && attrName.equals("ask")){
                                // An ask badge gets padding and a background only when the source
                                // row is hidden and the source is "问答"; otherwise it stays plain
                                // colored text.
                                if(!showSource && temp.f.equals("问答")){
                                    attr.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, -1), DensityUtil.dip2px(context, 3), 0);
                                    attr.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(attrColor), 0, false));
                                }
                            }else{
                                attr.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, -1), DensityUtil.dip2px(context, 3), 0);
                                attr.setBackgroundDrawable(BitmapUtil.createSolidDrawable(context, DensityUtil.dip2px(context, 3), Color.parseColor(attrColor), 0, false));
                            }

                        }

                        // With an empty pos the badge is built and returned but not attached to
                        // the row.
                        if(!TextUtils.isEmpty(attrPos)){
                            LinearLayout.LayoutParams attrParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            attrParams.gravity = Gravity.CENTER_VERTICAL;
                            // pos "1" inserts the badge first in the row with a 5dp right margin;
                            // any other value appends it at the end with no margin.
                            if(attrPos.equals("1")){
                                attrParams.rightMargin = DensityUtil.dip2px(context, 5);
                                mDisplayParent.addView(attr, 0, attrParams);
                            }else{
                                attrParams.rightMargin = 0;
                                mDisplayParent.addView(attr, attrParams);
                            }

                        }
                    }
                }
            }
        }

        // Colors are set on every bind so the current theme or night mode applies even to recycled
        // views.
        updateDisplayTextColor(context, mNewsSource, goneFlag);
        updateDisplayTextColor(context, mNewsCommentNum, goneFlag);
        updateDisplayTextColor(context, mNewsTime, goneFlag);
        return attrContainer;
    }

    /**
     * Rewrites only the time text; unlike updateDisplay it neither checks responseTs nor changes
     * visibility, so a zero responseTs formats the epoch in the local zone.
     */
    public static void updateTime(final TemplateNews temp, Context context, TextView mNewsTime, int goneFlag) {
        if (mNewsTime != null) {
            SimpleDateFormat ft = new SimpleDateFormat ("MM-dd HH:mm");
            String timestamp = ft.format(new Date(temp.responseTs));
            if (temp.showtime > 0) {
                timestamp = TimeUtils.getNewsStampDescription(context, temp.showtime+"000", timestamp);
            }
            mNewsTime.setText(timestamp);
        }
        updateDisplayTextColor(context, mNewsTime, goneFlag);
    }

    /**
     * The title text is replaced only when t is non-empty, otherwise the previous text stays;
     * color and the dot decoration at diandianPos are applied either way.
     */
    public static void updateTitle(final TemplateNews temp, Context context, TextView mNewsTitle, int diandianPos, int goneFlag){
        if(mNewsTitle != null && !TextUtils.isEmpty(temp.t)){
            mNewsTitle.setText(temp.t);
        }
        ContainerNewsUtil.updateTitleColor(context, temp, mNewsTitle, goneFlag);
        DiandianUtil.addTitleDiandian(mNewsTitle, diandianPos);
    }

    /**
     * ApullNewsItem counterpart of the method above, reading title and text_style instead of t and
     * native_text_style.
     */
    public static void updateTitle(final ApullNewsItem apullNewsItem, Context context, TextView mNewsTitle, int diandianPos, int goneFlag){
        if(mNewsTitle != null && !TextUtils.isEmpty(apullNewsItem.title)){
            mNewsTitle.setText(apullNewsItem.title);
        }
        ContainerNewsUtil.updateTitleColor(context, apullNewsItem, mNewsTitle, goneFlag);
        DiandianUtil.addTitleDiandian(mNewsTitle, diandianPos);
    }
    /**
     * Long form that, after setting text and color, runs updateTitleLine to move the tag row and
     * narrow the info text to fit the title's line count.
     */
    public static void updateTitle(final TemplateNews temp, Context context, TextView mNewsTitle, ContainerBase mRoot, ViewGroup container, LinearLayout tag, LinearLayout source,  TextView time, View attr,  TextView infoContainer, int goneFlag){
        if(mNewsTitle != null && !TextUtils.isEmpty(temp.t)){
            mNewsTitle.setText(temp.t);
        }
        ContainerNewsUtil.updateTitleColor(context, temp, mNewsTitle, goneFlag);
        ContainerNewsUtil.updateTitleLine(context, mNewsTitle, mRoot, container, tag, source, time, attr, infoContainer);
    }

    /**
     * ApullNewsItem counterpart of the long form above, with the same re-layout through
     * updateTitleLine.
     */
    public static void updateTitle(final ApullNewsItem apullNewsItem, Context context, TextView mNewsTitle, ContainerBase mRoot, ViewGroup container, LinearLayout tag, LinearLayout source, TextView time, View attr,  TextView infoContainer, int goneFlag){
        if(mNewsTitle != null && !TextUtils.isEmpty(apullNewsItem.title)){
            mNewsTitle.setText(apullNewsItem.title);
        }
        ContainerNewsUtil.updateTitleColor(context, apullNewsItem, mNewsTitle, goneFlag);
        ContainerNewsUtil.updateTitleLine(context, mNewsTitle, mRoot, container, tag, source, time, attr, infoContainer);
    }

    /**
     * Measures the title at the computed left-column width, then lays out by line count: with
     * three or more lines the tag row moves under mRoot at full width, otherwise it sits at the
     * bottom of the first child of container. In both cases time and info text are trimmed so the
     * source row fits its width budget.
     */
    private static void updateTitleLine(Context context, TextView mNewsTitle, ContainerBase mRoot, ViewGroup container,
                                        LinearLayout tag, LinearLayout source, TextView time, View attr, TextView infoContainer) {
        // Measuring here builds the title's Layout at the intended width; getLayout can return
        // null before the view has been measured, and the line count below depends on this width.
        measureLeftTitle(context, mRoot.getTemplate(), mNewsTitle);
        // Resets the limit so measureViewWithoutLimit below sees the info text's natural width
        // rather than a limit from an earlier bind.
        infoContainer.setMaxWidth(Integer.MAX_VALUE);
        Layout titleLayout = mNewsTitle.getLayout();
        if(titleLayout.getLineCount() >= 3){
            // A view can have only one parent, so the tag must be removed from its current parent
            // before addView, which would otherwise throw IllegalStateException.
            ViewGroup tagParent = (ViewGroup) tag.getParent();
            tagParent.removeView(tag);
            LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(tag.getLayoutParams());
            tagParams.leftMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_left);
            tagParams.rightMargin = (int) context.getResources().getDimension(R.dimen.cantiner_padding_right) - DensityUtil.dip2px(context, 8.3f);
            // Both vertical margins are negative, pulling the tag row up against the title and the
            // content below it.
            tagParams.bottomMargin = DensityUtil.dip2px(context, 5)-DensityUtil.dip2px(context, 11.5f);
            tagParams.topMargin = DensityUtil.dip2px(context, -13) - DensityUtil.dip2px(context, 10);
            mRoot.addView(tag, tagParams);
            // Despite its name this holds the source row's unconstrained measured width.
            int height = measureViewWithoutLimit(source);
            int fillWidth = getFillWidth(context, mRoot.getTemplate(), attr);
            int fillHeight = fillWidth - DensityUtil.dip2px(context, 6.7f);

            // When the row is wider than the budget, the info text's max width shrinks by the
            // overflow: row 400px, budget 350px and info natural width 200px give a max of 150px.
            if(height > fillHeight){
                int contentwidth = measureViewWithoutLimit(infoContainer);
                infoContainer.setMaxWidth(contentwidth - height + fillHeight);
            }
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mNewsTitle.getLayoutParams();
            titleParams.topMargin = DensityUtil.dip2px(context, -1) - DensityUtil.dip2px(context, 11.5f);
        }else{
            // The tag goes back into the inner relative layout only if an earlier three-line bind
            // had moved it onto mRoot; child 0 of container must be a ViewGroup for the cast.
            if(tag.getParent() == mRoot){
                mRoot.removeView(tag);
                RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(tag.getLayoutParams());
                tagParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tagParams.leftMargin = 0;
                tagParams.rightMargin = 0;
                tagParams.bottomMargin = -DensityUtil.dip2px(context, 9);
                tagParams.topMargin = -DensityUtil.dip2px(context, 10);
                ViewGroup relative = (ViewGroup) container.getChildAt(0);
                relative.addView(tag, tagParams);
            }
            // A one-line title gets a 10dp top margin and the tag a 1dp bottom margin; two lines
            // get -1dp and -9dp to keep the item compact.
            if(titleLayout.getLineCount() == 1){
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mNewsTitle.getLayoutParams();
                titleParams.topMargin = DensityUtil.dip2px(context, 10);
                RelativeLayout.LayoutParams tagParams2 = (RelativeLayout.LayoutParams) tag.getLayoutParams();
                tagParams2.bottomMargin = DensityUtil.dip2px(context, 1);
            }else{
                RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) mNewsTitle.getLayoutParams();
                titleParams.topMargin = DensityUtil.dip2px(context, -1);
                RelativeLayout.LayoutParams tagParams2 = (RelativeLayout.LayoutParams) tag.getLayoutParams();
                tagParams2.bottomMargin = DensityUtil.dip2px(context, -9);
            }
            int height = measureViewWithoutLimit(source);
            int leftWidth = getLeftWidth(context, mRoot.getTemplate(), attr);
            // Time is hidden first and the row measured again; only if it still overflows is the
            // info text narrowed. This method never makes time visible again, which updateDisplay
            // does on the next bind when showTime is set.
            if(height > leftWidth){
                if(time.getVisibility() == View.VISIBLE){
                    time.setVisibility(View.GONE);
                    height = measureViewWithoutLimit(source);
                }
                if(height > leftWidth){
                    int contentwidth = measureViewWithoutLimit(infoContainer);
                    infoContainer.setMaxWidth(contentwidth - height + leftWidth);
                }
            }
        }
        // Uses the Layout taken after measuring, so the dots follow the line breaks computed at
        // this width.
        DiandianUtil.addTitleDiandian(mNewsTitle, titleLayout);
    }

    /**
     * Same overflow trimming as in updateTitleLine but against getFillWidth: if tag's natural
     * width exceeds the budget, infoContainer is limited to its natural width minus the excess.
     */
    public static void checkDisplayWidth(Context context, TemplateBase mRoot, View tag, TextView infoContainer, View attr) {
        infoContainer.setMaxWidth(Integer.MAX_VALUE);
        int height = measureViewWithoutLimit(tag);
        int fillWidth = getFillWidth(context, mRoot, attr);
        if(height > fillWidth){
            int contentwidth = measureViewWithoutLimit(infoContainer);
            infoContainer.setMaxWidth(contentwidth - height + fillWidth);
        }
    }

    /**
     * Rebuilds the search-key chip panel and returns it, or null when none is built. When the SDK
     * does not support search keys it returns null at once without removing the existing panel.
     */
    public static LinearLayout updateSearchKey(final TemplateNews temp, final Context context, ContainerBase containerBase, LinearLayout searchKeyPanel, boolean show, final int theme){
        if(!NewsSDK.isSupportSearchKey()){
            return null;
        }
        if(searchKeyPanel != null){
            containerBase.removeView(searchKeyPanel);
        }
        // A panel is built when there is a category chip (cicon set, show true, scat non-empty) or
        // when tag2kws is non-empty; either alone is enough.
        if( (!TextUtils.isEmpty(temp.cicon) && show && temp.scat != null && temp.scat.length() != 0) || (temp.tag2kws != null && temp.tag2kws.length() != 0) ){
            LinearLayout mKeyContainerLayout = new LinearLayout(context);
            mKeyContainerLayout.setOrientation(LinearLayout.HORIZONTAL);
            mKeyContainerLayout.setPadding(DensityUtil.dip2px(context, 15), 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 7));
            // The chip budget is the item width minus the 15dp padding on each side set just
            // above.
            int mSearchKeyMaxWidth = getViewWidth(context, containerBase.getTemplate())  - DensityUtil.dip2px(context, 15) * 2;
            int keyWidth = 0;
            if((!TextUtils.isEmpty(temp.cicon) && show && temp.scat != null && temp.scat.length() != 0)){
                // Only the first scat entry becomes a chip, with a 12dp icon followed by its dis
                // text.
                JSONObject object = temp.scat.optJSONObject(0);
                if(object != null){
                    String keyRes = object.optString("dis");
                    if(!TextUtils.isEmpty(keyRes)){
                        final TextView key = new TextView(context);
                        key.setText(keyRes);
                        key.setTextSize(12);
                        key.setTextColor(Color.parseColor("#646464"));
                        // A nonzero theme color overrides the default gray.
                        int keyColor = ThemeColorUtil.getThemeSearchKeyText(context, theme);
                        if(keyColor != 0){
                            key.setTextColor(keyColor);
                        }

                        LinearLayout mCiconContainerLayout = new LinearLayout(context);
                        mCiconContainerLayout.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));
                        mCiconContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

                        ImageView mCicon = new ImageView(context);
                        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 12), DensityUtil.dip2px(context, 12));
                        iconParams.gravity = Gravity.CENTER_VERTICAL;
                        mCiconContainerLayout.addView(mCicon, iconParams);

                        LinearLayout.LayoutParams keyicons = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        keyicons.leftMargin = DensityUtil.dip2px(context, 4);
                        keyicons.topMargin = -DensityUtil.dip2px(context, 1);
                        keyicons.gravity = Gravity.CENTER_VERTICAL;
                        mCiconContainerLayout.addView(key, keyicons);
                        ImageLoaderWrapper.getInstance().displayImage(temp.cicon, mCicon, ImageDownloaderConfig.getDefaultAvatarIconOptions(context), temp.scene, temp.subscene);
                        // keyWidth carries the width used so far from chip to chip, so each
                        // addSearchKeyInView call knows how much room remains.
                        keyWidth = addSearchKeyInView(temp, context, mKeyContainerLayout, mCiconContainerLayout, mSearchKeyMaxWidth, keyWidth, keyRes, theme);
                    }
                }
            }

            if(temp.tag2kws != null && temp.tag2kws.length() != 0){
                // A chip that does not fit is skipped without stopping the loop, so a later
                // shorter keyword can still be placed.
                for(int i = 0; i < temp.tag2kws.length(); i++){
                    JSONObject object = temp.tag2kws.optJSONObject(i);
                    if(object != null){
                        String keyRes = object.optString("dis");
                        if(!TextUtils.isEmpty(keyRes)){
                            final TextView key = new TextView(context);
                            key.setText(keyRes);
                            key.setTextSize(12);
                            key.setTextColor(Color.parseColor("#646464"));
                            int keyColor = ThemeColorUtil.getThemeSearchKeyText(context, theme);
                            if(keyColor != 0){
                                key.setTextColor(keyColor);
                            }
                            key.setPadding(DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 4), DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 5));

                            keyWidth = addSearchKeyInView(temp, context, mKeyContainerLayout, key, mSearchKeyMaxWidth, keyWidth, keyRes, theme);
                        }
                    }
                }
            }
            // The panel is attached even if no chip fitted or every dis was empty, with a -4dp top
            // margin pulling it toward the content above.
            LinearLayout.LayoutParams panelKey = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            panelKey.topMargin = -DensityUtil.dip2px(context, 4);
            containerBase.addView(mKeyContainerLayout, panelKey);
            return mKeyContainerLayout;
        }else{
            return null;
        }
    }

    /**
     * Adds view to the panel if it fits the budget and returns the new used width, otherwise
     * returns keyWidth unchanged without adding it. Each added chip gets a background and a click
     * that opens search for keyRes and reports it.
     */
    private static int addSearchKeyInView(final TemplateNews temp, final Context context, LinearLayout mKeyContainerLayout,
                                          View view, int mSearchKeyMaxWidth, int keyWidth, final String keyRes,
                                          int theme){
        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int gap = 0;
        // Every chip after the first gets a 12dp left margin, and that gap counts toward the
        // width.
        if(keyWidth > 0){
            keyParams.leftMargin = DensityUtil.dip2px(context, 12);
            gap = DensityUtil.dip2px(context, 12);
        }
        // For example, 200px used, a 36px gap and a 100px chip make 336px; with a 330px budget the
        // chip is rejected and 200 is returned.
        int nowWidth = keyWidth + gap + measureViewWithoutLimit(view);
        if(nowWidth > mSearchKeyMaxWidth){
            return keyWidth;
        }else{
            keyWidth = nowWidth;
            mKeyContainerLayout.addView(view, keyParams);
            view.setBackgroundResource(R.drawable.newssdk_container_channel_key_bg);
            // A non-null themed background replaces the default resource just set.
            Drawable keyBg = ThemeColorUtil.getThemeSearchKeyBg(context, theme);
            if(keyBg != null){
                view.setBackgroundDrawable(keyBg);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyword is sent wrapped in '#' on both sides, and the report carries it
                    // as the ext parameter.
                    ActionJump.actionJumpSearchResult(context, temp.getSceneCommData(), "#" + keyRes + "#", "tag_list");
                    ReportManager.reportNewsClickDetail(context, temp, "tag_list", "tag_list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + keyRes);
                }
            });
        }
        return keyWidth;
    }

    /**
     * native_text_style 0 gets the normal title color and 1 the read color, each overridden by a
     * nonzero theme color; any other value leaves the current color. commonClickHandle sets it to
     * 1.
     */
    public static void updateTitleColor(Context context, TemplateNews temp, TextView mNewsTitle, int supportNightFlag){

        switch (temp.native_text_style){
            case 0:
                mNewsTitle.setTextColor(Color.parseColor("#2c2c2c"));
                int titleColor = ThemeColorUtil.getThemeTitleColor(context, supportNightFlag);
                if(titleColor != 0){
                    mNewsTitle.setTextColor(titleColor);
                }
                break;
            case 1:
                mNewsTitle.setTextColor(Color.parseColor("#878787"));
                int titleReadColor = ThemeColorUtil.getThemeTitleReadedColor(context, supportNightFlag);
                if(titleReadColor != 0){
                    mNewsTitle.setTextColor(titleReadColor);
                }
                break;
        }
    }

    /**
     * Applies the secondary gray, replaced by the theme's secondary color when that is nonzero.
     */
    public static void updateDisplayTextColor(Context context, TextView textView, int supportNightFlag){
        if(textView != null){
            textView.setTextColor(Color.parseColor("#878787"));
            int disColor = ThemeColorUtil.getThemeSecordLevelColor(context, supportNightFlag);
            if(disColor != 0){
                textView.setTextColor(disColor);
            }
        }
    }
    /**
     * ApullNewsItem counterpart of the TemplateNews title coloring, keyed on text_style with the
     * same two cases.
     */
    public static void updateTitleColor(Context context, ApullNewsItem temp, TextView mNewsTitle, int supportNightFlag){

        switch (temp.text_style){
            case 0:
                mNewsTitle.setTextColor(Color.parseColor("#2c2c2c"));
                int titleColor = ThemeColorUtil.getThemeTitleColor(context, supportNightFlag);
                if(titleColor != 0){
                    mNewsTitle.setTextColor(titleColor);
                }
                break;
            case 1:
                mNewsTitle.setTextColor(Color.parseColor("#878787"));
                int titleReadColor = ThemeColorUtil.getThemeTitleReadedColor(context, supportNightFlag);
                if(titleReadColor != 0){
                    mNewsTitle.setTextColor(titleReadColor);
                }
                break;
        }
    }

    /**
     * Builds the JSON that commonClickHandle parses, leaving it alone when
     * native_overwrite_jump_type is set. A zero type or empty content is omitted, so type 4 with
     * content "x" gives {"jump_type":4,"arg":"x"} and type 0 with no content gives "{}".
     */
    public static void createJumpString(TemplateNews temp, int type, String content){
        if(!temp.native_overwrite_jump_type) {
            JSONObject object = new JSONObject();
            if (type != 0) {
                JsonHelper.putIntJo(object, "jump_type", type);
            }

            if (!TextUtils.isEmpty(content)) {
                JsonHelper.putStringJo(object, "arg", content);
            }
            temp.native_jump_type = object.toString();
        }
    }

    /**
     * p2h5 empty or "0" gives jump_type 2, "1" gives jump_type 1; any other value or a null
     * display stores "{}", which commonClickHandle reads as jump_type 0 and so makes no jump.
     */
    public static void createImageJumpString(TemplateNews temp, Context context){
        if(!temp.native_overwrite_jump_type) {
            JSONObject object = new JSONObject();
            if(temp.display != null){
                String p2h5 = temp.display.optString("p2h5");
                if(TextUtils.isEmpty(p2h5) || p2h5.equals("0")){
                    JsonHelper.putIntJo(object, "jump_type", 2);
                }else if(p2h5.equals("1")){
                    JsonHelper.putIntJo(object, "jump_type", 1);
                }
            }

            temp.native_jump_type = object.toString();
        }
    }

    /**
     * Attaches the same item click to the layout, title, three images and viewOn; every view
     * except the layout also sends a click-position report naming which one was tapped. The ignore
     * button opens a dislike popup.
     */
    public static void initClick(final TemplateNews temp, final Context context, ViewGroup clickLayout, View ignoreView, final TextView title, final ImageView image1,
                                 final ImageView image2, final ImageView image3, final View viewOn, final ContainerBase containerBase) {
        if(clickLayout != null){
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context, containerBase);
                }
            });
        }

        if(title != null){
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context, containerBase);
                    newsClickPosReport(temp, context, title, null, null, null, null);
                }
            });
        }
        if(image1 != null){
            image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context, containerBase);
                    newsClickPosReport(temp, context, null, image1, null, null,null);
                }
            });
        }
        if(image2 != null){
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context, containerBase);
                    newsClickPosReport(temp, context, null, null, image2, null,null);
                }
            });
        }
        if(image3 != null){
            image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context, containerBase);
                    newsClickPosReport(temp, context, null, null, null,image3,null);
                }
            });
        }
        if(viewOn != null){
            viewOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonClickHandle(temp, context,containerBase);
                    newsClickPosReport(temp, context, null, null, null,null,viewOn);
                }
            });
        }
        if(ignoreView != null){
            // Visibility is reset to VISIBLE first so a recycled view does not keep INVISIBLE from
            // a previous item.
            ignoreView.setVisibility(View.VISIBLE);
            if(temp.forceHideIgnoreButton){
                ignoreView.setVisibility(View.INVISIBLE);
            }
            ignoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertIgnorePopupWindow.IgnoreListener ignoreListener = new AlertIgnorePopupWindow.IgnoreListener(){
                        @Override
                        public void onIgnoreClick(List<String> ignorelist) {
                            // When a parent id exists it replaces uniqueid on the item itself
                            // before the ignore action and report, and the change persists on
                            // temp.
                            if(!TextUtils.isEmpty(temp.native_parent_uniq_id)){
                                temp.uniqueid = temp.native_parent_uniq_id;
                            }
                            ActionJump.actionIngore(temp);
                            ReportManager.reportIgnore(context, "dislike", temp, ignorelist);
                        }

                    };
                    // Items whose jump type was overwritten get the small popup, which is not
                    // given the item.
                    if(!temp.native_overwrite_jump_type){
                        AlertIgnorePopupWindow.showPopupWindow(context, containerBase, v, temp, ignoreListener);
                    }else{
                        AlertIgnorePopupWindow.showSmallPopupWindow(context, containerBase, v, ignoreListener);
                    }
                }
            });
        }
    }

    /**
     * Throttles, marks the item read and refreshes its cache and theme, then jumps by the parsed
     * native_jump_type and sends one click report chosen by parent type, then by type.
     */
    public static void commonClickHandle(TemplateNews temp, Context context, ContainerBase containerBase){
        // The throttle is static, so a tap on any item within 500 ms of the last accepted tap is
        // dropped.
        if(isClickTooFast()) return;
        if(temp != null){
            // Style 1 makes updateTitleColor use the read color; refresh stores the change and
            // onThemeChanged redraws the item.
            temp.native_text_style = 1;
            TemplateCacheUtil.refresh(temp);
            containerBase.onThemeChanged();
            if(containerBase != null && !TextUtils.isEmpty(temp.native_jump_type)){
                try{
                    // jump_type 1 opens the URL, 2 the image page, 3 the video page from position
                    // 0, and 4 the URL in arg with the scene data in a Bundle; 0 or any other
                    // value does nothing. A parse error is swallowed and the report below still
                    // runs.
                    JSONObject object = new JSONObject(temp.native_jump_type);

                    int jump_type = object.optInt("jump_type");
                    String arg  = object.optString("arg");
                    if(jump_type == 1){
                        ActionJump.actionJumpUrlByTemplate(context, temp);
                    }else if(jump_type == 2){
                        ActionJump.actionJumpImagePageByTemplate(context, temp);
                    }else if(jump_type == 3){
                        ActionJump.actionJumpVideoPageByTemplate(context, temp, 0);
                    }else if(jump_type == 4){
                        Bundle bundle = new Bundle();
                        if (temp != null) {
                            bundle.putString("extra_key_scene_comm_data", temp.getSceneCommData().toJsonString());
                        }
                        ActionJump.actionJumpUrl(context, arg, bundle);
                    }
                }catch (Throwable e){
                    ;
                }

            }
            // Parent types 1210, 1211 and 1213 take precedence over the item's own type; for types
            // 1205 to 1207 a null display means no report at all.
            if(temp.native_parent_type == 1210){
                ReportManager.reportNewsClickDetail(context, temp, "zhuanti", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(temp.native_in_parent_position) + ReportMessageMaker.getListExtra());
            }else if(temp.native_parent_type == 1211){
                ReportManager.reportNewsClickDetail(context, temp, "kuaibao", SdkConst.getNewsClickReportUrl(), ReportMessageMaker.getPositionExtra(temp.native_in_parent_position) + ReportMessageMaker.getListExtra());
            }else if(temp.native_parent_type == 1213){
                ReportManager.reportNewsClickDetail(context, temp, "intexplore_news", SdkConst.getNewsCommonRuntimeReportUrl(), "");
            }else if(temp.type == 1205 || temp.type == 1206 || temp.type == 1207){
                if(temp.display != null){
                    String p2h5 = temp.display.optString("p2h5");
                    // Matches createImageJumpString: empty or "0" p2h5 reports native and "1"
                    // reports h5; any other value sends nothing.
                    if(TextUtils.isEmpty(p2h5) || p2h5.equals("0") ){
                        ReportManager.reportNewsClickDetail(context, temp, "", "&ext=native");
                    }else if(p2h5.equals("1")){
                        ReportManager.reportNewsClickDetail(context, temp, "", "&ext=h5");
                    }
                }
            } else {
                ReportManager.reportClick(context, temp, null);
            }
        }
    }

    /**
     * Sends one report per non-null argument with ext naming the tapped part; the isLoadImage
     * flags switch image reports to image_default when that image's load failed.
     */
    public static void newsClickPosReport(final TemplateNews temp, Context context, TextView title, ImageView image1, ImageView image2, ImageView image3, View mViewOn) {
        if(title != null){
            ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=title");
        }

        if(image1 != null){
            if(isLoadImage1){
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image1");
            }else{
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if(image2 != null){
            if(isLoadImage2){
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image2");
            }else{
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if(image3 != null){
            if(isLoadImage3){
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image3");
            }else{
                ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=image_default");
            }
        }
        if(mViewOn != null){
            ReportManager.reportNewsClickPos(context, temp,"clickpos", "list", SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=other");
        }
    }

    /**
     * Width budget for the info row: item width minus both paddings, and with a badge, minus its
     * width plus the right padding, 16dp and 1px. At density 3 with width 1080 and 45px paddings:
     * 990, and with a 120px badge 990-120+45+48+1 = 964.
     */
    public static int getFillWidth(Context context, TemplateBase base, View attr){

        int width1 = (int) (getViewWidth(context, base) - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right)));
        if(attr != null){
            width1 = (int) (width1 - measureViewWithoutLimit(attr) + context.getResources().getDimension(R.dimen.cantiner_padding_right));
            width1 = width1 + DensityUtil.dip2px(context, 16) + 1;
        }
        return width1;
    }

    /**
     * A third of the item width left after both paddings and a 6dp gap, using integer division:
     * (1080-45-45-18)/3 = 324 at density 3.
     */
    public static int getRightWidth(Context context, TemplateBase base){
        int width1 = (int) (getViewWidth(context, base) - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6)));
        return width1 / 3;
    }

    /**
     * Two thirds of the same width minus 5dp, then adjusted for a badge as in getFillWidth:
     * 972*2/3-15 = 633 at density 3, and 633-120+48+1 = 562 with a 120px badge.
     */
    public static int getLeftWidth(Context context, TemplateBase base, View attr){

        int width1 = (int) (getViewWidth(context, base) - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6)));

        int leftWidth = (width1 * 2 / 3) - DensityUtil.dip2px(context, 5) ;

        if(attr != null){
            leftWidth = leftWidth - measureViewWithoutLimit(attr);
            leftWidth = leftWidth + DensityUtil.dip2px(context, 16) + 1;
        }

        return leftWidth;
    }

    /**
     * Measures with both specs UNSPECIFIED to get the natural width; this overwrites the view's
     * measured size until the next layout pass.
     */
    private static int measureViewWithoutLimit(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }


    /**
     * Measures the title at a width picked by comparing the right column to 70dp: at a ratio of
     * 1.7 or more the width is the content width minus 7dp*16 and 5dp, otherwise it is
     * getLeftWidth without a badge. At density 3 on a 1080px item the ratio is 324/210, about
     * 1.54, so the width is 633.
     */
    private static int measureLeftTitle(final Context context, final TemplateBase mRoot, View titleView) {
        // 文字高度测量
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int contentWidth = (int) (getViewWidth(context, mRoot) - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtil.dip2px(context, 6)));
        float radio = (float) getRightWidth(context, mRoot) / DensityUtil.dip2px(context, 70);
        if (radio >= 1.7f) {
            contentWidth = contentWidth - DensityUtil.dip2px(context, 7) * 16 - DensityUtil.dip2px(context, 5);
        } else {
            contentWidth = getLeftWidth(context, mRoot, null);
        }

        // With an AT_MOST parent spec, MATCH_PARENT yields EXACTLY contentWidth, WRAP_CONTENT
        // yields AT_MOST contentWidth, and a fixed width yields EXACTLY that width.
        int width = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.AT_MOST), 0, layoutParams.width);
        int height;
        // A fixed height is imposed exactly; otherwise the height is left unspecified so the text
        // can wrap to as many lines as it needs.
        if (layoutParams.height > 0) {
            height = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        }
        titleView.measure(width, height);
        return titleView.getMeasuredHeight();
    }
    /**
     * mLastClick moves only on accepted clicks, so a burst of taps every 300 ms accepts the first
     * and every tap at least 500 ms after the last accepted one.
     */
    private static boolean isClickTooFast(){
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = currentTime;
        return false;
    }

    /**
     * A nonzero customViewWidth on the template takes precedence over the screen width, so every
     * width helper above follows it.
     */
    private static int getViewWidth(Context context, TemplateBase base){

        if(base != null && base.customViewWidth != 0){
            return base.customViewWidth;
        }else{
            return DensityUtil.getScreenWidth(context);
        }

    }
}
