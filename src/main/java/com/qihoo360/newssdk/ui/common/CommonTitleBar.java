/*
 * Builds a page title bar in code with a fixed height. It has a left group of back and close
 * buttons with optional text, a right group of two icon buttons, two alternative centre titles and
 * a bottom divider. The centre shows either the plain solid title or a media title row.
 * mHasCenterTitle records that the row has content, and mCenterShown records which title is
 * visible. moveDown, moveUp and hideTitle swap the two titles so only one shows at a time.
 * initTheme recolours the background and the texts, and most other methods simply set, get or
 * toggle child views.
 */
package com.qihoo360.newssdk.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 页面通用标题栏。
 * 左：返回按钮（id common_titlebar_left_backimg）、关闭按钮、左侧文字；
 * 中：固定标题（solid text），或自媒体标题（左图 + 文字 + 右图，滚动时由 moveDown/moveUp 滑入滑出）；
 * 右：右按钮及其左侧的按钮；底部分割线。
 */
public class CommonTitleBar extends RelativeLayout {

    /**
     * The length of the slide-in only; moveUp hides the row at once.
     */
    private static final int ANIM_DURATION = 200;

    /**
     * Kept for resources, and so the close button can finish the host when it is an Activity.
     */
    private final Context mContext;
    private LinearLayout mLeftContainer;
    private ImageView mLeftButton;
    private ImageView mCloseButton;
    private TextView mLeftText;
    private TextView mSolidText;
    private LinearLayout mTitleBarCenter;
    private ImageView mCenterLeftImg;
    private TextView mCenterText;
    private ImageView mCenterRightImg;
    private LinearLayout mRightContainer;
    private ImageView mRightButtonLeft;
    private ImageView mRightButton;
    private View mDivider;

    /** 自媒体标题是否已经设置，未设置时 moveDown 不显示中间标题 */
    private boolean mHasCenterTitle;
    /**
     * True while the media title row is visible and the solid title is hidden.
     */
    private boolean mCenterShown;

