/*
 * Small helpers for the bridge: building a file path in app storage, reading a whole file as text,
 * and producing an MD5 hex digest.
 */
package com.dorteno.mobile.platform;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {
	public static String getFileSavePath(Activity activity, String name, boolean external)
	{
		File dir = activity.getFilesDir();
		// External storage is used only when the caller asks for it and it is mounted. Otherwise
		// the path is under internal getFilesDir.
		if (external && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			dir = activity.getExternalFilesDir(null);
		}
		return new File(dir, name).getAbsolutePath();
	}

	public static String getFileText(String path, String charset)
	{
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			// The whole file is read into one array in memory.
			byte[] bytes = new byte[(int) file.length()];
			file.readFully(bytes);
			file.close();
			return new String(bytes, charset);
		} catch (Exception e) {
			// A missing file or an unknown charset gives null, not an exception.
			return null;
		}
	}

	public static String MD5Hexdigest(String s)
	{
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			// Signum 1 makes the bytes unsigned. The %032x pads leading zeros, so a digest
			// starting with byte 0x00 still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// A null s ends here too, since the NullPointerException is caught.
			return null;
		}
	}
}
