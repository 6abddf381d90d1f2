package com.android.dazhihui.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public final class HttpClient {
  private static final int TIMEOUT_MS = 10000;

  private HttpClient() {
  }

  /**
   * Posts the text as UTF-8 and returns the reply body as UTF-8 text, or null when the server
   * cannot be reached or answers an HTTP error.
   */
  public static String post(String url, String body) {
    HttpURLConnection conn = null;
    try {
      conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
      byte[] data = (body == null ? "" : body).getBytes("UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(data);
      out.close();
      if (conn.getResponseCode() >= 400) {
        return null;
      }
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[2048];
      int n;
      while ((n = in.read(buf)) > 0) {
        bytes.write(buf, 0, n);
      }
      in.close();
      return new String(bytes.toByteArray(), "UTF-8");
    } catch (IOException e) {
      return null;
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }
}
