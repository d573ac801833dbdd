/*
 * Title bar built in code for a dislike/report layer. It has a square back button at the left, a
 * centred title and a right-hand "提交" action that stays hidden until showRight is called. Clicks
 * are forwarded to whichever listeners are set. The night flag only picks colours, at construction
 * time.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.DensityUtil;

/**
 * 网页“不喜欢/举报”弹层的标题行：左返回、中标题、右“提交”。
 */
public class DislikeTitle extends RelativeLayout {

    public interface RightListener {
        void rightClick();
    }

    private final ImageView mBack;
    private final TextView mTitle;
    private final TextView mRight;
    private PopupWindowView.OnKeyBackListener mBackListener;
    private RightListener mRightListener;

    public DislikeTitle(Context context, boolean night) {
        super(context);
        // The 46dp bar height is also the back button's width and height, which makes its touch
        // area square.
        int h = DensityUtil.dip2px(context, 46);
        int pad = DensityUtil.dip2px(context, 12);
        // Colours are fixed here; nothing switches between day and night later.
        int textColor = night ? 0xffdddddd : 0xff010101;
        setBackgroundColor(night ? 0xff1b1b1b : 0xfff8f8f8);
        setMinimumHeight(h);

        mBack = new ImageView(context);
        mBack.setImageResource(R.drawable.newssdk_news_titlebar_back_detail);
        mBack.setPadding(pad, pad, pad, pad);
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on back does nothing.
                if (mBackListener != null) {
                    mBackListener.onBack();
                }
            }
        });
        LayoutParams backLp = new LayoutParams(h, h);
        backLp.addRule(ALIGN_PARENT_LEFT);
        backLp.addRule(CENTER_VERTICAL);
        addView(mBack, backLp);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitle.setTextColor(textColor);
        mTitle.setGravity(Gravity.CENTER);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        // The title is centred in the whole bar rather than between the buttons, so it stays in
        // the middle whether or not the side items are visible.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTitle, titleLp);

        mRight = new TextView(context);
        mRight.setText("提交");
        mRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mRight.setTextColor(night ? 0xff3d85c6 : Color.parseColor("#2a90d7"));
        mRight.setGravity(Gravity.CENTER);
        mRight.setPadding(pad, 0, pad, 0);
        // The action starts GONE until showRight makes it visible.
        mRight.setVisibility(GONE);
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightListener != null) {
                    mRightListener.rightClick();
                }
            }
        });
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(mRight, rightLp);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void hideBack() {
        // INVISIBLE rather than GONE: the button keeps its layout space but is not drawn.
        mBack.setVisibility(INVISIBLE);
    }

    public void showRight() {
        mRight.setVisibility(VISIBLE);
    }

    public void setOnBackListener(PopupWindowView.OnKeyBackListener listener) {
        mBackListener = listener;
    }

    public void setRightListener(RightListener listener) {
        mRightListener = listener;
    }
}
