/*
 * Shows one media entry from a TemplateMedia: a rounded icon, a name, a ptitle line, a publish
 * time and a red update-count badge. updateView binds a new template on the main thread. It then
 * runs updateImage, updateText and updateThemeColor in that order and installs a click listener on
 * the root, and binding the same template object again is ignored. A click passes isClickTooFast
 * first; onBtnClick then opens the item's url, stores "-1" for the item in MediaUpdateCount and
 * hides the badge. Theme and image-setting callbacks rerun updateThemeColor and updateImage
 * against the stored template, so they rely on updateView having bound one.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 媒体条目
 */
public class ContainerNews18 extends ContainerBase {

    /**
     * Clickable root view; it is null-checked before the listener is attached.
     */
    private View mRoot;

    private ImageView mIcon;

    private TextView mUpdateCount;

    private TextView mName;

    private TextView mPTitle;

    private TextView mTime;

    /**
     * Uptime in milliseconds of the last accepted click; it starts at 0.
     */
    private long mLastClick;

    /**
     * Minimum gap in milliseconds between two accepted clicks, checked by isClickTooFast.
     */
    private long mClickInterval = 500;

    /**
     * Template currently bound. getTemplate returns it, and updateImage reads its scene and
     * subscene.
     */
    private TemplateMedia mTemplateMedia;

    public ContainerNews18(Context context, TemplateBase template) {
        super(context, template);
    }


    public ContainerNews18(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates the layout into this container, then caches its child views for the update and
        // theme methods.
        inflate(getContext(), R.layout.newssdk_container_news_18, this);
        mRoot = findViewById(R.id.media_root_layout);
        mIcon = (ImageView) findViewById(R.id.media_icon);
        mUpdateCount = (TextView) findViewById(R.id.media_update_count);
        mName = (TextView) findViewById(R.id.media_name);
        mPTitle = (TextView) findViewById(R.id.media_ptitle);
        mTime = (TextView) findViewById(R.id.media_time);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null)
            return;
        if (!(template instanceof TemplateMedia))
            return;
        // The same instance is already shown, so the badge, texts and listener are not recomputed.
        if (mTemplateMedia == template)
            return;

        mTemplateMedia = (TemplateMedia) template;

        // All view work below must run on the main thread; any other thread gets a
        // RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateImage();
        updateText();

