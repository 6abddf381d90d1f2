/*
 * Drives each area's trade screens end to end under Robolectric. Every test starts the stub trade
 * server, logs the test account in and opens an area's menu from the trade tab. It then taps rows
 * to start screens, fills their inputs and confirms their dialogs, and polls the server's book or
 * the screens until the expected state appears. Shared static helpers tap a menu row and build the
 * activity it starts, find the fragment a host shows, search view trees by text and read private
 * fields, so each test reads as a run of user steps. The cash figures assume the account holds
 * 100000.00 after login, as several waits show.
 */
package com.android.dazhihui.ui.delegate.screen.area1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.CustomerInformation;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.Question;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.RiskAbilityQuery;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseMenu;
import com.android.dazhihui.ui.delegate.screen.agreedrepurchase.AgreedRepurchaseQuirys;
import com.android.dazhihui.ui.delegate.screen.bank.BankCapitalTransfer;
import com.android.dazhihui.ui.delegate.screen.bank.BankMoreMenu;
import com.android.dazhihui.ui.delegate.screen.bank.BankQueryActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRFragmentActivity;
import com.android.dazhihui.ui.delegate.screen.cdr.CDRMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractMenu;
import com.android.dazhihui.ui.delegate.screen.electroncontract.ElectronContractQuiry;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtQuiryActivity;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.delegate.screen.ggt.VoteDeclare;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoMenu;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoOneKeySignActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuickCash;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoReserve;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoSignChecker;
import com.android.dazhihui.ui.delegate.screen.ggt.CaptialHoldingFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.LOFFundMenu;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundQuery;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStockTest;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TradeServer;

/** Each area's screens, opened from its menu after login, against the stub trade server. */
@RunWith(RobolectricTestRunner.class)
public class AreaOneJobsTest {
    /**
     * The current test's stub server; its book is read after each action to check funds and
     * signings.
     */
    private TradeServer server;

    /**
     * Runs before each test, so every test begins logged in as TradeStub.ACCOUNT.
     */
    @Before
    public void setUp() throws Exception {
        server = TradeStub.start();
        TradeLoginTest.loggedIn();
    }

