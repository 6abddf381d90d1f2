/*
 * Drives the trade screens under Robolectric against a stub trade server, then reads the server's
 * book to check that each request landed as expected. Before each test, setUp starts a reset
 * server, logs out and logs in again. Each test then opens a screen from the trade menu or the
 * more menu, fills it in, confirms, and waits through TradeStub.await until a condition holds on
 * the book or on the UI. The navigation helpers (moreMenu, open, tap, started) find a list row by
 * its text, click it, and build the activity that Robolectric recorded as started. dialogSaying
 * and press wait for a ConfirmDialog2 and tap its buttons.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkJobsTest;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.MobileLogin;
import com.android.dazhihui.ui.delegate.screen.MobileLoginTest;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.TradeMainFragment;
import com.android.dazhihui.ui.delegate.screen.area1.AreaOneJobsTest;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.TradeServer;

/** Warrant exercise, board opening and trade permissions, passwords and reserved info, fund commitment, against the book. */
@RunWith(RobolectricTestRunner.class)
public class TradeServicesTest {
    /**
     * The stub server started for the current test; assertions read its book to see what the
     * screens sent.
     */
    private TradeServer server;

    @Before
    public void setUp() throws Exception {
        // Reassigned before every test, so no book state is carried from one test to the next.
        server = TradeStub.start();
        // the reset server forgot the last test's session; without this loggedIn() returns before the new login
        TradeHelper.logout(null);
        TradeLoginTest.loggedIn();
    }

    @Test
    public void warrantExerciseFreezesWarrantsAndCash() throws Exception {
        // fromTradeMenu returns the Warrant screen opened from the trade menu item with this
        // label.
        Warrant screen = TradeStub.fromTradeMenu(R.string.TradeMenu_Warrant, Warrant.class);
        screen.codeEdit.setText("580001");
        EditText holding = (EditText) screen.findViewById(R.id.warrant_et5);
        // The holding field is filled from the code lookup's reply, so waiting for 2000 ensures
        // the lookup is done before price and quantity are typed.
        TradeStub.await("warrant looked up", () -> "2000".equals(holding.getText().toString()));
        screen.priceEdit.setText("5.00");
        screen.quantityEdit.setText("1000");
        screen.findViewById(R.id.warrant_btn).performClick();
        TradeCommonStockTest.confirm(screen);
        // Queries orders from today to today and waits until exactly one is recorded, so later
        // reads see the book after the exercise.
        TradeStub.await("exercise order", () -> server.book.orders(TradeStub.ACCOUNT, server.book.today, server.book.today, true).size() == 1);
        // The exercise is 1000 × 5.00 = 5000.00; the expected fund figure is the book's value
        // after that order.
        assertEquals("95000.00", server.book.funds(TradeStub.ACCOUNT).get("1078"));
        // Index 2 of the holdings list is the warrant's row in the stub book's order; the asserted
        // field shows the 1000 exercised warrants.
        Map<String, String> warrant = server.book.holdings(TradeStub.ACCOUNT).get(2);
        assertEquals("1000", warrant.get("1061"));
    }

