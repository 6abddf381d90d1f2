/*
 * Checks the byte rules of the market channel's frames: how a batch request encodes its packet
 * together with extra frames, how a reply split across two reads is joined, and that what a packet
 * writes, the reader reads back. The first two tests set shared singletons or clear the static
 * reply buffer before they start, because leftover state would change the bytes or the frames that
 * come out.
 */
package com.android.dazhihui.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.ResponsePacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The frame rules the market channels rest on: batch encoding, split replies, body fields. */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

    @Test
    public void tradeBatchAddsClientDataAndDateFrames() {
        // Each of these singleton values feeds the encoded bytes, so all are fixed before the
        // request is built.
        NetworkManager.getInstance().mainHeartbeatSeq = 0;
        Dazhihui.getInstance().encryptEnabled = false;
        AppState.getInstance().clientData = new byte[] {'s', '1'};
        RequestPacket2 packet = new RequestPacket2(2942);
        packet.writeString("ab");
        BatchRequest request = new BatchRequest(packet);
        request.setListener(new NetworkJobsTest.Listener());
        request.setFrameMarker((byte) 5);
        // Each frame is the marker, the type in two little-endian bytes (0x7E, 0x0B is 0x0B7E,
        // 2942), two flag bytes, a two-byte body length, then the body; writeString put a length
        // of 2 before "ab", so the first body is 4 bytes long.
        byte[] bytes = request.toBytes();
        // 2942 with flag 2 (encryption off), then 2946 with the server's client data and 2963, each after the marker
        assertArrayEquals(new byte[] {5, 0x7E, 0x0B, 2, 0, 4, 0, 2, 0, 'a', 'b',
                5, (byte) 0x82, 0x0B, 0, 0, 2, 0, 's', '1',
                5, (byte) 0x93, 0x0B, 0, 0, 0, 0}, bytes);
        // Encoding leaves no packet queued in the request.
        assertTrue(request.packets.isEmpty());
    }

    @Test
    public void replyFramesCutAcrossReadsWaitForTheirRest() {
        ResponsePacket.clearBuffer();
        // Two replies: type 0x0B8B (2955) with marker 9 and a 3-byte body, ten bytes in all, then
        // type 0x0BBE (3006) with marker 0 and a 1-byte body, eight bytes.
        byte[] replies = {9, (byte) 0x8B, 0x0B, 0, 0, 3, 0, 1, 2, 3, 0, (byte) 0xBE, 0x0B, 0, 0, 1, 0, 7};
        // The first read stops three bytes into the second frame (10 + 3 = 13), so only the first
        // frame comes out and the rest waits in the static buffer, which is why the test cleared
        // it first.
        List<ResponsePacket> first = ResponsePacket.parseAll(Arrays.copyOfRange(replies, 0, 13));
        assertEquals(1, first.size());
        assertEquals(2955, first.get(0).body.type);
        assertEquals(9, first.get(0).getFrameMarker());
        assertFalse(first.get(0).unsolicited);
        assertArrayEquals(new byte[] {1, 2, 3}, first.get(0).body.data);
        List<ResponsePacket> rest = ResponsePacket.parseAll(Arrays.copyOfRange(replies, 13, replies.length));
        assertEquals(1, rest.size());
        assertEquals(3006, rest.get(0).body.type);
        // Of the two frames, only the one carrying marker 0 is flagged unsolicited.
        assertTrue(rest.get(0).unsolicited);
    }

    @Test
    public void readerReadsWhatPacketsWrite() {
        RequestPacket2 packet = new RequestPacket2(2955);
        packet.writeInt(-5);
        packet.write(1L << 40);
        packet.writeString("行情");
        // setCodes writes the codes as a string array, which readStringArray reads back as one.
        packet.setCodes(Arrays.asList("SH600000", "SZ000001"));
        // The reader gets the body bytes alone, without any frame header, and reads them in the
        // order they were written.
        PacketReader reader = new PacketReader(packet.byteStream.toByteArray());
        assertEquals(-5, reader.readInt());
        assertEquals(1L << 40, reader.readLong());
        assertEquals("行情", reader.readString());
        assertArrayEquals(new String[] {"SH600000", "SZ000001"}, reader.readStringArray());
        assertEquals(0, reader.available());
        // Past the end, the reader returns 0 and an empty string rather than throwing.
        assertEquals(0, reader.readInt());
        assertEquals("", reader.readString());
    }
}
