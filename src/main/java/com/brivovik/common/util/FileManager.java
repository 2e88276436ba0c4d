/*
 * Reads a whole InputStream into memory in 8 KiB chunks, logging and returning null when a read
 * fails.
 */
package com.brivovik.common.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {
	private static final String TAG = FileManager.class.getName();

	/**
	 * Reads the stream to its end and closes it. Returns null when the stream is null or cannot be
	 * read.
	 */
	public static byte[] readFile(Context context, InputStream is) {
		if( is == null ) return null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		try {
			int nRead;
			// read returns -1 at the end of the stream, which ends the loop; with a non-empty
			// buffer it does not return 0.
			while( (nRead = is.read(buf)) > 0 ) {
				bos.write(buf, 0, nRead);
			}
		} catch( IOException e ) {
			Log.e(TAG, "" + e.getMessage());
			return null;
		} finally {
			try {
				// The stream is closed in finally, so it is released after success and after
				// failure alike; errors from close are ignored.
				is.close();
			} catch( IOException e ) { }
		}
		return bos.toByteArray();
	}
}
