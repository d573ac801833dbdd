/*
 * Declares how an external ad provider plugs in. ExtAdRequest loads an ad for a source and reports
 * the result through an ExtAdResponse, and is later told when that ad item is shown or clicked.
 * ExtAdItem carries the five strings that describe one such ad.
 */
package com.qihoo.msadsdk.comm.i;

import com.qihoo.msadsdk.comm.source.MSSource;

public interface MSEXTI {
    interface ExtAdRequest {
        /**
         * 加载
         */
        void loadExtAd(MSSource source, Object TSP, Object key, ExtAdResponse extAdResponse);

        /**
         * 展示
         */
        void onExtAdShow(MSSource source , ExtAdItem extAdItem);

        /**
         * 点击
         */
        void onExtAdClicked(MSSource source ,  ExtAdItem extAdItem);

    }

    interface ExtAdResponse {
        void onExtAdLoadSuccess(ExtAdItem extAdItem);
        void onExtAdLoadFailed();
    }


    /**
     * Fields are set only by the constructor and have no setters.
     */
    class ExtAdItem {
        private String uniqueId;
        private String appName;
        private String imgUrl;
        private String shortDesc;
        private String longDesc;

        public ExtAdItem(String uniqueId, String appName, String imgUrl, String shortDesc, String longDesc) {
            this.uniqueId = uniqueId;
            this.appName = appName;
            this.imgUrl = imgUrl;
            this.shortDesc = shortDesc;
            this.longDesc = longDesc;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getAppName() {
            return appName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public String getLongDesc() {
            return longDesc;
        }

        @Override
        public String toString() {
            // Returns Object's default text of class name and hash code, not the fields.
            return super.toString();
        }
    }
}
