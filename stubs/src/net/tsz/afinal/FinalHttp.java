// Stand-in for the afinal library (net.tsz.afinal), which no package registry serves:
// only the members this project calls, written from its callers.
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

/** HTTP off the main thread: onStart() at once, then onSuccess(body) or onFailure(...) on the main thread. */
public class FinalHttp {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public <T> void get(String url, AjaxCallBack<T> callBack) {
		send(url, null, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack);
	}

	private <T> void send(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		// This stub starts a new thread for each request, while the real FinalHttp runs requests
		// on a shared thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", params.getContentType());
						OutputStream out = conn.getOutputStream();
						params.writeTo(out);
						out.close();
					}
					code = conn.getResponseCode();
					if (code >= 300) {
						conn.disconnect();
						deliverFailure(callBack, new RuntimeException("HTTP " + code), code, conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					conn.disconnect();
					final String text = body.toString("UTF-8");
					mainHandler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess((T) text);
						}
					});
				} catch (Exception e) {
					deliverFailure(callBack, e, code, e.getMessage());
				}
			}
		}).start();
	}

	private <T> void deliverFailure(final AjaxCallBack<T> callBack, final Throwable t, final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
