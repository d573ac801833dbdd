/*
 * Keeps per-item flags, counters and draft comment text in LiteObjectCache as decimal or raw
 * strings, keyed by the item id plus a suffix. Setters skip empty ids and ignore exceptions.
 * Getters parse the stored text and fall back to 0, 0L or null on an empty id, a missing entry or
 * bad text. Some keys hash the id with MD5 and others use it raw, so each getter builds its key
 * exactly as its setter does. getZanBiggerNum and getCaiBiggerNum merge an incoming count with the
 * stored one, writing the incoming count back only when it is not smaller.
 */
package com.qihoo360.newssdk.support.cache;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.support.cache.impl.LiteObjectCache;

public class NewsStatusPersistence {

    private static String ZAN_SUFFIX = "_zan";
    private static String CAI_SUFFIX = "_cai";
    private static String LIKE_SUFFIX = "_like";
    private static String SPLASH_SUFFIX = "_splash_show_times";
    private static String COMMIT_SUFFIX = "_commit";
    private static String COMMENT_NUM = "_commentnum";
    /**
     * This suffix has no underscore, so id "42" becomes "42replynum". The value is read and
     * written with the raw id.
     */
    private static String REPLY_NUM = "replynum";
    private static String CAI_NUM = "_cainum";
    /**
     * This suffix is shared by the int and Long zan accessors, so they read the same entry. A Long
     * value above Integer.MAX_VALUE stored by setLongZanNum cannot be parsed by getZanNum, which
     * then returns 0.
     */
    private static String ZAN_NUM = "_zannum";

    public static void setSplashShowTimes(String uniqueid, int num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // The raw id is used as the key, with no MD5.
                LiteObjectCache.put(uniqueid + SPLASH_SUFFIX, num + "");
            }
        } catch (Exception e) {
        }
    }

    public static int getSplashShowTimes(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // A missing or non-numeric entry throws inside Integer.valueOf and ends in the 0
                // fallback.
                return Integer.valueOf(LiteObjectCache.get(uniqueid + SPLASH_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setZanCaiStatus(String key, int val) {
        try {
            if (!TextUtils.isEmpty(key)) {
                // The key is MD5(key) plus "_zan", a separate entry from the raw-id "_cai" key
                // used by setCaiStatus.
                LiteObjectCache.put(StringUtil.MD5Encode(key) + ZAN_SUFFIX, val + "");
            }
        } catch (Exception e) {
        }

    }

    public static int getZanCaiStatus(String key) {
        try {
            if (!TextUtils.isEmpty(key)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(key) + ZAN_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public static int getReplyCount(String uniqueid) {
        int num = 0;
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                String numstr = LiteObjectCache.get(uniqueid + REPLY_NUM);
                // Empty text and the literal "null" both leave num at 0.
                if (!TextUtils.isEmpty(numstr) && !"null".equals(numstr)) {
                    num = Integer.valueOf(numstr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;

    }

    public static void setReplyCount(String uniqueid, int num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                LiteObjectCache.put(uniqueid + REPLY_NUM, num + "");
            }
        } catch (Exception e) {
        }
    }


    public static void setCaiStatus(String uniqueid, int val) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // The raw id is used here, while the zan and like status keys hash the id.
                LiteObjectCache.put(uniqueid + CAI_SUFFIX, val + "");
            }
        } catch (Exception e) {
        }
    }

    public static int getCaiStatus(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Integer.valueOf(LiteObjectCache.get(uniqueid + CAI_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setLikeStatus(String uniqueid, int status) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // Both updateLikeStatus and the overload that takes a time end up here, so all
                // three write the same MD5(id) plus "_like" entry.
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + LIKE_SUFFIX, status + "");
            }
        } catch (Exception e) {
        }
    }

    public static void updateLikeStatus(String uniqueid, int status) {
        setLikeStatus(uniqueid, status);
    }

    /**
     * time 为收藏状态变化的时间；只保存状态本身，读取处不区分时间
     */
    public static void setLikeStatus(String uniqueid, long time, int status) {
        setLikeStatus(uniqueid, status);
    }

    public static int getLikeStatus(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + LIKE_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setNewsCommit(String uniqueid, String content) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // content may be null, and it is stored as given.
                LiteObjectCache.put(uniqueid + COMMIT_SUFFIX, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getNewsCommit(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return LiteObjectCache.get(uniqueid + COMMIT_SUFFIX);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void setZanNum(String uniqueid, int num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // The count is written as decimal text under MD5(id) plus "_zannum".
                // getZanBiggerNum also writes through this method.
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + ZAN_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static int getZanNum(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + ZAN_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void setCaiNum(String uniqueid, int num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // The cai count key is shared with setLongCaiNum, just as the zan count key is.
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + CAI_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static int getCaiNum(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + CAI_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }


    public static void setLongZanNum(String uniqueid, Long num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // String.valueOf on a Long resolves to the Object overload, so a null num is
                // stored as the text "null", and both getters then fall back to 0.
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + ZAN_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static Long getLongZanNum(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // A missing or unparsable entry returns Long.valueOf(0), which is 0L.
                return Long.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + ZAN_NUM));
            }
        } catch (Exception e) {
        }
        return Long.valueOf(0);
    }

    public static void setLongCaiNum(String uniqueid, Long num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + CAI_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static Long getLongCaiNum(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Long.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + CAI_NUM));
            }
        } catch (Exception e) {
        }
        return Long.valueOf(0);
    }


    public static void setCommentNum(String uniqueid, int num) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                // Comment counts use MD5(id) plus "_commentnum", separate from the raw-id
                // "replynum" entry.
                LiteObjectCache.put(StringUtil.MD5Encode(uniqueid) + COMMENT_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    public static int getCommentNum(String uniqueid) {
        try {
            if (!TextUtils.isEmpty(uniqueid)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(uniqueid) + COMMENT_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Example with a stored count of 5: passing zann "8" stores 8 and returns "8", while passing
     * "3" returns "5" and stores nothing. There is no catch here, so a non-numeric zann lets
     * NumberFormatException reach the caller.
     */
    public static String getZanBiggerNum(String uniqueid, String zann) {
        int finalnum = NewsStatusPersistence.getZanNum(uniqueid);
        if (null != zann) {
            int num = Integer.valueOf(zann);
            // A negative stored count skips the comparison, so "0" is returned and zann is not
            // stored.
            if (finalnum >= 0) {
                if (num >= finalnum) {
                    NewsStatusPersistence.setZanNum(uniqueid, num);
                    return zann;
                }
                return String.valueOf(finalnum);
            }
        } else {
            // When no count is supplied, the stored count is returned only if it is positive.
            // Otherwise the result is "0".
            if (finalnum > 0) {
                return String.valueOf(finalnum);
            }
        }

        return String.valueOf(0);
    }


    /**
     * Follows the same merge rules as getZanBiggerNum, using the "_cainum" entry. For example, a
     * stored 2 with cain "1" returns "2".
     */
    public static String getCaiBiggerNum(String uniqueid, String cain) {
        int finalnum = NewsStatusPersistence.getCaiNum(uniqueid);
        if (null != cain) {
            int num = Integer.valueOf(cain);
            if (finalnum >= 0) {
                if (num >= finalnum) {
                    NewsStatusPersistence.setCaiNum(uniqueid, num);
                    return cain;
                }
                return String.valueOf(finalnum);
            }
        } else {
            if (finalnum > 0) {
                return String.valueOf(finalnum);
            }
        }
        return String.valueOf(0);
    }
}
