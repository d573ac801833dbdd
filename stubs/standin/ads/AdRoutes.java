package standin.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;

/**
 * Stand-in for the game ad SDK's servers: the client strategy (cloud ad config) sync at
 * commercial.adsdk.example/ClientStrategyJson, which the SDK posts through its V6/V11 cloud
 * protocol (AES-128 session key wrapped with the key derived from the SDK's default NACL key pair,
 * gzip, CRC32), and the ad apps that download ads point at (down.adsdk.example/apk/NAME.apk).
 * The product list ("gamesdk") and each product's ad config are built from the data held below and
 * the request's own fields (every request is recorded by the server). It also
 * serves the ad SDK stand-ins' creatives (p0.images.example, video.example) and landing pages
 * (landing.ads.example) under /gdt/, /tt/ and /torch/.
 */
public final class AdRoutes {

    /** Package name -> product key: the games that have an ad product. */
    static final Map<String, String> PRODUCTS = new LinkedHashMap<String, String>();
    /** Games shown in landscape. */
    static final String[] LANDSCAPE = {"com.example.landscapegame"};

    static {
        PRODUCTS.put("com.qihoo360.newssdk", "game_demo");
        PRODUCTS.put("com.example.landscapegame", "game_landscape");
    }

    /** Session keys handed out by V6 answers, by key id. */
    private static final Map<Integer, byte[]> SESSION_KEYS = new ConcurrentHashMap<Integer, byte[]>();
    private static int sNextKeyId = 1;

