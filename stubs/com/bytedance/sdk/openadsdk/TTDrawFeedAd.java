// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTDrawFeedAd (not served by any
// registry): a vertical video feed ad, with the plain view that shows its video.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

/**
 * getAdView() 给出视频视图（封面图，contentDescription 是视频地址）。setCanInterruptVideoPlay(true) 时
 * 点视频视图执行广告动作；false（默认）时点视频不打断播放。下载和落地页用 setActivityForDownloadApp 给的 Activity（没给时用 createAdNative 的 context）。
 */
public class TTDrawFeedAd extends TTNativeAd {

    private boolean mCanInterruptVideoPlay;
    private ImageView mAdView;

    TTDrawFeedAd(String codeId, int index, int width, int height) {
        super(codeId, index, width, height);
    }

    public void setActivityForDownloadApp(Activity activity) {
        mActionContext = activity;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        mCanInterruptVideoPlay = canInterrupt;
    }

    public View getAdView() {
        if (mAdView == null) {
            mAdView = new ImageView(mActionContext);
            mAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mAdView.setContentDescription(TTAdSupport.videoUrl(mCodeId, mIndex));
            TTAdSupport.loadImage(mAdView, getImageList().get(0).getImageUrl());
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCanInterruptVideoPlay) {
                        performAction(v.getContext());
                    }
                }
            });
        }
        return mAdView;
    }
}
