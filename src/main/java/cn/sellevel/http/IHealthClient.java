/*
 * Builds server URLs from the sellevel.server system property and runs form-encoded POST requests.
 * post reads the stored token and takes a timestamp on the caller's thread. It then starts a new
 * thread per request, with no queue or cancellation, and that thread calls send, parses the JSON
 * reply and posts the outcome to the main looper. URLs nest from the server root through mysdapi/
 * to mobileapi/ or personal/.
 */
package cn.sellevel.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sellevel.dao.ResponseHandler;
import cn.sellevel.util.MD5;
import cn.sellevel.util.PreferenceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 服务器地址与请求。服务器地址取自系统属性 sellevel.server（默认本机 8080 端口）。
 * 回复为 {"code":0,"data":...}；code 为 401 表示登录过期，其他为失败，msg 为提示信息。
 */
public class IHealthClient {
	/**
	 * Appended after token plus timestamp when send computes the sign header.
	 */
	private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
	private static final int CODE_LOGIN_EXPIRED = 401;

	public static String getBaseUrlWithoutMysdapi() {
		// The default ends with a slash, so a configured value must also end with one for the
		// appended segments to form valid paths.
		return System.getProperty("sellevel.server", "http://127.0.0.1:8080/");
	}

	public static String getBaseUrlWithoutMobileapi() {
		return getBaseUrlWithoutMysdapi() + "mysdapi/";
	}

	private static String getBaseUrl() {
		return getBaseUrlWithoutMobileapi() + "mobileapi/";
	}

	public static String getPersonalBaseUrl() {
		return getBaseUrlWithoutMobileapi() + "personal/";
	}

	public static String getStoreURL() {
		return getBaseUrlWithoutMysdapi() + "store/index.html";
	}

	public static String getTimestamps(Context context) {
		// Milliseconds since the epoch as decimal text. It goes into the timestamp header and into
		// the sign input.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 在后台线程中 POST 到 getBaseUrl() + path，带 token / timestamp / sign 请求头，
	 * 结果在主线程中交给 handler。
	 */
	public static void post(Context context, final String path, final Map<String, String> params,
			final ResponseHandler handler) {
		String storedToken = PreferenceUtils.getPreferToken(context);
		// A missing token becomes the empty string, so neither the headers nor the sign input ever
		// contain null.
		final String token = storedToken == null ? "" : storedToken;
		final String timestamp = getTimestamps(context);
		// Bound to the main looper, so callbacks run on the UI thread whichever thread called
		// post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Object data;
				boolean succeeded = false;
				try {
					// A connection error, an HTTP error status (getInputStream throws), a timeout
					// or a reply that is not a JSON object all land in the catch, which reports
					// the generic network message.
					JSONObject reply = JSON.parseObject(send(path, params, token, timestamp));
					// getIntValue yields 0 when code is absent, so a reply without code counts as
					// success.
					int code = reply.getIntValue("code");
					if (code == 0) {
						succeeded = true;
						data = reply.get("data");
					} else if (code == CODE_LOGIN_EXPIRED) {
						// A login expiry reaches onRequestFailed with the Integer 401 as data, so
						// a handler tells it apart from a message by its type.
						data = code;
					} else {
						// If msg is absent, data is null.
						data = reply.getString("msg");
					}
				} catch (Exception e) {
					data = "网络异常，请检查";
				}
				// Copied into finals because the anonymous Runnable can capture only effectively
				// final locals.
				final Object result = data;
				final boolean ok = succeeded;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							handler.onRequestSucceeded(result);
						} else {
							handler.onRequestFailed(result);
						}
					}
				});
			}
		}.start();
	}

	private static String send(String path, Map<String, String> params, String token,
			String timestamp) throws Exception {
		StringBuilder body = new StringBuilder();
		// Keys are appended as they are, while values are URL-encoded as UTF-8 and nulls become
		// empty. For example, phone="138 00" gives phone=138+00. Pair order follows the map's
		// iteration order.
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(param.getKey()).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
		// Connect and read each time out after 10 seconds. Either timeout throws and surfaces as
		// the network message.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		conn.setRequestProperty("token", token);
		conn.setRequestProperty("timestamp", timestamp);
		// sign is the MD5 of token + timestamp + SIGN_SALT, so it changes with every timestamp.
		// The body is not part of it.
		conn.setRequestProperty("sign", MD5.MD5Salt(token + timestamp, SIGN_SALT));
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		// The reply is buffered in 4 KB reads and decoded as UTF-8 only once complete, so a
		// multibyte character split across reads stays intact.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			reply.write(buffer, 0, n);
		}
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}
}
