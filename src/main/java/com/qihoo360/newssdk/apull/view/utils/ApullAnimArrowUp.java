/*
 * Plays a short "arrow up" hint on a view. The view rises 8dp over one second and disappears at
 * the end, and the cycle restarts until it has run five times or stop is called. setView has to be
 * called before start or stop.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.utils.DensityUtil;

public class ApullAnimArrowUp {
    private final Context mContext;
    View mView;
    boolean mEnable;

    public ApullAnimArrowUp(Context context) {
        mContext = context;
    }

    public void setView(View view) {
        mView = view;
    }

    int mAnimtimes;

    public void start() {
        mEnable = true;
        mView.setVisibility(View.VISIBLE);
        final TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,-DensityUtil.dip2px(mContext,8));
        translateAnimation.setDuration(1000);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
        // The alpha step has zero duration and starts at 1000ms, so the view stays opaque while
        // rising and turns invisible only as the rise ends.
        alphaAnimation.setStartOffset(1000);
        alphaAnimation.setDuration(0);
        final AnimationSet set = new AnimationSet(true);
        set.setDuration(1000);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        // Counts runs, including this first one. Each end restarts the same set while fewer than 5
        // runs have played, so at most 5 play.
        mAnimtimes = 1;
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // stop clears mEnable before clearing the animation, so any end event that arrives
                // after stop does not restart the loop.
                if (!mEnable){
                    return;
                }
                if (mAnimtimes < 5) {
                    mAnimtimes ++;
                    mView.startAnimation(set);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mView.startAnimation(set);
    }

    public void stop() {
        mEnable = false;
        mView.clearAnimation();
        mView.setVisibility(View.GONE);
    }
}
