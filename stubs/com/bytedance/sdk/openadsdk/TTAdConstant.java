// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (not served by any
// registry): what a click on an ad does.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {

    /** 点击打开落地页。 */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    /** 点击下载应用。 */
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
