package com.qihoo360.newssdk.apull.export;

import android.app.Activity;

import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;

/**
 * 宿主提供的评论能力（NewsSDK.setCommentInfoActivityInterface）：评论详情页，以及点赞状态、评论草稿、
 * 回复数等小对象的缓存。
 */
public interface CommentUtilInterface {
    /**
     * 打开一条评论的详情页
     *
     * @param rawUrl 评论所属内容的地址
     * @param rptid  被回复评论的 id，没有时为 null
     */
    void startCommentInfoPage(Activity activity, InfoCommentData data, String rawUrl, String rptid, SceneCommData sceneCommData);

    void putObjectCache(String key, String value);

    /**
     * @return 没有时为 null
     */
    String getObjectCache(String key);
}
