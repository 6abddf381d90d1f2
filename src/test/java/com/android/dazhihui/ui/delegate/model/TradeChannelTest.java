/*
 * Tests the trade channel below the app's screens by talking to the stub trade server over a plain
 * socket. Frames are built by RequestPacket and read by ResponsePacket2 in exchange. keyExchange
 * runs the phone handshake and, when the check passes, installs the session key in PacketData, so
 * send is only meaningful after a successful keyExchange. PacketData's session and
 * ResponsePacket2's buffer are static: setUp clears both and tearDown clears the session again, so
 * no key or leftover bytes carry into the next test.
 */
package com.android.dazhihui.ui.delegate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.TradeStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.Socket;
import java.util.List;

import stubserver.TradeServer;

/**
 * The trade channel's rules, frame by frame as RequestPacket/ResponsePacket2 carry them: the
 * phone key check, AES messages in the TradeResult text form both ways, the server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeChannelTest {
    private Socket socket;

    @Before
    public void setUp() throws Exception {
        // TradeStub.start resets the server and logs the app out, so every test begins without a
        // trade session.
        TradeServer server = TradeStub.start();
        socket = new Socket("127.0.0.1", server.port);
        PacketData.resetSession();
        ResponsePacket2.resetBuffer();
    }

    @After
    public void tearDown() throws Exception {
        socket.close();
        PacketData.resetSession();
    }

    private PacketData exchange(PacketData packet) throws Exception {
        // Each request goes out as a frame holding exactly one packet.
        socket.getOutputStream().write(new RequestPacket(new PacketData[] {packet}).toBytes());
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[65536];
        // A reply can arrive over several reads, so the loop keeps reading until parseTradePackets
        // yields at least one frame; only the first frame's packet is returned.
        while (true) {
            int n = in.read(buf);
            // End of stream (read returns -1) fails the test instead of looping forever.
            assertTrue("reply", n > 0);
            byte[] chunk = new byte[n];
            System.arraycopy(buf, 0, chunk, 0, n);
            List<ResponsePacket> frames = ResponsePacket2.parseTradePackets(chunk);
            if (!frames.isEmpty()) {
                return ((ResponsePacket2) frames.get(0)).packetData;
            }
        }
    }

    /** The key exchange as MobileLoginNew writes it; the session key when the check passes, else null. */
    private byte[] keyExchange(String phone, String password) throws Exception {
        // The client's random key is sent in the request and later becomes the tail of the hashed
        // input for the session key.
        byte[] clientKey = PacketData.createRandomKey();
        DataFormatter writer = new DataFormatter();
        writer.writeBytes(PacketData.encodeString("1.0"));
        writer.writeInt(0);
        writer.writeBytes(PacketData.encodeString(phone));
        writer.writeBytes(clientKey);
        writer.writeInt(0x7f7f7f7f);
        DataFormatter reply = new DataFormatter(exchange(new PacketData(PacketData.TYPE_KEY_EXCHANGE, writer.toByteArray())).data);
        // The leading boolean is the server's verdict on the phone; an unknown phone gets false
        // and no key.
        if (!reply.readBoolean()) {
            return null;
        }
        // The server sends 16 random bytes, a 16-byte check and the index to use with the key.
        byte[] random = reply.readBytes(16);
        byte[] check = reply.readBytes(16);
        int index = reply.readInt();
        byte[] pwd = password.getBytes();
        byte[] all = new byte[16 + pwd.length + 16];
        System.arraycopy(random, 0, all, 0, 16);
        System.arraycopy(pwd, 0, all, 16, pwd.length);
        System.arraycopy(clientKey, 0, all, 16 + pwd.length, 16);
        // The session key is the hash of random, password bytes and client key; for password
        // "246810" the input is 16 + 6 + 16 = 38 bytes.
        byte[] key = CipherHelper.hash(all);
        // The password is correct only if the check decrypts back to the random bytes under this
        // key; a wrong password gives a different key, so this returns null and no key is set.
        if (!PacketData.bytesEqual(random, CipherHelper.decrypt(check, key))) {
            return null;
        }
        // After this, PacketData encrypts outgoing data with this key.
        PacketData.setSessionKey(key, index);
        return key;
    }

    private TradeResult send(TradeResult request) throws Exception {
        // build gives the request's clear text; PacketData wraps it (encrypted once a key is set),
        // and the reply's data is parsed back into a TradeResult.
        return TradeResult.parse(exchange(new PacketData(request.build())).data);
    }

    @Test
    public void handshakeChecksThePhonePassword() throws Exception {
        assertEquals(null, keyExchange("13911112222", TradeStub.PHONE_PASSWORD)); // unknown phone: not verified
        assertEquals(null, keyExchange(TradeStub.PHONE, "000000")); // wrong password: check fails
        assertNotNull(keyExchange(TradeStub.PHONE, TradeStub.PHONE_PASSWORD));
        // messages are now AES with the session key: the frame body is not the text
        byte[] clear = new TradeResult("12010").build();
        // If the function id does not appear in the encoded bytes, the body was not sent as plain
        // text.
        assertFalse(new String(new PacketData(clear).encode(), "UTF-8").contains("12010"));
        TradeResult types = send(new TradeResult("12010"));
        assertTrue(types.isSuccess());
        assertEquals("Z", types.getString(0, "1021"));
    }

    @Test
    public void messagesRoundTripAndRefusalsNameTheCause() throws Exception {
        assertNotNull(keyExchange(TradeStub.PHONE, TradeStub.PHONE_PASSWORD));
        TradeResult login = send(new TradeResult("12002").put("1016", TradeStub.ACCOUNT).put("1208", TradeStub.PASSWORD).put("1011", "0102"));
        assertTrue(login.isSuccess());
        assertEquals("\u5f20\u4e09", login.getString("1115"));
        assertEquals(5, login.getRowCount()); // the shareholder accounts, the 港股通, 深港通 and 沪B ones among them
        assertEquals("5", login.getString("1289")); // their total
        String token = login.getString("21010");

        // This request carries no 21010 token, so the server refuses it and puts a session-expired
        // message in 21009.
        TradeResult noSession = send(new TradeResult("11104"));
        assertEquals("\u4f1a\u8bdd\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", noSession.getString("21009"));
        // 100000 at 10.25 comes to 1,025,000, and the server refuses it for lack of funds.
        TradeResult big = send(new TradeResult("11116").put("21010", token).put("1026", "0").put("1019", "A100000001")
                .put("1036", "600000").put("1041", "10.25").put("1040", "100000"));
        assertEquals("\u53ef\u7528\u8d44\u91d1\u4e0d\u8db3", big.getString("21009")); // funds short
        // The same order for 150 costs only 1,537.50; the test expects a refusal here too.
        TradeResult odd = send(new TradeResult("11116").put("21010", token).put("1026", "0").put("1019", "A100000001")
                .put("1036", "600000").put("1041", "10.25").put("1040", "150"));
        assertFalse(odd.isSuccess()); // not a whole lot
        TradeResult unknown = send(new TradeResult("19999").put("21010", token));
        assertEquals("\u4e0d\u652f\u6301\u7684\u529f\u80fd\u53f719999", unknown.getString("21009"));
        // Even a refusal echoes the function id that was requested.
        assertEquals("19999", unknown.getFunctionId());
    }
}
