/*
 * Receives ImageLoader results for one CornerImageView and hands a finished badge bitmap to that
 * view.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class IconLoadListener implements ImageLoadingListener {

    final CornerImageView owner;

    IconLoadListener(CornerImageView o) {
        owner = o;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        // A result is applied only when its URI still equals the view's current URL, so a load
        // started for an earlier icon cannot overwrite a newer one. postInvalidate lets the redraw
        // be requested from a non-UI thread.
        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(owner.mCornerIconUrl)) {
            owner.mCornerBitmap = null;
            owner.postInvalidate();
        }

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        if (!TextUtils.isEmpty(imageUri) && imageUri.equals(owner.mCornerIconUrl)) {
            owner.mCornerBitmap = loadedImage;
            owner.postInvalidate();
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
