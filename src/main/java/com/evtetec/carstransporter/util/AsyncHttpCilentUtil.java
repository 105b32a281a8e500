package com.evtetec.carstransporter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局共用的AsyncHttpClient。设置了 https.proxyHost / https.proxyPort 时经该代理发送请求。
 */
public class AsyncHttpCilentUtil {

	private static AsyncHttpClient client;

	/**
	 * 请求中的回调。AsyncHttpClient只以弱引用持有回调，在应答送达主线程前须在此持有
	 */
	private static final Set<ResponseHandlerInterface> inFlight = Collections
			.synchronizedSet(new HashSet<ResponseHandlerInterface>());

	public static synchronized AsyncHttpClient getInstance(Context context) {
		if (client == null) {
			client = new AsyncHttpClient() {
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
						Context ctx) {
					inFlight.add(responseHandler);
					return super.sendRequest(httpClient, httpContext, uriRequest, contentType,
							new HeldHandler(responseHandler), ctx);
				}
			};
			String proxyHost = System.getProperty("https.proxyHost");
			String proxyPort = System.getProperty("https.proxyPort");
			if (!Util.isEmpty(proxyHost) && !Util.isEmpty(proxyPort)) {
				client.setProxy(proxyHost, Integer.parseInt(proxyPort));
			}
		}
		return client;
	}

	/**
	 * 转交给原回调；结束消息发出后在主线程上释放原回调，此时它的消息都已处理
	 */
	private static class HeldHandler implements ResponseHandlerInterface {
		private final ResponseHandlerInterface handler;

		HeldHandler(ResponseHandlerInterface handler) {
			this.handler = handler;
		}

		public void sendResponseMessage(HttpResponse response) throws IOException {
			handler.sendResponseMessage(response);
		}

		public void sendStartMessage() {
			handler.sendStartMessage();
		}

		public void sendFinishMessage() {
			handler.sendFinishMessage();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					inFlight.remove(handler);
				}
			});
		}

		public void sendProgressMessage(int bytesWritten, int bytesTotal) {
			handler.sendProgressMessage(bytesWritten, bytesTotal);
		}

		public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
			handler.sendSuccessMessage(statusCode, headers, responseBody);
		}

		public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			handler.sendFailureMessage(statusCode, headers, responseBody, error);
		}

		public void sendRetryMessage() {
			handler.sendRetryMessage();
		}

		public URI getRequestURI() {
			return handler.getRequestURI();
		}

		public Header[] getRequestHeaders() {
			return handler.getRequestHeaders();
		}

		public void setRequestURI(URI requestURI) {
			handler.setRequestURI(requestURI);
		}

		public void setRequestHeaders(Header[] requestHeaders) {
			handler.setRequestHeaders(requestHeaders);
		}

		public void setUseSynchronousMode(boolean useSynchronousMode) {
			handler.setUseSynchronousMode(useSynchronousMode);
		}
	}
}