    /** Taps row position of the menu's list and returns the screen it starts. */
    static <T extends Activity> T open(Activity menu, int listId, int position, Class<T> screen) {
        ListView list = (ListView) menu.findViewById(listId);
        // performItemClick needs a row view, so the adapter builds one for the position and the
        // menu's listener sees a real item.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Robolectric records started activities instead of launching them. The next recorded
        // intent is this tap's only if the earlier ones were already taken.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Fails at once if the row starts another screen, instead of later as a cast error or a
        // missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so it sends its first requests
        // before the test goes on.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T> T page(android.support.v4.app.FragmentActivity host) {
        // The fragment is added after the host is built, so flContent is polled before the result
        // is cast to the caller's type; a wrong type fails at the caller's assignment.
        TradeStub.await("query page", () -> host.getSupportFragmentManager().findFragmentById(R.id.flContent) != null);
        return (T) host.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** Clicks the view showing text under the root (a button a screen builds in code). */
    public static boolean click(android.view.View root, String text) {
        // Depth-first search. The first TextView whose whole text equals text is the one clicked,
        // so buttons without ids can be reached, and partial matches do not count.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Stops at the first match and returns performClick's result, so a match with no
                // click listener also gives false.
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Nothing under root shows exactly this text.
        return false;
    }

    /** Whether a view under the root shows text. */
    public static boolean shows(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return true;
        }
        // Same search as click but without clicking; the loop's condition also skips views that
        // are not groups, so a non-matching leaf ends in false.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only fields declared on the owner's own class are found.
     */
    static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void a1QuestionnaireSetsRiskLevelAndCustomerInfoIsEdited() throws Exception {
        // Row 0 of this menu starts the risk evaluation and row 2 the customer information.
        AppropriatenessMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_Appropriateness, AppropriatenessMenu.class);
        RiskEvaluationNew kind = open(menu, R.id.FundMenu_ListView, 0, RiskEvaluationNew.class);
        // The start button is reached by its text, because the screen builds it in code.
        assertTrue(click(kind.getWindow().getDecorView(), "\u5f00\u59cb\u6d4b\u8bc4"));
        Intent intent = shadowOf(kind).getNextStartedActivity();
        ApproriatenessTest test = Robolectric.buildActivity(ApproriatenessTest.class, intent).setup().get();
        test.findViewById(R.id.btn).performClick(); // leaves the tip, loads the questions
        @SuppressWarnings("unchecked")
        java.util.List<Question> questions = (java.util.List<Question>) field(test, "questions");
        // The list is the test screen's own, so once the stub's answer fills it with three
        // questions their answers can be ticked in place.
        TradeStub.await("questions", () -> questions.size() == 3);
        for (Question q : questions) {
            q.checked[3] = true; // the boldest answer of each: 12 points
        }
        // The second tap submits. Two dialogs are then confirmed in order: the declaration, then
        // the result dialog, which appears only after the server has scored the answers.
        test.findViewById(R.id.btn).performClick();
        TradeCommonStockTest.confirm(test); // the investor's declaration
        TradeStub.await("result", () -> test.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        TradeCommonStockTest.confirm(test);
        // Confirming the result starts RiskAbilityQuery; the level it brings is then polled on the
        // menu's static fields.
        intent = shadowOf(test).getNextStartedActivity();
        RiskAbilityQuery result = Robolectric.buildActivity(RiskAbilityQuery.class, intent).setup().get();
        TradeStub.await("risk level shown", () -> "5".equals(AppropriatenessMenu.riskLevel));
        assertEquals("\u79ef\u6781\u578b", AppropriatenessMenu.riskTypeName);

        CustomerInformation info = open(menu, R.id.FundMenu_ListView, 2, CustomerInformation.class);
        EditText email = (EditText) info.findViewById(R.id.dzxx_et);
        // The stored email starting with zhangsan shows the form was filled from the server before
        // it is edited.
        TradeStub.await("customer info", () -> email.getText().toString().startsWith("zhangsan"));
        email.setText("z3@example.com");
        ((EditText) info.findViewById(R.id.czhm_et)).setText("010-87654321");
        info.findViewById(R.id.xg_bt).performClick();
        // The save ends in a ConfirmDialog2. Opening the screen again and reading the email back
        // checks that the server kept the change, not only the form.
        TradeStub.await("saved", () -> info.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        CustomerInformation again = open(menu, R.id.FundMenu_ListView, 2, CustomerInformation.class);
        EditText stored = (EditText) again.findViewById(R.id.dzxx_et);
        TradeStub.await("changed info read back", () -> "z3@example.com".equals(stored.getText().toString()));
    }

    /** Confirms the sign of the screen's first product; the suitability check that follows is passed by the SMS code sent. */
    static void signWithSmsCode(CashBaoHandler sign) throws Exception {
        // getmTradeData(0) stays null until the product list arrives.
        TradeStub.await("products", () -> sign.getmTradeData(0) != null);
        ((EditText) sign.findViewById(R.id.AmountEdit)).setText("2000");
        // Order matters here: submit, confirm the order dialog, then answer the SMS dialog that
        // the suitability check opens.
        sign.findViewById(R.id.Button01).performClick();
        TradeCommonStockTest.confirm(sign);
        passSmsCode(sign);
        // The sign is done when the first product's field 1026 turns to "1".
        TradeStub.await("signed", () -> "1".equals(sign.getmTradeData(0).get("1026")));
    }

    /** Enters the SMS code that the suitability check sent to the customer in the dialog the screen shows, and confirms. */
    static void passSmsCode(Activity screen) {
        // Waits for both the stub's code for this account and the dialog. The code comes from the
        // stub's state and is set on the dialog before its confirm listener runs, as a tap would
        // run it.
        TradeStub.await("SMS code sent", () -> stubserver.TradeAreaOne.STATE.smsCode(TradeStub.ACCOUNT) != null
                && screen.getFragmentManager().findFragmentByTag("SmsCodeDialog") != null);
        com.android.dazhihui.ui.widget.SmsCodeDialog dialog =
                (com.android.dazhihui.ui.widget.SmsCodeDialog) screen.getFragmentManager().findFragmentByTag("SmsCodeDialog");
        dialog.inputCode = stubserver.TradeAreaOne.STATE.smsCode(TradeStub.ACCOUNT);
        dialog.confirmListener.onClick();
    }

    @Test
    public void a1PreTradeSuitabilityConfirmedBySmsCode() throws Exception {
        CashBaoHandler sign = open(TradeStub.fromTradeMenu(R.string.TradeMenu_CashBao, CashBaoMenu.class), R.id.FundMenu_ListView, 0, CashBaoHandler.class);
        signWithSmsCode(sign); // the sign's confirm starts the check (appropriateness is on), which asks for the SMS code
        assertEquals("970001", stubserver.TradeAreaOne.STATE.lastRecord(TradeStub.ACCOUNT)); // the sign carried the record
    }

    @Test
    public void a2AgreedRepurchaseQuery() {
        AgreedRepurchaseQuirys query = open(TradeStub.fromTradeMenu(R.string.TradeMenu_AgreedRepurchase, AgreedRepurchaseMenu.class), R.id.FundMenu_ListView, 0, AgreedRepurchaseQuirys.class);
        TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        // Two contracts are what the stub serves for this account.
        TradeStub.await("contracts listed", () -> table.getDataModel().size() == 2);
    }

    @Test
    public void a3TransferBetweenOwnAccountsAndRecords() throws Exception {
        TransferMenuNew menu = TradeStub.fromTradeMenuButton(R.id.btn_yzzz, TransferMenuNew.class);
        BankCapitalTransfer screen = open(menu, R.id.FundMenu_ListView, 0, BankCapitalTransfer.class);
        Spinner in = (Spinner) screen.findViewById(R.id.spinner_account_in);
        // Once loaded, the target spinner holds the account's two own accounts. The listener is
        // called directly, so the screen sees entry 1 chosen without waiting for the spinner to
        // report it.
        TradeStub.await("own accounts", () -> in.getAdapter().getCount() == 2);
        in.getOnItemSelectedListener().onItemSelected(in, null, 1, 1);
        ((EditText) screen.findViewById(R.id.et_out_amount)).setText("3000");
        ((EditText) screen.findViewById(R.id.et_pass)).setText("112233");
        screen.findViewById(R.id.btn_confirm).performClick();
        TradeCommonStockTest.confirm(screen);
        // 100000.00 less the 3000 moved leaves 97000.00 in the book's field 1078.
        TradeStub.await("money moved", () -> "97000.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));

        // a wrong fund password is refused and moves nothing
        in.getOnItemSelectedListener().onItemSelected(in, null, 1, 1);
        ((EditText) screen.findViewById(R.id.et_out_amount)).setText("100");
        ((EditText) screen.findViewById(R.id.et_pass)).setText("000000");
        screen.findViewById(R.id.btn_confirm).performClick();
        TradeCommonStockTest.confirm(screen);
        // The refusal is a ConfirmDialog2 whose message holds the server's error text, and the
        // balance must stay at 97000.00.
        TradeStub.await("refusal", () -> screen.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null
                && ((com.android.dazhihui.ui.widget.ConfirmDialog2) screen.getFragmentManager().findFragmentByTag("ConfirmDialog2")).message.contains("\u8d44\u91d1\u5bc6\u7801\u9519\u8bef"));
        assertEquals("97000.00", server.book.funds(TradeStub.ACCOUNT).get("1078"));

        BankQueryActivity records = open(menu, R.id.FundMenu_ListView, 1, BankQueryActivity.class);
        TradeTableBaseFragment list = page(records);
        // One row: the transfer just made. The refused attempt adds none.
        TradeStub.await("today's transfer listed", () -> list.tableLayout != null && list.tableLayout.getDataModel().size() == 1);
    }

    @Test
    public void a5CdrPermissionOpenAndCancel() throws Exception {
        CDRMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_CDR, CDRMenu.class);
        menu.findViewById(R.id.iv_depository_voucher).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        CDRFragmentActivity screen = Robolectric.buildActivity(CDRFragmentActivity.class, intent).setup().get();
        android.view.View view = ((android.support.v4.app.Fragment) page(screen)).getView();
        // cb exists only once the account rows are drawn.
        TradeStub.await("accounts listed", () -> view.findViewById(R.id.cb) != null);
        view.findViewById(R.id.btn_confirm).performClick(); // both unopened accounts are ticked
        TradeStub.await("agreement", () -> screen.getFragmentManager().findFragmentByTag("CountdownDialog") != null);
        Object dialog = screen.getFragmentManager().findFragmentByTag("CountdownDialog");
        // The agreement dialog's private agreed flag is set by reflection instead of waiting out
        // its countdown.
        java.lang.reflect.Field agreed = dialog.getClass().getDeclaredField("agreed");
        agreed.setAccessible(true);
        agreed.set(dialog, true);
        // positiveButton is declared on ConfirmDialog2, not on the dialog's own class, so it is
        // looked up there; getDeclaredField would not find it on the subclass.
        java.lang.reflect.Field button = com.android.dazhihui.ui.widget.ConfirmDialog2.class.getDeclaredField("positiveButton");
        button.setAccessible(true);
        ((android.view.View) button.get(dialog)).performClick();
        TradeStub.await("opened", () -> server.book.isSigned(TradeStub.ACCOUNT, "CDR13", "0100000001"));
        // Both ticked accounts end up signed for CDR13.
        assertTrue(server.book.isSigned(TradeStub.ACCOUNT, "CDR13", "A100000001"));

        // A second screen built from the same intent loads the now-open accounts. Ticking the box
        // and cancelling must revoke A100000001.
        CDRFragmentActivity again = Robolectric.buildActivity(CDRFragmentActivity.class, intent).setup().get();
        android.view.View view2 = ((android.support.v4.app.Fragment) page(again)).getView();
        TradeStub.await("accounts listed", () -> view2.findViewById(R.id.cb) != null);
        ((android.widget.CheckBox) view2.findViewById(R.id.cb)).setChecked(true);
        view2.findViewById(R.id.btn_cancel).performClick();
        TradeStub.await("cancelled", () -> !server.book.isSigned(TradeStub.ACCOUNT, "CDR13", "A100000001"));
    }

    @Test
    public void a6ElectronContractQueryAndCancel() throws Exception {
        ElectronContractMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class);
        ElectronContractQuiry state = open(menu, R.id.FundMenu_ListView, 0, ElectronContractQuiry.class);
        TableLayoutGroup all = (TableLayoutGroup) state.findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("contracts", () -> all.getDataModel().size() == 2);

        // Row 2 lists only the cancellable contracts. Tapping the first asks to cancel it, the
        // confirm sends the cancel, and a fresh query shows one left.
        ElectronContractQuiry cancellable = open(menu, R.id.FundMenu_ListView, 2, ElectronContractQuiry.class);
        TableLayoutGroup table = (TableLayoutGroup) cancellable.findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("cancellable contracts", () -> table.getDataModel().size() == 2);
        ((TableLayoutGroup.OnTableLayoutClickListener) field(table, "clickListener")).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(cancellable);
        ElectronContractQuiry after = open(menu, R.id.FundMenu_ListView, 2, ElectronContractQuiry.class);
        TableLayoutGroup left = (TableLayoutGroup) after.findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("one left to cancel", () -> left.getDataModel().size() == 1);
    }

    /** 电子签约查询 (12382 kind 5) lists the e-signings kept: the 电子签名约定书 of cash-bao's menu (12376 kind 0), signed (12378). */
    @Test
    public void a6ElectronSignQueryListsSignings() throws Exception {
        CashBaoQuirys agreement = open(TradeStub.fromTradeMenu(R.string.TradeMenu_CashBao, CashBaoMenu.class), R.id.FundMenu_ListView, 4, CashBaoQuirys.class);
        TableLayoutGroup table = (TableLayoutGroup) agreement.findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("the agreement", () -> table.getDataModel().size() == 1);
        ((TableLayoutGroup.OnTableLayoutClickListener) field(table, "clickListener")).onRowClick(table.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(agreement);
        // Confirming the agreement row starts CashBaoElectronSign. Its agree text is clicked
        // before its sign text, as a user would.
        CashBaoElectronSign sign = TradeStub.started(agreement, CashBaoElectronSign.class);
        assertTrue(shows(sign.getWindow().getDecorView(), "\u300a\u7535\u5b50\u7b7e\u540d\u7ea6\u5b9a\u4e66\u300b"));
        click(sign.getWindow().getDecorView(), "\u672c\u4eba\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae");
        click(sign.getWindow().getDecorView(), "\u7b7e\u7f72");
        TradeStub.await("signed", () -> sign.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        ElectronContractMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_ElectronContract, ElectronContractMenu.class);
        // Row 3 of the e-contract menu starts a CashBaoQuirys, which must list the signing just
        // made.
        TableLayoutGroup signings = (TableLayoutGroup) open(menu, R.id.FundMenu_ListView, 3, CashBaoQuirys.class).findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("the signing listed", () -> signings.getDataModel().size() == 1);
    }

    @Test
    public void a8HkConnectQueryAndVote() throws Exception {
        GgtTradeMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class);
        // Row 9 lists one corporate action; row 3 must show the capital holding fragment.
        TradeTableBaseFragment actions = page(open(menu, R.id.FundMenu_ListView, 9, GgtQuiryActivity.class));
        TradeStub.await("corporate actions", () -> actions.tableLayout != null && actions.tableLayout.getDataModel().size() == 1);
        GgtQuiryActivity funds = open(menu, R.id.FundMenu_ListView, 3, GgtQuiryActivity.class);
        assertTrue(page(funds) instanceof CaptialHoldingFragment);
        // its funds query's function number is a blank literal, and no HK holdings function is named: the server says so
        TradeStub.await("holdings asked for", () -> funds.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);

        VoteDeclare vote = open(menu, R.id.FundMenu_ListView, 8, VoteDeclare.class);
        ((EditText) vote.findViewById(R.id.vote_code)).setText("00700");
        EditText name = (EditText) vote.findViewById(R.id.vote_codeName);
        // Typing the code makes the screen look up the name, and the field fills when the stub
        // answers.
        TradeStub.await("stock name", () -> "\u817e\u8baf\u63a7\u80a1".equals(name.getText().toString()));
        vote.findViewById(R.id.vote_search).performClick(); // the stock's proposals (12672): the second is picked
        Intent ask = shadowOf(vote).getNextStartedActivity();
        com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo info = Robolectric.buildActivity(com.android.dazhihui.ui.delegate.screen.ggt.VoteInfo.class, ask).setup().get();
        // VoteInfo's list has no id: it is the second child of the content's first child.
        ListView proposals = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        TradeStub.await("proposals", () -> proposals.getAdapter().getCount() == 2);
        proposals.performItemClick(proposals.getAdapter().getView(1, null, proposals), 1, 1);
        // Robolectric does not carry results between separately built activities, so the chosen
        // proposal's result is handed to the vote screen by hand.
        shadowOf(vote).receiveResult(ask, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("GG2024001", ((EditText) vote.findViewById(R.id.vote_announceCode)).getText().toString());
        ((EditText) vote.findViewById(R.id.vote_prosNum)).setText("500");
        vote.findViewById(R.id.vote_ok).performClick();
        TradeCommonStockTest.confirm(vote);
        TradeStub.await("vote accepted", () -> vote.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        // The accepted vote's message carries the reference TP1 from the stub.
        assertTrue(((com.android.dazhihui.ui.widget.ConfirmDialog2) vote.getFragmentManager().findFragmentByTag("ConfirmDialog2")).message.contains("TP1"));
    }

    /** Orders quantity of 00700 at price on the shareholder account holder from the menu's row (0 买入, 1 卖出), until the available cash is cash. */
    private void hkOrder(GgtTradeMenu menu, int row, String holder, String price, String quantity, String cash) {
        GgtEntrust order = open(menu, R.id.FundMenu_ListView, row, GgtEntrust.class);
        // The form's fields are reached by position: child 1 is the account, 3 the code, 5 the
        // price and 7 the quantity, so a layout change shifts these indexes.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) order.findViewById(android.R.id.content)).getChildAt(0);
        Spinner account = (Spinner) form.getChildAt(1); // the login's shareholder accounts, the HK connect ones among them
        // There is no break, so the last matching entry wins; if none matches, the spinner keeps
        // its default selection.
        for (int i = 0; i < account.getAdapter().getCount(); i++) {
            if (holder.equals(account.getAdapter().getItem(i))) {
                account.setSelection(i);
            }
        }
        ((EditText) form.getChildAt(3)).setText("00700");
        ((EditText) form.getChildAt(5)).setText(price);
        ((EditText) form.getChildAt(7)).setText(quantity);
        assertTrue(click(form, "\u786e\u5b9a"));
        // Polls the book until the cash equals the caller's figure, which follows from price and
        // quantity.
        TradeStub.await("cash frozen or moved", () -> cash.equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));
    }

    /** 深港通: a buy at the last price (382.40) on its account (market 21) deals at once; 当日成交 lists the fill. */
    @Test
    public void a8ShenzhenConnectOrderAndFill() throws Exception {
        GgtTradeMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_SgtTrade, GgtTradeMenu.class);
        // 100 at 382.40 takes 38240.00 of 100000.00, leaving 61760.00.
        hkOrder(menu, 0, "S100000001", "382.40", "100", "61760.00");
        TradeTableBaseFragment fills = page(open(menu, R.id.FundMenu_ListView, 6, GgtQuiryActivity.class));
        TradeStub.await("the fill", () -> fills.tableLayout != null && fills.tableLayout.getDataModel().size() == 1);
    }

    /** 港股通 卖出 of held shares below the last price: dealt at 382.40 at once, listed by 当日成交 and 历史成交. */
    @Test
    public void a8HkConnectSellOfAHoldingDeals() throws Exception {
        GgtTradeMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class);
        // The 200 shares deal at 382.40, not at the 382.00 asked: 76480.00 added to 100000.00
        // gives 176480.00.
        hkOrder(menu, 1, "H100000001", "382.00", "200", "176480.00");
        // Rows 6 and 7 each must list the single fill.
        for (int row = 6; row <= 7; row++) {
            TradeTableBaseFragment fills = page(open(menu, R.id.FundMenu_ListView, row, GgtQuiryActivity.class));
            TradeStub.await("the sale's fill", () -> fills.tableLayout != null && fills.tableLayout.getDataModel().size() == 1);
        }
    }