    @Test
    public void boardOpeningSignsTheAgreement() throws Exception {
        SignProtocol screen = TradeStub.fromTradeMenu(R.string.TradeMenu_DelistingBoardOpen, SignProtocol.class);
        ListView list = (ListView) screen.findViewById(R.id.TradeMenu_ListView);
        // The row view comes from the adapter itself, so the click works without the list having
        // laid out its children.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the agreement text comes with the server's 12332 reply
        TradeStub.await("the agreement", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(screen); // "sign"
        // The empty third argument checks a signing not tied to a shareholder account, unlike the
        // per-account checks in the next test.
        TradeStub.await("signed", () -> server.book.isSigned(TradeStub.ACCOUNT, "B0", ""));
    }

    @Test
    public void boardOpeningForEachShareholderAccount() throws Exception {
        // what broker 8646's menu opens instead of SignProtocol
        DelistOrRiskOpen screen = Robolectric.buildActivity(DelistOrRiskOpen.class, new Intent().putExtra("type", "delistopen")).setup().get();
        // checkBoxes stays null until the shareholder accounts reply has built the boxes.
        TradeStub.await("accounts listed", () -> screen.checkBoxes != null);
        assertEquals(2, screen.checkBoxes.length); // Shanghai and Shenzhen A, both ticked
        screen.findViewById(R.id.btn_confirm).performClick();
        // the confirmation follows the suitability check
        TradeStub.await("checked", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(screen);
        // Both shareholder accounts must be signed under the same B0 key before the test goes on.
        TradeStub.await("opened", () -> server.book.isSigned(TradeStub.ACCOUNT, "B0", "A100000001")
                && server.book.isSigned(TradeStub.ACCOUNT, "B0", "0100000001"));
        TradeCommonStockTest.confirm(screen); // closing the reply queries again
        // The boxes are disabled once the fresh query reports both accounts as opened.
        TradeStub.await("shown as opened", () -> !screen.checkBoxes[0].isEnabled() && !screen.checkBoxes[1].isEnabled());
    }

    @Test
    public void authenticationPasswordChange() throws Exception { // 13070 changes the 认证口令, not the phone's password
        // moreMenu opens the more menu from the trade tab, and open taps the labelled row and
        // builds the screen it starts.
        AuthenticationPass screen = open(moreMenu(), R.string.TradeAuthenticationPass, AuthenticationPass.class);
        ((EditText) screen.findViewById(R.id.et_old_authentication)).setText("445566");
        ((EditText) screen.findViewById(R.id.et_new_authentication)).setText("135246");
        ((EditText) screen.findViewById(R.id.et_confirm)).setText("135246");
        // The same button sends the change; the test then polls the book instead of the UI.
        screen.findViewById(R.id.btn).performClick();
        TradeStub.await("changed", () -> "135246".equals(server.book.account(TradeStub.ACCOUNT).get("1324")));
        // The phone password must stay as it was, which shows the request changed only the
        // account's own field.
        assertEquals(TradeStub.PHONE_PASSWORD, server.book.phonePassword(TradeStub.PHONE));
    }

    @Test
    public void changedAuthenticationPasswordIsWhatTheNextLoginChecks() throws Exception { // 修改认证口令: 13070
        // changePassword returns only after the client has logged out, so a fresh login is
        // possible right away.
        changePassword(R.string.TradeStockMoreMenu_ChangeAuthenticationPassword, "445566", "778899");
        // The fourth argument carries the new authentication password, which this login must pass.
        TradeLoginTest.login(TradeLoginTest.openLoginPage(), TradeStub.ACCOUNT, TradeStub.PASSWORD, "778899");
        TradeStub.await("login with the new 认证口令", TradeHelper::isLoggedIn);
    }

    /** 修改通讯密码 (11108, 1349 "2"); the login page it goes back to checks the phone with the old one: 确定 opens the phone login, which takes the new one. */
    @Test
    public void communicationPasswordChangeThenPhoneLogin() throws Exception {
        // The old value passed is the phone password, because this row changes the communication
        // password.
        changePassword(R.string.TradeStockMoreMenu_ChangeCommunicationPassword, TradeStub.PHONE_PASSWORD, "135246");
        assertEquals("135246", server.book.phonePassword(TradeStub.PHONE));
        // The account's authentication field keeps the value used in the other tests, so only the
        // phone password changed.
        assertEquals("445566", server.book.account(TradeStub.ACCOUNT).get("1324"));
        MainScreen main = TradeLoginTest.main.get();
        // Each getNextStartedActivity call takes the next recorded intent, so the loop discards
        // intents until it reaches the trade-request one.
        Intent back = shadowOf(main).getNextStartedActivity(); // the login page, back on the trade tab
        while (!TradeHelper.isTradeRequest(back.getExtras())) {
            back = shadowOf(main).getNextStartedActivity();
        }
        // Hands the intent to the live main screen, as Android does when a running activity is
        // started again.
        TradeLoginTest.main.newIntent(back);
        dialogSaying(main, "\u901a\u4fe1\u5bc6\u7801\u9519\u8bef");
        TradeCommonStockTest.confirm(main); // 确定
        // The phone login is started only after the dialog is confirmed.
        MobileLogin phone = started(main, MobileLogin.class);
        // the market-account login after the phone login takes the new password too
        NetworkJobsTest.awaitMarketLogin(() -> MobileLoginTest.register(phone, TradeStub.PHONE, "135246"));
    }

    /** The more menu's password row: old, new and confirmed; the reply logs out to log in again. */
    private static void changePassword(int label, String old, String changed) {
        // The three fields are old, new and confirm; new and confirm get the same value, so the
        // screen's match check passes.
        AccountPass pass = open(moreMenu(), label, AccountPass.class);
        ((EditText) pass.findViewById(R.id.et2)).setText(old);
        ((EditText) pass.findViewById(R.id.et3)).setText(changed);
        ((EditText) pass.findViewById(R.id.et4)).setText(changed);
        pass.findViewById(R.id.btn).performClick();
        // Callers rely on this wait: on return the client is logged out and ready for a new login.
        TradeStub.await("logged out to log in again", () -> !TradeHelper.isLoggedIn());
    }

    @Test
    public void fundCommitmentIsReadAndSigned() throws Exception {
        // The helper returns the started FundsCommitment screen; the list is filled asynchronously
        // afterwards.
        FundsCommitment list = open(moreMenu(), R.string.TradeStockMoreMenu_BookOfFunds, FundsCommitment.class); // kind 6
        // The adapter is set only once the reply has arrived, so a null adapter means still
        // loading.
        TradeStub.await("commitments listed", () -> findList(list).getAdapter() != null);
        assertEquals(1, findList(list).getAdapter().getCount());
        // openDetail starts the detail activity; the next line takes that recorded intent.
        list.openDetail(0);
        Intent intent = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        FundsSingleCommitmentDetail detail = Robolectric.buildActivity(FundsSingleCommitmentDetail.class, intent).setup().get();
        android.widget.TextView content = (android.widget.TextView) detail.findViewById(R.id.tv_content);
        TradeStub.await("commitment text", () -> content.getText().toString().startsWith("\u672c\u4eba\u627f\u8bfa"));
        // The box is ticked as a user would, before the confirm button is pressed.
        detail.agreeCheckBox.setChecked(true);
        detail.findViewById(R.id.btn_confirm).performClick();
        // The book records the signing under F000011 with 98 as the third key.
        TradeStub.await("signed", () -> server.book.isSigned(TradeStub.ACCOUNT, "F000011", "98"));
    }

    /**
     * The second account's login reply carries two notices, which the trade menu shows in turn: the risk
     * result is accepted (12362 answers for the login's risk level), the agreement's sign state is asked (12376):
     * the e-sign agreement is signed first (12378), then the IPO agreement; the next login has no notice for it.
     */
    @Test
    public void postLoginNoticesShownByTheTradeMenu() throws Exception {
        // setUp logged in the default account; logging out first lets the second account log in.
        TradeHelper.logout(null);
        TradeLoginTest.login(TradeLoginTest.openLoginPage(), "10001002", "246800");
        TradeStub.await("login", TradeHelper::isLoggedIn);
        // Showing the account menu is what makes the trade menu present the login's notices in
        // turn.
        TradeStub.accountMenu();
        MainScreen main = TradeLoginTest.main.get();
        // Each press waits for its dialog to close, so the next dialogSaying cannot match the
        // dialog just handled.
        press(dialogSaying(main, "\u8ba4\u53ef\u672c\u6b21\u6d4b\u8bc4\u7ed3\u679c"), "\u8ba4\u53ef\u6d4b\u8bc4");
        dialogSaying(main, "\u4fdd\u5b88\u578b\uff0c\u8bf7\u9009\u62e9\u4e0e\u4e4b\u5339\u914d"); // 12362's text for level 1
        TradeCommonStockTest.confirm(main);
        press(dialogSaying(main, "\u8bf7\u7b7e\u7f72\u540e\u53c2\u4e0e"), "\u7b7e\u7f72");
        press(dialogSaying(main, "\u8bf7\u5148\u884c\u7b7e\u7f72"), "\u9a6c\u4e0a\u7b7e\u7f72"); // the e-sign agreement comes first
        eSign(main, "\u300a\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u300b");
        eSign(main, "\u300a\u5ba2\u6237\u53c2\u4e0e\u9996\u6b21\u516c\u5f00\u53d1\u884c\u80a1\u7968\u7f51\u4e0a\u53d1\u884c\u76f8\u5173\u4e8b\u9879\u7ea6\u5b9a\u4e66\u300b");
        // Logs out and in again with the same account, to count the notices the second login
        // carries.
        TradeHelper.logout(null);
        TradeLoginTest.login(TradeLoginTest.openLoginPage(), "10001002", "246800");
        TradeStub.await("login again", TradeHelper::isLoggedIn);
        // Only one notice row remains, because both agreements were signed above.
        assertEquals(1, TradeLoginInfoScreen.loginInfoRows.length); // the risk notice alone
    }

    /** Signs the document that the e-sign screen started from the activity lists, and hands its result back. */
    private static void eSign(Activity from, String document) {
        // Waits for the e-sign screen that the previous button started, then builds it.
        CashBaoElectronSign sign = started(from, CashBaoElectronSign.class);
        assertTrue(AreaOneJobsTest.shows(sign.getWindow().getDecorView(), document));
        AreaOneJobsTest.click(sign.getWindow().getDecorView(), "\u672c\u4eba\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae");
        AreaOneJobsTest.click(sign.getWindow().getDecorView(), "\u7b7e\u7f72");
        // The screen sets result code 2 after signing; waiting for it ensures the signing reply
        // has arrived.
        TradeStub.await("signed", () -> shadowOf(sign).getResultCode() == 2);
        // Delivers the result to the starting activity, as Android would, so the trade menu can go
        // on to its next step.
        shadowOf(from).receiveResult(sign.getIntent(), 2, null);
    }

    /**
     * Returns the ConfirmDialog2 found once its message contains text; the one-slot array lets the
     * lambda hand back the dialog it found.
     */
    private static ConfirmDialog2 dialogSaying(Activity activity, String text) {
        ConfirmDialog2[] shown = new ConfirmDialog2[1];
        TradeStub.await("a dialog saying " + text, () -> (shown[0] = (ConfirmDialog2) activity.getFragmentManager().findFragmentByTag("ConfirmDialog2")) != null
                && shown[0].isAdded() && shown[0].message != null && shown[0].message.contains(text));
        return shown[0];
    }

    /** Taps the dialog's button labelled label. */
    private static void press(ConfirmDialog2 dialog, String label) {
        // Breadth-first walk: views grows while the loop runs, so each ViewGroup's children are
        // visited after the views already queued.
        List<View> views = new java.util.ArrayList<>();
        views.add(dialog.getDialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // contentEquals compares against the CharSequence directly, so styled button text
            // matches too.
            if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
                v.performClick();
                // Returning only once the dialog is removed keeps the next dialog lookup from
                // seeing this one.
                TradeStub.await("dialog closed", () -> !dialog.isAdded());
                return;
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        // Reached only when no TextView in the dialog's window has exactly this label.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void tradePermissionSignedFromTheMoreMenu() throws Exception {
        TradeChecklistMenu more = moreMenu();
        // The permissions screen queries its list itself; the adapter stays null until that reply
        // arrives.
        TradeSignProtocolScreen rights = open(more, R.string.TradeRightSet, TradeSignProtocolScreen.class);
        TradeStub.await("permissions (12474)", () -> rights.listView.getAdapter() != null);
        ListView list = rights.listView;
        // Row 2 is the CYB permission; the same position is clicked again below.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // CYB
        ProtocolDetailScreen detail = started(rights, ProtocolDetailScreen.class);
        TradeStub.await("shareholder accounts (12476)", () -> detail.listView.getAdapter() != null);
        // Presses the sign button of the first shareholder account's row, built through the
        // adapter.
        detail.listView.getAdapter().getView(0, null, detail.listView).findViewById(R.id.sign_btn).performClick();
        TradeCommonStockTest.confirm(detail); // "sign"
        TradeStub.await("opened", () -> server.book.isSigned(TradeStub.ACCOUNT, "CYB", "A100000001"));
        // the reply's text, confirmed, closes the screen; opened again, it shows the account as opened
        TradeStub.await("reply", () -> detail.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(detail);
        // Confirming the reply's dialog finishes the detail screen.
        assertTrue(detail.isFinishing());
        // Clicking the same row starts a new detail screen, which queries the accounts again.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ProtocolDetailScreen again = started(rights, ProtocolDetailScreen.class);
        TradeStub.await("shareholder accounts again", () -> again.listView.getAdapter() != null);
        // After the signing, the first row's button shows the text asserted here instead of the
        // sign action.
        assertEquals("\u6ce8\u9500", ((TextView) again.listView.getAdapter().getView(0, null, again.listView).findViewById(R.id.sign_btn)).getText().toString());
    }

    @Test
    public void reservedInfoAndFundPasswordFromTheMoreMenu() throws Exception {
        TradeChecklistMenu more = moreMenu();
        // The security setting row opens EarmarkedEitor, whose input field holds the reserved
        // text.
        EarmarkedEitor editor = open(more, R.string.TradeStockMoreMenu_SecuritySetting, EarmarkedEitor.class);
        editor.input.setText("\u9752\u5c71\u7eff\u6c34");
        editor.findViewById(R.id.btn_ok).performClick();
        TradeStub.await("reply", () -> editor.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(editor);
        // The last row of the book's 13036 table is the latest saved entry, so it must hold the
        // text just typed.
        List<Map<String, String>> kept = server.book.table("13036", TradeStub.ACCOUNT);
        assertEquals("\u9752\u5c71\u7eff\u6c34", kept.get(kept.size() - 1).get("9007"));

        // The fund password row reuses AccountPass with the same three fields as changePassword.
        AccountPass pass = open(more, R.string.TradeStockMoreMenu_ChangeFundPassword, AccountPass.class);
        ((EditText) pass.findViewById(R.id.et2)).setText("112233");
        ((EditText) pass.findViewById(R.id.et3)).setText("654321");
        ((EditText) pass.findViewById(R.id.et4)).setText("654321");
        pass.findViewById(R.id.btn).performClick();
        TradeStub.await("changed", () -> "654321".equals(server.book.account(TradeStub.ACCOUNT).get("1209")));
        // As with the other password changes, the client logs out after the reply.
        TradeStub.await("logged out to log in again", () -> !TradeHelper.isLoggedIn());
    }

    /** The trade tab's account menu (once the login has returned to the main screen), its "more" item tapped. */
    private static TradeChecklistMenu moreMenu() {
        // The main screen comes from the login test's controller, so setUp's login must have run
        // first.
        MainScreen main = TradeLoginTest.main.get();
        TradeMainFragment tab = TradeStub.tradeTab();
        // The account menu fragment becomes current only after the login returns to the trade tab.
        TradeStub.await("account menu", () -> tab.currentFragment instanceof TradeMenuGpNew);
        // tap returns false if no row matches, which fails the test here instead of later in
        // started.
        assertTrue(tap(tab.currentFragment.getView(), main.getString(R.string.TradeMenu_More)));
        return started(main, TradeChecklistMenu.class);
    }

    /** Taps the item of a list under root whose text ends with label (the more menu numbers its items). */
    private static boolean tap(View root, String label) {
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                // Rows use tv or child_tv depending on their layout; the row's tv is looked for
                // first.
                TextView text = (TextView) item.findViewById(item.findViewById(R.id.tv) != null ? R.id.tv : R.id.child_tv);
                // Matches the label alone or a numbered form such as "3." followed by the label,
                // but not the label merely ending the text.
                if (text != null && (text.getText().toString().equals(label) || text.getText().toString().endsWith("." + label))) {
                    list.performItemClick(item, i, i);
                    return true;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tap(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only rows inside the more menu's TradeMenu_ListView are searched for the screen's label.
     */
    private static <T extends Activity> T open(TradeChecklistMenu more, int label, Class<T> screen) {
        assertTrue(tap(more.findViewById(R.id.TradeMenu_ListView), more.getString(label)));
        return started(more, screen);
    }

    /**
     * Waits until the next recorded intent names screen; intents for other activities are taken
     * from the queue and dropped on the way.
     */
    private static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        TradeStub.await(screen.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null
                && screen.getName().equals(next[0].getComponent().getClassName()));
        // setup runs the activity through create, start and resume, so its views and first
        // requests exist on return.
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    private static ListView findList(FundsCommitment screen) {
        // The list is the second child of the content view's first child, so it depends on that
        // layout order.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }
}
