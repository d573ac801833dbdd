/*
 * Calls a remote comment and follow service over HTTP. Each comment call starts from a ParamsMap
 * holding client_id, src and either url/page_key or a JSON "urls" array. It then adds its own
 * fields, attaches a cookie built from the login info, posts through HttpUtil and parses the JSON
 * reply. Follow state is read and set by GET on caller-given URLs, sending the login cookie when a
 * QID is present and a token query parameter otherwise. ATTENTION_LIST is shared in-memory state:
 * setAttention updates it on success and isAttentioned reads it. Failures are swallowed into null,
 * 0, 1, false or a preset error result.
 */
package com.qihoo360.newssdk.video.net;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.utils.Md5Util;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.utils.TokenUtil;
import com.qihoo360.newssdk.video.model.AttentionReturn;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsHelper {
    public final static boolean DEBUG = false;
    private final static String SALT = "SALT_PLACEHOLDER";
    private static final String CLIENT_ID = "15";
    public static final int     MAX_LENGTH = 200;

    private static final String BASE_URL = "http://u.api.example";
    /**
     * setAttention fills this list through saveAttention and removeAttention. saveAttention's
     * contains check keeps each id in it at most once.
     */
    public static final List<String> ATTENTION_LIST = new ArrayList<String>();

    /**
     * 注册评论同步api的点赞变化：SDK 内没有发出这类变化的地方，没有可注册的
     */
    public static void registerNotifyEvent() {
    }

    /**
     * Posts a new comment or a reply to commentId. It returns null when the request fails or the
     * reply is not valid JSON.
     */
    public static CommentSendReturn sendComment(Context context, String qid, String url, String pageKey, String commentId, String content) {
        ParamsMap params = new ParamsMap(url, pageKey, false);
        params.put("pid", qid);
        params.put("url", url);
        params.put("reply_to", commentId);
        params.put("message", content);
        // Picks up the page key ParamsMap really sent, which is MD5 of the url when the caller
        // gave none, so the sign covers the same key the server receives.
        pageKey = params.getPageKey();

        String signUrl = url == null ? "" : url;
        String signPageKey = pageKey == null ? "" : pageKey;
        // Joins url, page key, client id, content and SALT with "_", using a double underscore
        // after the page key. A null url or page key counts as an empty string.
        String sign = StringUtils.md5(signUrl + "_" + signPageKey + "__" + CLIENT_ID + "_" + content + "_" + SALT);
        // Keeps the middle of the digest by dropping 8 characters from each end. For a
        // 32-character hex digest, this leaves the 16 characters at indices 8 to 23.
        sign = sign.substring(8, sign.length() - 8);
        params.put("sign", sign);
        String cookie = buildCookie(context);
        String con = HttpUtil.getContentByPost(BASE_URL + "/comment/post?client_id=15", Tools.genNameSignValueParams(params), DEBUG, cookie);
        try {
            JSONObject json = new JSONObject(con);
            return CommentSendReturn.create(json);
        } catch (Exception t) {

        }
        return null;
    }

    /**
     * Numbers are sent as decimal strings, and sub_limit is fixed at "0". A failed request or
     * unparsable reply gives null.
     */
    public static CommentListReturn getCommentList(Context context, int type, String qid, String url, String pageKey, int page, int num) {
        ParamsMap params = new ParamsMap(url, pageKey);
        params.put("type", type + "");
        params.put("pid", qid);
        params.put("num", num + "");
        params.put("page", page + "");
        params.put("sub_limit", "0");

        String cookie = buildCookie(context);
        String con = HttpUtil.getContentByPost(BASE_URL + "/comment/lists", Tools.genNameSignValueParams(params), DEBUG, cookie);
        try {
            JSONObject json = new JSONObject(con);
            return CommentListReturn.create(json);
        } catch (Exception t) {

        }
        return null;

    }

    public static CommentListReturn getHotCommentList(Context context, String url, String pageKey) {
        ParamsMap params = new ParamsMap(url, pageKey);

        String cookie = buildCookie(context);
        String con = HttpUtil.getContentByPost(BASE_URL + "/comment/hot", Tools.genNameSignValueParams(params), DEBUG, cookie);
        try {
            JSONObject json = new JSONObject(con);
            return CommentListReturn.createHot(json);
        } catch (Exception t) {

        }
        return null;
    }

    /**
     * Returns -1 only for errno 1200. Every other outcome gives 1, including errno 0, other error
     * codes, request failure and parse failure.
     */
    public static int doCommentLike(Context context, String link, String pageKey, String comment_id) {
        ParamsMap params = new ParamsMap(link, pageKey);
        params.put("comment_id", comment_id);
        params.put("is_index", "0");

        String cookie = buildCookie(context);

        String con = HttpUtil.getContentByPost(BASE_URL + "/comment/like", Tools.genNameSignValueParams(params), DEBUG, cookie);
        try {
            JSONObject json = new JSONObject(con);
            int errno = json.optInt("errno");
            if (errno == 0) {
                return 1;
            } else if (errno == 1200) {
                return -1;
            } else {
                return 1;
            }
        } catch (Exception t) {

        }
        return 1;

    }

    /**
     * Uses count_type true, so the url travels inside a JSON "urls" array with its page key, and
     * the count is read from the reply's "data" object under that same key. Example: url "u" with
     * an empty pageKey sends key md5("u") and reads data[md5("u")]. Any failure, including a
     * missing "data" object, yields 0.
     */
    public static int getCommentNum(Context context, String url, String pageKey) {
        ParamsMap params = new ParamsMap(url, pageKey, true);
        String con = HttpUtil.getContentByPost(BASE_URL + "/comment/count", Tools.genNameSignValueParams(params), DEBUG, buildCookie(context));

        try {
            JSONObject json = new JSONObject(con);
            return json.optJSONObject("data").optInt(params.getPageKey());
        } catch (Exception t) {
            t.printStackTrace();
        }
        return 0;
    }

    /** 根据登录信息生成cookie。 */
    public static String buildCookie(Context context) {
        // Stays null unless the login info has a non-empty QID. HttpUtil then sends no Cookie
        // header.
        String cookie = null;
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        if (loginInterface != null) {
            Bundle b = loginInterface.getLoginInfo(context, null);
            if (b != null && !TextUtils.isEmpty(b.getString("KEY_LOGININFO_QID"))) {
                String q = b.getString("KEY_LOGININFO_Q");
                String t = b.getString("KEY_LOGININFO_T");
                cookie = "Q=" + q + ";T=" + t + ";";
            }
        }
        return cookie;
    }

    /**
     * True only when the login info holds a non-empty QID. With doLogin set, a logged-out call
     * asks the login interface to start login but still returns false.
     */
    public static boolean isLogin(Context context, boolean doLogin) {
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        if (loginInterface != null) {
            Bundle b = loginInterface.getLoginInfo(context, null);
            if (b != null) {
                String qid = b.getString("KEY_LOGININFO_QID");
                if (!TextUtils.isEmpty(qid)) {
                    return true;
                }
            }
            if (doLogin) {
                loginInterface.doLogin(context, null);
            }
        }
        return false;
    }

    /**
     * Returns true only when the GET succeeds with errno 0 and data 1. Every failure, including an
     * empty URL, gives false.
     */
    public static boolean getAttention(Context context, String get_url) {
        if (!TextUtils.isEmpty(get_url)) {
            try {
                String content = "";
                if (isLogin(context, false)) {
                    content = HttpUtil.getContentByGet(get_url, DEBUG, buildCookie(context));
                } else {
                    // Makes sure the token joins with "&". Example: "a/get?id=7" becomes
                    // "a/get?id=7&token=<encoded token>".
                    if (!get_url.endsWith("&")) {
                        get_url = get_url + "&";
                    }
                    content = HttpUtil.getContentByGet(get_url + "token=" + URLEncoder.encode(TokenUtil.getToken(context), "UTF-8"), DEBUG);
                }
                JSONObject json = new JSONObject(content);

                int errno = json.optInt("errno");
                if (errno == 0) {
                    int do_result = json.optInt("data");
                    if (do_result == 1) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Starts from errno -1 and a failure message chosen by action, so any early exit or exception
     * returns a failure result. On errno 0, data 1 records zmtId as followed and data 2 removes
     * it.
     */
    public static AttentionReturn setAttention(Context context, String set_url, String zmtId, int action) {
        AttentionReturn ret = new AttentionReturn();
        ret.errno = -1;
        if (action == 1) {
            ret.errmsg = "关注失败";
        } else {
            ret.errmsg = "取消关注失败";
        }
        if (!TextUtils.isEmpty(set_url)) {
            try {
                String params = "";
                // The labelled block lets a failed split leave params empty and skip reading the
                // query.
                splitUrl:
                if (set_url.contains("?")) {
                    String fullUrl = set_url;
                    try {
                        set_url = set_url.substring(0, set_url.indexOf("?"));
                    } catch (Exception t) {
                        break splitUrl;
                    }
                    try {
                        params = fullUrl.substring(fullUrl.indexOf("?") + 1);
                    } catch (Exception t) {

                    }
                }

                // Prefixing "&" lets the contains checks also match a key at the very start of the
                // query. Example: query "id=5&f=json" becomes "&id=5&f=json", so only sign, wid
                // and version are appended.
                String givenParams = "&" + params;
                if (!givenParams.contains("&sign")) {
                    params += "&sign=" + NewsSDK.getAppKey();
                }
                if (!givenParams.contains("&id")) {
                    params += "&id=" + zmtId;
                }
                if (!givenParams.contains("&wid")) {
                    params += "&wid=" + NewsSDK.getMid();
                }
                if (!givenParams.contains("&f=")) {
                    params += "&f=json";
                }
                if (!givenParams.contains("&version")) {
                    params += "&version=" + NewsSDK.getVersion();
                }
                // When set_url had no query, params starts with the "&" added by the first
                // default, which this strips.
                if (params.startsWith("&")) {
                    params = params.substring(1);
                }
                String url_param = set_url + "?" + params;
                // A query ending in "&" gets "do=" without a second "&".
                if (url_param.endsWith("&")) {
                    url_param = url_param + "do=" + action;
                } else {
                    url_param = url_param + "&do=" + action;
                }

                String content = "";
                if (isLogin(context, false)) {
                    content = HttpUtil.getContentByGet(url_param, DEBUG, buildCookie(context));
                } else {
                    content = HttpUtil.getContentByGet(url_param + "&token=" + URLEncoder.encode(TokenUtil.getToken(context), "UTF-8"), DEBUG);
                }
                JSONObject json = new JSONObject(content);

                ret.errno = json.optInt("errno");
                // The server's errmsg replaces the preset text only when the key is present. An
                // empty server message on failure is restored below.
                ret.errmsg = json.optString("errmsg", ret.errmsg);
                ret.data = json.optInt("data");
                // With errno 0 but data other than 1 or 2, ATTENTION_LIST is left unchanged and
                // the server's message is kept.
                if (ret.errno == 0) {
                    if (ret.data == 1) {
                        saveAttention(zmtId);
                        ret.errmsg = "关注成功";
                    } else if (ret.data == 2) {
                        removeAttention(zmtId);
                        ret.errmsg = "取消关注";
                    }
                } else {
                    if (TextUtils.isEmpty(ret.errmsg)) {
                        if (action == 1) {
                            ret.errmsg = "关注失败";
                        } else {
                            ret.errmsg = "取消关注失败";
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Form fields that every comment request starts with. It also remembers the page key actually
     * used, which falls back to MD5 of the url when none is given.
     */
    private static class ParamsMap extends HashMap<String, String> {
        private String page_key;

        public ParamsMap(String url, String page_key) {
            this(url, page_key, false);
        }

        public ParamsMap(String url, String page_key, boolean count_type) {
            put("client_id", CLIENT_ID);
            put("src", "android");
            this.page_key = page_key;
            if (TextUtils.isEmpty(this.page_key)) {
                this.page_key = Md5Util.md5(url);
            }
            try {
                // An empty url adds neither url, page_key nor urls, though the page key is still
                // computed.
                if (!TextUtils.isEmpty(url)) {
                    if (count_type) {
                        JSONArray array = new JSONArray();

                        JSONObject url_obj = new JSONObject();
                        url_obj.put("url", url);
                        array.put(url_obj);

                        JSONObject page_key_obj = new JSONObject();
                        page_key_obj.put("page_key", this.page_key);
                        array.put(page_key_obj);

                        // Example: url "u" and key "k" give urls = [{"url":"u"},{"page_key":"k"}]
                        // as JSON text.
                        put("urls", array.toString());
                    } else {
                        put("page_key", this.page_key);
                        put("url", url);
                    }
                }
            } catch (Exception t) {

            }
        }

        public String getPageKey() {
            return page_key;
        }
    }

    /**
     * Ignores empty ids and ids already present.
     */
    public static void saveAttention(String zmtId) {
        if (!TextUtils.isEmpty(zmtId) && !ATTENTION_LIST.contains(zmtId)) {
            ATTENTION_LIST.add(zmtId);
        }
    }

    public static void removeAttention(String zmtId) {
        if (!TextUtils.isEmpty(zmtId)) {
            ATTENTION_LIST.remove(zmtId);
        }
    }

    /**
     * True only for ids added by saveAttention and not removed since. The list lives only in
     * memory.
     */
    public static boolean isAttentioned(String zmtId) {
        return ATTENTION_LIST.contains(zmtId);
    }

}
