/*
 * Stand-in for com.liulishuo.filedownloader.FileDownloader (FileDownloader library, not served by
 * the registry). Only the members the app calls: setup, getImpl, create. Downloads run on plain
 * threads over HttpURLConnection (see BaseDownloadTask).
 */
package com.liulishuo.filedownloader;

import android.content.Context;

public class FileDownloader {
    private static final FileDownloader INSTANCE = new FileDownloader();

    public static void setup(Context context) {
    }

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    /** A new task for url; nothing runs until start(). */
    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
