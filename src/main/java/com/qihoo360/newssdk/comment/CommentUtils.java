/*
 * Static helpers for comment lists: merging a new list with a cached one, and reading and writing
 * a per-article comment cache. The cache is a JSON array string kept in NewsStatusPersistence
 * under a key that StringUtil.MD5Encode makes from the article id. It is written on a background
 * thread and read back into InfoCommentData objects.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CommentUtils {
    /**
     * 合并评论，listB 中早于或重复 listA 最新一条的评论舍弃，结果为 listB 在前、listA 在后
     */
    public static List<InfoCommentData> combineComments(List<InfoCommentData> listA, List<InfoCommentData> listB) {
        List<InfoCommentData> listRet = new ArrayList<>();

        // If either list is null or empty, the result is a copy of the other list, or an empty
        // list when both are empty.
        if (listA == null || listA.size() == 0) {
            if (listB != null) {
                listRet.addAll(listB);
            }
            return listRet;
        }
        if (listB == null || listB.size() == 0) {
            if (listA != null) {
                listRet.addAll(listA);
            }
            return listRet;
        }
        // The newer of listA's first and last pdate becomes the cutoff, so listA may be sorted
        // either way.
        InfoCommentData infoStart = listA.get(0);
        InfoCommentData infoEnd = listA.get(listA.size() - 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date cacheStartDate = null;
        Date cacheEndDate = null;
        try {
            cacheStartDate = formatter.parse(infoStart.pdate);
            cacheEndDate = formatter.parse(infoEnd.pdate);
            if (cacheStartDate.compareTo(cacheEndDate) < 0) {
                infoStart = infoEnd;
                cacheStartDate = cacheEndDate;
            }

            // 初始列表循环时，重复或老的去掉
            for (int i = listB.size() - 1; i >= 0; i--) {
                InfoCommentData info = listB.get(i);
                if (info == null) {
                    listB.remove(i);
                    continue;
                }
                Date date = formatter.parse(info.pdate);
                int ret = cacheStartDate.compareTo(date);
                if (ret > 0) {
                    listB.remove(i);
                } else if (ret == 0) {
                    if (infoStart.equals(info)) {
                        listB.remove(i);
                    }
                } else {
                    break;
                }
            }

            listRet.addAll(listB);
            listRet.addAll(listA);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return listRet;
    }

    /**
     * Returns null for an empty id, no stored data, or data that is not valid JSON; entries that
     * InfoCommentData.create rejects are skipped.
     */
    public static List<InfoCommentData> getCacheData(Context context, String infoId) {
        if (TextUtils.isEmpty(infoId)) {
            return null;
        }

        String data = NewsStatusPersistence.getNewsCommit(StringUtil.MD5Encode(infoId));
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray root = new JSONArray(data);
                List<InfoCommentData> commentList = new ArrayList<>();
                for (int i = 0; i < root.length(); i++) {
                    InfoCommentData info = InfoCommentData.create(root.optJSONObject(i));
                    if (null != info) {
                        commentList.add(info);
                    }
                }
                return commentList;
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Starts a new thread for each call and returns at once. A null list writes nothing, and any
     * error drops the write silently. The list is read on that thread, so the caller should not
     * change it during the write.
     */
    public static void writeCachetoDisk(final Context context, final String infoId, final List<InfoCommentData> listCache) {
        if (TextUtils.isEmpty(infoId)) {
            return;
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray root = new JSONArray();
                    if (listCache != null) {
                        for (InfoCommentData info : listCache) {
                            root.put(info.getOrgJson());
                        }
                        NewsStatusPersistence.setNewsCommit(StringUtil.MD5Encode(infoId), root.toString());

                    }
                } catch (Throwable e) {
                }
            }
        });
        thread.start();
    }
}
