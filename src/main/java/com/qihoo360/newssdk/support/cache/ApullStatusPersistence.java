/*
 * Passes per-item comment state (zan/cai status, zan count, reply count and draft comment text) to
 * the comment interface that NewsSDK returns, as strings keyed by the item id plus a suffix. Every
 * method fetches that interface again on each call. It does nothing when the id is empty or the
 * interface is null, and it swallows exceptions, so readers fall back to 0 or null. Zan keys use
 * the MD5 of the id, while the reply count and commit keys use the raw id.
 */
package com.qihoo360.newssdk.support.cache;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.apull.export.CommentUtilInterface;

public class ApullStatusPersistence {
    /**
     * The setter and getter both build the key as MD5(key) plus this suffix, so they find the same
     * entry.
     */
    private static String ZAN_SUFFIX = "_zan";
    private static String COMMIT_SUFFIX = "_commit";
    /**
     * This suffix has no leading underscore, so id "42" maps to key "42replynum". Changing it
     * would stop reads from finding values written under the old key.
     */
    private static String REPLY_NUM = "replynum";
    private static String CAI_NUM = "_cainum";
    private static String ZAN_NUM = "_zannum";

    public static void setZanCaiStatus(String key, int val) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(key) && commentUtilInterface != null) {
                // The int is stored as decimal text, for example 1 becomes "1", which
                // getZanCaiStatus parses back.
                commentUtilInterface.putObjectCache(StringUtil.MD5Encode(key) + ZAN_SUFFIX, val + "");
            }
        } catch (Exception e) {
        }

    }

    public static int getZanCaiStatus(String key) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(key) && commentUtilInterface != null) {
                // A null or non-numeric cached value makes Integer.valueOf throw, and the catch
                // falls through to return 0.
                return Integer.valueOf(commentUtilInterface.getObjectCache(StringUtil.MD5Encode(key) + ZAN_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public static int getReplyCount(String groupId) {
        int num = 0;
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(groupId) && commentUtilInterface != null) {
                // The raw groupId is used with no MD5, matching the key setReplyCount writes.
                String numstr = commentUtilInterface.getObjectCache(groupId + REPLY_NUM);
                // The literal text "null" is treated like an empty value, so num stays 0 without
                // an exception.
                if (!TextUtils.isEmpty(numstr) && !"null".equals(numstr)) {
                    num = Integer.valueOf(numstr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;

    }

    public static void setReplyCount(String nid, int num) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(nid) && commentUtilInterface != null) {
                // Callers must pass the same id string to this method and to getReplyCount, since
                // no hashing normalises it.
                commentUtilInterface.putObjectCache(nid + REPLY_NUM, num + "");
            }
        } catch (Exception e) {
        }
    }

    public static void setNewsCommit(String groupId, String content) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(groupId) && commentUtilInterface != null) {
                // content is passed through as is, including null.
                commentUtilInterface.putObjectCache(groupId + COMMIT_SUFFIX, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNewsCommit(String groupId) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(groupId) && commentUtilInterface != null) {
                // Returns null when the id is empty, the interface is missing or the lookup
                // throws.
                return commentUtilInterface.getObjectCache(groupId + COMMIT_SUFFIX);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void setZanNum(String uniqueid, int num) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(uniqueid) && commentUtilInterface != null) {
                commentUtilInterface.putObjectCache(StringUtil.MD5Encode(uniqueid) + ZAN_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static int getZanNum(String uniqueid) {
        try {
            CommentUtilInterface commentUtilInterface = NewsSDK.getCommentInfoActivityInterface();
            if (!TextUtils.isEmpty(uniqueid) && commentUtilInterface != null) {
                // Falls back to 0 on a missing or unparsable value, as getZanCaiStatus does.
                return Integer.valueOf(commentUtilInterface.getObjectCache(StringUtil.MD5Encode(uniqueid) + ZAN_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

}
