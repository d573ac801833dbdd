package standin.news;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;

/**
 * Stand-in for the news SDK's "apull" ad servers: commercial.adsdk.example/Commercial (ad requests),
 * /CommercialDoting and /CommercialDotingSdk (ad reports). Each request is a protobuf RequestMessage
 * sent through the V6/V11 cloud protocol (AES-128 session key wrapped with the key derived from the
 * default NACL key pair, gzip, CRC32); the answer is a RespondMessage. An ad request's JSON query
 * (Base64 in field 117) names the scene, sub scene, channel, count and source type: the answer holds
 * plain ads built from them (app banner ads under "style", the type ApullContainerDefine shows app ads in,
 * four for the app detail page's recommendations in scene 1003; for the splash source type 7 one video ad under
 * "mv_style", of the template type the game SDK builds for the scene, and an empty "activity_style").
 * Reports are decoded and kept (reports()); the server records every request.
 * Also serves the ads' material (images, video, apk, tracking and click links) at material.apull.example
 * and the dj report hosts (e.tf.adsdk.example, e.wifi.adsdk.example).
 * The app detail pages' hosts, as the code names them: the detail of an app by package
 * (APP_HOST/iservice/AppDetail?pname=), its older versions (APP_HOST/detail/apphistorydl?sid=&current_ver=)
 * and its comments, paged by start and count (COMMENT_HOST/comment/getComments?baike=&start=&count=).
 * An ad app's package (com.standin.apull.sSCENE_SUBSCENE_INDEX) gets the name, version and size its ad
 * carries; any other package a detail built from its own name; a package without a dot is unknown (errno 1002),
 * and so is a server id that no detail answer has handed out (history 1002, comments errno 1).
 */
public final class ApullRoutes {

    public static final String HOST = "commercial.adsdk.example";
    public static final String MATERIAL = "material.apull.example";

    /** Hosts of the app detail pages (AppUrlUtils). */
    public static final String APP_HOST = "openbox.mobilem.360.cn";
    public static final String COMMENT_HOST = "comment.mobilem.360.cn";

    /** Scene of the app detail page's recommended apps (NewsSDK.getAppInfoPageScene: sub scene 1 the intro strip, 6 the guess-like tab). */
    static final int SCENE_APP_DETAIL = 1003;

    /** Template type of the app banner container the app ads are shown in (ApullContainerConst.TYPE_GAME_MV_609). */
    static final int TYPE_APP_BANNER = 609;

    /** Apps recommended on the detail page when the request leaves the count (ad_num 0) to the server. */
    static final int RECOMMEND_APPS = 4;

    /** Source type of splash requests (PolicyConst.SOURCETYPE). */
    static final int SOURCE_SPLASH = 7;

    /** Template type of the game SDK's splash container (ApullContainerConst.TYPE_GAME_MV_606). */
    static final int TYPE_SPLASH_MV = 606;

    /**
     * The game SDK's SSP scenes (the stub ids its ad config gives the WSKP_COOPEN and SSP reward video
     * styles) and the mv template type it builds for each: 21001 splash (606), 21002 insert screen (602),
     * 21003 exit (601), 21004 full-screen and reward video (605; the scene the game code falls back to).
     * A source type 7 request for another scene gets the splash type.
     */
    static final Map<Integer, Integer> GAME_SCENE_TYPES = new HashMap<Integer, Integer>();

    static {
        GAME_SCENE_TYPES.put(21001, TYPE_SPLASH_MV);
        GAME_SCENE_TYPES.put(21002, 602);
        GAME_SCENE_TYPES.put(21003, 601);
        GAME_SCENE_TYPES.put(21004, 605);
    }

    /** Session keys handed out by V6 answers, by key id; ids from 0x4001 so they never meet another module's. */
    private static final Map<Integer, byte[]> SESSION_KEYS = new ConcurrentHashMap<Integer, byte[]>();
    private static int sNextKeyId = 0x4001;

    /** Decoded report bodies (dot_type, page_id ...), oldest first. */
    private static final List<JSONObject> REPORTS = Collections.synchronizedList(new ArrayList<JSONObject>());

    private ApullRoutes() {
    }

