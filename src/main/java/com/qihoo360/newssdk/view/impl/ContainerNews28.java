/*
 * Shows a news card with a title, a watch count read from user-info JSON and the first of a
 * "|"-separated list of images. initView inflates the layout and binds the views, and updateView
 * then binds a TemplateNews on the main thread, fills image, text and colors, and installs a root
 * click handler. A click accepted by the 500 ms throttle sets native_text_style to 1, so the title
 * redraws in the second-level color, and then jumps and reports the click. Theme changes redraw
 * the text and colors; image-enable changes reload the image.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerNews28 extends ContainerBase {

    /**
     * Template currently bound; updateView compares it by identity to skip rebinding, and the
     * click handler reads it at click time.
     */
    TemplateNews mNewsTemplate;
    private TextView mNickName;
    private TextView mWatches;
    private ImageView mImage;

    private ViewGroup mRoot;


    /**
     * Uptime in ms of the last accepted click; it starts at 0 and only accepted clicks update it.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    public ContainerNews28(Context context, TemplateBase t) {
        super(context, t);
    }

    public ContainerNews28(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews28(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase t) {
        // Passing this as root attaches the inflated children directly to this container, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.newssdk_container_news_28, this);

        mRoot = (ViewGroup)findViewById(R.id.news_root_layout_28);
        mNickName = (TextView)findViewById(R.id.huajiao_title_28);
        mWatches = (TextView)findViewById(R.id.huajiao_look_count);
        mImage = (ImageView)findViewById(R.id.huajiao_image_28A);
    }

    @Override
    public void updateView(TemplateBase t) {
        if (t == null || !(t instanceof TemplateNews)) {
            return;
        }

        // Rebinding the same instance is skipped, which avoids reloading the image and
        // re-registering the click listener.
        if (mNewsTemplate == t) {
            return;
        }

        mNewsTemplate = (TemplateNews) t;

        // The template is stored before this check, so a call from another thread throws with the
        // new template already assigned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateImage();
        updateText();
        updateTextColor(sceneTheme);

        // A new listener replaces the old one for each template bound; it reads the field, not t,
        // so it acts on whatever is bound when clicked.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickTooFast()) {
                    return;
                }
                if (mNewsTemplate != null) {
                    // Style 1 makes updateTextColor use the second-level color for the title; the
                    // text is redrawn before the jump so the card already shows that state.
                    mNewsTemplate.native_text_style = 1;
                    TemplateCacheUtil.refresh(mNewsTemplate);
                    updateText();
                    updateTextColor(sceneTheme);
                    ActionJump.actionJumpPlugin(getContext(), "huajiao", mNewsTemplate);
                    ReportManager.reportClick(getContext(), mNewsTemplate, null);
                }
            }
        });
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    /**
     * Loads only the first entry of i, e.g. "a.jpg|b.jpg" loads "a.jpg"; options depend on the
     * template type, and any Throwable is swallowed so a failed load leaves the image as it was.
     */
    private void updateImage() {
        try {
            if (mImage != null && mNewsTemplate != null) {
                if (!TextUtils.isEmpty(mNewsTemplate.i)) {
                    List<String> relateImages = StringUtils.dividerString(mNewsTemplate.i, "|");
                    if (relateImages.size() >= 1) {
                        ImageLoaderWrapper.getInstance().displayImage(relateImages.get(0), mImage,
                                ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type),
                                getTemplate().scene, getTemplate().subscene);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * An empty f leaves the title's previous text in place. optString returns an empty string for
     * a missing "hjnum", so the count label is still set, with an empty number; bad JSON is
     * printed and the label left unchanged.
     */
    final void updateText() {
        if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.f)) {
            mNickName.setText(mNewsTemplate.f);
        }
        if (mNewsTemplate != null && mNewsTemplate.getUserInfoData() != null) {
            try {
                JSONObject jsonObject = new JSONObject(mNewsTemplate.getUserInfoData());
                String num = jsonObject.optString("hjnum");
                if (mWatches != null && num != null) {
                    mWatches.setText(getContext().getString(R.string.huajiao_watches, num));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Style 0 gives the title the primary color and the count the second-level color; style 1 uses
     * second-level for both; other values change nothing. Each view first gets a fixed color, then
     * the theme color unless the helper returns 0.
     */
    final void updateTextColor(int theme) {
        switch (mNewsTemplate.native_text_style) {
            case 0:
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.f)) {
                    mNickName.setTextColor(Color.parseColor("#4d4d4d"));
                    int color = getThemeColor(getContext(), theme, 0xff4d4d4d);
                    if(color != 0) {
                        mNickName.setTextColor(color);
                    }
                }
                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeSecondLevelColor(getContext(), theme, 0xff878787);
                    if(color != 0) {
                        mWatches.setTextColor(color);
                    }
                }
                break;
            case 1:
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.f)) {
                    mNickName.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeSecondLevelColor(getContext(), theme, 0xff878787);
                    if(color != 0) {
                        mNickName.setTextColor(color);
                    }
                }
                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeSecondLevelColor(getContext(), theme, 0xff878787);
                    if(color != 0) {
                        mWatches.setTextColor(color);
                    }
                }
                break;
        }
    }

    /**
     * theme is a typed-array resource id; the common font color is read from it, defaultColor if
     * the entry is absent, and 0 when the array cannot be obtained, so a themed color of 0 also
     * keeps the fixed color.
     */
    private static int getThemeColor(Context context, int theme, int defaultColor) {
        TypedArray themeArray = null;
        try {
            themeArray = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }

        if (themeArray == null) {
            return 0;
        }
        int color = themeArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, defaultColor);
        // The array is recycled only after the color is read; it must not be used afterwards.
        themeArray.recycle();
        return color;
    }

    /**
     * Same lookup as getThemeColor but for the second-level font color entry.
     */
    private static int getThemeSecondLevelColor(Context context, int theme, int defaultColor) {
        TypedArray themeArray = null;
        try {
            themeArray = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        if (themeArray == null) {
            return 0;
        }
        int color = themeArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
                defaultColor);
        themeArray.recycle();
        return color;
    }

    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    /**
     * Example: a click at 1000 ms is accepted, one at 1300 ms is rejected (300 < 500) without
     * moving mLastClick, and one at 1600 ms is accepted (600 ms after 1000).
     */
    final boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onFocus(boolean ision) {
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
    public void onTimer() {
    }
}
