/*
 * Image operation dialog whose setUrl passes the address straight to the parent's
 * setImageUrlToDown.
 */
package com.qihoo360.newssdk.ui.common;

import android.app.Activity;

import com.qihoo360.newssdk.ui.photowall.ImageOperationDialog;

/**
 * 网页中长按图片弹出的保存图片对话框。
 */
public class SaveImageDialog extends ImageOperationDialog {

    public SaveImageDialog(Activity activity) {
        super(activity);
    }

    /**
     * 要保存的图片地址
     */
    public void setUrl(String url) {
        setImageUrlToDown(url);
    }
}