        if (mRoot != null) {
            // Each bind replaces the previous listener. A click within mClickInterval of the last
            // accepted click is dropped.
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    onBtnClick();
                }
            });
        }

        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateMedia;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onTimer() {

    }

    /**
     * Loads pic into the icon with 12dp rounded corners. An empty pic leaves the icon showing
     * whatever it had before. Any Throwable from building the options or starting the load is
     * swallowed, so image problems never abort the bind.
     */
    private void updateImage() {
        try {
            if (mIcon != null) {
                if (!TextUtils.isEmpty(mTemplateMedia.pic)) {
                    // The loader runs this processor on each decoded bitmap before it is
                    // displayed, so the rounding is applied to the loaded picture and not to the
                    // placeholder.
                    BitmapProcessor postProcessor = new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            return BitmapUtil.radiusBitmap(bitmap, DensityUtil.dip2px(getContext(), 12));
                        }
                    };

                    // One solid color drawable serves as the placeholder while loading, for an
                    // empty uri and when loading fails.
                    ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#e8e8e8"));

                    // Copies the shared default options, so only the placeholders and the
                    // post-processor differ from other images.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                            .showImageOnLoading(colorDrawable)
                            .showImageForEmptyUri(colorDrawable)
                            .showImageOnFail(colorDrawable)
                            .postProcessor(postProcessor)
                            .build();

                    ImageLoaderWrapper.getInstance().displayImage(mTemplateMedia.pic, mIcon, options, getTemplate().scene, getTemplate().subscene);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Each text is set only when its value is non-empty; otherwise the view keeps its previous
     * text.
     */
    private void updateText() {
        if (mName != null) {
            if (!TextUtils.isEmpty(mTemplateMedia.name)) {
                mName.setText(mTemplateMedia.name);
            }
        }

        if (mPTitle != null) {
            if (!TextUtils.isEmpty(mTemplateMedia.ptitle)) {
                mPTitle.setText(mTemplateMedia.ptitle);
            }
        }

        if (mTime != null) {
            if (!TextUtils.isEmpty(mTemplateMedia.pdate)) {
                // pdate is taken as seconds, and appending "000" turns it into milliseconds, e.g.
                // "1500000000" becomes 1500000000000. That value is formatted as MM-dd HH:mm and
                // passed with the millisecond string to TimeUtils.getNewsStampDescription, whose
                // result is shown. A non-numeric pdate makes Long.parseLong throw
                // NumberFormatException out of updateView.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                String formatStr = simpleDateFormat.format(new Date(Long.parseLong(mTemplateMedia.pdate + "000")));
                String sitemp = TimeUtils.getNewsStampDescription(getContext(), mTemplateMedia.pdate + "000", formatStr);
                mTime.setText(sitemp);
            }
        }

        if (mUpdateCount != null) {
            if (!TextUtils.isEmpty(mTemplateMedia.update)) {

                // Made visible first, because an earlier zero count or click may have hidden the
                // badge.
                mUpdateCount.setVisibility(VISIBLE);

                // The count is looked up by uniqueid and native_htm together with the template's
                // update value.
                String num = MediaUpdateCount.getNum(getContext(), mTemplateMedia.uniqueid, mTemplateMedia.native_htm, mTemplateMedia.update);

                // "-2" is shown as NEW, and any value of three or more characters becomes 99+,
                // e.g. "150" gives "99+". A value of "0" hides the badge, though its text is still
                // set below.
                if (num.equals("-2")) {
                    num = "NEW";
                } else if (num.length() >= 3) {
                    num = "99+";
                }

                if (num.equals("0")) {
                    mUpdateCount.setVisibility(GONE);
                }

                mUpdateCount.setText(num);

                // Three-character labels such as NEW or 99+ get 3.5dp of side padding instead of
                // 4dp. The -1dp top offset is the same in both branches.
                if (num.length() == 3) {
                    mUpdateCount.setPadding(
                            DensityUtil.dip2px(getContext(), 3.5f),
                            DensityUtil.dip2px(getContext(), -1),
                            DensityUtil.dip2px(getContext(), 3.5f),
                            0
                    );
                } else {
                    mUpdateCount.setPadding(
                            DensityUtil.dip2px(getContext(), 4),
                            DensityUtil.dip2px(getContext(), -1),
                            DensityUtil.dip2px(getContext(), 4),
                            0
                    );
                }

                // The badge background is a solid drawable with a 14dp radius in a fixed red.
                mUpdateCount.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                        getContext(),
                        DensityUtil.dip2px(getContext(), 14),
                        0,
                        Color.parseColor("#f35c53"),
                        false
                ));
            }
        }
    }

    /**
     * Opens the url with the scene common data as JSON in the extras. It then stores "-1" for this
     * item in MediaUpdateCount and hides the badge at once, so the view does not wait for a rebind
     * to drop it.
     */
    final void onBtnClick() {
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", mTemplateMedia.getSceneCommData().toJsonString());
        ActionJump.actionJumpUrl(getContext(), mTemplateMedia.url, extras);

        MediaUpdateCount.put(getContext(), mTemplateMedia.uniqueid, mTemplateMedia.native_htm, "-1");
        mUpdateCount.setVisibility(GONE);
    }

    /**
     * Returns true when the last accepted click was under mClickInterval ago, and leaves
     * mLastClick unchanged in that case. E.g. clicks at 1000, 1300 and 1600 ms: 1000 is accepted,
     * 1300 is 300 ms later and dropped, and 1600 is 600 ms after 1000 and accepted.
     */
    final boolean isClickTooFast() {
        boolean result = false;

        long now = SystemClock.uptimeMillis();
        long diff = now - mLastClick;
        if (diff < 0) {
            diff = -diff;
        }
        if (diff < mClickInterval) {
            result = true;
        } else {
            mLastClick = now;
        }

        return result;
    }


    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageLoadEnabled) {
        updateImage();
    }

    /**
     * Each text is reset to its default resource color first, then overridden when the theme
     * returns a non-zero color. A theme without colors therefore restores the defaults. One
     * secondary-level color is shared by ptitle and time.
     */
    private void updateThemeColor() {
        mName.setTextColor(getContext().getResources().getColor(R.color.common_font_color_2));

        int colorName = ThemeColorUtil.getThemeAppTitleColor(getContext(), sceneTheme);
        if (colorName != 0) {
            mName.setTextColor(colorName);
        }

        int color = ThemeColorUtil.getThemeAppSecordLevelColor(getContext(), sceneTheme);

        mPTitle.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if (color != 0) {
            mPTitle.setTextColor(color);
        }

        mTime.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if (color != 0) {
            mTime.setTextColor(color);
        }

    }
}
