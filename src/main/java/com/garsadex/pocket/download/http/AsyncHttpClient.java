/*
 * Runs HTTP GET downloads through Apache HttpClient on a bounded thread pool, handing each request
 * to an HttpRequestTask together with its DownloadResponseHandler. sendRequest rebuilds the client
 * for each request so that a port given in the URL is registered for its scheme, then submits the
 * task. Requests made with a Context are recorded as weak Future references keyed by that Context.
 * The client's interceptors add global headers, ask for identity encoding and decompress gzip
 * bodies.
 */
package com.garsadex.pocket.download.http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Async Http Client processing all high level http related operations.
 */
public class AsyncHttpClient {

	private static int maxConnectionsPerRoute = 10;

	/**
	 * In milliseconds; used for the connection-manager wait, socket read and connect timeouts.
	 */
	private static int timeout = 20000;

	/**
	 * One context, wrapped in SyncBasicHttpContext, is shared by every request.
	 */
	private final HttpContext httpContext;
	private ThreadPoolExecutor executor;
	/**
	 * WeakHashMap drops an entry once its Context is collected, and each Future is held weakly so
	 * finished tasks can be collected too.
	 */
	private final Map<Context, List<WeakReference<Future<?>>>> requestFutures;
	/**
	 * Added to every request by the request interceptor.
	 */
	private final Map<String, String> headers;

	private DefaultHttpClient client;

	public AsyncHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();

		ConnManagerParams.setTimeout(httpParams, timeout);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(maxConnectionsPerRoute));
		ConnManagerParams.setMaxTotalConnections(httpParams, 10);

		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

		httpContext = new SyncBasicHttpContext(new BasicHttpContext());

		// 5 core and 10 maximum threads with a queue of 3: once 10 run and 3 wait,
		// CallerRunsPolicy runs a 14th request on the calling thread, blocking it. A keep-alive of
		// 0 lets the extra threads exit as soon as they are idle.
		executor = new ThreadPoolExecutor(5, 10, 0L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(3),
				new ThreadPoolExecutor.CallerRunsPolicy());

		requestFutures = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
		headers = new HashMap<String, String>();
		client = createHttpClient(80, 443);
	}

	private DefaultHttpClient createHttpClient(int httpPort, int httpsPort) {
		DefaultHttpClient httpClient;

		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();

			int http = httpPort > 0 ? httpPort : 80;
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), http));

			int https = httpsPort > 0 ? httpsPort : 443;
			registry.register(new Scheme("https", sf, https));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

			httpClient = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			httpClient = new DefaultHttpClient();
		}

		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			public void process(HttpRequest request, HttpContext context) {
				// Asks for an uncompressed body unless the caller already set an encoding; gzip
				// responses are still unwrapped by the response interceptor.
				if (!request.containsHeader("Accept-Encoding")) {
					request.addHeader("Accept-Encoding", "identity");
				}

				// apply global headers
				if (headers != null) {
					for (String header : headers.keySet()) {
						// addHeader appends, so a global header already present on the request is
						// sent twice.
						request.addHeader(header, headers.get(header));
					}
				}
			}
		});

		// Wraps the body in GzipEntity only when the response's Content-Encoding names "gzip".
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) {
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();

				if (encoding != null) {
					for (HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase("gzip")) {
							response.setEntity(new GzipEntity(response.getEntity()));
							return;
						}
					}
				}
			}
		});
		httpClient.setHttpRequestRetryHandler(new RetryHandler(5));
		return httpClient;
	}

	private static class GzipEntity extends HttpEntityWrapper {
		public GzipEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException {
			// Decompresses lazily as the caller reads.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// -1 means unknown length, since the header's length counts the compressed bytes.
			return -1;
		}
	}

	public static String appendParams(String url, RequestParams params) {
		if (params != null) {
			String paramString = params.toQueryString();

			// if already has ?, just attach the query params
			if (url.indexOf("?") == -1) {
				url += "?" + paramString;
			} else {
				url += "&" + paramString;
			}
		}

		return url;
	}

	/**
	 * No Context and no params, so the request is not tracked.
	 */
	public void get(String url, DownloadResponseHandler responseHandler) {
		get(null, url, null, responseHandler);
	}

	public void get(Context context, String url, RequestParams params,
			DownloadResponseHandler responseHandler) {
		sendRequest(httpContext, new HttpGet(appendParams(url, params)), null, responseHandler,
				context);
	}

	protected void sendRequest(HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
			DownloadResponseHandler responseHandler, Context context) {
		if (contentType != null) {
			uriRequest.addHeader("Content-Type", contentType);
		}
		// A scheme other than http or https keeps the previous client; an http URL with port 8080
		// registers 8080 for http and 443 for https.
		if (uriRequest != null && uriRequest.getURI() != null) {
			if ("https".equals(uriRequest.getURI().getScheme())) {
				client = createHttpClient(80, uriRequest.getURI().getPort());
			} else if ("http".equals(uriRequest.getURI().getScheme())) {
				client = createHttpClient(uriRequest.getURI().getPort(), 443);
			}
		} else {
			client = createHttpClient(80, 443);
		}
		Future<?> request = executor.submit(new HttpRequestTask(client, httpContext, uriRequest,
				responseHandler));

		// Only requests made with a Context are recorded; each Context's list is created on first
		// use.
		if (context != null) {
			// Add request to request map
			List<WeakReference<Future<?>>> requestList = requestFutures.get(context);
			if (requestList == null) {
				requestList = new LinkedList<WeakReference<Future<?>>>();
				requestFutures.put(context, requestList);
			}

			requestList.add(new WeakReference<Future<?>>(request));
		}
	}
}