    @Test
    public void a8HkConnectBuyAndCancel() throws Exception {
        GgtTradeMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_GgtTrade, GgtTradeMenu.class);
        // 100 at 380.00 freezes 38000.00, leaving 62000.00 available.
        hkOrder(menu, 0, "H100000001", "380.00", "100", "62000.00"); // below the last price: open, the cash frozen

        TradeTableBaseFragment cancel = page(open(menu, R.id.FundMenu_ListView, 2, GgtQuiryActivity.class));
        TradeStub.await("open HK order", () -> cancel.tableLayout != null && cancel.tableLayout.getDataModel().size() == 1);
        ((TableLayoutGroup.OnTableLayoutClickListener) field(cancel.tableLayout, "clickListener")).onRowClick(cancel.tableLayout.getDataModel().get(0), 0);
        TradeCommonStockTest.confirm(cancel.getActivity());
        // Cancelling frees the 38000.00, back to 100000.00.
        TradeStub.await("cash back", () -> "100000.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));
        TradeTableBaseFragment orders = page(open(menu, R.id.FundMenu_ListView, 4, GgtQuiryActivity.class));
        // Row 4 lists the day's orders: the cancelled order stays, marked by a status value among
        // its columns.
        TradeStub.await("the day's HK order, cancelled", () -> orders.tableLayout != null && orders.tableLayout.getDataModel().size() == 1
                && java.util.Arrays.asList(orders.tableLayout.getDataModel().get(0).values).contains("\u5df2\u64a4"));
    }

