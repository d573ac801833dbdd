/*
 * Shows the follow guide popup centred over the given view only while a stored boolean flag is
 * still true, then clears that flag, so the guide appears once. The cancel button's handler stops
 * the guide's animations before dismissing.
 */
package com.qihoo360.newssdk.ui.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class AlertFollowGuidePopupWindow {

    private static final String SHAREDPREFERENCES_FIRST_FOLLOW = "first_follow";// 第一次加载

    public static void showPopupWindow(final Context mContext, View view) {
        final FollowGuidePopupWindow window = new FollowGuidePopupWindow(mContext);
        // Sets the same translucent black background that FollowGuidePopupWindow already sets in
        // its own init.
        window.setBackgroundDrawable(new ColorDrawable(0x4D000000));
        window.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                window.stopAnimation();
                window.dismiss();
            }
        });
        // The flag reads as true when nothing is stored, so the first call shows the guide.
        // Writing false right after showing makes every later call skip it.
        if ((getFollowGuided(mContext))) {
            window.showAtLocation(view, Gravity.CENTER, 0, 0);
            setFollowGuided(mContext);
        }
    }

    // 首次关注引导
    private static void setFollowGuided(final Context mContext) {
        PrefWrapper.setBoolean(mContext, "IsFirt", false, SHAREDPREFERENCES_FIRST_FOLLOW);
    }

    private static Boolean getFollowGuided(final Context mContext) {
        return PrefWrapper.getBoolean(mContext, "IsFirt", true, SHAREDPREFERENCES_FIRST_FOLLOW);
    }
}
