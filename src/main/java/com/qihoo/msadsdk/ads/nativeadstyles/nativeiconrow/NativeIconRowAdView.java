/*
 * Builds a one-row ad layout in code: a 36 dp round icon on the left, a title of up to two lines
 * in the middle, and a fixed label on the right. The title is placed to the right of the icon and
 * to the left of the label, so long text wraps and gets an ellipsis between them instead of
 * overlapping. The row and each child get generated ids, which callers read through the getters to
 * find the views.
 */
package com.qihoo.msadsdk.ads.nativeadstyles.nativeiconrow;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msadsdk.ads.custom.CircleImageView;
import com.qihoo.msadsdk.utils.CommonUtils;
import com.qihoo.msadsdk.utils.ViewUtils;

/**
 * IconRow 视图
 */
public class NativeIconRowAdView extends RelativeLayout {

    private TextView mTextView;
    private TextView mTextView2;
    private CircleImageView mIconView;

    public NativeIconRowAdView(Context context) {
        super(context);
        initViews(context);
    }

    public NativeIconRowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NativeIconRowAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {

        int aIconHW = CommonUtils.dip2px(context, 36);
        int aIconTextH = CommonUtils.dip2px(context, 36);
        // Text sizes are in sp, which setTextSize scales itself; 9 sp is what a 3x screen showed.
        int aIconTextSize = 9;
        int aIconTextPadding = CommonUtils.dip2px(context, 5);

        //-- 设置自身ID
        if (Build.VERSION.SDK_INT < 17) {
            this.setId(ViewUtils.generateViewId());
        } else {
            this.setId(View.generateViewId());
        }

        //-- 设置自身参数
        this.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Pads 5 dp on every side, so the content sits inside the row's edge.
        this.setPadding(aIconTextPadding, aIconTextPadding, aIconTextPadding, aIconTextPadding);

        //-- Add mIconView
        LayoutParams F_LP = new LayoutParams(aIconHW, aIconTextH);
        // Centres the icon vertically and adds 5 dp more on its left and bottom, on top of the row
        // padding.
        F_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        F_LP.setMargins(aIconTextPadding, 0, 0, aIconTextPadding);
        mIconView = new CircleImageView(context);
        if (Build.VERSION.SDK_INT < 17) {
            mIconView.setId(ViewUtils.generateViewId());
        } else {
            mIconView.setId(View.generateViewId());
        }
        mIconView.setLayoutParams(F_LP);
        this.addView(mIconView);

        //-- Add Title TextView
        LayoutParams S_LP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        S_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        // RIGHT_OF refers to the icon's id, which is already set above; with the default NO_ID the
        // rule would point at no view.
        S_LP.addRule(RelativeLayout.RIGHT_OF, mIconView.getId());
        S_LP.setMargins(aIconTextPadding, 0, 0, 0);
        mTextView = new TextView(context);
        if (Build.VERSION.SDK_INT < 17) {
            mTextView.setId(ViewUtils.generateViewId());
        } else {
            mTextView.setId(View.generateViewId());
        }
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setTextSize(aIconTextSize);
        mTextView.setLayoutParams(S_LP);
        mTextView.setTextColor(Color.parseColor("#ffffff"));
        // Long titles may take two lines and then end with an ellipsis.
        mTextView.setMaxLines(2);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(mTextView);

        //-- Add Download TextView
        LayoutParams T_LP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        T_LP.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pins the label to the right edge, 5 dp in, centred vertically.
        T_LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
        T_LP.setMargins(0, 0, aIconTextPadding, 0);
        mTextView2 = new TextView(context);
        if (Build.VERSION.SDK_INT < 17) {
            mTextView2.setId(ViewUtils.generateViewId());
        } else {
            mTextView2.setId(View.generateViewId());
        }
        // This rule is added to S_LP only now, because the label's id did not exist before; S_LP
        // is the same object the title already holds, so the rule applies when the row is next
        // laid out.
        S_LP.addRule(RelativeLayout.LEFT_OF, mTextView2.getId());
        mTextView2.setGravity(Gravity.CENTER);
        mTextView2.setTextSize(aIconTextSize);
        mTextView2.setLayoutParams(T_LP);
        mTextView2.setText("下载");
        mTextView2.setTextColor(Color.parseColor("#ffffff"));
        this.addView(mTextView2);
    }


    /**
     * Returns the id generated for the row in initViews, the same value as getId.
     */
    public int getViewId() {
        return this.getId();
    }

    public int getIconViewId() {
        return mIconView.getId();
    }

    public int getTitleViewId() {
        return mTextView.getId();
    }

    public int getTitleView2Id() {
        return mTextView2.getId();
    }

}
