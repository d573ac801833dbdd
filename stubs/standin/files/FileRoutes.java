package standin.files;

import com.sun.net.httpserver.HttpExchange;

import standin.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the download engine's servers (com.qihoo.pdown):
 * <ul>
 * <li>the file host FILE_HOST: a fixed set of named files of known sizes whose bytes are generated
 * from the name (FileRoutes.content), GET and HEAD, honouring Range with 206 and Content-Range,
 * 416 for a range past the end, 404 for an unknown name. Files whose name starts with "slow-" are
 * sent at a limited rate, so a download can be stopped part way; "moved/NAME" answers a 307 to
 * the file's address, given as a path on this host;</li>
 * <li>the engine's HTTP name lookup (the hosts of Base.proxy_url, path /index.html, the host to look up
 * in the DPUName header): it answers "Servers:127.0.0.1," because every host the code names is
 * served here.</li>
 * </ul>
 * The engine's tracker speaks UDP only and is not served.
 */
public final class FileRoutes {

    public static final String FILE_HOST = "files.pdown.example";
    public static final String FILE_PREFIX = "/files/";
    private static final String MOVED = "moved/";

    /** name -> size in bytes */
    private static final Map<String, Integer> FILES = new LinkedHashMap<String, Integer>();

    static {
        FILES.put("small.apk", 40000);
        FILES.put("app.apk", 3 * 1024 * 1024 + 12345);
        FILES.put("slow-app.apk", 4 * 1024 * 1024 + 777);
    }

    private static final String[] NAME_LOOKUP_HOSTS = {"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4"};

    /** Bytes sent per pause for the slow files, and the pause. */
    private static final int SLOW_CHUNK = 64 * 1024;
    private static final long SLOW_PAUSE_MS = 50;

    private FileRoutes() {
    }

    public static void install(StandInServer server) {
        server.route(FILE_HOST, "/", FileRoutes::serveFile);
        for (String host : NAME_LOOKUP_HOSTS) {
            server.route(host, "/index.html", FileRoutes::lookupName);
        }
    }

    /** The URL of a served file. */
    public static String url(String name) {
        return "http://" + FILE_HOST + FILE_PREFIX + name;
    }

    /** The size of a served file, or -1 when there is no such file. */
    public static int size(String name) {
        Integer size = FILES.get(name);
        return size == null ? -1 : size;
    }

    /** The full content of a served file: bytes from a generator seeded with the name. */
    public static byte[] content(String name) {
        int size = size(name);
        if (size < 0) {
            return null;
        }
        byte[] data = new byte[size];
        long x = name.hashCode() * 0x9E3779B97F4A7C15L + 1;
        for (int i = 0; i < size; i++) {
            x ^= x << 13;
            x ^= x >>> 7;
            x ^= x << 17;
            data[i] = (byte) x;
        }
        return data;
    }

    private static void lookupName(StandInServer.Request request) throws IOException {
        String name = request.header("DPUName");
        if (name == null || name.isEmpty()) {
            request.sendText(400, "text/plain", "no DPUName");
            return;
        }
        request.sendText(200, "text/plain", "Servers:127.0.0.1,\r\n");
    }

    private static void serveFile(StandInServer.Request request) throws IOException {
        String path = request.path;
        String name = path.startsWith(FILE_PREFIX) ? path.substring(FILE_PREFIX.length()) : "";
        if (name.startsWith(MOVED)) {
            request.exchange.getResponseHeaders().set("Location", FILE_PREFIX + name.substring(MOVED.length()));
            request.sendText(307, "text/html", "<html><body>moved</body></html>");
            return;
        }
        byte[] data = content(name);
        if (data == null) {
            request.sendText(404, "text/plain", "no file " + path);
            return;
        }
        long total = data.length;
        long from = 0;
        long to = total - 1;
        int status = 200;
        String range = request.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    long suffix = Long.parseLong(spec.substring(1).trim());
                    from = Math.max(0, total - suffix);
                } else if (dash > 0) {
                    from = Long.parseLong(spec.substring(0, dash).trim());
                    String end = spec.substring(dash + 1).trim();
                    if (!end.isEmpty()) {
                        to = Math.min(total - 1, Long.parseLong(end));
                    }
                }
            } catch (NumberFormatException e) {
                request.sendText(400, "text/plain", "bad range " + range);
                return;
            }
            if (from >= total || from > to) {
                request.exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                request.sendText(416, "text/plain", "range not satisfiable");
                return;
            }
            status = 206;
            request.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }

        HttpExchange exchange = request.exchange;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = (int) (to - from + 1);
        if ("HEAD".equals(request.method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length);
        boolean slow = name.startsWith("slow-");
        try (OutputStream out = exchange.getResponseBody()) {
            int pos = (int) from;
            int end = (int) to + 1;
            while (pos < end) {
                int n = Math.min(slow ? SLOW_CHUNK : 64 * 1024, end - pos);
                out.write(data, pos, n);
                out.flush();
                pos += n;
                if (slow && pos < end) {
                    try {
                        Thread.sleep(SLOW_PAUSE_MS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        } catch (IOException clientGone) {
            // the client closed the connection (a stopped download): nothing more to send
        } finally {
            exchange.close();
        }
    }
}
