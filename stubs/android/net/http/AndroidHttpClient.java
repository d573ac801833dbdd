package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android API; android-all 15 does
 * not hold it): an HTTP client with the given user agent over the served Apache httpclient 4.5. It
 * honours the JVM's proxy settings (http.proxyHost/http.proxyPort), so requests reach the
 * stand-in server. Only plain http is set up: the TLS socket factory of httpclient 4.5 clashes with the
 * older org.apache.http classes that the Android runtime still carries.
 */
public final class AndroidHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.build());
		client = HttpClientBuilder.create().useSystemProperties().setConnectionManager(connections)
				.setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// the connections are released either way
		}
	}
}
