/*
 * Runs one HTTP request per thread and hands the reply text back through a Handler. Both thread
 * classes share request, which picks GET or POST by whether a body is given and escapes the URL
 * first, and send, which posts the result. The handler's own thread gets the message, so screens
 * must build the Handler on their main thread to touch views.
 */
package com.nordano.common;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONStringer;

/**
 * 网络请求线程. Each sends the reply body to the handler as msg.obj with msg.what = what; a failed
 * request sends "" (the screens show their no-data state for it).
 */
public class NetThread {

	/**
	 * GET 请求服务器或地图检索数据
	 */
	public static class GetDataThread extends Thread {
		private Handler handler;
		private String url;
		private int what;

		public GetDataThread(Handler handler, String url, int what) {
			this.handler = handler;
			this.url = url;
			this.what = what;
		}

		@Override
		public void run() {
			// A null body makes request issue a GET.
			send(handler, what, request(url, null));
		}
	}

	/**
	 * POST 提交JSON数据
	 */
	public static class PostDataThread extends Thread {
		private Handler handler;
		private String url;
		private JSONStringer json;
		private int what;

		public PostDataThread(Handler handler, String url, JSONStringer json, int what) {
			this.handler = handler;
			this.url = url;
			this.json = json;
			this.what = what;
		}

		@Override
		public void run() {
			// The JSONStringer must be fully closed before start, since toString is taken here on
			// the worker thread.
			send(handler, what, request(url, json.toString()));
		}
	}

	private static void send(Handler handler, int what, String result) {
		// The reply string travels as msg.obj, so handlers cast it back to String.
		Message msg = handler.obtainMessage(what, result);
		handler.sendMessage(msg);
	}

	/**
	 * GET when body is null, otherwise POST of the JSON body. Returns the reply body, or "" on
	 * any failure.
	 */
	private static String request(String address, String body) {
		HttpURLConnection conn = null;
		try {
			// The callers put plate numbers and spaces into the query as typed; escape them the way
			// the platform's own client does.
			URL url = new URL(escape(address));
			conn = (HttpURLConnection) url.openConnection();
			// 15 s to connect and 30 s to read; a timeout throws and ends as "".
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Only a POST writes a body; setDoOutput must come before getOutputStream.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// For an error status getInputStream throws, so non-success replies also come back as
			// "".
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// The reply is always decoded as UTF-8, whatever charset the server names.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// The connection is released on both the success and the failure path.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Percent-encodes (UTF-8) the characters a URL may not hold as they are, e.g. "京A 1" becomes
	 * "%E4%BA%ACA%201"; "%" escapes already in the URL stay as they are.
	 */
	private static String escape(String address) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < address.length(); i++) {
			char c = address.charAt(i);
			// Printable ASCII from '!' to '~' passes unchanged, except the quote, angle brackets,
			// backslash, caret, backtick, braces and bar; space, control characters and anything
			// non-ASCII are escaped.
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// A high surrogate is taken together with the next char, so a character outside
				// the BMP becomes one four-byte UTF-8 sequence.
				int end = Character.isHighSurrogate(c) && i + 1 < address.length() ? i + 2 : i + 1;
				for (byte b : address.substring(i, end).getBytes("UTF-8")) {
					// Masking with 0xff keeps bytes above 0x7F positive, so they print as two hex
					// digits.
					sb.append(String.format("%%%02X", b & 0xff));
				}
				// Skips the low surrogate already encoded; the loop's i++ then moves past it.
				i = end - 1;
			}
		}
		return sb.toString();
	}
}
