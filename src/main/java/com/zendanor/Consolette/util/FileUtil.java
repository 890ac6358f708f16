/*
 * Loads a bundled asset into one string: the asset stream is copied into memory in 1 KB chunks and
 * the collected bytes are decoded as UTF-8, and any read failure is logged and turned into null.
 */
package com.zendanor.Consolette.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files bundled with the application.
 */
public class FileUtil {

	/**
	 * Returns the whole text of an asset, read as UTF-8, or null when it cannot be read.
	 */
	public static String getFileString(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				// Decoding once at the end keeps intact a multi-byte character split between two
				// chunks.
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e("cannot read asset " + fileName);
			// Callers must check for null, since a missing or unreadable asset gives no exception
			// here.
			return null;
		}
	}
}
