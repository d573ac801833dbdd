package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers that the code calls (the *.example hosts and the others it names).
 * One HTTP server on 127.0.0.1, started by the example and the tests; it sets the JVM's
 * http.proxyHost/http.proxyPort so that the code's own URLs reach it unchanged, as proxy requests.
 * Route modules (standin.files, standin.news, standin.ads) register what each host and path answers,
 * from data they hold; every request that reaches the server is recorded.
 */
public final class StandInServer {

	/** Answers one request. */
	public interface Route {
		void handle(Request request) throws IOException;
	}

	/** One request, as the route sees it, with the means to answer it. */
	public static final class Request {
		public final HttpExchange exchange;
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> query;
		public final byte[] body;

		Request(HttpExchange exchange, String host, byte[] body) {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.host = host;
			URI uri = exchange.getRequestURI();
			this.path = uri.getRawPath() == null ? "/" : uri.getPath();
			this.query = parseQuery(uri.getRawQuery());
			this.body = body;
		}

		public String param(String name, String fallback) {
			String v = query.get(name);
			return v == null ? fallback : v;
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public void send(int status, String contentType, byte[] data) throws IOException {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
			if (data.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(data);
				}
			}
			exchange.close();
		}

		public void sendText(int status, String contentType, String text) throws IOException {
			send(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Route modules, loaded by name; a module that is not on the class path is skipped. */
	private static final String[] MODULES = {"standin.files.FileRoutes", "standin.news.NewsRoutes", "standin.news.ApullRoutes", "standin.ads.AdRoutes",
			"standin.news.ExportRoutes", "standin.news.SiteRoutes"};

	private static StandInServer sInstance;

	private final HttpServer mServer;
	private final Map<String, Route> mRoutes = new LinkedHashMap<String, Route>();
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	private StandInServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::dispatch);
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/** Starts the server once and points the JVM's HTTP proxy settings at it. */
	public static synchronized StandInServer start() {
		if (sInstance == null) {
			try {
				StandInServer server = new StandInServer();
				for (String module : MODULES) {
					try {
						Class.forName(module).getMethod("install", StandInServer.class).invoke(null, server);
					} catch (ClassNotFoundException missing) {
						// the module is not on the class path
					}
				}
				server.mServer.start();
				server.listenOnPort80();
				sInstance = server;
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sInstance.getPort()));
		System.setProperty("http.nonProxyHosts", "");
		return sInstance;
	}

	/**
	 * Clients that ignore the proxy settings (the code's DefaultHttpClient) reach the hosts by name:
	 * the hosts file stubs/standin/hosts, which the tests' JVM reads, points them at 127.0.0.1,
	 * where the same routes answer on port 80. Without the right to bind it, only the proxy serves.
	 */
	private void listenOnPort80() {
		try {
			HttpServer direct = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			direct.createContext("/", this::dispatch);
			direct.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server-80");
				t.setDaemon(true);
				return t;
			}));
			direct.start();
		} catch (IOException e) {
			System.err.println("stand-in server: port 80 not available (" + e.getMessage() + "), proxy only");
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/**
	 * Registers a route: host ("*" for any host) and a path prefix; the longest matching prefix
	 * of the request's host wins over any "*" route.
	 */
	public void route(String host, String pathPrefix, Route route) {
		mRoutes.put(host + " " + pathPrefix, route);
	}

	/** Every request that reached the server, as "METHOD http://host/path?query", oldest first. */
	public List<String> requests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') > 0)
					host = host.substring(0, host.indexOf(':'));
			}
			Request request = new Request(exchange, host, readAll(exchange.getRequestBody()));
			mRequests.add(request.method + " http://" + host + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
			Route route = find(host, request.path);
			if (route == null) {
				request.sendText(404, "text/plain", "no route for " + host + request.path);
			} else {
				route.handle(request);
			}
		} catch (RuntimeException | IOException e) {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private Route find(String host, String path) {
		Route best = null;
		int bestLength = -1;
		for (Map.Entry<String, Route> e : mRoutes.entrySet()) {
			String key = e.getKey();
			int space = key.indexOf(' ');
			String routeHost = key.substring(0, space);
			String prefix = key.substring(space + 1);
			if (!path.startsWith(prefix) || !(routeHost.equals(host) || routeHost.equals("*")))
				continue;
			int score = prefix.length() + (routeHost.equals(host) ? 100000 : 0);
			if (score > bestLength) {
				best = e.getValue();
				bestLength = score;
			}
		}
		return best;
	}

	static Map<String, String> parseQuery(String raw) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return out;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				out.put(java.net.URLDecoder.decode(k, "UTF-8"), java.net.URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				out.put(k, v);
			}
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
