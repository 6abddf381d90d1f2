/*
 * Opens the password service from the vote menu after Area2.loggedIn and checks what the screen
 * offers before acting: one account ending in A100000001 and two vote ways. A submit without an
 * activation code must only raise a toast. The second submit, made after the code is typed, must
 * leave exactly one 22020 row holding the vote and shareholder accounts, the code, and 1 in 1026.
 */
package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.vote.PasswordService;
import com.android.dazhihui.ui.delegate.screen.vote.VoteMenu;
import com.android.dazhihui.ui.widget.DropDownEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The vote menu's password service offers only main shareholder accounts with records, and activates a vote account. */
@RunWith(RobolectricTestRunner.class)
public class VotePasswordTest {

    @Test
    public void activateVoteAccount() throws Exception {
        Area2.loggedIn();
        VoteMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_VoteShareholderMeeting, VoteMenu.class);
        menu.findViewById(R.id.img_password_service).performClick();
        // The screen is built from the intent that the image tap started, so it needs that click
        // to have happened first.
        PasswordService screen = Robolectric.buildActivity(PasswordService.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        DropDownEditTextView accounts = (DropDownEditTextView) screen.findViewById(R.id.sp_account);
        DropDownEditTextView ways = (DropDownEditTextView) screen.findViewById(R.id.sp_vote_way);
        // records for both markets, but only the Shanghai account is the main one
        TradeStub.await("accounts", () -> accounts.getDataList() != null && accounts.getDataList().size() == 1);
        assertTrue(accounts.getCurrentItem().endsWith("A100000001"));
        // The vote-way list is read without a wait, on the expectation that it is filled by the
        // time the account list is.
        assertEquals(2, ways.getDataList().size());

        screen.findViewById(R.id.btn_submit).performClick(); // no activation code yet
        assertEquals("\u8bf7\u8f93\u5165\u6fc0\u6d3b\u7801\u3002", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_jhm)).setText("246810");
        screen.findViewById(R.id.btn_submit).performClick();
        TradeStub.await("activation kept", () -> Area2.rows("22020").size() == 1);
        Map<String, String> kept = Area2.rows("22020").get(0);
        assertEquals("V100000001", kept.get("1036"));
        assertEquals("A100000001", kept.get("1019"));
        assertEquals("246810", kept.get("6199"));
        assertEquals("1", kept.get("1026"));
    }
}
