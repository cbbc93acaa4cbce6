package com.example.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plain HTTP GETs for the portal, run off the UI thread through Run.
 */
public class HttpTools {

	public static void Run(Runnable r) {
		new Thread(r).start();
	}

	/** The reply body as UTF-8 text, or "" on any failure. */
	public static String Get(String url) {
		try {
			return new String(read(url), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The reply decoded as an image, or null. */
	public static Bitmap Get2(String url) {
		try {
			byte[] b = read(url);
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** Non-ASCII characters of the URL go out percent-encoded as UTF-8. */
	private static byte[] read(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			sb.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		InputStream in = new URL(sb.toString()).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