    @Test
    public void a4CashBaoSignReserveAndQuery() throws Exception {
        CashBaoMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_CashBao, CashBaoMenu.class);
        // Reserving needs a signed product, so the sign comes first.
        signWithSmsCode(open(menu, R.id.FundMenu_ListView, 0, CashBaoHandler.class));

        CashBaoHandler reserve = open(menu, R.id.FundMenu_ListView, 1, CashBaoHandler.class);
        TradeStub.await("signed product", () -> reserve.getmTradeData(0) != null);
        ((EditText) reserve.findViewById(R.id.AmountEdit)).setText("1000");
        // the default date's pattern is a blank literal: the date is picked as the date dialog sets it
        ((EditText) reserve.findViewById(R.id.DateEdit)).setText(com.android.dazhihui.ui.delegate.model.TradeHelper.getDate(1));
        reserve.findViewById(R.id.Button01).performClick();
        TradeCommonStockTest.confirm(reserve);
        TradeStub.await("reserved", () -> reserve.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);

        CashBaoQuirys query = open(menu, R.id.FundMenu_ListView, 3, CashBaoQuirys.class);
        TableLayoutGroup table = (TableLayoutGroup) query.findViewById(R.id.entrustable_tableLayout_h);
        TradeStub.await("reservation listed", () -> table.getDataModel().size() == 1);

