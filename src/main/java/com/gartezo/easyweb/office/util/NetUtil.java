/*
 * Sends each HTTP request on its own new thread and reports the outcome to a Handler as a Message.
 * The message's data Bundle holds either "result" (the body of a 200 response) or "error" (the
 * status and body, or the exception message); getResponse turns that Bundle into a Response. get
 * and post send without the login token, while accessWithGet and accessWithPost add it as a
 * "token" parameter; all four go through request, which posts a form-encoded body when params is
 * non-null and sends a GET otherwise. upload builds a multipart body of params, token and files,
 * and calls handleMessage directly on its worker thread instead of using sendMessage. Connections
 * are opened by open and answers are filled in by read or fail.
 */
package com.gartezo.easyweb.office.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络访问：在工作线程中请求服务器，结果交给Handler
 */
public class NetUtil {
	/**
	 * Separates the multipart parts: each part begins with "--" plus this value, and the body ends
	 * with "--", this value and "--".
	 */
	private static final String BOUNDARY = "----EOfficeFormBoundary7MA4YWxk";
	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET请求（不带token）
	 */
	public static void get(Context context, String url, Handler handler) {
		// A null params map makes request send a GET.
		request(url, null, handler);
	}

	/**
	 * POST请求（不带token）
	 */
	public static void post(Context context, String url,
			Map<String, String> params, Handler handler) {
		// A null map is replaced by an empty one, so the call is still sent as a POST, with an
		// empty body.
		request(url, params != null ? params : new HashMap<String, String>(),
				handler);
	}

	/**
	 * 带登录token的GET请求
	 */
	public static void accessWithGet(Context context, String url,
			Handler handler) {
		Map<String, String> token = new HashMap<String, String>();
		token.put("token", Global.getToken());
		// Appends with "&" when the url already has a query and with "?" otherwise. For example,
		// "a.do?x=1" becomes "a.do?x=1&token=" followed by the URL-encoded token.
		request(url + (url.contains("?") ? "&" : "?") + encode(token), null,
				handler);
	}

	/**
	 * 带登录token的POST请求
	 */
	public static void accessWithPost(Context context, String url,
			Map<String, String> params, Handler handler) {
		// Copies params so that adding the token leaves the caller's map unchanged; a "token"
		// entry supplied by the caller is overwritten.
		Map<String, String> p = new HashMap<String, String>();
		if (params != null)
			p.putAll(params);
		p.put("token", Global.getToken());
		request(url, p, handler);
	}

	/**
	 * 带登录token的文件上传（multipart），在工作线程中直接回调Handler
	 */
	public static void upload(Context context, final String url,
			final Map<String, String> params, final FormFile[] files,
			final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					HttpURLConnection conn = open(url);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					// params must not be null here, because the HashMap copy constructor throws on
					// null; files must not be null either, for the loop below.
					Map<String, String> p = new HashMap<String, String>(params);
					p.put("token", Global.getToken());
					DataOutputStream out = new DataOutputStream(conn.getOutputStream());
					// Each text part is written as a boundary line, a Content-Disposition header
					// naming the field, a blank line, and then the value, with every line ending
					// in CRLF. A null value is sent as empty text.
					for (Map.Entry<String, String> e : p.entrySet()) {
						String value = e.getValue() != null ? e.getValue() : "";
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ e.getKey() + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
					}
					// File parts also carry a filename and a Content-Type, and stream the file's
					// bytes. The trailing CRLF ends the part before the next boundary.
					for (FormFile f : files) {
						out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ f.getParameterName() + "\"; filename=\"" + f.getFilename()
								+ "\"\r\nContent-Type: " + f.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
						FileInputStream in = new FileInputStream(f.getFile());
						try {
							copy(in, out);
						} finally {
							in.close();
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
					// The closing boundary, with its trailing "--", ends the body. The stream is
					// closed before read asks for the response.
					out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
					out.close();
					read(conn, msg);
				} catch (IOException e) {
					fail(msg, e);
				}
				// handleMessage is called directly, so the handler's code runs on this worker
				// thread rather than on its looper's thread.
				handler.handleMessage(msg);
			}
		}.start();
	}

	/**
	 * 将Handler收到的消息解析为服务器应答
	 */
	public static Response getResponse(Message msg) {
		Bundle data = msg.getData();
		String result = data.getString("result");
		// A missing "result" means a status other than 200 or an exception, and is reported as
		// code -1 with the error text. For example, a 404 gives the message "404 " followed by the
		// body.
		if (result == null) {
			return new Response(-1, data.getString("error"));
		}
		// The body is expected to be JSON with "code" and "message". All of its fields are kept as
		// extra data, and the raw text is kept as the source result.
		EJson json = new EJson(result);
		Response response = new Response(json.getInt("code"),
				json.getString("message"));
		response.setExtraData(json.getAll());
		response.setSourceResult(result);
		return response;
	}

	private static void request(final String url,
			final Map<String, String> params, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					HttpURLConnection conn = open(url);
					// A non-null params map selects POST with a form-encoded body; null leaves the
					// connection's default GET.
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded;charset=UTF-8");
						conn.getOutputStream().write(encode(params).getBytes("UTF-8"));
						conn.getOutputStream().close();
					}
					read(conn, msg);
				} catch (IOException e) {
					fail(msg, e);
				}
				// sendMessage queues msg on the handler's looper, so the handler runs on that
				// thread, not this one.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Every URL is logged, and every connection gets the same connect and read timeout. A timeout
	 * surfaces as an IOException, which the callers pass to fail.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		LogUtil.d("URL:" + url);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static void read(HttpURLConnection conn, Message msg) throws IOException {
		int status = conn.getResponseCode();
		// Statuses below 400 are read from the input stream, and 400 or above from the error
		// stream, which can be null and is then skipped.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (in != null) {
			copy(in, body);
			in.close();
		}
		conn.disconnect();
		Bundle data = new Bundle();
		// Only 200 counts as success. Any other status, including other 2xx and 3xx codes, is
		// stored under "error" with the status prefixed, for example "500 " followed by the body.
		if (status == HttpURLConnection.HTTP_OK) {
			data.putString("result", body.toString("UTF-8"));
		} else {
			data.putString("error", status + " " + body.toString("UTF-8"));
		}
		msg.setData(data);
	}

	private static void fail(Message msg, IOException e) {
		LogUtil.e("网络访问失败:" + e);
		Bundle data = new Bundle();
		// String.valueOf turns a null exception message into the text "null", so "error" always
		// holds a string.
		data.putString("error", String.valueOf(e.getMessage()));
		msg.setData(data);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until read returns -1 at end of stream; neither stream is
		// closed here.
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Joins the entries as key=value pairs separated by "&", URL-encoding both sides in UTF-8. For
	 * example, {a="b c", n=null} gives "a=b+c&n=" in some order, because HashMap does not fix
	 * iteration order.
	 */
	private static String encode(Map<String, String> params) {
		StringBuilder b = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (b.length() > 0)
					b.append('&');
				String value = e.getValue() != null ? e.getValue() : "";
				b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.getMessage());
		}
		return b.toString();
	}
}
