// Stand-in for the GDT ad SDK's com.qq.e.comm.util.AdError (not served by any registry):
// the error code and message that the ad callbacks hand over.
package com.qq.e.comm.util;

public class AdError {

    /** 没有可用广告：广告位 id（或 appId）为空时，本替身一律回这个码。 */
    public static final int NO_AD = 5004;
    /** 广告已展示过，或还没加载就展示。 */
    public static final int AD_NOT_READY = 5002;
    /** 应用下载失败。 */
    public static final int DOWNLOAD_FAILED = 5012;

    private final int mErrorCode;
    private final String mErrorMsg;

    public AdError(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        return "AdError{" + mErrorCode + ", " + mErrorMsg + "}";
    }
}