        // the transfer menu's "more" lists the reservation too: the signed product and the cash to reserve from
        BankMoreMenu more = open(TradeStub.fromTradeMenuButton(R.id.btn_yzzz, TransferMenuNew.class), R.id.FundMenu_ListView, 2, BankMoreMenu.class);
        CashBaoReserve add = open(more, R.id.FundMenu_ListView, 5, CashBaoReserve.class);
        EditText can = (EditText) add.findViewById(R.id.CanEdit);
        // The reserve form takes all the cash and the signed product's code, 970001.
        TradeStub.await("cash to reserve", () -> "100000.00".equals(can.getText().toString()));
        assertEquals("970001", ((EditText) add.findViewById(R.id.CodeEdit)).getText().toString());

        // quick cash: the signed product's balance goes into the account's cash at once
        CashBaoQuickCash quick = open(menu, R.id.FundMenu_ListView, 2, CashBaoQuickCash.class);
        android.widget.TextView held = (android.widget.TextView) quick.findViewById(R.id.tv_share);
        // quickCashProduct reads accountCode; while it is blank the product has not arrived.
        TradeStub.await("balance and product", () -> "5000.00".equals(held.getText().toString()) && !"".equals(quickCashProduct(quick)));
        ((EditText) quick.findViewById(R.id.et_quickcash)).setText(".");
        quick.findViewById(R.id.Button01).performClick(); // a lone decimal point is no crash; the confirmation is cancelled
        // Each idle runs posted work, so the dialog exists before it is dismissed and is gone
        // before the next entry.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((android.app.DialogFragment) quick.getFragmentManager().findFragmentByTag("ConfirmDialog2")).dismiss();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) quick.findViewById(R.id.et_quickcash)).setText("1500");
        quick.findViewById(R.id.Button01).performClick();
        TradeCommonStockTest.confirm(quick);
        // 1500 moves from the product into cash: 100000.00 + 1500 = 101500.00, and 5000.00 − 1500
        // = 3500.00 stays in the product.
        TradeStub.await("cash taken", () -> "101500.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));
        TradeStub.await("balance left", () -> "3500.00".equals(held.getText().toString()));
    }

