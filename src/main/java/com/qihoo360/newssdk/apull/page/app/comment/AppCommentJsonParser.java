/*
 * Reads the comment reply JSON through two entry points that share getData. One returns the total
 * count; the other builds one AppCommentData per message and stamps each with the caller's
 * appName.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析评论接口（comment/getComments）的返回：
 * {"errno":0,"data":{"totalCount":总数,"messages":[{"msgid","username","content","create_time","score","likes"}]}}。
 * errno 非 0（没有 errno 算作 0，与详情页取总数时相同）或没有 data 时：总数为 0，列表为 null。
 */
public class AppCommentJsonParser {

    public static int parseCommTotalSize(JSONObject jo) {
        JSONObject data = getData(jo);
        // A missing totalCount gives 0.
        return data == null ? 0 : data.optInt("totalCount", 0);
    }

    public static List<AppCommentData> parseCommList(String appName, JSONObject jo) {
        JSONObject data = getData(jo);
        if (data == null) {
            return null;
        }
        List<AppCommentData> list = new ArrayList<AppCommentData>();
        JSONArray messages = data.optJSONArray("messages");
        if (messages == null) {
            // A data object without messages yields an empty list, not null, so callers can tell
            // it apart from an error.
            return list;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject msg = messages.optJSONObject(i);
            if (msg == null) {
                // Entries that are not objects are skipped, so the list can be shorter than
                // messages.
                continue;
            }
            AppCommentData comment = new AppCommentData();
            // optString returns an empty string for a missing key, so a message without msgid gets
            // an empty id and is never deduplicated.
            comment.id = msg.optString("msgid");
            comment.appName = appName;
            comment.userName = msg.optString("username");
            comment.content = msg.optString("content");
            comment.createTime = msg.optString("create_time");
            // A missing score or likes becomes 0.
            comment.score = msg.optInt("score");
            comment.likes = msg.optInt("likes");
            list.add(comment);
        }
        return list;
    }

    private static JSONObject getData(JSONObject jo) {
        // optInt returns 0 when errno is missing, so such a reply counts as success.
        if (jo == null || jo.optInt("errno") != 0) {
            return null;
        }
        return jo.optJSONObject("data");
    }
}
