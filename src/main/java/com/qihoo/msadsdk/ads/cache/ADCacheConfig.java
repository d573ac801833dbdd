/*
 * Holds the whitelist of ad style and source pairs that ADCacheController may cache.
 * Builder.addPair collects the pairs and Builder.build passes them to the private constructor. The
 * controller reads the list through getStyleSourceList to accept or reject reads and writes and to
 * choose which caches to prefill.
 */
package com.qihoo.msadsdk.ads.cache;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门管理缓存
 * 支持配置式加载可缓存的广告类型或者广告来源。
 * 只有在列表中才可能有缓存，不在列表中的暂未考虑支持
 */
public class ADCacheConfig {
    /**
     * 广告类型和来源配置
     */
    private ArrayList<StyleAndSource> mPairList;

    private ADCacheConfig(ArrayList<StyleAndSource> pairList) {
        // Keeps the Builder's own list, so build(StyleAndSource) below appends to the same list
        // the Builder filled.
        mPairList = pairList;
    }
    public boolean isValid(){
        // A Builder with no addPair calls gives an empty, and therefore invalid, config.
        return mPairList != null && mPairList.size() > 0;
    }

    List<StyleAndSource> getStyleSourceList() {
        return mPairList;
    }

    public ADCacheConfig build(StyleAndSource pair) {
        mPairList.add(pair);
        return this;
    }

    public static class Builder {
        private ArrayList<StyleAndSource> mPairList = new ArrayList<>();
        public Builder addPair(StyleAndSource pair) {
            mPairList.add(pair);
            return this;
        }

        public ADCacheConfig build() {
            return new ADCacheConfig(mPairList);
        }
    }

    /**
     * 仅用来配置广告类型和源信息
     */
    public static class StyleAndSource {
        ADStyle mStyle;
        MSSource mSource;

        public StyleAndSource(ADStyle style, MSSource source) {
            this.mStyle = style;
            this.mSource = source;
        }
    }
}
