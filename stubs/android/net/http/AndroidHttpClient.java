package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Stand-in for android.net.http.AndroidHttpClient (gone from the Android API; android-all 15 does
 * not hold it): an HTTP client with the given user agent over the served Apache httpclient 4.5. It
 * honours the JVM's proxy settings (http.proxyHost/http.proxyPort), so requests reach the
 * stand-in server.
 */
public final class AndroidHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build();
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
