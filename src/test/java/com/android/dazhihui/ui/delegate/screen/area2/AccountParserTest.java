/*
 * Feeds AccountParser.parse a sectioned key=value text and checks the RegionList it builds: a
 * branch count, a zone section whose ZYYB entries list branch codes, and numbered branch sections.
 * Empty input gives null.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.dazhihui.ui.delegate.screen.newTrade.region.AccountParser;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branch list text becomes zones with their branches; branches of no zone are dropped. */
@RunWith(RobolectricTestRunner.class)
public class AccountParserTest {

    @Test
    public void zonesTakeTheirBranches() {
        // Branch 0999 is in no ZYYB list, so it counts toward branchCount of 3 but joins no zone.
        // Branch 2 gives its name before its code, so key order inside a section must not matter.
        // Zone 2's empty ZYYB value leaves both its codes and branches null, not empty.
        String text = "[YYB]\nCOUNT=3\n[ZONE]\nCOUNT=2\nZCODE1=01\nZNAME1=Beijing\nZYYB1=0101,0102\n"
                + "ZCODE2=02\nZNAME2=Shanghai\nZYYB2=\n[1]\nyyb_code=0101\nyyb_name=Xidan\n"
                + "[2]\nyyb_name=Wangfujing\nyyb_code=0102\n[3]\nyyb_code=0999\nyyb_name=Lost\n";
        RegionList list = AccountParser.parse(text);
        assertEquals(3, list.branchCount);
        assertEquals(2, list.zoneCount);
        assertEquals("Beijing", list.zones.get(0).name);
        assertEquals(2, list.zones.get(0).branches.size());
        assertEquals("Wangfujing", list.zones.get(0).branches.get(1).name);
        assertEquals("0102", list.zones.get(0).branches.get(1).code);
        assertEquals("02", list.zones.get(1).code);
        assertNull(list.zones.get(1).codes);
        assertNull(list.zones.get(1).branches);
        assertNull(AccountParser.parse(""));
    }
}