    /** The menu's last rows: the plan's e-contract agreements (12376), the reserve (12308) and cash-bao purchase (22030), which pays the account's cash into the product. */
    @Test
    public void a4CashBaoContractTradeAndReserveRows() throws Exception {
        CashBaoMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_CashBao, CashBaoMenu.class);
        signWithSmsCode(open(menu, R.id.FundMenu_ListView, 0, CashBaoHandler.class));
        CashBaoQuirys contracts = open(menu, R.id.FundMenu_ListView, 6, CashBaoQuirys.class);
        TableLayoutGroup table = (TableLayoutGroup) contracts.findViewById(R.id.entrustable_tableLayout_h);
        // Three agreements appear once the product is signed.
        TradeStub.await("agreements", () -> table.getDataModel().size() == 3);
        CashBaoHandler buy = null;
        // Rows 8 and then 7 each must load the signed product's code. The loop ends on row 7,
        // whose screen is the one used for the purchase.
        for (int row = 8; row >= 7; row--) {
            CashBaoHandler page = buy = open(menu, R.id.FundMenu_ListView, row, CashBaoHandler.class);
            TradeStub.await("the signed product", () -> "970001".equals(((EditText) page.findViewById(R.id.StockCodeEdit)).getText().toString()));
        }
        EditText can = (EditText) buy.findViewById(R.id.CanEdit);
        TradeStub.await("cash to buy with", () -> "100000.00".equals(can.getText().toString()));
        ((EditText) buy.findViewById(R.id.AmountEdit)).setText("1000");
        buy.findViewById(R.id.Button01).performClick();
        TradeCommonStockTest.confirm(buy);
        passSmsCode(buy); // the suitability check before the purchase
        // 1000 paid out of cash leaves 99000.00.
        TradeStub.await("paid", () -> "99000.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));
    }

