/*
 * Builds a row of four equal-width buttons, each opening a drop-down list popup whose item
 * listener calls back into the widget. setStock must be called before any trade or menu item is
 * tapped, since those paths read stock. The account popup is refilled from TradeManager's accounts
 * each time it opens. Switching accounts runs openTrade, then TradeManager.loadServers, then
 * AccountSwitchCallback.login; the AccountRecord closes the progress dialog and shows a toast with
 * the result.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.TradeManager.AccountRecord;
import com.android.dazhihui.ui.delegate.event.AccountInfo;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MessageCenterList;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股页底部快捷栏: 买入、卖出两个交易弹框, 账户弹框(本次登录过的交易账户, 点选即切换), 更多菜单
 * (分享、预警、小智诊股、添至桌面、换肤)。
 */
public class StockBottomFastWidget extends LinearLayout {

	/** 账户弹框的一项: name 为委托方式(entrustMode), code 为资金账号 */
	public static class StockEntry {
		/**
		 * Holds entrustMode as decimal text, so mode 1 becomes "1"; openTrade and
		 * EntryClickListener compare it against "" + entrustMode.
		 */
		public String name;
		public String code;

		public StockEntry(String name, String code) {
			this.name = name;
			this.code = code;
		}
	}

	Context context;
	StockVo stock;
	String[] menuItems = { "分享", "预警", "小智诊股", "添至桌面", "换肤" };
	/**
	 * Kept index-aligned with entryAdapter's rows: popup position i is stockEntries.get(i), and
	 * loadEntries refills both lists together.
	 */
	List<StockEntry> stockEntries = new ArrayList<StockEntry>();
	PopupWindow tradePopup;
	PopupWindow tradePopup2;
	PopupWindow entryPopup;
	PopupWindow menuPopup;
	private ArrayAdapter<String> entryAdapter;
	private ProgressDialog changingAccountDialog;

	public StockBottomFastWidget(Context context) {
		this(context, null);
	}