    public CommonTitleBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content 时标题栏固定 48dp：中间标题（MATCH_PARENT）和分割线（ALIGN_PARENT_BOTTOM）否则会把它撑到父布局的高度
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(mContext, 48), MeasureSpec.EXACTLY);
        // The width passes through unchanged; only the height spec may have been replaced.
        super.onMeasure(widthMeasureSpec, h);
    }

    private void initView() {
        // 48dp is both the bar height and the square size of each icon button. With 12dp padding
        // on every side, a 24dp area is left for the icon.
        int h = DensityUtil.dip2px(mContext, 48);
        int iconPad = DensityUtil.dip2px(mContext, 12);
        setMinimumHeight(h);

        // 左侧
        mLeftContainer = new LinearLayout(mContext);
        mLeftContainer.setOrientation(LinearLayout.HORIZONTAL);
        mLeftContainer.setGravity(Gravity.CENTER_VERTICAL);
        mLeftButton = new ImageView(mContext);
        // The fixed id lets other code look up the back button through findViewById.
        mLeftButton.setId(R.id.common_titlebar_left_backimg);
        mLeftButton.setPadding(iconPad, iconPad, iconPad, iconPad);
        mLeftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 页面不设返回图时，用新闻页的返回图
        mLeftButton.setImageResource(R.drawable.newssdk_news_titlebar_back_detail);
        mLeftContainer.addView(mLeftButton, new LinearLayout.LayoutParams(h, h));
        mCloseButton = new ImageView(mContext);
        mCloseButton.setPadding(iconPad, iconPad, iconPad, iconPad);
        mCloseButton.setImageResource(R.drawable.newssdk_news_titlebar_close);
        mCloseButton.setVisibility(GONE);
        // Closing finishes the host only when the context is an Activity; otherwise the tap does
        // nothing.
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
        mLeftContainer.addView(mCloseButton, new LinearLayout.LayoutParams(h, h));
        mLeftText = new TextView(mContext);
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mLeftText.setTextColor(Color.parseColor("#333333"));
        mLeftText.setSingleLine(true);
        mLeftText.setEllipsize(TextUtils.TruncateAt.END);
        mLeftText.setVisibility(GONE);
        mLeftContainer.addView(mLeftText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        leftLp.addRule(ALIGN_PARENT_LEFT);
        leftLp.addRule(CENTER_VERTICAL);
        addView(mLeftContainer, leftLp);

        // 右侧
        mRightContainer = new LinearLayout(mContext);
        mRightContainer.setOrientation(LinearLayout.HORIZONTAL);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        // An extra button to the left of the right button, hidden until showRightImgLeft(true).
        mRightButtonLeft = new ImageView(mContext);
        mRightButtonLeft.setPadding(iconPad, iconPad, iconPad, iconPad);
        mRightButtonLeft.setVisibility(GONE);
        mRightContainer.addView(mRightButtonLeft, new LinearLayout.LayoutParams(h, h));
        mRightButton = new ImageView(mContext);
        mRightButton.setPadding(iconPad, iconPad, iconPad, iconPad);
        // The right button is visible from the start but shows nothing until an image is set.
        mRightContainer.addView(mRightButton, new LinearLayout.LayoutParams(h, h));
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRightContainer, rightLp);

        // 中间固定标题
        mSolidText = new TextView(mContext);
        mSolidText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        mSolidText.setTextColor(Color.parseColor("#333333"));
        mSolidText.setSingleLine(true);
        mSolidText.setEllipsize(TextUtils.TruncateAt.END);
        mSolidText.setGravity(Gravity.CENTER);
        LayoutParams solidLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        solidLp.addRule(CENTER_IN_PARENT);
        // A margin of two button widths on each side keeps the centred title clear of the side
        // groups. With h = 144px, a 1080px-wide bar leaves the title at most 1080 - 4 * 144 =
        // 504px before it ellipsizes.
        solidLp.leftMargin = solidLp.rightMargin = h * 2;
        addView(mSolidText, solidLp);

        // 中间自媒体标题
        mTitleBarCenter = new LinearLayout(mContext);
        mTitleBarCenter.setOrientation(LinearLayout.HORIZONTAL);
        mTitleBarCenter.setGravity(Gravity.CENTER_VERTICAL);
        // Hidden until moveDown. It spans the bar's height, so its contents centre vertically.
        mTitleBarCenter.setVisibility(GONE);
        int imgSize = DensityUtil.dip2px(mContext, 24);
        mCenterLeftImg = new ImageView(mContext);
        mCenterLeftImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mTitleBarCenter.addView(mCenterLeftImg, new LinearLayout.LayoutParams(imgSize, imgSize));
        mCenterText = new TextView(mContext);
        mCenterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mCenterText.setTextColor(Color.parseColor("#333333"));
        mCenterText.setSingleLine(true);
        mCenterText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams ctLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ctLp.leftMargin = ctLp.rightMargin = DensityUtil.dip2px(mContext, 6);
        mTitleBarCenter.addView(mCenterText, ctLp);
        mCenterRightImg = new ImageView(mContext);
        // Hidden until showCenterRightImg(true).
        mCenterRightImg.setVisibility(GONE);
        mTitleBarCenter.addView(mCenterRightImg, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        centerLp.addRule(CENTER_IN_PARENT);
        // Same margins as the solid title, so both centre titles occupy the same span.
        centerLp.leftMargin = centerLp.rightMargin = h * 2;
        addView(mTitleBarCenter, centerLp);

        // 分割线
        mDivider = new View(mContext);
        mDivider.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // One pixel high regardless of density.
        LayoutParams divLp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        divLp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mDivider, divLp);
    }

    public void setLeftButton(Drawable drawable) {
        // Replaces the default back arrow set in initView.
        mLeftButton.setImageDrawable(drawable);
    }

    public void setLeftButtonOnClickListener(OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public View getLeftButtonView() {
        return mLeftButton;
    }

    public TextView getLeftTextView() {
        return mLeftText;
    }

    public void showLeftTextView(boolean show) {
        mLeftText.setVisibility(show ? VISIBLE : GONE);
    }

    public void showCloseButton(boolean show) {
        // The close button sits right of the back button and starts hidden. Its click handler is
        // already set in initView.
        mCloseButton.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getSolidTextView() {
        return mSolidText;
    }

    public void setSolidTextView(String text) {
        mSolidText.setText(text);
    }

    public void setTitleSolidTextViewColor(int color) {
        mSolidText.setTextColor(color);
    }

    public void setRightButton(Drawable drawable) {
        mRightButton.setImageDrawable(drawable);
    }

    /**
     * Order matters here. The settings icon is used only if no image is set yet, so call
     * setRightButton first, or call it later to replace the icon.
     */
    public void setRightButtonOnClickListener(OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
        // 页面给了点击但没设图（如广告网页）时，用设置按钮的图
        if (mRightButton.getDrawable() == null) {
            mRightButton.setImageResource(R.drawable.newssdk_news_titlebar_setting_detail_black);
        }
    }

    public View getRightButtonView() {
        return mRightButton;
    }

    public void showRightButton(boolean show) {
        mRightButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightButtonImgLeft(Drawable drawable) {
        mRightButtonLeft.setImageDrawable(drawable);
    }

    public void setRightButtonLeftOnClickListener(OnClickListener listener) {
        mRightButtonLeft.setOnClickListener(listener);
    }

    public ImageView getRightButtonLeftView() {
        return mRightButtonLeft;
    }

    public void showRightImgLeft(boolean show) {
        mRightButtonLeft.setVisibility(show ? VISIBLE : GONE);
    }

    public View getTitleBarCenter() {
        return mTitleBarCenter;
    }

    public TextView getCenterTextView() {
        return mCenterText;
    }

    public ImageView getCenterLeftImageView() {
        return mCenterLeftImg;
    }

    public void showCenterRightImg(boolean show) {
        mCenterRightImg.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCenterLeftImg(String url) {
        // Marks the row as having content even for an empty URL, so moveDown can show it without
        // an image. Nothing is loaded in that case.
        mHasCenterTitle = true;
        if (!TextUtils.isEmpty(url)) {
            ImageLoaderWrapper.getInstance().displayImage(url, mCenterLeftImg, ImageDownloaderConfig.getDefaultCircleIconOptions(mContext));
        }
    }

    public void setCenterTextView(String text) {
        // Sets the same flag as setCenterLeftImg, so either call enables moveDown.
        mHasCenterTitle = true;
        mCenterText.setText(text);
    }

    /**
     * 点击中间的自媒体标题，在网页里打开自媒体主页；url 为空时点击不跳转
     */
    public void setHomeUrl(final WebView webView, final String homeUrl) {
        // Each call replaces the row's click listener. The arguments are captured and checked only
        // at tap time.
        mTitleBarCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && !TextUtils.isEmpty(homeUrl)) {
                    webView.loadUrl(homeUrl);
                }
            }
        });
    }

    /**
     * 隐藏自媒体标题
     */
    public void hideTitle() {
        // Clearing the flag makes later moveDown calls do nothing until a centre image or text is
        // set again.
        mHasCenterTitle = false;
        // The solid title comes back only if the row had replaced it.
        if (mCenterShown) {
            mSolidText.setVisibility(VISIBLE);
        }
        mCenterShown = false;
        // Stops any running slide-in before hiding the row.
        mTitleBarCenter.clearAnimation();
        mTitleBarCenter.setVisibility(GONE);
    }

    /**
     * 页面下滑后，自媒体标题从下方滑入
     */
    public void moveDown() {
        // The guard keeps repeated scroll callbacks from restarting the animation or showing an
        // empty row.
        if (!mHasCenterTitle || mCenterShown) {
            return;
        }
        mCenterShown = true;
        mSolidText.setVisibility(GONE);
        mTitleBarCenter.setVisibility(VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Starts one own height below the final spot and slides up while fading in.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new AlphaAnimation(0, 1));
        set.setDuration(ANIM_DURATION);
        mTitleBarCenter.startAnimation(set);
    }

    /**
     * 页面回到顶部，自媒体标题滑出
     */
    public void moveUp() {
        if (!mCenterShown) {
            return;
        }
        mCenterShown = false;
        // There is no exit animation; the row vanishes and the solid title returns immediately.
        mTitleBarCenter.clearAnimation();
        mTitleBarCenter.setVisibility(GONE);
        mSolidText.setVisibility(VISIBLE);
    }

    public void hideDividerView() {
        mDivider.setVisibility(GONE);
    }

    public void showDividerView() {
        mDivider.setVisibility(VISIBLE);
    }

    /**
     * 按主题样式数组换肤：背景色、文字色
     */
    public void initTheme(int themeRStyle) {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(themeRStyle);
        } catch (Exception e) {
            a = null;
        }
        if (a == null) {
            // An invalid style id is caught, and the bar then keeps its current colours.
            return;
        }
        // Missing attributes fall back to a white background and dark grey text.
        int bg = a.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg, Color.WHITE);
        int font = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, Color.parseColor("#333333"));
        a.recycle();
        setBackgroundColor(bg);
        mSolidText.setTextColor(font);
        mCenterText.setTextColor(font);
        // Only the background and the three texts change; the icons and the divider keep their
        // look.
        mLeftText.setTextColor(font);
    }
}
