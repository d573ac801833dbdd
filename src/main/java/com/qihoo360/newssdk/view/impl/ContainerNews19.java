/*
 * Shows a tappable title row and, below it, at most one nested container built from the item's
 * native_relative_media JSON. updateView binds a new TemplateMedia on the main thread and sets the
 * title click handler. It then strips any nested container added by an earlier bind, adds a fresh
 * one when the JSON is non-empty, and applies theme colors. mHasAddContainer records whether a
 * nested child was added, so the next bind knows to remove it. A click that passes the double-tap
 * filter opens the item's url and reports the click.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

public class ContainerNews19 extends ContainerBase {

    private View mTitleParent;

    private ImageView mIcon;

    private TextView mText;

    private long mLastClick;

    private long mClickInterval = 500;

    private TemplateMedia mTemplateMedia;

    /**
     * Set true only after updateContainers adds a nested container, and cleared once the children
     * after index 0 are removed.
     */
    private boolean mHasAddContainer;

    public ContainerNews19(Context context, TemplateBase template) {
        super(context, template);
    }


    public ContainerNews19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_19, this);
        mTitleParent = findViewById(R.id.title_parent);
        mIcon = (ImageView) findViewById(R.id.container_news_19_title_parent_image);
        mText = (TextView) findViewById(R.id.container_news_19_title_parent_text);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null)
            return;
        if (!(template instanceof TemplateMedia))
            return;
        // Rebinding the same instance is skipped, which keeps the nested container already built
        // for it.
        if (mTemplateMedia == template)
            return;

        mTemplateMedia = (TemplateMedia) template;

        // View changes below must run on the main thread; any other thread gets a
        // RuntimeException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (mTitleParent != null) {
            mTitleParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFast()) {
                        return;
                    }
                    onBtnClick();
                }
            });
        }

        // 移除上次添加的关联媒体条目，只保留标题
        if (mHasAddContainer) {
            // Keeps child 0 and removes every later child one by one from index 1.
            while (getChildCount() >= 2) {
                removeViewAt(1);
            }
            mHasAddContainer = false;
        }

        if (!TextUtils.isEmpty(mTemplateMedia.native_relative_media) && !mHasAddContainer) {
            updateContainers();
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

    private void updateContainers() {

        // The nested item is parsed from the JSON. If parsing or ContainerFactory.build returns
        // null, nothing is added and the flag stays false.
        TemplateMedia templateMedia = TemplateMedia.createFromJsonString(mTemplateMedia.native_relative_media);

        if (templateMedia != null) {

            ContainerBase containerBase = ContainerFactory.build(getContext(), templateMedia);

            if (containerBase != null) {
                // Appended after the title at full width and wrap-content height.
                addView(containerBase, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                mHasAddContainer = true;
            }
        }
    }

    /**
     * Opens the url with the scene data as JSON in the extras, then reports a normal click tagged
     * "guanzhu" with the extra "&where=guanzhu_channel".
     */
    final void onBtnClick() {
        Bundle extras = new Bundle();
        extras.putString("extra_key_scene_comm_data", mTemplateMedia.getSceneCommData().toJsonString());
        ActionJump.actionJumpUrl(getContext(), mTemplateMedia.url, extras);
        ReportManager.reportNewsNormalClickByTem(getContext(), mTemplateMedia, "guanzhu", "&where=guanzhu_channel");
    }

    /**
     * Returns true for a click under 500 ms after the last accepted one, without moving
     * mLastClick; otherwise it records the click and returns false.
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
    public void onImageEnableChange(boolean imageLoadEnabled) {

    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    private void updateThemeColor() {
        // The title background uses a 5dp radius with a fixed grey in the third argument. When the
        // theme gives a non-zero stroke color, a second drawable with that color replaces it.
        int colorStrokeNormal = ThemeColorUtil.getThemeNewsZhongmeiStrokeColor(getContext(), sceneTheme);

        mTitleParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                getContext(),
                DensityUtil.dip2px(getContext(), 5),
                Color.parseColor("#d6d6d6"),
                0,
                false
        ));

        if (colorStrokeNormal != 0) {
            mTitleParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(
                    getContext(),
                    DensityUtil.dip2px(getContext(), 5),
                    colorStrokeNormal,
                    0,
                    false
            ));
        }

        // sceneTheme is read as a resource array. If that throws, colors stays null and the icon
        // and text keep their current look.
        TypedArray colors = null;
        try {
            colors = getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (colors != null) {
            int defColorText = Color.parseColor("#29a600");
            // Missing attributes fall back to a fixed default text color and to the
            // newssdk_icon_add_zhongmei drawable.
            int color = colors.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, defColorText);
            if (mIcon != null) {
                mIcon.setImageResource(colors.getResourceId(R.styleable.NewsSDKTheme_newssdk_media_news_19_icon,
                        R.drawable.newssdk_icon_add_zhongmei));
            }
            if (mText != null) {
                mText.setTextColor(color);
            }
            // The array is recycled once both values are read and is not used afterwards.
            colors.recycle();
        }

    }

}
