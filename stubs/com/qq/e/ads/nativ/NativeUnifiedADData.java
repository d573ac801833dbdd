// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeUnifiedADData (not served by any
// registry): one self-rendered ad - content, binding to the project's views, video playback in a
// MediaView, app download status.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.AdSupport;

import java.util.List;

/**
 * 都是视频广告（类型 2），视频时长 VIDEO_DURATION_MS。bindAdToView 后在主线程回 onADExposed，
 * 点击可点视图回 onADClicked 并打开落地页或下载应用（状态变化回 onADStatusChanged，下载失败回 onADError）。
 * bindMediaView 后依次回 onVideoInit、onVideoLoading、onVideoReady、onVideoLoaded(时长)，
 * 自动播放时接着 onVideoStart，播满时长后 onVideoCompleted；不自动播放时 resume() 开始播放。
 */
public class NativeUnifiedADData {

    static final int PATTERN_VIDEO = 2;
    static final int VIDEO_DURATION_MS = 15000;

    private final NativeADDataRef mData;
    private NativeADEventListener mEventListener;
    private NativeADMediaListener mMediaListener;
    private boolean mVideoReady;
    private boolean mVideoStarted;
    private boolean mDestroyed;

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            if (mMediaListener != null) {
                mMediaListener.onVideoCompleted();
            }
        }
    };

    NativeUnifiedADData(NativeADDataRef data) {
        mData = data;
        mData.setStatusObserver(new NativeADDataRef.StatusObserver() {
            @Override
            public void onStatusChanged(NativeADDataRef ad) {
                if (mEventListener == null) {
                    return;
                }
                if (ad.getAPPStatus() == NativeADDataRef.STATUS_FAILED) {
                    mEventListener.onADError(new AdError(AdError.DOWNLOAD_FAILED, "download failed: " + ad.mApkUrl));
                }
                mEventListener.onADStatusChanged();
            }
        });
    }

    public String getTitle() {
        return mData.getTitle();
    }

    public String getDesc() {
        return mData.getDesc();
    }

    public String getIconUrl() {
        return mData.getIconUrl();
    }

    public int getAdPatternType() {
        return PATTERN_VIDEO;
    }

    public boolean isAppAd() {
        return mData.isAPP();
    }

    public int getAppStatus() {
        return mData.getAPPStatus();
    }

    public int getProgress() {
        return mData.getProgress();
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        mEventListener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                             List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDestroyed) {
                            return;
                        }
                        if (mEventListener != null) {
                            mEventListener.onADClicked();
                        }
                        mData.onClicked(v);
                    }
                });
            }
        }
        final View exposed = container;
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                mData.onExposured(exposed);
                if (mEventListener != null) {
                    mEventListener.onADExposed();
                }
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mMediaListener = listener;
        ImageView cover = new ImageView(mediaView.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setContentDescription(AdSupport.videoUrl(mData.mPosId, mData.mIndex));
        mediaView.removeAllViews();
        mediaView.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AdSupport.loadImage(cover, mData.getImgUrl());
        final boolean autoPlay = option != null && option.getAutoPlayPolicy() == VideoOption.AutoPlayPolicy.ALWAYS
                || isWifi(mediaView.getContext());
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mMediaListener == null) {
                    return;
                }
                mMediaListener.onVideoInit();
                mMediaListener.onVideoLoading();
                mMediaListener.onVideoReady();
                mMediaListener.onVideoLoaded(VIDEO_DURATION_MS);
                mVideoReady = true;
                if (autoPlay) {
                    play();
                }
            }
        });
    }

    private void play() {
        mVideoStarted = true;
        mMediaListener.onVideoStart();
        AdSupport.MAIN.postDelayed(mComplete, VIDEO_DURATION_MS);
    }

    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 视频已就绪但还没播放（没有自动播放）时开始播放。 */
    public void resume() {
        if (!mDestroyed && mVideoReady && !mVideoStarted && mMediaListener != null) {
            play();
        }
    }

    public void destroy() {
        mDestroyed = true;
        AdSupport.MAIN.removeCallbacks(mComplete);
        mMediaListener = null;
        mEventListener = null;
    }
}
