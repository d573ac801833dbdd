package com.qihoo360.newssdk.export;

import android.os.Bundle;

/**
 * 宿主提供的收藏接口，参数 Bundle 由 FavouriteUtil.buildArgs 生成。
 */
public interface FavouriteInterface {

    /** 查询结果中是否已收藏的键，值 1 为已收藏 */
    String KEY_FAVOURITE = "KEY_FAVOURITE";

    interface Listener {
        void onSuccess(Bundle result);

        void onFail(int code, Bundle data);
    }

    void add(Bundle args);

    void delete(Bundle args);

    void check(Bundle args, Listener listener);
}