    private AdRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("commercial.adsdk.example", "/ClientStrategyJson", AdRoutes::strategy);
        server.route("down.adsdk.example", "/apk/", AdRoutes::apk);
        // the ad SDK stand-ins' creatives and landing pages
        for (String sdk : new String[]{"/gdt/", "/tt/", "/torch/"}) {
            server.route("p0.images.example", sdk, AdRoutes::image);
            server.route("landing.ads.example", sdk, AdRoutes::landing);
            server.route("video.example", sdk, AdRoutes::video);
        }
    }

    // ---- client strategy ----------------------------------------------------------------------

    static void strategy(StandInServer.Request r) throws IOException {
        byte[] header = r.body.length >= 12 ? r.body : null;
        if (header == null) {
            r.sendText(400, "text/plain", "bad package");
            return;
        }
        byte[] sessionKey;
        byte[] content;
        int keyId;
        if (r.body[1] == 0x06) {
            int wrappedLen = ((r.body[4] & 0xff) << 8) | (r.body[5] & 0xff);
            byte[] wrapped = slice(r.body, 12, wrappedLen);
            sessionKey = aes(Cipher.DECRYPT_MODE, wrapKey(), wrapped);
            content = slice(r.body, 12 + wrappedLen, r.body.length - 12 - wrappedLen);
            synchronized (AdRoutes.class) {
                keyId = sNextKeyId++;
            }
            SESSION_KEYS.put(keyId, sessionKey);
        } else if (r.body[1] == 0x0B) {
            keyId = ((r.body[4] & 0xff) << 8) | (r.body[5] & 0xff);
            sessionKey = SESSION_KEYS.get(keyId);
            if (sessionKey == null) {
                // error 2: the session key expired, the client negotiates a new one
                byte[] answer = new byte[12];
                answer[0] = 12;
                answer[1] = 0x0B;
                answer[2] = 0x22;
                r.send(200, "application/octet-stream", answer);
                return;
            }
            content = slice(r.body, 12, r.body.length - 12);
        } else {
            r.sendText(400, "text/plain", "unknown protocol version " + r.body[1]);
            return;
        }
        byte[] plain = gunzip(aes(Cipher.DECRYPT_MODE, sessionKey, content));
        byte[] answer;
        try {
            answer = answer(new JSONObject(new String(plain, StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException("bad strategy request", e);
        }

        byte[] body = aes(Cipher.ENCRYPT_MODE, sessionKey, gzip(answer));
        byte[] out = new byte[12 + body.length];
        out[0] = 12;
        out[1] = r.body[1];
        out[2] = 0x02;
        out[3] = 0;
        out[4] = (byte) (keyId >> 8);
        out[5] = (byte) keyId;
        CRC32 crc = new CRC32();
        crc.update(answer);
        int c = (int) crc.getValue();
        out[6] = (byte) (c >>> 24);
        out[7] = (byte) (c >>> 16);
        out[8] = (byte) (c >>> 8);
        out[9] = (byte) c;
        if (r.body[1] == 0x06) {
            // session key valid for 60 minutes
            out[10] = 0;
            out[11] = 60;
        }
        System.arraycopy(body, 0, out, 12, body.length);
        r.send(200, "application/octet-stream", out);
    }

    /**
     * {"error_code":0,"client_strategy_result":base64({"data":"<config>"})}; the product "gamesdk"
     * gets the product list, a product key its ad config; an unknown product gets error 404.
     */
    static JSONObject answer(JSONObject request) throws JSONException {
        String product = request.optString("product");
        JSONObject config;
        if ("gamesdk".equals(product)) {
            config = productConfig(1);
        } else if (PRODUCTS.containsValue(product)) {
            config = adConfig(product);
        } else {
            return new JSONObject().put("error_code", 404).put("error_msg", "unknown product " + product);
        }
        JSONObject strategy = new JSONObject().put("data", config.toString());
        return new JSONObject()
                .put("error_code", 0)
                .put("req_id", request.optInt("req_id"))
                .put("client_strategy_result", Base64.getEncoder().encodeToString(strategy.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static JSONObject productConfig(int version) throws JSONException {
        JSONObject keys = new JSONObject();
        for (Map.Entry<String, String> e : PRODUCTS.entrySet()) {
            keys.put(e.getKey(), e.getValue());
        }
        JSONArray landscape = new JSONArray();
        for (String pkg : LANDSCAPE) {
            landscape.put(pkg);
        }
        return new JSONObject().put("v", version).put("product_keys", keys).put("landscape", landscape);
    }

    /**
     * The product's ad config: the product list again (both configs share one file on the client),
     * a version above the product list's, the platform keys and one GDT stub per style.
     */
    static JSONObject adConfig(String product) throws JSONException {
        JSONObject config = productConfig(2);
        config.put("keys", new JSONObject()
                .put("GDT_NATIVE", "gdt_app_" + product)
                .put("GDT_REWARD_V", "gdt_app_" + product)
                .put("TTNVV", "tt_app_" + product)
                .put("TT_REWARD_V", "tt_app_" + product)
                .put("TORCH_ICON", "torch_app_" + product)
                .put("TORCH_NATIVE", "torch_app_" + product));
        config.put("styles", new JSONObject()
                .put("SP", style("GDT_NATIVE", product + "_sp"))
                .put("GAME_SP", style("GDT_NATIVE", product + "_game_sp"))
                .put("BAN", style("GDT_NATIVE", product + "_banner"))
                .put("GAME_IS", style("GDT_NATIVE", product + "_insert"))
                .put("FULL_SCREEN_VIDEO", style("GDT_NATIVE", product + "_video"))
                .put("REWARD_VIDEO", style("GDT_REWARD_V", product + "_reward"))
                .put("EXIT", style("GDT_NATIVE", product + "_exit"))
                .put("GAME_EXIT", style("GDT_NATIVE", product + "_game_exit")));
        return config;
    }

    private static JSONObject style(String source, String stubId) throws JSONException {
        JSONObject stub = new JSONObject().put("id", stubId).put("c", 1000).put("s", "00:00").put("e", "24:00")
                .put("i", 0).put("r", 100).put("is", true);
        return new JSONObject().put("interval", 0).put("count", 1000)
                .put("stubs", new JSONObject().put(source, new JSONArray().put(stub)));
    }

    // ---- creatives ----------------------------------------------------------------------------

    /**
     * An image of the size asked for (w, h; 100 x 100 by default), its colour taken from the path:
     * a GIF for a .gif path, a PNG otherwise.
     */
    public static void image(StandInServer.Request r) throws IOException {
        int w = Math.max(1, Math.min(2000, Integer.parseInt(r.param("w", "100"))));
        int h = Math.max(1, Math.min(2000, Integer.parseInt(r.param("h", "100"))));
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = r.path.hashCode() & 0xffffff;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, ((x + y) / 16) % 2 == 0 ? rgb : ~rgb & 0xffffff);
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String format = r.path.endsWith(".gif") ? "gif" : "png";
        javax.imageio.ImageIO.write(img, format, bos);
        r.send(200, "image/" + format, bos.toByteArray());
    }

    /** The ad's landing page: names the ad that was clicked. */
    static void landing(StandInServer.Request r) throws IOException {
        r.sendText(200, "text/html", "<html><head><title>" + r.path + "</title></head><body><h1>ad landing page</h1><p>"
                + r.path + "</p></body></html>");
    }

    /** A video creative: bytes generated from the path (the players only read them). */
    static void video(StandInServer.Request r) throws IOException {
        byte[] data = new byte[32 * 1024];
        int seed = r.path.hashCode();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (seed + i * 7);
        }
        r.send(200, "video/mp4", data);
    }

    // ---- ad apps -------------------------------------------------------------------------------

    /**
     * An app package for /apk/NAME.apk: a zip with a manifest entry naming the package, padded to
     * the size asked for (size=, default 64 KiB); supports Range requests so downloads can resume.
     */
    static void apk(StandInServer.Request r) throws IOException {
        String name = r.path.substring("/apk/".length());
        if (!name.endsWith(".apk") || name.length() <= 4) {
            r.sendText(404, "text/plain", "no such app " + name);
            return;
        }
        int size = Integer.parseInt(r.param("size", "65536"));
        byte[] data = apkBytes(name.substring(0, name.length() - 4), size);
        if ("HEAD".equals(r.method)) {
            r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            r.exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            r.exchange.sendResponseHeaders(200, -1);
            r.exchange.close();
            return;
        }
        long from = 0;
        String range = r.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String start = range.substring(6, range.indexOf('-'));
            from = Long.parseLong(start);
            if (from >= data.length) {
                r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                r.sendText(416, "text/plain", "range past the end");
                return;
            }
        }
        r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] part = slice(data, (int) from, data.length - (int) from);
            r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            r.exchange.sendResponseHeaders(206, part.length);
            r.exchange.getResponseBody().write(part);
            r.exchange.close();
            return;
        }
        r.send(200, "application/vnd.android.package-archive", data);
    }

    static byte[] apkBytes(String packageName, int size) throws IOException {
        int pad = Math.max(0, size - 256 - packageName.length() * 3);
        byte[] data = apkBytes(packageName, pad, "");
        if (data.length > size) {
            // the stored blocks' headers grow with the payload: the payload gives up what they take
            pad = Math.max(0, pad - (data.length - size));
            data = apkBytes(packageName, pad, "");
        }
        int missing = size - data.length;
        if (missing > 0 && missing <= 0xffff) {
            // the archive comment is the file's last part: it makes up the rest, to exactly the size asked for
            char[] comment = new char[missing];
            java.util.Arrays.fill(comment, ' ');
            data = apkBytes(packageName, pad, new String(comment));
        }
        return data;
    }

    private static byte[] apkBytes(String packageName, int pad, String comment) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.setComment(comment);
            zip.setLevel(0);
            zip.putNextEntry(entry("AndroidManifest.txt"));
            zip.write(("package=" + packageName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(entry("assets/payload.bin"));
            byte[] chunk = new byte[4096];
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = (byte) (i * 31 + packageName.hashCode());
            }
            for (int left = pad; left > 0; left -= chunk.length) {
                zip.write(chunk, 0, Math.min(left, chunk.length));
            }
            zip.closeEntry();
        }
        return bos.toByteArray();
    }

    /** An entry with a fixed time: the same app is the same bytes on every request. */
    private static ZipEntry entry(String name) {
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(java.time.LocalDateTime.of(2020, 1, 1, 0, 0));
        return entry;
    }

    // ---- protocol helpers ----------------------------------------------------------------------

    /** Key wrapping key: first 16 bytes of SHA-256 over the SDK's default NACL key pair (2 x 32 zero bytes). */
    static byte[] wrapKey() {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(new byte[32]);
            md.update(new byte[32]);
            byte[] d = md.digest();
            return slice(d, 0, 16);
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
            throw new IOException("aes", e);
        }
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bos)) {
            out.write(data);
        }
        return bos.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    private static byte[] slice(byte[] src, int from, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, from, out, 0, len);
        return out;
    }
}
