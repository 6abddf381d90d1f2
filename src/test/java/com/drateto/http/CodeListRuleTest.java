/*
 * Checks how CodeList keeps subscribed codes and groups them by connection type, and how
 * SymbolTable maps an hk code onto the hk10 server list. Both rely on the process-wide
 * ServerIpManager.
 */
package com.drateto.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drateto.quote.market.SymbolTable;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Code-list rules: no duplicate codes, option codes get their own connection, hk codes need an hk list. */
@RunWith(RobolectricTestRunner.class)
public class CodeListRuleTest {
    @Test
    public void codesGroupIntoConnections() {
        CodeList list = new CodeList("tcp://127.0.0.1:18101", "tok");
        list.type = "sh";
        list.sendSubscribe(new String[]{"600000.sh", "10001234.sh", "000001.sz"});
        // The repeated 600000.sh does not show up again: the array keeps three codes, in the order
        // they first arrived.
        list.sendSubscribe(new String[]{"600000.sh"});
        assertArrayEquals(new String[]{"600000.sh", "10001234.sh", "000001.sz"}, list.getCodesArray());
        // 10001234.sh goes under its own shOPTION key, apart from the plain sh code.
        assertEquals(new TreeSet<String>(Arrays.asList("sh", "shOPTION", "sz")), new TreeSet<String>(list.initTcpConnect().keySet()));

        list.removeCodes(Arrays.asList("10001234.sh"));
        // drainCodes returns what is left and empties the list, so the array that follows is
        // empty.
        assertEquals(Arrays.asList("600000.sh", "000001.sz"), list.drainCodes());
        assertEquals(0, list.getCodesArray().length);
    }

    @Test
    public void hkCodesNeedAnHkServerList() {
        // With neither hk10 nor hk listed, the hk code has no market. Adding an hk10 list makes
        // 00700.hk resolve to 00700.hk10.
        ServerIpManager.getInstance().serverIps.remove("hk10");
        ServerIpManager.getInstance().serverIps.remove("hk");
        assertNull(SymbolTable.getInstance().getMarket(SymbolTable.getInstance().getFullCode("00700.hk")));
        ServerIpManager.getInstance().serverIps.put("hk10", new String[]{"http://127.0.0.1:18100"});
        assertEquals("00700.hk10", SymbolTable.getInstance().getFullCode("00700.hk"));
        assertEquals("hk10", SymbolTable.getInstance().getMarket("00700.hk10"));
    }
}
