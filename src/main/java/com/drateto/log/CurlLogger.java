/*
 * Builds the text of a curl GET command for a URL and headers when the static enabled flag is set,
 * and does nothing otherwise.
 */
package com.drateto.log;

public final class CurlLogger {
    public static boolean enabled = false;

    public static void logCurl(String[][] headers, String url) {
        if (enabled) {
            String command = "\"" + url + "\"";
            if (headers != null) {
                for (int i = 0; i < headers.length; i++) {
                    // Each header is prepended, so headers appear in reverse array order:
                    // {{"A","1"},{"B","2"}} gives -H "B:2" -H "A:1" "url". Each row needs at least
                    // two entries.
                    command = "-H \"" + headers[i][0] + ":" + headers[i][1] + "\" " + command;
                }
                // Added only when headers is non-null, and prepended last, so it appears first in
                // the command.
                command = "-H \"Accept-Encoding:gzip,deflate\" " + command;
            }

            new StringBuilder("\u53d1\u9001\u5f00\u59cb\u53d1\u9001\u94fe\u63a5:").append(url).append("\ncurl -X GET ")
                    .append(command).append("\n\u53d1\u9001\u5b8c\u6bd5");
        }
    }
}
