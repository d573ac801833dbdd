/*
 * Serves a generated archive for any name ending in ".apk" under /video/ on one host, and rebuilds
 * the archive on every request from the name alone so that resumed downloads see identical bytes.
 * A HEAD request gets the headers only. A request with a nonzero range start gets 416 if the start
 * is past the end, otherwise 206 with the remainder; anything else gets the whole file.
 */
package standin.news;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

/**
 * Stand-in for the download host of the news SDK's exporter app (KuaiSConfig's download URL,
 * downloads.example/video/NAME.apk): an app package named after the file, a zip whose manifest
 * entry names the exporter's package (KuaiSConfig.PKG_NAME), padded to 48 KiB. HEAD answers the
 * length; a Range request gets the rest of the file (206), so a download can resume.
 */
public final class ExportRoutes {

    public static final String HOST = "downloads.example";

    /** The exporter app's package (KuaiSConfig.PKG_NAME). */
    static final String EXPORT_PACKAGE = "com.lightsky.video";

    static final int APK_SIZE = 48 * 1024;

    private ExportRoutes() {
    }

    public static void install(StandInServer server) {
        server.route(HOST, "/video/", ExportRoutes::apk);
    }

    static void apk(StandInServer.Request r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".apk") || name.length() <= 4) {
            r.sendText(404, "text/plain", "no such app " + name);
            return;
        }
        byte[] data = apkBytes(name.substring(0, name.length() - 4));
        r.exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(r.method)) {
            r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            r.exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            r.exchange.sendResponseHeaders(200, -1);
            r.exchange.close();
            return;
        }
        String range = r.header("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
        }
        if (from >= data.length && from > 0) {
            r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            r.sendText(416, "text/plain", "range past the end");
            return;
        }
        if (from > 0) {
            byte[] part = new byte[data.length - from];
            System.arraycopy(data, from, part, 0, part.length);
            r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            r.exchange.sendResponseHeaders(206, part.length);
            r.exchange.getResponseBody().write(part);
            r.exchange.close();
            return;
        }
        r.send(200, "application/vnd.android.package-archive", data);
    }

    /** The package for a file name: the same bytes every time. */
    static byte[] apkBytes(String fileName) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.setLevel(0);
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package=" + EXPORT_PACKAGE + "\nfile=" + fileName + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/payload.bin"));
            byte[] chunk = new byte[4096];
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = (byte) (i * 31 + fileName.hashCode());
            }
            for (int left = APK_SIZE - 512; left > 0; left -= chunk.length) {
                zip.write(chunk, 0, Math.min(left, chunk.length));
            }
            zip.closeEntry();
        }
        return bos.toByteArray();
    }
}
