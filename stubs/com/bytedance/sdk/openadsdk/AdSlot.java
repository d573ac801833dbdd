// Stand-in for the Toutiao ad SDK's com.bytedance.sdk.openadsdk.AdSlot (not served by any
// registry): what an ad request asks for - slot (code) id, image size, orientation, ad type.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    /** 插屏类原生广告。 */
    public static final int TYPE_INTERACTION_AD = 2;

    private final String mCodeId;
    private final int mImgAcceptedWidth;
    private final int mImgAcceptedHeight;
    private final int mOrientation;

    private AdSlot(Builder builder) {
        mCodeId = builder.codeId;
        mImgAcceptedWidth = builder.imgAcceptedWidth;
        mImgAcceptedHeight = builder.imgAcceptedHeight;
        mOrientation = builder.orientation;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public int getImgAcceptedWidth() {
        return mImgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return mImgAcceptedHeight;
    }

    /** 1 竖屏，2 横屏。 */
    public int getOrientation() {
        return mOrientation;
    }

    public static class Builder {
        String codeId;
        boolean supportDeepLink;
        int imgAcceptedWidth = 640;
        int imgAcceptedHeight = 320;
        int orientation = 1;
        int nativeAdType;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            this.supportDeepLink = support;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imgAcceptedWidth = width;
            this.imgAcceptedHeight = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setNativeAdType(int type) {
            this.nativeAdType = type;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
