/*
 * Stand-in for com.liulishuo.filedownloader.BaseDownloadTask (FileDownloader library, not served
 * by the registry). Only the members the app calls. start() downloads the url with
 * HttpURLConnection on a new thread into the path, reporting to the listener on the main thread;
 * pause() stops it.
 */
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * start() runs one download on a new thread and posts each listener callback to the main looper;
 * reuse() clears the started flag so start() may run again.
 */
public class BaseDownloadTask {
    private final String url;
    private String path;
    private FileDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean running, paused, used;
    private volatile int speed;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public String getTargetFilePath() {
        return path;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** Whether start() was called since the last reuse(). */
    public boolean isUsing() {
        return used;
    }

    public boolean isRunning() {
        return running;
    }

    /** Speed of the running download, KB/s. */
    public int getSpeed() {
        return speed;
    }

    /** Lets a finished or paused task start again. */
    public boolean reuse() {
        if (running) {
            return false;
        }
        used = false;
        return true;
    }

    public boolean pause() {
        paused = true;
        return running;
    }

    public int start() {
        if (running || used) {
            post(new Runnable() {
                public void run() {
                    if (listener != null) listener.warn(BaseDownloadTask.this);
                }
            });
            return 0;
        }
        used = true;
        running = true;
        paused = false;
        new Thread(new Runnable() {
            public void run() {
                download();
            }
        }, "FileDownloader").start();
        return 1;
    }

    private void download() {
        int soFar = 0;
        int total = -1;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // Always writes the file from its first byte, so a paused task restarted after reuse()
            // downloads everything again, unlike the library, which resumes from the bytes already
            // saved.
            OutputStream out = new FileOutputStream(file);
            final int t = total;
            post(new Runnable() {
                public void run() {
                    if (listener != null) listener.pending(BaseDownloadTask.this, 0, t);
                }
            });
            byte[] buf = new byte[8192];
            long start = System.currentTimeMillis();
            int n;
            try {
                while ((n = in.read(buf)) > 0) {
                    if (paused) break;
                    out.write(buf, 0, n);
                    soFar += n;
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    speed = (int) (soFar / ms);
                    final int s = soFar;
                    post(new Runnable() {
                        public void run() {
                            if (listener != null) listener.progress(BaseDownloadTask.this, s, t);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            running = false;
            final int s = soFar;
            post(new Runnable() {
                public void run() {
                    if (listener == null) return;
                    if (paused) listener.paused(BaseDownloadTask.this, s, t);
                    else listener.completed(BaseDownloadTask.this);
                }
            });
        } catch (final Exception e) {
            running = false;
            post(new Runnable() {
                public void run() {
                    if (listener != null) listener.error(BaseDownloadTask.this, e);
                }
            });
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