    /**
     * Wraps field's checked exceptions so it can be called inside an await lambda, which cannot
     * throw them.
     */
    private static Object quickCashProduct(CashBaoQuickCash quick) {
        try {
            return field(quick, "accountCode");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a4OneKeySignAndSignCheck() throws Exception {
        CashBaoMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_CashBao, CashBaoMenu.class);
        CashBaoOneKeySignActivity sign = open(menu, R.id.FundMenu_ListView, 5, CashBaoOneKeySignActivity.class);
        EditText keep = (EditText) sign.findViewById(R.id.et_cashbao_money);
        // The stub's sign state fills the reserve amount with 100.
        TradeStub.await("sign state", () -> "100".equals(keep.getText().toString()));
        ((android.widget.CheckBox) sign.findViewById(R.id.cb_ta)).setChecked(true);
        ((android.widget.CheckBox) sign.findViewById(R.id.cb_cashbao_money)).setChecked(true);
        keep.setText("500");
        sign.findViewById(R.id.btn_one_key_sign).performClick();
        passSmsCode(sign); // the suitability check before the signing
        // The signing's end is shown by an AlertDialog.
        TradeStub.await("signed", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);

        CashBaoOneKeySignActivity again = open(menu, R.id.FundMenu_ListView, 5, CashBaoOneKeySignActivity.class);
        // Reopened, the two signed parts have disabled boxes, while the elastic contract's box
        // stays enabled because it is still unsigned.
        TradeStub.await("TA and reserve locked as signed", () -> !again.findViewById(R.id.cb_ta).isEnabled()
                && !again.findViewById(R.id.cb_cashbao_money).isEnabled());
        assertTrue(again.findViewById(R.id.cb_elec_contract).isEnabled());

        // the menu's check before cash-bao (broker 8626): the contracts are still unsigned, so it warns and opens nothing
        new CashBaoSignChecker().checkSignStatus(menu);
        TradeStub.await("warning", () -> menu.getFragmentManager().findFragmentByTag("ConfirmDialog2") != null);
        // Drains every intent the menu started; none may target CashBaoMenu.
        for (Intent i; (i = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertTrue(!CashBaoMenu.class.getName().equals(i.getComponent().getClassName()));
        }

        // 阅读 the elastic contract: 12382's 1867 holds its document (four values joined by 0x02), listed by the e-sign screen, whose 签署 signs it (12378)
        again.findViewById(R.id.btn_elec_contract).performClick();
        android.view.View page = TradeStub.started(again, CashBaoElectronSign.class).getWindow().getDecorView();
        assertTrue(shows(page, "\u300a\u5f39\u6027\u5408\u7ea6\u4ea4\u6613\u534f\u8bae\u300b"));
        click(page, "\u672c\u4eba\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae");
        click(page, "\u7b7e\u7f72");
        android.widget.CheckBox contract = (android.widget.CheckBox) again.findViewById(R.id.cb_elec_contract);
        // The tick is retried inside the wait, because the box keeps a tick only once the reading
        // has been recorded; the lambda both ticks and checks.
        TradeStub.await("read, so its box may be ticked", () -> {
            contract.setChecked(true);
            return contract.isChecked();
        });
        // its confirmation letter (12376 1026 0) likewise
        again.findViewById(R.id.btn_elec_sign).performClick();
        android.view.View letter = TradeStub.started(again, CashBaoElectronSign.class).getWindow().getDecorView();
        assertTrue(shows(letter, "\u300a\u5f39\u6027\u5408\u7ea6\u7b7e\u7f72\u786e\u8ba4\u51fd\u300b"));
        click(letter, "\u672c\u4eba\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u4ee5\u4e0a\u534f\u8bae");
        click(letter, "\u7b7e\u7f72");
        // A fresh screen must show both contract boxes disabled once they are signed.
        CashBaoOneKeySignActivity read = open(menu, R.id.FundMenu_ListView, 5, CashBaoOneKeySignActivity.class);
        TradeStub.await("elastic contract and letter locked as signed", () -> !read.findViewById(R.id.cb_elec_contract).isEnabled()
                && !read.findViewById(R.id.cb_elec_sign).isEnabled());
    }

    /** A product above the customer's level (161725 中高风险 4, the customer 稳健型 3): the check asks to confirm the mismatch, then the order goes. */
    @Test
    public void a1MismatchConfirmedBeforeARiskierPurchase() throws Exception {
        LOFFundEntrust buy = lofPurchase(TradeStub.fromTradeMenu(R.string.TradeMenu_LOFFund, LOFFundMenu.class), "161725");
        // contentView is set only after the dialog is built, so both the dialog and its view are
        // waited for.
        TradeStub.await("mismatch confirmation", () -> {
            Object d = buy.getFragmentManager().findFragmentByTag("ConfirmDialog2");
            return d != null && ((com.android.dazhihui.ui.widget.ConfirmDialog2) d).contentView != null;
        });
        android.view.View content = ((com.android.dazhihui.ui.widget.ConfirmDialog2) buy.getFragmentManager().findFragmentByTag("ConfirmDialog2")).contentView;
        assertTrue(((android.widget.TextView) content.findViewById(R.id.tv_tip)).getText().toString().contains("\u4f4e\u4e8e\u8be5\u4ea7\u54c1"));
        org.junit.Assert.assertNull(stubserver.TradeAreaOne.STATE.lastRecord(TradeStub.ACCOUNT)); // nothing submitted before the confirmation
        TradeCommonStockTest.confirm(buy);
        // 10000 paid from 100000.00 leaves 90000.00.
        TradeStub.await("paid", () -> "90000.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));
        assertEquals("161725", stubserver.TradeAreaOne.STATE.lastRecord(TradeStub.ACCOUNT));
    }

    @Test
    public void a7LofPurchasePaysFromCashAndDealsAtTheNetValue() throws Exception {
        LOFFundMenu menu = TradeStub.fromTradeMenu(R.string.TradeMenu_LOFFund, LOFFundMenu.class);
        lofPurchase(menu, "160105");
        TradeStub.await("paid", () -> "90000.00".equals(server.book.funds(TradeStub.ACCOUNT).get("1078")));

        TradeTableBaseFragment deals = TradeStub.tablePage(open(menu, R.id.FundMenu_ListView, 6, StructuredFundQuery.class)); // 成交查询
        // Exactly one deal: the purchase just made.
        assertEquals(1, deals.tableLayout.getDataModel().size());
        // 10000 / 1.025 = 9756.0975…, shown as 9756.09, so the shares are cut at two places, not
        // rounded.
        assertEquals("9756.09", deals.tableLayout.getDataModel().get(0).values[3]); // 10000 yuan at 1.025
    }

    /** 买入 of 10000 yuan of the LOF fund, confirmed, once the page shows the cash. */
    private static LOFFundEntrust lofPurchase(LOFFundMenu menu, String code) throws Exception {
        LOFFundEntrust buy = open(menu, R.id.FundMenu_ListView, 0, LOFFundEntrust.class);
        ((EditText) buy.findViewById(R.id.codeEdit)).setText(code);
        EditText can = (EditText) buy.findViewById(R.id.canEdit);
        // The cash shows only after the code is looked up, so the amount is typed after this wait.
        TradeStub.await("limit and cash", () -> "100000.00".equals(can.getText().toString()));
        ((EditText) buy.findViewById(R.id.operateEidt)).setText("10000");
        buy.findViewById(R.id.confrimBtn).performClick();
        TradeCommonStockTest.confirm(buy);
        return buy;
    }
}
