package com.android.dazhihui.util;

import android.content.Context;

import com.android.dazhihui.DzhApplication;

import java.io.File;

/**
 * The app's own folders on the device storage.
 */
public final class StorageUtil {
	private StorageUtil() {
	}

	/** The app's folder on the external storage, or its internal files folder. */
	public static String getRootDir() {
		Context context = DzhApplication.getAppContext();
		File dir = context.getExternalFilesDir(null);
		return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
	}

	/** Folder for downloaded updates. */
	public static String getDownloadPath() {
		File dir = new File(getRootDir(), "download");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
