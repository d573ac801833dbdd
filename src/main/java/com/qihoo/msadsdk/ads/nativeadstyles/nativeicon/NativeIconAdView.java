/*
 * Builds an icon ad cell in code: a 56 dp round icon sits above a one-line title that is centred
 * and cut off with an ellipsis, in a vertical layout 56 dp wide. Every constructor calls
 * initViews, so both child views and their generated ids exist as soon as the view is created.
 * Callers get the child ids from getIconViewId and getTitleViewId to find the children, and can
 * switch the title between black and white with setColorStyle.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativeicon;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msadsdk.ads.custom.CircleImageView;
import com.qihoo.msadsdk.config.ColorStyle;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.ViewUtils;

/**
 * IconAd 视图
 */
public class NativeIconAdView extends LinearLayout {

    private TextView mTextView;
    private CircleImageView mIconView;

    public NativeIconAdView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeIconAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeIconAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Only STYLE_BLACK and STYLE_WHITE change anything; any other value, null included, keeps the
     * current colour, which initViews sets to white.
     */
    public void setColorStyle(ColorStyle colorStyle) {
        if (colorStyle == ColorStyle.STYLE_BLACK) {
            if (mTextView != null) {
                mTextView.setTextColor(Color.parseColor("#000000"));
            }
        } else if (colorStyle == ColorStyle.STYLE_WHITE) {
            if (mTextView != null) {
                mTextView.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    private void initViews(Context context) {

        // The icon is a 56 dp square, and aIconTextH is used as its height; aIconHW also sets the
        // width of this view and of the title, so the title is cut off at the icon's width.
        int aIconHW = CommonUtils.dip2px(context, 56);
        int aIconTextH = CommonUtils.dip2px(context, 56);
        // Text sizes are in sp, which setTextSize scales itself; 12 sp is what a 3x screen showed.
        int aIconTextSize = 12;
        // Gives a 5 dp gap above and below the title.
        int aIconTextPadding = CommonUtils.dip2px(context, 5);

        //-- 设置自身参数
        this.setLayoutParams(new LayoutParams(aIconHW, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

        //-- Add mIconView
        LayoutParams F_LP = new LayoutParams(aIconHW, aIconTextH);
        mIconView = new CircleImageView(context);
        // View.generateViewId exists only from API 17, so older devices get ids from ViewUtils;
        // without an id the getters below would return View.NO_ID.
        if (Build.VERSION.SDK_INT < 17) {
            mIconView.setId(ViewUtils.generateViewId());
        } else {
            mIconView.setId(View.generateViewId());
        }
        mIconView.setLayoutParams(F_LP);
        this.addView(mIconView);

        //-- Add mTextView
        LayoutParams S_LP = new LayoutParams(aIconHW, ViewGroup.LayoutParams.WRAP_CONTENT);
        S_LP.setMargins(0, aIconTextPadding, 0, aIconTextPadding);
        mTextView = new TextView(context);
        if (Build.VERSION.SDK_INT < 17) {
            mTextView.setId(ViewUtils.generateViewId());
        } else {
            mTextView.setId(View.generateViewId());
        }
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextSize(aIconTextSize);
        mTextView.setLayoutParams(S_LP);
        mTextView.setTextColor(Color.parseColor("#ffffff"));
        // A single line with an end ellipsis keeps a long title from wrapping past the fixed 56 dp
        // width.
        mTextView.setMaxLines(1);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(mTextView);

    }


    /**
     * This and getTitleViewId are valid at any time after construction, since every constructor
     * fills both fields.
     */
    public int getIconViewId() {
        return mIconView.getId();
    }

    public int getTitleViewId() {
        return mTextView.getId();
    }

}
