/*
 * Stand-in for com.liulishuo.filedownloader.FileDownloadListener (FileDownloader library, not
 * served by the registry). Callbacks arrive on the main thread.
 */
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {
    /** Connected, before the first bytes. */
    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** The same task was started twice. */
    protected void warn(BaseDownloadTask task) {
    }
}
