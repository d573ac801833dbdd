/*
 * Holds one parsed app comment whose identity rests only on its id, so lists can check membership
 * by id.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

import android.text.TextUtils;

/**
 * 一条应用评论。两条评论的 id 相同即视为同一条（列表合并时去重用）。
 * adapterType 为列表中的行类型，目前只有 0（普通评论）。
 */
public class AppCommentData {
    public String id;
    public String appName;
    public String userName;
    public String content;
    public String createTime;
    public int score;  // 0~5 星
    public int likes;
    private int adapterType;

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppCommentData)) {
            return false;
        }
        AppCommentData other = (AppCommentData) o;
        // A null or empty id never equals another object, so such comments are never treated as
        // duplicates; only the same instance matches.
        return !TextUtils.isEmpty(id) && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // This agrees with equals, since equal ids give equal hashes.
        return id == null ? 0 : id.hashCode();
    }
}
