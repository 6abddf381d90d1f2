/*
 * Stores and loads one serialized object per name in the app's internal files folder, dropping a
 * leading slash so the name stays inside that folder. Both methods are synchronized on the class,
 * so a read through it never overlaps a write through it.
 */
package com.android.dazhihui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept in files under the app's files folder, one file per name.
 */
public final class FileCache {
	private FileCache() {
	}

	private static File file(Context context, String name) {
		return new File(context.getFilesDir(), name.startsWith("/") ? name.substring(1) : name);
	}

	public static synchronized void writeCache(Context context, String name, Serializable value) {
		File f = file(context, name);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(value);
			out.close();
			// Cleared once the object is fully written, so only a failure before this point closes
			// and deletes the file.
			fos = null;
		} catch (Exception e) {
			Functions.logError();
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
				f.delete();
			}
		}
	}

	/** The object stored under the name, or null. */
	public static synchronized Object readCache(Context context, String name) {
		File f = file(context, name);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			ObjectInputStream in = new ObjectInputStream(fis);
			Object value = in.readObject();
			in.close();
			return value;
		} catch (Exception e) {
			// A corrupt file or a stored class that cannot be read back gives null, just like a
			// missing file.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
