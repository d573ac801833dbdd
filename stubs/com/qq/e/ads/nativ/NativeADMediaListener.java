// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeADMediaListener (not served by any
// registry): the playback events of a video ad bound to a MediaView.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);
}
