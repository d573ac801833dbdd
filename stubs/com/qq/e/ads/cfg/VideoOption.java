// Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.VideoOption (not served by any registry):
// how a video ad bound to a MediaView plays.
package com.qq.e.ads.cfg;

public class VideoOption {

    /** 自动播放策略。 */
    public static final class AutoPlayPolicy {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;

        private AutoPlayPolicy() {
        }
    }

    private final int mAutoPlayPolicy;

    private VideoOption(Builder builder) {
        mAutoPlayPolicy = builder.autoPlayPolicy;
    }

    public int getAutoPlayPolicy() {
        return mAutoPlayPolicy;
    }

    public static final class Builder {
        int autoPlayPolicy = AutoPlayPolicy.WIFI;
        boolean autoPlayMuted = true;

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            autoPlayMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
