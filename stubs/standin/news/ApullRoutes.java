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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
 * plain ads built from them (app ads under "style"; for the splash source type 7 one video ad under
 * "mv_style" and an empty "activity_style"). Reports are decoded and kept (reports()); the server records every request.
 * Also serves the ads' material (images, video, apk, tracking and click links) at material.apull.example
 * and the dj report hosts (e.tf.adsdk.example, e.wifi.adsdk.example).
 */
public final class ApullRoutes {

    public static final String HOST = "commercial.adsdk.example";
    public static final String MATERIAL = "material.apull.example";

    /** Source type of splash requests (PolicyConst.SOURCETYPE). */
    static final int SOURCE_SPLASH = 7;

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
     * Plain ads for one query: ad_num app templates (at least one) under "style", numbered by
     * seq_id; a splash request (source_type 7) gets one video template under "mv_style" instead.
     */
    static JSONObject ads(JSONObject query) throws JSONException {
        int scene = query.optInt("page_id");
        int subscene = query.optInt("sub_page_id");
        String channel = query.optString("channel");
        int count = Math.max(1, query.optInt("ad_num"));
        JSONObject answer = new JSONObject();
        if (query.optInt("source_type") == SOURCE_SPLASH) {
            JSONArray mv = new JSONArray();
            mv.put(new JSONObject().put("type", 517).put("seq_id", 1)
                    .put("mv_list", new JSONArray().put(videoAd(scene, subscene, channel))));
            answer.put("mv_style", mv);
            // the splash parser collects into the activity list, so it is always sent
            answer.put("activity_style", new JSONArray());
            return answer;
        }
        JSONArray style = new JSONArray();
        for (int i = 1; i <= count; i++) {
            style.put(new JSONObject().put("type", 1).put("seq_id", i)
                    .put("template_title", "推荐应用")
                    .put("app_list", new JSONArray().put(appAd(scene, subscene, channel, i))));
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
                .put("form_type", 0);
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
