/*
 * Immutable pair of page title and URL, exposed both as public final fields and through getters.
 */
package com.qihoo360.newssdk.comment;

/**
 * 收藏（喜欢）的对象：页面标题和地址，由 FavouriteUtil.buildArgs 转成宿主收藏接口的参数。
 */
public class LikeData {
    public final String title;
    public final String url;

    public LikeData(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
