/*
 * Static helpers for choosing a cache directory, making random lowercase strings, reading streams
 * as UTF-8, hex MD5 digests, PNG encoding, opening HTTP streams and a menu check by platform
 * level.
 */
package com.zentanor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.ViewConfiguration;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public final class Utils {
	public static File getCacheDirectory(Context context) {
		File dir;
		// Without mounted external storage the internal cache dir is used.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			final File extStorage = Environment.getExternalStorageDirectory();
			dir = new File(extStorage, "data/zentanor");
		} else
			dir = context.getCacheDir();
		// Creates the directory and any missing parents on first use.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Eleven letters drawn from a to z with a new unseeded Random, for example "qzbfmaltrwk".
	 */
	public static String randomString() {
		int rndLen = 11;
		String chars = "abcdefghijklmnopqrstuvwxyz";
		StringBuilder builder = new StringBuilder(rndLen);
		Random random = new Random();

		for (int i = 0; i < rndLen; i++) {
			char next = chars.charAt(random.nextInt(chars.length()));
			builder.append(next);
		}

		return builder.toString();
	}

	/**
	 * A null stream yields an empty string. Otherwise the bytes are decoded as UTF-8 in 1024-char
	 * chunks, and the stream is closed even if reading throws.
	 */
	public static String readStream(InputStream sourceStream) throws IOException {
		String string = "";
		if (sourceStream != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(sourceStream, "UTF-8"));
				int len;
				while ((len = reader.read(buffer)) != -1)
					writer.write(buffer, 0, len);
			} finally {
				sourceStream.close();
			}
			string = writer.toString();
		}
		return string;
	}

	/**
	 * Returns null if hashing or encoding fails; otherwise 32 lowercase hex characters.
	 */
	public static String md5(String str) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// toHexString drops leading zeros, so a byte such as 0x0a gets a "0" first and becomes
			// "0a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}

	/**
	 * Recycles the bitmap after encoding, so callers must not draw it afterwards.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] byteArray;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bitmap.recycle();
		byteArray = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	/**
	 * Uses 15 s connect and read timeouts. A zero or unknown Content-Length only prints a message,
	 * and the entity's raw stream is returned for the caller to read and close. Any exception is
	 * printed and rethrown.
	 */
	public static InputStream openHttpStream(String url) throws IOException {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			if ((int) response.getEntity().getContentLength() <= 0) {
				System.out.println("Error while receiving response from backend/");
			}
			return response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static boolean needsSoftMenu(Context ctx) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return true; // Always.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return false; // Never.

		// From Ice Cream Sandwich on, the result is whether the device reports a permanent menu
		// key.
		return ViewConfiguration.get(ctx).hasPermanentMenuKey();
	}
}
