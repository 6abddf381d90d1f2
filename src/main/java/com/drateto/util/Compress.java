/*
 * Deflates and inflates byte arrays in zlib format, collecting 512-byte chunks in a growing output
 * stream. Each call uses its own Deflater or Inflater and ends it, which frees its native memory.
 */
package com.drateto.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** zlib (deflate) compression of pushed quote data. */
public final class Compress {
    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        // finish marks the input complete, so deflate keeps producing output until finished turns
        // true instead of waiting for more input.
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** The inflated bytes, or null when data is not zlib data. */
    public static byte[] getDecompressByByteArray(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Guards against endless looping on truncated data: inflate then returns 0 with
                // needsInput true before the stream's end marker, and a stream needing a preset
                // dictionary also returns 0.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    return null;
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
