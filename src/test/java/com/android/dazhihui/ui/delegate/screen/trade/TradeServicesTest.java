package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TradeServer;

/** T9 warrant exercise, T10 board opening, T11 password change, T12 fund commitment, each on its screen against the book. */
@RunWith(RobolectricTestRunner.class)
public class TradeServicesTest {
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        // the reset server forgot the last test's session; without this loggedIn() returns before the new login
        TradeHelper.logout(null);
        TradeLoginTest.loggedIn();
    }

    @Test
    public void warrantExerciseFreezesWarrantsAndCash() throws Exception {
        Warrant screen = Robolectric.buildActivity(Warrant.class, new Intent().putExtra("TYPE", 0)).setup().get();
        screen.codeEdit.setText("580001");
        EditText holding = (EditText) screen.findViewById(R.id.warrant_et5);
        TradeStub.await("warrant looked up", () -> "2000".equals(holding.getText().toString()));
        screen.priceEdit.setText("5.00");
        screen.quantityEdit.setText("1000");
        screen.findViewById(R.id.warrant_btn).performClick();
        TradeCommonStockTest.confirm(screen);
        TradeStub.await("exercise order", () -> server.book.orders(TradeStub.ACCOUNT, server.book.today, server.book.today, true).size() == 1);
        assertEquals("95000.00", server.book.funds(TradeStub.ACCOUNT).get("1078"));
        Map<String, String> warrant = server.book.holdings(TradeStub.ACCOUNT).get(2);
        assertEquals("1000", warrant.get("1061"));
    }

    @Test
    public void boardOpeningSignsTheAgreement() throws Exception {
        SignProtocol screen = Robolectric.buildActivity(SignProtocol.class, new Intent().putExtra("Protocol", 0)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.TradeMenu_ListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the agreement text comes with the server's 12332 reply
        TradeStub.await("the agreement", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(screen); // "sign"
        TradeStub.await("signed", () -> server.book.isSigned(TradeStub.ACCOUNT, "B0", ""));
    }

    @Test
    public void authenticationPasswordChange() throws Exception {
        AuthenticationPass screen = Robolectric.buildActivity(AuthenticationPass.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText("445566");
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText("135246");
        ((EditText) screen.findViewById(R.id.et_confirm)).setText("135246");
        screen.findViewById(R.id.btn).performClick();
        TradeStub.await("changed", () -> "135246".equals(server.book.account(TradeStub.ACCOUNT).get("1324")));
    }

    @Test
    public void fundCommitmentIsReadAndSigned() throws Exception {
        FundsCommitment list = Robolectric.buildActivity(FundsCommitment.class, new Intent().putExtra("str1026", "0")).setup().get();
        TradeStub.await("commitments listed", () -> findList(list).getAdapter() != null);
        assertEquals(1, findList(list).getAdapter().getCount());
        list.openDetail(0);
        Intent intent = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        FundsSingleCommitmentDetail detail = Robolectric.buildActivity(FundsSingleCommitmentDetail.class, intent).setup().get();
        android.widget.TextView content = (android.widget.TextView) detail.findViewById(R.id.tv_content);
        TradeStub.await("commitment text", () -> content.getText().toString().startsWith("\u672c\u4eba\u627f\u8bfa"));
        detail.agreeCheckBox.setChecked(true);
        detail.findViewById(R.id.btn_confirm).performClick();
        TradeStub.await("signed", () -> server.book.isSigned(TradeStub.ACCOUNT, "F000011", "98"));
    }

    private static ListView findList(FundsCommitment screen) {
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }
}
