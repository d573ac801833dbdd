// Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeADEventListener (not served by any
// registry): exposure, click, error and app status of a bound NativeUnifiedADData.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
