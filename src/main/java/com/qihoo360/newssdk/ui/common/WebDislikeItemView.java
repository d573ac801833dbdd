/*
 * Shows one dislike reason as a row with its text on the left and an undo label ("撤销") on the
 * right, and flips the shared NewsWebView.Dislike object's selected flag on each tap. The
 * constructor that takes a Dislike builds both TextViews and sets their first look from selected
 * and inNightMode. The click listener then rewrites the same text, colour and visibility, so the
 * object and the row stay in step.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.DensityUtil;

public class WebDislikeItemView extends RelativeLayout {

    TextView mLeft;
    TextView mRight;

    /**
     * Held by reference, so the tap handler's writes to selected change the caller's object as
     * well.
     */
    NewsWebView.Dislike mDislike;

    /**
     * Leaves mDislike null and adds no children; only the two-argument constructor builds the row.
     */
    public WebDislikeItemView(Context context) {
        super(context);
    }

    public WebDislikeItemView(Context context, NewsWebView.Dislike dislike) {
        super(context);
        mDislike = dislike;
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 10),
                DensityUtil.dip2px(getContext(), 30),
                DensityUtil.dip2px(getContext(), 10));
        mLeft = new TextView(NewsSDK.getContext());
        mLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeft.setTextColor(0xFF010101);
        addView(mLeft);
        mRight = new TextView(NewsSDK.getContext());
        mRight.setText("撤销");
        mRight.setTextColor(0xFF365E94);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(mRight, params);
        // Unselected: dark text by day, light grey at night, and no undo label. The prefix gets
        // two trailing spaces only when it is non-empty, so prefix "", content "A" and suffix "B"
        // give "A  B".
        if (!mDislike.selected) {
            if (mDislike.inNightMode) {
                mLeft.setTextColor(0xFFDDDDDD);
            } else {
                mLeft.setTextColor(0xFF010101);
            }
            mLeft.setText(mDislike.prefix + (TextUtils.isEmpty(mDislike.prefix) ? "" : "  ") +
                    mDislike.content + "  " + mDislike.suffix);
            mRight.setVisibility(GONE);
        } else {
            // Selected: selectedPrefix is joined with no separator, the text turns grey by day,
            // and the undo label stays visible.
            if (mDislike.inNightMode) {
                mLeft.setTextColor(0xFFDDDDDD);
            } else {
                mLeft.setTextColor(0xFFB2B2B2);
            }
            mLeft.setText(mDislike.selectedPrefix + mDislike.content + "  " + mDislike.suffix);
        }

        // Each tap flips selected and applies the matching branch from above. Both copies must
        // stay alike, so a row built as selected looks the same as one reached by tapping.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDislike.selected) {
                    mDislike.selected = false;
                    mRight.setVisibility(GONE);
                    if (mDislike.inNightMode) {
                        mLeft.setTextColor(0xFFDDDDDD);
                    } else {
                        mLeft.setTextColor(0xFF010101);
                    }
                    mLeft.setText(mDislike.prefix + (TextUtils.isEmpty(mDislike.prefix) ? "" : "  ") +
                            mDislike.content + "  " + mDislike.suffix);
                } else {
                    mDislike.selected = true;
                    mRight.setVisibility(VISIBLE);
                    if (mDislike.inNightMode) {
                        mLeft.setTextColor(0xFFDDDDDD);
                    } else {
                        mLeft.setTextColor(0xFFB2B2B2);
                    }
                    mLeft.setText(mDislike.selectedPrefix + mDislike.content + "  " + mDislike.suffix);
                }
            }
        });
    }
}
