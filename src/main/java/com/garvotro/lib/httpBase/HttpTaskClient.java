/*
 * Wraps one pooled Apache HttpClient. Every execute method sends its request through okEntity,
 * which consumes the body of a non-2xx response and throws HttpResponseException. The body of a
 * 2xx response is then read as text or bytes, handed to a callback as a stream, or discarded.
 * Reading or consuming an entity to its end is what returns its connection to the pool. Each call
 * to newThreadSafeHttpClient builds a new client with its own pool.
 */
package com.garvotro.lib.httpBase;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client shared by the library's tasks (Apache HttpClient, pooled so that several tasks
 * can use it at once). It follows the JVM's proxy settings, as the platform's own connections do.
 */
public class HttpTaskClient {

	/**
	 * 20000 ms, used both for connecting and for waiting on the socket between pieces of data.
	 */
	private static final int KTimeout = 20000;

	/** Hands the response body to a caller that reads it as a stream. */
	public interface InputStreamCallback {
		void onInputStream(InputStream in);
	}

	private final CloseableHttpClient mClient;

	private HttpTaskClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(KTimeout).setSocketTimeout(KTimeout).build();
		// Plain http only: the platform's own copy of Apache's older ssl classes stands in front of
		// this library's, so its TLS socket factory can't be loaded; the map's servers are http.
		PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager(RegistryBuilder
				.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// At most 10 connections in all and 5 to any one host, so a sixth parallel request to the
		// same host waits in the pool for a free connection.
		pool.setMaxTotal(10);
		pool.setDefaultMaxPerRoute(5);
		mClient = HttpClientBuilder.create().useSystemProperties().setConnectionManager(pool)
				.setDefaultRequestConfig(config).build();
	}

	public static HttpTaskClient newThreadSafeHttpClient() {
		return new HttpTaskClient();
	}

	/** The client is never released while the app runs, so it stays usable. */
	public boolean isShutdown() {
		return false;
	}

	public String executeText(HttpUriRequest request) throws Exception {
		// HttpBase.KEncoding_utf8 is used only when the response's Content-Type names no charset.
		return EntityUtils.toString(okEntity(request), HttpBase.KEncoding_utf8);
	}

	public byte[] executeByteArray(HttpUriRequest request) throws Exception {
		return EntityUtils.toByteArray(okEntity(request));
	}

	public void executeInputStream(HttpUriRequest request, InputStreamCallback callback) throws Exception {
		HttpEntity entity = okEntity(request);
		// The stream is closed when the callback returns, which frees the connection; the callback
		// has to read all it needs before returning and must not keep the stream.
		try (InputStream in = entity.getContent()) {
			callback.onInputStream(in);
		}
	}

	/** Sends the request and drops whatever body comes back. */
	public void execute(HttpUriRequest request) throws Exception {
		EntityUtils.consume(okEntity(request));
	}

	/** The body of a 2xx answer; any other status fails the task. */
	private HttpEntity okEntity(HttpUriRequest request) throws Exception {
		HttpResponse response = mClient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		if (status < 200 || status >= 300) {
			// Consuming the error body before throwing gives the connection back to the pool
			// instead of leaving it leased.
			EntityUtils.consume(response.getEntity());
			throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
		}
		return response.getEntity();
	}
}
