// Stand-in for the GDT ad SDK's com.qq.e.ads.banner.BannerView (not served by any registry):
// a banner ad, shown in this plain view.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdSupport;

/**
 * loadAD()：appId 或广告位 id 为空时在主线程回 onNoAD(AdError.NO_AD)；否则把按广告位 id 生成的横幅
 * （图片、标题、描述）放进本视图，记一次曝光，回 onADReceiv。点击横幅打开落地页或下载应用。
 */
public class BannerView extends FrameLayout {

    private final ADSize mSize;
    private final String mAppId;
    private final String mPosId;
    private AbstractBannerADListener mListener;
    private int mLoads;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        mSize = size;
        mAppId = appId;
        mPosId = posId;
    }

    public void setADListener(AbstractBannerADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        AdSupport.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Empty ids are the only cause of onNoAD here; the real SDK requests the banner
                // over the network and reports onNoAD from the server's answer.
                if (AdSupport.hasNoAd(mAppId, mPosId)) {
                    if (mListener != null) {
                        mListener.onNoAD(AdSupport.noAdError(mPosId));
                    }
                    return;
                }
                // 每次加载换下一条广告
                final NativeADDataRef ad = new NativeADDataRef(mPosId, mLoads++, mSize.width, mSize.height);
                LinearLayout adView = AdSupport.buildAdView(getContext(), ad.getImgUrl(), ad.getTitle(), ad.getDesc());
                adView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.onClicked(v);
                    }
                });
                removeAllViews();
                addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ad.onExposured(BannerView.this);
                if (mListener != null) {
                    mListener.onADReceiv();
                }
            }
        });
    }
}
