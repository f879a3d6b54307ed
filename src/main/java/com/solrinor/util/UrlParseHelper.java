/*
 * Fetches a URL's body as text in one blocking call: it opens a connection, rejects any non-200
 * answer, inflates gzip when the server says it used it, reads everything into memory and decodes
 * it. Every failure path ends in an empty string, and the connection is always disconnected in
 * finally.
 */
package com.solrinor.util;

import android.content.Context;

import com.solrinor.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * HTTP GET to the business server.
 */
public class UrlParseHelper {
	private static final String TAG = UrlParseHelper.class.getSimpleName();
	private static final int TIMEOUT = 15000;

	/**
	 * GETs url (asking for gzip, inflating a gzip body) and returns the body as trimmed UTF-8 text.
	 * Returns "" on a non-200 answer, a timeout or any other error, never null. context is not
	 * used.
	 */
	public static String parseUrlForGzip(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.debug(TAG, "http code " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			// Asking for gzip does not force it, so the response header decides; a plain body is
			// read as it is.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// trim drops surrounding whitespace, so an answer made only of spaces or newlines also
			// comes back empty.
			return new String(out.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			LogUtil.debug(TAG, e.toString());
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
