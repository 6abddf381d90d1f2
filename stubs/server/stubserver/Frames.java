/*
 * Stand-in helper: the frame layout of the app's market/dispatch/trade sockets, as the app's
 * BatchRequest.encodeFrames writes and ResponsePacket.parseFrames reads it. A frame is the marker
 * byte, the type (2 bytes little-endian), a flag byte, a zero byte, the body length (2 bytes
 * little-endian), then the body. Bodies hold little-endian numbers; strings and byte arrays carry a
 * 2-byte length, string arrays a 2-byte count (RequestPacket2 / PacketReader). A reply frame repeats
 * the marker of the request frame it answers; marker 0 marks a push no request asked for.
 * An error reply is a frame of the request's type with flag 1 whose body is one string naming
 * what failed (e.g. "unknown function 2999").
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class Frames {
    public static final int FLAG_ERROR = 1;

    private Frames() {
    }

    /** One frame as read from a socket. */
    public static final class Frame {
        public final int marker, type, flag;
        public final byte[] body;

        Frame(int marker, int type, int flag, byte[] body) {
            this.marker = marker;
            this.type = type;
            this.flag = flag;
            this.body = body;
        }
    }

    /** The next frame, or null at the end of the stream. */
    public static Frame read(DataInputStream in) throws IOException {
        byte[] head = new byte[7];
        try {
            in.readFully(head);
        } catch (EOFException e) {
            return null;
        }
        byte[] body = new byte[(head[5] & 255) | (head[6] & 255) << 8];
        in.readFully(body);
        return new Frame(head[0], (head[1] & 255) | (head[2] & 255) << 8, head[3] & 255, body);
    }

    public static byte[] encode(int marker, int type, int flag, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(marker);
        out.write(type);
        out.write(type >>> 8);
        out.write(flag);
        out.write(0);
        out.write(body.length);
        out.write(body.length >>> 8);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    public static byte[] error(int marker, int type, String message) {
        return encode(marker, type, FLAG_ERROR, new Out().str(message).bytes());
    }

    /** Reads a body; past the end it gives zeros and empty values, like the app's PacketReader. */
    public static final class In {
        private final byte[] data;
        private int pos;

        public In(byte[] data) {
            this.data = data;
        }

        public int remaining() {
            return data.length - pos;
        }

        public int u8() {
            return pos < data.length ? data[pos++] & 255 : 0;
        }

        public int u16() {
            return u8() | u8() << 8;
        }

        public int i32() {
            return u16() | u16() << 16;
        }

        public long i64() {
            return (i32() & 0xFFFFFFFFL) | (long) i32() << 32;
        }

        public byte[] raw(int n) {
            n = Math.max(0, Math.min(n, remaining()));
            byte[] out = new byte[n];
            System.arraycopy(data, pos, out, 0, n);
            pos += n;
            return out;
        }

        public byte[] bytes() {
            return raw(u16());
        }

        public String str() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        public String[] strs() {
            String[] out = new String[u16()];
            for (int i = 0; i < out.length; i++) {
                out[i] = str();
            }
            return out;
        }
    }

    /** Writes a body. */
    public static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Out u8(int v) {
            out.write(v);
            return this;
        }

        public Out u16(int v) {
            out.write(v);
            out.write(v >>> 8);
            return this;
        }

        public Out i32(int v) {
            return u16(v).u16(v >>> 16);
        }

        public Out i64(long v) {
            return i32((int) v).i32((int) (v >>> 32));
        }

        public Out raw(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        public Out bytes(byte[] b) {
            return u16(b.length).raw(b);
        }

        public Out str(String s) {
            return bytes(s.getBytes(StandardCharsets.UTF_8));
        }

        public Out strs(List<String> list) {
            u16(list.size());
            for (String s : list) {
                str(s);
            }
            return this;
        }

        /** A sub-packet: its type, a zero attribute and the body length (2 bytes each), then the body. */
        public Out sub(int type, Out body) {
            byte[] b = body.bytes();
            return u16(type).u16(0).u16(b.length).raw(b);
        }

        public byte[] bytes() {
            return out.toByteArray();
        }
    }
}
