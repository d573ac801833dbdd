/*
 * Runs after the title bar is laid out. It records the top of the left title text view into the
 * activity, hides that view, and then unregisters itself so later layout passes skip this work.
 */
package com.qihoo360.newssdk.apull.page;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class AppDetailGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    private final AppDetailActivity activity;

    AppDetailGlobalLayoutListener(AppDetailActivity activity){
        this.activity= activity;
    }
    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        // getTop gives a laid-out position only after layout, which is why it is read in this
        // callback.
        activity. mTitleNameTop = activity.mTitleView.getLeftTextView().getTop();
        activity. mTitleView.showLeftTextView(false);
        // Before API 16 only removeGlobalOnLayoutListener exists, hence the version split.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ((View) activity.mTitleView.getLeftTextView().getParent()).getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } else {
            ((View) activity.mTitleView.getLeftTextView().getParent()).getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
    }

}