    public static void install(StandInServer server) {
        server.route(HOST, "/Commercial", ApullRoutes::commercial);
        server.route(MATERIAL, "/", ApullRoutes::material);
        server.route("e.tf.adsdk.example", "/b/", ApullRoutes::ok);
        server.route("e.wifi.adsdk.example", "/b/", ApullRoutes::ok);
        server.route(APP_HOST, "/iservice/AppDetail", ApullRoutes::appDetail);
        server.route(APP_HOST, "/detail/apphistorydl", ApullRoutes::appHistory);
        server.route(COMMENT_HOST, "/comment/getComments", ApullRoutes::appComments);
    }

    /** The decoded bodies of the ad reports received so far. */
    public static List<JSONObject> reports() {
        synchronized (REPORTS) {
            return new ArrayList<JSONObject>(REPORTS);
        }
    }

    // ---- cloud protocol ----------------------------------------------------------------------

    static void commercial(StandInServer.Request r) throws IOException {
        if (r.body.length < 12) {
            r.sendText(400, "text/plain", "bad package");
            return;
        }
        byte version = r.body[1];
        byte[] sessionKey;
        byte[] content;
        int keyId;
        if (version == 0x06) {
            int wrappedLen = ((r.body[4] & 0xff) << 8) | (r.body[5] & 0xff);
            sessionKey = aes(Cipher.DECRYPT_MODE, wrapKey(), slice(r.body, 12, wrappedLen));
            content = slice(r.body, 12 + wrappedLen, r.body.length - 12 - wrappedLen);
            synchronized (ApullRoutes.class) {
                keyId = sNextKeyId++;
            }
            SESSION_KEYS.put(keyId, sessionKey);
        } else if (version == 0x0B) {
            keyId = ((r.body[4] & 0xff) << 8) | (r.body[5] & 0xff);
            sessionKey = SESSION_KEYS.get(keyId);
            content = slice(r.body, 12, r.body.length - 12);
        } else {
            r.sendText(400, "text/plain", "unknown protocol version " + version);
            return;
        }
        byte[] plain = null;
        if (sessionKey != null) {
            try {
                plain = gunzip(aes(Cipher.DECRYPT_MODE, sessionKey, content));
            } catch (IOException e) {
                plain = null;
            }
        }
        if (plain == null || crc(plain) != readInt(r.body, 6)) {
            if (version == 0x0B) {
                // error 2: unknown or expired session key, the client negotiates a new one
                r.send(200, "application/octet-stream", new byte[]{12, 0x0B, 0x22, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            } else {
                r.sendText(400, "text/plain", "package does not decode");
            }
            return;
        }

        byte[] answer;
        try {
            answer = respond(r.path, plain);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = aes(Cipher.ENCRYPT_MODE, sessionKey, gzip(answer));
        byte[] out = new byte[12 + body.length];
        out[0] = 12;
        out[1] = version;
        out[2] = 0x02;
        out[4] = (byte) (keyId >> 8);
        out[5] = (byte) keyId;
        int c = crc(answer);
        out[6] = (byte) (c >>> 24);
        out[7] = (byte) (c >>> 16);
        out[8] = (byte) (c >>> 8);
        out[9] = (byte) c;
        if (version == 0x06) {
            // session key valid for 60 minutes
            out[11] = 60;
        }
        System.arraycopy(body, 0, out, 12, body.length);
        r.send(200, "application/octet-stream", out);
    }

    /** Answers one decoded RequestMessage with an encoded RespondMessage. */
    static byte[] respond(String path, byte[] requestMessage) throws IOException, JSONException {
        Map<Integer, Object> fields = parseMessage(requestMessage);
        int reqId = fields.get(1) instanceof Integer ? (Integer) fields.get(1) : 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        if (path.startsWith("/CommercialDoting")) {
            int field = path.startsWith("/CommercialDotingSdk") ? 124 : 118;
            JSONObject report = decodeQuery(fields.get(field));
            out.writeInt32(1, report == null ? 1 : 0);
            out.writeInt32(4, reqId);
            if (report != null) {
                report.put("report_path", path);
                REPORTS.add(report);
                out.writeByteArray(field, Base64.getEncoder().encode("{\"errno\":0}".getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            JSONObject query = decodeQuery(fields.get(117));
            out.writeInt32(1, query == null ? 1 : 0);
            out.writeInt32(4, reqId);
            if (query != null) {
                byte[] ads = ads(query).toString().getBytes(StandardCharsets.UTF_8);
                out.writeByteArray(117, Base64.getEncoder().encode(ads));
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    /** Field number -> Integer (varint) or byte[] (length delimited); other wire types are skipped. */
    static Map<Integer, Object> parseMessage(byte[] data) throws IOException {
        Map<Integer, Object> fields = new ConcurrentHashMap<Integer, Object>();
        CodedInputStream in = CodedInputStream.newInstance(data);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            int number = WireFormat.getTagFieldNumber(tag);
            int type = WireFormat.getTagWireType(tag);
            if (type == WireFormat.WIRETYPE_VARINT) {
                fields.put(number, in.readInt32());
            } else if (type == WireFormat.WIRETYPE_LENGTH_DELIMITED) {
                fields.put(number, in.readByteArray());
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    /** A query/report field: Base64 text of a JSON object; null when absent or not JSON. */
    static JSONObject decodeQuery(Object field) {
        if (!(field instanceof byte[])) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getDecoder().decode((byte[]) field), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    // ---- ads ---------------------------------------------------------------------------------

    /**
     * Plain ads for one query: ad_num app banner templates (at least one) under "style", numbered by
     * seq_id, that open the app's detail page when tapped; a splash request (source_type 7) gets one video
     * template under "mv_style" instead, of the scene's type in GAME_SCENE_TYPES. The app detail page's
     * scene gets RECOMMEND_APPS of them unless ad_num asks for a count.
     */
    static JSONObject ads(JSONObject query) throws JSONException {
        int scene = query.optInt("page_id");
        int subscene = query.optInt("sub_page_id");
        String channel = query.optString("channel");
        boolean recommend = scene == SCENE_APP_DETAIL;
        int count = query.optInt("ad_num") > 0 ? query.optInt("ad_num") : recommend ? RECOMMEND_APPS : 1;
        JSONObject answer = new JSONObject();
        if (query.optInt("source_type") == SOURCE_SPLASH) {
            JSONArray mv = new JSONArray();
            Integer type = GAME_SCENE_TYPES.get(scene);
            mv.put(new JSONObject().put("type", type == null ? TYPE_SPLASH_MV : type).put("seq_id", 1)
                    .put("mv_list", new JSONArray().put(videoAd(scene, subscene, channel))));
            answer.put("mv_style", mv);
            // the splash parser collects into the activity list, so it is always sent
            answer.put("activity_style", new JSONArray());
            return answer;
        }
        JSONArray style = new JSONArray();
        for (int i = 1; i <= count; i++) {
            JSONObject app = appAd(scene, subscene, channel, i);
            // the banner card shows image_url and long_desc; banner_click 2 opens the detail page
            app.put("banner", "http://" + MATERIAL + "/img/" + app.getString("unique_id") + "_banner.png")
                    .put("banner_click", 2);
            style.put(new JSONObject().put("type", TYPE_APP_BANNER).put("seq_id", i)
                    .put("template_title", "推荐应用")
                    .put("app_list", new JSONArray().put(app)));
        }
        answer.put("style", style);
        return answer;
    }

    static JSONObject appAd(int scene, int subscene, String channel, int index) throws JSONException {
        String name = "应用" + scene + "-" + subscene + "-" + index;
        String pkg = "com.standin.apull.s" + scene + "_" + subscene + "_" + index;
        String id = scene + "_" + subscene + "_" + (channel.isEmpty() ? "all" : channel) + "_" + index;
        return new JSONObject()
                .put("unique_id", id)
                .put("freq_id", "freq_" + id)
                .put("r_id", 1)
                .put("gray_marks", "{\"ad_id\":\"" + id + "\"}")
                .put("app_id", "app_" + id)
                .put("app_name", name)
                .put("pkgname", pkg)
                .put("version", "1.0." + index)
                .put("version_code", String.valueOf(100 + index))
                .put("size", apkBytes(pkg).length)
                .put("download", String.valueOf(1000 * index))
                .put("short_desc", name + "：频道 " + (channel.isEmpty() ? "全部" : channel))
                .put("long_desc", name + "，为场景 " + scene + " 推荐")
                .put("button_text", "下载")
                .put("image_url", "http://" + MATERIAL + "/img/" + id + ".png")
                .put("large_image_url", "http://" + MATERIAL + "/img/" + id + "_large.png")
                .put("file_url", "http://" + MATERIAL + "/apk/" + pkg + ".apk")
                .put("filter_type", 0)
                .put("form_type", 0)
                // the begin-download tracking link (event 4), recorded like every request
                .put("event_track", new JSONArray().put(new JSONObject().put("event_type", 4)
                        .put("notify_url", new JSONArray().put("http://" + MATERIAL + "/track?id=" + id + "&type=4"))));
    }

    static JSONObject videoAd(int scene, int subscene, String channel) throws JSONException {
        String id = scene + "_" + subscene + "_" + (channel.isEmpty() ? "all" : channel) + "_video";
        String track = "http://" + MATERIAL + "/track?id=" + id + "&type=";
        JSONArray events = new JSONArray();
        for (int type = 1; type <= 8; type++) {
            events.put(new JSONObject().put("event_type", type).put("notify_url", new JSONArray().put(track + type)));
        }
        JSONObject nativeAd = new JSONObject()
                .put("img", new JSONObject().put("url", "http://" + MATERIAL + "/img/" + id + ".png").put("width", 1200).put("height", 627))
                .put("title", new JSONObject().put("text", "视频广告 " + scene))
                .put("desc", "场景 " + scene + "-" + subscene + " 的视频广告")
                .put("video", new JSONObject().put("url", "http://" + MATERIAL + "/video/" + id + ".mp4").put("duration", 15));
        return new JSONObject()
                .put("unique_id", id)
                .put("freq_id", "freq_" + id)
                .put("r_id", 201)
                .put("gray_marks", "{\"ad_id\":\"" + id + "\"}")
                .put("adm_type", 3)
                .put("adm", new JSONObject().put("source", "").put("native", nativeAd))
                .put("interaction_type", 2)
                .put("open_type", 1)
                .put("interaction_object", new JSONObject().put("url", "http://" + MATERIAL + "/landing/" + id + ".html"))
                .put("event_track", events)
                .put("video_track", new JSONObject()
                        .put("start_tracks", new JSONArray().put(track + "start"))
                        .put("comp_tracks", new JSONArray().put(track + "comp")));
    }

    // ---- app detail pages --------------------------------------------------------------------

    /** Newest version's time of every app (2026-12-01 10:00 UTC); each older version a month earlier. */
    static final long APP_UPDATED = 1796119200000L;
    /** Versions each app has: the current one and the older ones the history page lists. */
    static final int APP_VERSIONS = 5;
    /** errno of an app the server does not know (the pages close on it). */
    static final int APP_UNKNOWN = 1002;
    /** The package of an ad app (appAd): scene, sub scene, index. */
    private static final Pattern AD_APP = Pattern.compile("com\\.standin\\.apull\\.s(\\d+)_(\\d+)_(\\d+)");

    private static final String[] COMMENT_USERS = {"小林", "路过的猫", "阿杰", "用户2046", "晴天", "老王"};
    private static final String[] COMMENT_TEXTS = {
            "很好用，界面清爽", "下载很快，安装也顺利", "更新以后流畅多了", "功能齐全，推荐给朋友了",
            "偶尔会卡一下，希望优化", "没什么广告，不错", "占用空间小", "希望加个夜间模式"};
    private static final String[] APP_TAGS = {"工具", "效率", "生活", "娱乐", "推荐"};
    private static final String APP_PERMISSIONS = "android.permission.INTERNET;android.permission.ACCESS_NETWORK_STATE;"
            + "android.permission.WRITE_EXTERNAL_STORAGE;android.permission.CAMERA;";

    /** Packages by the server id that their detail handed out. */
    private static final Map<String, String> APP_IDS = new ConcurrentHashMap<String, String>();

    static void appDetail(StandInServer.Request r) throws IOException {
        String pkg = r.param("pname", "");
        JSONObject answer = new JSONObject();
        try {
            if (pkg.indexOf('.') <= 0) {
                answer.put("errno", APP_UNKNOWN).put("errmsg", "no app " + pkg).put("data", new JSONArray());
            } else {
                APP_IDS.put(appId(pkg), pkg);
                answer.put("errno", 0).put("data", new JSONArray().put(appInfo(pkg, appVersion(pkg))));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        r.sendText(200, "application/json", answer.toString());
    }

    /** The app's versions older than current_ver, newest first. */
    static void appHistory(StandInServer.Request r) throws IOException {
        String pkg = APP_IDS.get(r.param("sid", ""));
        JSONObject answer = new JSONObject();
        try {
            if (pkg == null) {
                answer.put("errno", APP_UNKNOWN).put("errmsg", "no app " + r.param("sid", "")).put("data", new JSONArray());
            } else {
                int newest = appVersion(pkg);
                int current = parseInt(r.param("current_ver", ""), newest + 1);
                JSONArray versions = new JSONArray();
                for (int code = newest; code > newest - APP_VERSIONS; code--) {
                    if (code < current) {
                        versions.put(appInfo(pkg, code));
                    }
                }
                answer.put("errno", 0).put("data", versions);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        r.sendText(200, "application/json", answer.toString());
    }

    /**
     * Comments of the app whose server id is "baike", newest first: count of them from start,
     * with the total (fewer or none at the end).
     */
    static void appComments(StandInServer.Request r) throws IOException {
        String sid = r.param("baike", "");
        String pkg = APP_IDS.get(sid);
        JSONObject answer = new JSONObject();
        try {
            if (pkg == null) {
                answer.put("errno", 1).put("errmsg", "no app " + sid);
            } else {
                int total = commentCount(pkg);
                int start = Math.max(0, parseInt(r.param("start", ""), 0));
                int end = Math.min(total, start + Math.max(0, parseInt(r.param("count", ""), 10)));
                String name = appName(pkg);
                JSONArray messages = new JSONArray();
                for (int k = start; k < end; k++) {
                    messages.put(new JSONObject()
                            .put("msgid", sid + "_" + (total - k))
                            .put("username", COMMENT_USERS[k % COMMENT_USERS.length])
                            .put("content", name + "：" + COMMENT_TEXTS[k % COMMENT_TEXTS.length])
                            .put("create_time", time(APP_UPDATED - k * 3600000L, "yyyy-MM-dd HH:mm"))
                            .put("score", 5 - k % 3)
                            .put("likes", (k * 7) % 20));
                }
                answer.put("errno", 0).put("data", new JSONObject().put("totalCount", total).put("messages", messages));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        r.sendText(200, "application/json", answer.toString());
    }

    /** The detail of one version of an app, in the fields ApkDetailResInfo reads. */
    static JSONObject appInfo(String pkg, int versionCode) throws JSONException {
        String sid = appId(pkg);
        String name = appName(pkg);
        int index = appIndex(pkg);
        long time = APP_UPDATED - (appVersion(pkg) - versionCode) * 30L * 24 * 3600000L;
        StringBuilder shots = new StringBuilder();
        StringBuilder large = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            shots.append(i > 1 ? "|" : "").append("http://" + MATERIAL + "/img/" + sid + "_shot" + i + ".png");
            large.append(i > 1 ? "|" : "").append("http://" + MATERIAL + "/img/" + sid + "_shot" + i + "_large.png");
        }
        return new JSONObject()
                .put("id", sid)
                .put("soft_id", sid)
                .put("apkid", pkg)
                .put("name", name)
                .put("logo_url", "http://" + MATERIAL + "/img/" + sid + "_logo.png")
                .put("logo_url_160", "http://" + MATERIAL + "/img/" + sid + "_logo160.png")
                .put("size", apkBytes(pkg).length)
                .put("download_times", 1000 * index)
                .put("type", "soft")
                .put("version_code", String.valueOf(versionCode))
                .put("version_name", versionName(versionCode))
                .put("brief", name + "，" + COMMENT_TEXTS[index % COMMENT_TEXTS.length] + "。版本 " + versionName(versionCode) + " 更新了界面。")
                .put("apullsdk_update_time", time(time, "yyyy-MM-dd HH:mm:ss"))
                .put("create_time", time(time, "yyyy-MM-dd HH:mm:ss"))
                .put("thrumb_small", shots.toString())
                .put("trumb", shots.toString())
                .put("thrumb_2g", shots.toString())
                .put("thrumb_3g", large.toString())
                .put("thrumb_wifi", large.toString())
                .put("list_tag", APP_TAGS[index % APP_TAGS.length] + " " + APP_TAGS[(index + 1) % APP_TAGS.length])
                .put("uses_permission", APP_PERMISSIONS)
                .put("corp", name + "开发团队")
                .put("rating", 6 + index % 5)
                .put("is_authority", "1")
                .put("is_ad", "0")
                .put("is_safe", "1")
                .put("ad_level", 0)
                .put("tag", APP_TAGS[index % APP_TAGS.length]);
    }

    /** An ad app's name as its ad carries it; other apps are named after their package's last part. */
    static String appName(String pkg) {
        int[] ad = adApp(pkg);
        if (ad != null) {
            return "应用" + ad[0] + "-" + ad[1] + "-" + ad[2];
        }
        return "应用 " + pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** An ad app's index in its answer; 1 to 4 for other apps. */
    static int appIndex(String pkg) {
        int[] ad = adApp(pkg);
        return ad != null ? ad[2] : 1 + (appId(pkg).hashCode() & 0x7fffffff) % 4;
    }

    /** The newest version code: 100 + index, as the ad's version_code. */
    static int appVersion(String pkg) {
        return 100 + appIndex(pkg);
    }

    /** 101 -> "1.0.1", 99 -> "0.9.9". */
    static String versionName(int code) {
        return (code / 100) + "." + (code / 10 % 10) + "." + (code % 10);
    }

    static int commentCount(String pkg) {
        return 10 + 3 * appIndex(pkg);
    }

    /** Server id: stable for a package. */
    static String appId(String pkg) {
        CRC32 crc = new CRC32();
        crc.update(pkg.getBytes(StandardCharsets.UTF_8));
        return String.valueOf(1000000 + crc.getValue() % 9000000);
    }

    /** Scene, sub scene and index of an ad app's package (appAd), or null. */
    private static int[] adApp(String pkg) {
        Matcher m = AD_APP.matcher(pkg);
        if (!m.matches()) {
            return null;
        }
        return new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String time(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(millis));
    }

    // ---- material and report hosts -----------------------------------------------------------

    static void material(StandInServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (r.path.startsWith("/img/")) {
            r.send(200, "image/png", PNG);
        } else if (r.path.startsWith("/apk/") && name.endsWith(".apk")) {
            r.send(200, "application/vnd.android.package-archive", apkBytes(name.substring(0, name.length() - 4)));
        } else if (r.path.startsWith("/video/")) {
            r.send(200, "video/mp4", name.getBytes(StandardCharsets.UTF_8));
        } else if (r.path.startsWith("/landing/")) {
            r.sendText(200, "text/html", "<html><body><h1>" + name + "</h1></body></html>");
        } else if (r.path.equals("/track")) {
            r.send(204, "text/plain", new byte[0]);
        } else {
            r.sendText(404, "text/plain", "no material " + r.path);
        }
    }

    static void ok(StandInServer.Request r) throws IOException {
        r.sendText(200, "text/plain", "ok");
    }

    /** Bytes standing for an app's package: deterministic from the package name. */
    static byte[] apkBytes(String pkg) {
        byte[] seed = pkg.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[4096 + seed.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (seed[i % seed.length] + i);
        }
        return out;
    }

    /** A 1x1 white PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4//8/AAX+Av4N70a4AAAAAElFTkSuQmCC");

    // ---- crypto helpers ----------------------------------------------------------------------

    /** The key wrapping V6 session keys: SHA-256 of the default NACL key pair (two zero blocks of 32 bytes), first 16 bytes. */
    static byte[] wrapKey() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(new byte[32]);
            md.update(new byte[32]);
            byte[] key = new byte[16];
            System.arraycopy(md.digest(), 0, key, 0, 16);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] aes(int mode, byte[] key, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    static int crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    private static byte[] slice(byte[] src, int from, int len) {
        byte[] out = new byte[Math.max(0, Math.min(len, src.length - from))];
        System.arraycopy(src, from, out, 0, out.length);
        return out;
    }
}