	public StockBottomFastWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(HORIZONTAL);
		tradePopup = createPopup(new String[] { "普通买入", "信用买入" }, new TradeMenuClickListener(this));
		tradePopup2 = createPopup(new String[] { "普通卖出", "信用卖出" }, new TradeMenuClickListener2(this));
		entryPopup = createPopup(new String[0], new EntryClickListener(this));
		// Taken back from the popup's ListView so loadEntries can refill the rows the popup shows;
		// the cast holds because createPopup always sets an ArrayAdapter<String>.
		entryAdapter = (ArrayAdapter<String>) ((ListView) entryPopup.getContentView()).getAdapter();
		menuPopup = createPopup(menuItems, new MenuItemClickListener(this));
		addButton("买入", tradePopup);
		addButton("卖出", tradePopup2);
		addButton("账户", entryPopup);
		addButton("更多", menuPopup);
	}

	private PopupWindow createPopup(String[] items, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(context);
		// The items are copied into an ArrayList because a list from Arrays.asList has a fixed
		// size, and ArrayAdapter's add and clear, which the account popup uses, would throw on it.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(java.util.Arrays.asList(items))));
		list.setOnItemClickListener(listener);
		list.setBackgroundColor(0xFF2B2B2B);
		PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The transparent background, together with setOutsideTouchable, lets a tap outside the
		// focusable popup dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		return popup;
	}

	private void addButton(String text, final PopupWindow popup) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account list is rebuilt on every tap of 账户, so it shows the accounts
				// TradeManager holds at that moment.
				if (popup == entryPopup) {
					loadEntries();
				}
				popup.showAsDropDown(v);
			}
		});
		// Width 0 with weight 1 splits the row's width evenly among the four buttons.
		addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	public void setStock(StockVo stock) {
		this.stock = stock;
	}

	/** 账户弹框列出本次登录过的交易账户 */
	void loadEntries() {
		stockEntries.clear();
		entryAdapter.clear();
		for (AccountInfo info : TradeManager.getInstance().accounts) {
			stockEntries.add(new StockEntry("" + info.entrustMode, info.accountNumber));
			// The label is the account number plus its mode: account "12345" shows as "12345 信用"
			// with mode 1, "12345 期权" with mode 2, and "12345 普通" with any other mode.
			entryAdapter.add(info.accountNumber + (info.entrustMode == 1 ? " 信用" : info.entrustMode == 2 ? " 期权" : " 普通"));
		}
		entryAdapter.notifyDataSetChanged();
	}

	/** 当前登录的账户; 未登录时为空账户 */
	AccountInfo currentAccountInfo() {
		String current = TradeManager.getInstance().currentAccount;
		for (AccountInfo info : TradeManager.getInstance().accounts) {
			// Both the number and the entrust mode must match, so one account number held under
			// two modes resolves to the one matching TradeHelper.accountType.
			if (info.accountNumber.equals(current) && info.entrustMode == TradeHelper.accountType) {
				return info;
			}
		}
		// Returns a fresh AccountInfo instead of null when nothing matches, so callers can read
		// its fields without a check.
		return new AccountInfo();
	}

	/**
	 * 用账户弹框的一项(name 委托方式, code 账号)登录交易: 本次登录过的账户先取交易服务器再以所存信息登录,
	 * 其余打开交易登录页。silent 为真时不显示切换中的提示框。
	 */
	void openTrade(boolean silent, String name, String code) {
		AccountInfo target = null;
		// The loop does not stop at the first match, so if several accounts match, the last one
		// wins.
		for (AccountInfo info : TradeManager.getInstance().accounts) {
			if (info.accountNumber.equals(code) && ("" + info.entrustMode).equals(name)) {
				target = info;
			}
		}
		// An entry with no matching logged-in account opens the login page, and no dialog is
		// shown.
		if (target == null) {
			TradeHelper.openLoginPage(context);
			return;
		}
		if (!silent) {
			getChangingAccountDialog().show();
		}
		// reset runs before the servers are loaded and before the login that AccountSwitchCallback
		// starts for target.
		TradeManager.getInstance().reset();
		TradeManager.AccountRecord record = new TradeManager.AccountRecord() {
			@Override
			public void onLoginSuccess() {
				getChangingAccountDialog().dismiss();
				showToast("切换账号成功");
			}

			@Override
			public void onLoginFailed() {
				getChangingAccountDialog().dismiss();
				resetAccountState();
				showToast("切换账号失败，需要重新登陆。");
			}

			@Override
			public void onLoginCancel() {
				getChangingAccountDialog().dismiss();
			}
		};
		// When the servers are ready, the callback logs in target and reports the outcome to
		// record. A cancel closes the dialog, runs resetAccountState and shows the failure toast.
		TradeManager.getInstance().loadServers(new AccountSwitchCallback(this, record, target));
	}

	ProgressDialog getChangingAccountDialog() {
		// The dialog is created lazily and reused across switches. It is not cancelable, so the
		// user cannot close it while the login runs.
		if (changingAccountDialog == null) {
			changingAccountDialog = new ProgressDialog(context);
			changingAccountDialog.setMessage("正在切换账号...");
			changingAccountDialog.setCancelable(false);
		}
		return changingAccountDialog;
	}

	/** 切换失败: 退出交易登录, 本次登录过的账户仍留作切换 */
	void resetAccountState() {
		TradeManager.getInstance().reset();
		// With the current account blank, currentAccountInfo matches no account afterwards, unless
		// an account's number is itself "".
		TradeManager.getInstance().currentAccount = "";
	}

	void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 已登录时打开交易页并转到 gotoFlag 所指的委托 */
	void quickTrade(int gotoFlag) {
		// substring(2) drops the two-character market prefix, so "SH600000" is passed as "600000";
		// the code needs at least two characters.
		TradeHelper.startTrade(context, stock.getMarketType(), stock.getCode().substring(2), stock.getName(), gotoFlag);
	}

	void shareStock() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, stock.getName() + "(" + stock.getCode() + ")");
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	/** 预警设置(消息中心的预警列表) */
	void showPriceAlert() {
		Intent intent = new Intent(context, MessageCenterList.class);
		Bundle bundle = new Bundle();
		// MessageCenterList receives its list type under the key "type" and the stock under
		// "stock_vo".
		bundle.putByte("type", (byte) 1);
		bundle.putParcelable("stock_vo", stock);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/** 黑白界面互换, 存入 "dzh_look_face"(1 白, 0 黑), 当前页重建后生效 */
	void changeSkin() {
		// The theme toggles: WHITE becomes BLACK, and any other theme becomes WHITE.
		LookFace look = Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? LookFace.BLACK : LookFace.WHITE;
		Dazhihui.Holder.getInstance().theme = look;
		SettingsStore settings = SettingsStore.getInstance();
		settings.putInt("dzh_look_face", look == LookFace.WHITE ? 1 : 0);
		settings.commit();
		// Only an Activity context is recreated. In any other context the new theme is stored but
		// the page is not rebuilt.
		if (context instanceof Activity) {
			((Activity) context).recreate();
		}
	}

	static final class TradeMenuClickListener implements AdapterView.OnItemClickListener {
		final /* synthetic */ StockBottomFastWidget this$0;

		TradeMenuClickListener(StockBottomFastWidget stockBottomFastWidget) {
			this.this$0 = stockBottomFastWidget;
		}

		@Override // android.widget.AdapterView.OnItemClickListener
		public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
			// Positions follow the popup: 0 is 普通买入 and 1 is 信用买入. Before login, startTrade gets
			// flag 17 or 3 with a null name; after login, quickTrade passes 5 or 7 with the
			// stock's name.
			if (!TradeHelper.isLoggedIn()) {
				if (i == 0) {
					TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 17);
				} else if (i == 1) {
					TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 3);
				}
			} else if (i == 0) {
				this.this$0.quickTrade(5);
			} else if (i == 1) {
				this.this$0.quickTrade(7);
			}
			// The popup closes after any tap, whichever branch ran.
			if (this.this$0.tradePopup.isShowing()) {
				this.this$0.tradePopup.dismiss();
			}
		}
	}

	static final class TradeMenuClickListener2 implements AdapterView.OnItemClickListener {
		final /* synthetic */ StockBottomFastWidget this$0;

		TradeMenuClickListener2(StockBottomFastWidget stockBottomFastWidget) {
			this.this$0 = stockBottomFastWidget;
		}

		@Override // android.widget.AdapterView.OnItemClickListener
		public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
			// Mirrors the buy listener for 普通卖出 and 信用卖出, with flags 18 or 4 before login and 6 or
			// 8 after.
			if (!TradeHelper.isLoggedIn()) {
				if (i == 0) {
					TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 18);
				} else if (i == 1) {
					TradeHelper.startTrade(this.this$0.context, this.this$0.stock.getMarketType(), this.this$0.stock.getCode().substring(2), null, 4);
				}
			} else if (i == 0) {
				this.this$0.quickTrade(6);
			} else if (i == 1) {
				this.this$0.quickTrade(8);
			}
			if (this.this$0.tradePopup2.isShowing()) {
				this.this$0.tradePopup2.dismiss();
			}
		}
	}

	static final class EntryClickListener implements AdapterView.OnItemClickListener {
		final /* synthetic */ StockBottomFastWidget this$0;

		EntryClickListener(StockBottomFastWidget stockBottomFastWidget) {
			this.this$0 = stockBottomFastWidget;
		}

		@Override // android.widget.AdapterView.OnItemClickListener
		public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
			// Read before the branch but used only when logged in, to compare the tapped entry
			// against the current account.
			AccountInfo accountInfo = this.this$0.currentAccountInfo();
			// When not logged in, every tapped entry goes to openTrade, which opens the login page
			// if the account is not in TradeManager's list.
			if (!TradeHelper.isLoggedIn()) {
				this.this$0.stockEntries.get(i);
				this.this$0.openTrade(false, this.this$0.stockEntries.get(i).name, this.this$0.stockEntries.get(i).code);
			} else {
				this.this$0.stockEntries.get(i);
				// Only reopen when the entry differs from the current account
				if (!this.this$0.stockEntries.get(i).code.equals(accountInfo.accountNumber) || !this.this$0.stockEntries.get(i).name.equals("" + accountInfo.entrustMode)) {
					this.this$0.openTrade(false, this.this$0.stockEntries.get(i).name, this.this$0.stockEntries.get(i).code);
				}
			}
			if (this.this$0.entryPopup.isShowing()) {
				this.this$0.entryPopup.dismiss();
			}
		}
	}

	static final class MenuItemClickListener implements AdapterView.OnItemClickListener {
		final /* synthetic */ StockBottomFastWidget this$0;

		MenuItemClickListener(StockBottomFastWidget stockBottomFastWidget) {
			this.this$0 = stockBottomFastWidget;
		}

		@Override // android.widget.AdapterView.OnItemClickListener
		public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
			// Items are matched by their text in menuItems, so renaming an entry in that array
			// needs the same string here, or the tap does nothing.
			if (this.this$0.menuItems[i].equals("分享")) {
				this.this$0.shareStock();
			} else if (this.this$0.menuItems[i].equals("预警")) {
				this.this$0.showPriceAlert();
			} else if (this.this$0.menuItems[i].equals("小智诊股")) {
				StockNavigator.openUrl(this.this$0.context, "http://stock-diagnosis.example/index.php?c=robot&DZHSPECIAL=36&a=index&stock=" + this.this$0.stock.getCode(), null);
			} else if (this.this$0.menuItems[i].equals("添至桌面")) {
				// Functions.addToDesktop broadcasts a launcher shortcut intent that opens
				// MainScreen with this stock under "stock_vo".
				Functions.addToDesktop(this.this$0.context, this.this$0.stock);
			} else if (this.this$0.menuItems[i].equals("换肤")) {
				this.this$0.changeSkin();
			}
			if (this.this$0.menuPopup.isShowing()) {
				this.this$0.menuPopup.dismiss();
			}
		}
	}

	static final class AccountSwitchCallback implements TradeManager.AccountSwitchListener {
		final /* synthetic */ AccountInfo info;
		final /* synthetic */ AccountRecord record;
		final /* synthetic */ StockBottomFastWidget this$0;

		AccountSwitchCallback(StockBottomFastWidget stockBottomFastWidget, AccountRecord accountRecord, AccountInfo accountInfo) {
			this.this$0 = stockBottomFastWidget;
			this.record = accountRecord;
			this.info = accountInfo;
		}

		@Override // com.android.dazhihui.ui.delegate.TradeManager.AccountSwitchListener
		public final void onSwitchSuccess() {
			// Login starts only after the servers have loaded; record then receives success,
			// failure or cancel.
			TradeManager.getInstance().login(this.record, this.info);
		}

		@Override // com.android.dazhihui.ui.delegate.TradeManager.AccountSwitchListener
		public final void onSwitchCancel() {
			// cancel is called even when the dialog was never shown because openTrade ran with
			// silent set to true.
			this.this$0.getChangingAccountDialog().cancel();
			this.this$0.resetAccountState();
			this.this$0.showToast("切换账号失败，需要重新登陆。");
		}
	}
}
