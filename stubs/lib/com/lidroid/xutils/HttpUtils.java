// Stand-in for the xUtils library's HttpUtils: send() really makes the POST request with
// java.net.HttpURLConnection on a background thread and calls the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** 连接和读取超时（毫秒） */
	private final int mTimeout;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils(int timeoutMs) {
		mTimeout = timeoutMs;
	}

	/**
	 * The timeout in ms as text, as AppConstants.TIMEOUT keeps it ("5000").
	 */
	public HttpUtils(String timeoutMs) {
		// The text is parsed as a timeout in milliseconds, and non-numeric text throws
		// NumberFormatException. The xUtils library's own HttpUtils(String) takes a user agent
		// instead.
		this(Integer.parseInt(timeoutMs));
	}

	/**
	 * Returns nothing here, whereas the library's send returns an HttpHandler for the request.
	 * Each request gets its own thread.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = request(method, url, params);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (final HttpException e) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		String form = params == null ? "" : params.toFormString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(mTimeout);
			conn.setReadTimeout(mTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				byte[] out = form.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(out.length);
				OutputStream os = conn.getOutputStream();
				os.write(out);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
			}
			return readAll(conn.getInputStream());
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
