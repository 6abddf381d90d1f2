/*
 * Runs a buy or sell order screen: the user enters a six-digit code, a price and a quantity, the
 * screen fills in the name, price limits, three levels of depth and the most that can be traded,
 * and after a confirm dialog it sends the order. A complete code sends a stock-check request. Its
 * reply picks the matching account, sets the limits, may preset the price, and then starts quote
 * requests. handleResponse splits raw quote packets of types 2939 and 2940 from trade packets, and
 * it matches trade replies by identity against the stored request objects. A PollThread shares
 * tick counters and pending flags with the UI code and repeats the quote and max-quantity requests
 * on a 500 ms tick until onDestroy sets pollStopped.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;




import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;

import java.util.ArrayList;
import java.util.Hashtable;

/**
* @ClassName: ThreeTradeEntrustNew
* @Description: 三板下单界面
*
 */
public class ThreeTradeEntrustNew  extends TradeTableBaseFragment implements AppropriatenessManager.FlowListener {

	/**
	 * Read from the arguments in applyModeStyle. Value 0 picks the buy labels, red styling and
	 * trade codes "44" and "81"; value 1 picks the sell labels, blue styling and codes "45" and
	 * "82".
	 */
	int screenId = 0;// 0为买入，1卖出
	/**
	 * Code from the arguments, put into the code box at the end of initViews so the screen can
	 * open on a given stock.
	 */
	private String initialCode = null;
	/**
	 * Account number from the arguments. After a stock check it overrides the account choice when
	 * a row has this number in its second field and the reply's market in its first.
	 */
	private String initialAccount = null;

	/**
	 * Entries are built in applyModeStyle in the same order as TradeHelper.accounts, so a spinner
	 * position is also a row index into that array and becomes accountInfo.
	 */
	DropDownEditTextView accountSpinner;
	/**选择的股票帐号值对信息*/
	String[] accountInfo ;
	/**
	 * Limited to six characters. Its text watcher drives the whole screen, because reaching six
	 * characters starts a stock check and any shorter text resets every quote field.
	 */
	EditText stockCodeEdit;//输入股票代码
	/**
	 * Filled from the stock-check reply or the 2939 packet. The step buttons and limit labels do
	 * nothing while it is empty.
	 */
	TextView stockNameText;
	TextView dealTypeText;//成交方式
	TextView levelText;//成交层级
	EditText stockPriceEdit;//价格
	/**
	 * Clicking copies this text into the price box unless it is empty or the "--" placeholder.
	 */
	TextView limitDownText;//跌停
	EditText quantityEdit;//数量
	TextView canNumValueText;//可用
	/**
	 * Same click rule as the limit-down label; the text comes from the stock-check reply or, in
	 * the special mode, from the 2939 packet.
	 */
	TextView limitUpText;//涨停
	
	/**
	 * Depth row labels are reset to their buy and sell names on each new code and are renamed when
	 * the 2939 packet switches on the matched layout.
	 */
	TextView buy1NameText;//买一
	TextView buy2NameText;//买二
	TextView buy3NameText;//买三
	
	TextView sell1NameText;//卖一
	TextView sell2NameText;//卖二
	TextView sell3NameText;//卖三
	
	/**
	 * Depth prices are coloured against prevClose, and clicking a row copies its price into the
	 * price box.
	 */
	TextView buy1PriceText;
	TextView sell1PriceText;
	
	TextView buy2PriceText;
	TextView sell2PriceText;
	
	TextView buy3PriceText;
	TextView sell3PriceText;

	/**
	 * Depth volumes are shown as the raw integers from the 2940 packet.
	 */
	TextView buy1NumText;//买1量
	TextView buy2NumText;
	TextView buy3NumText;
	
	TextView sell1NumText;//卖1量
	TextView sell2NumText;
	TextView sell3NumText;
	/**
	 * Latest price from each 2940 packet; it also becomes defaultPrice in the special mode.
	 */
	TextView latestDealText;//最新
	/**
	 * Filled only while matched is true, with the same value as the first buy level.
	 */
	TextView refDealText;//参考
	
	private TextView canNumLabel;
	
	/** 数量减按钮 */
	private ImageView quantityMinusBtn;

	/** 数量加按钮 */
	private ImageView quantityAddBtn;

	/** 价格减按钮 */
	private ImageView priceMinusBtn;

	/** 价格加按钮 */
	private ImageView priceAddBtn;

	/** 买入卖出按钮 */
	private Button operateButton;
	
	/**
	 * Holds the code only while the box has six characters and is "" otherwise, which is why the
	 * button handlers check its length before taking a two-character prefix.
	 */
	String stockCode = "";// 输入的股票代码
	private String stockName = null;//股票名称
	/**
	 * Market field "1021" from the stock-check reply; Functions.formatCode joins it with stockCode
	 * to address quote requests.
	 */
	private String resolvedCode;// 转换代码
	/**
	 * Number of decimal digits from the 2939 packet, used by formatPrice to place the point in
	 * integer prices.
	 */
	int priceScale;// 小数位数
	/**
	 * Raw integer in the same scale as the quote prices, so priceColor can compare the two without
	 * converting them.
	 */
	int prevClose;// 昨收用来区分颜色
	String latestDealPrice;// 最新价
	/**
	 * Sent as the price in the max-quantity query when the price box is empty. It is set from
	 * field "1181" in the normal mode and from the latest price in the special mode.
	 */
	private String defaultPrice = "";

	/**
	 * While false, the next requestQuotes call also asks for the 2939 static packet; parsing that
	 * packet sets it true, so later polls fetch only 2940.
	 */
	boolean quoteReceived = false;// 第一次请求报价
	/**
	 * Set when the 2939 packet reports deal type 'C' on level 1 or 2; it renames the depth rows
	 * and makes the first buy price also fill the reference price.
	 */
	boolean matched = false;// 是否匹配状态
	/**
	 * Created in applyModeStyle and set to null in onDestroy; the request methods copy it to a
	 * local before use.
	 */
	PollThread pollThread;// 查询线程
	/**
	 * While true, each price edit sends a max-quantity query at once and replies may preset the
	 * price. It is cleared after a preset or once a typed price is found, and it is set true again
	 * when the code box is cleared.
	 */
	boolean priceAutoFill = true;// 是否自动获取价格

	/**
	 * Estimates of the buyable quantity from the price buttons and the Done key run only while
	 * this is above zero.
	 */
	double availableFunds = 0;// 可用金钱
	/**
	 * Custom keyboard for the quantity box; the max-quantity reply sets its maxQuantity and
	 * sellMode.
	 */
	KeyboardHelper2 keyboardHelper;

	/**
	 * Used as the button text, the dialog title and the side argument for
	 * TradeHelper.getDefaultPrice.
	 */
	String actionLabel = "";// 买入或者卖出的字样
	String maxLabel = "";// 买入或者卖出的最多可买卖字样

	private static final int REQ_NONE = -1;
	private static final int REQ_ORDER = 1;

	/**
	 * Set to REQ_ORDER in submitOrder and reset by the order reply, a network error or a timeout,
	 * so only an order in flight makes those error paths warn the user.
	 */
	private int pendingRequestType = REQ_NONE;

	BatchRequest quoteRequest;

	/**
	 * Chooses the price-button step: 2 gives 0.01 and 3 gives 0.001, and any other value gives
	 * 0.01 formatted with priceFormat. It comes from field "3801" in the normal mode and from
	 * priceScale in the special mode.
	 */
	int priceDecimals = 2;// 小数位数
	String lastPriceInput = "";
	private String pendingText = "";

	/**
	 * Rebuilt from the digits after the point of each auto-filled price, so the default step keeps
	 * the same number of decimals.
	 */
	String priceFormat = "0.00";// 价格格式（小数位数）
	
	/** 产品号为 8661 时为真 */
	private boolean isSpecialMode = false;
	// Poll thread stop flag.
	private volatile boolean pollStopped = true;
	
	/**
	 * handleResponse compares a reply's request by identity with these three fields. A newer
	 * request replaces the field, so a reply to an older one matches no branch.
	 */
	private RequestPacket stockCheckRequest = null;
	private RequestPacket maxQtyRequest = null;
	private RequestPacket orderRequest = null;
	
	/**
	 * These frames get a red or a blue background in applyModeStyle, depending on the buy or sell
	 * mode.
	 */
	private LinearLayout codeLayout;// 代码
	private LinearLayout priceLayout;// 价格
	private LinearLayout countLayout;// 数量
	private LinearLayout content3Layout ;
	private LinearLayout fiveLevelLayout ;//五档
	
	private LinearLayout buy1Layout ;
	private LinearLayout buy2Layout ;
	private LinearLayout buy3Layout ;
	private LinearLayout sell1Layout ;
	private LinearLayout sell2Layout ;
	private LinearLayout sell3Layout ;
	private LinearLayout refDealLayout ;//参考
	private LinearLayout latestDealLayout ;//最新
	
	private LinearLayout dealTypeLayout;//成交方式
	

	@Override
	public final void onInitExtraViews() {
		// Sets a flag of the table base class before the views are built.
		useNameColumnLayout = true;
	}

	@Override
	public final void initViews() {
		// The layout is inflated without a parent and handed to the base class as the whole
		// content.
		View tabCon = layoutInflater.inflate(R.layout.three_trade_entrust_new, null);
		setContentView(tabCon);
		canNumLabel = (TextView) tabCon.findViewById(R.id.can_num_text);
		stockNameText = (TextView) tabCon.findViewById(R.id.stock_name_text);
		accountSpinner = (DropDownEditTextView) tabCon.findViewById(R.id.account_spinner1);
		operateButton = (Button) tabCon.findViewById(R.id.operate_btn);
		stockCodeEdit = (EditText) tabCon.findViewById(R.id.stock_code_et);
		// Caps the code at six characters, so the watcher's length-six branch always means a
		// complete code.
		stockCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		
		dealTypeLayout = (LinearLayout) tabCon.findViewById(R.id.ll_zrfs_cj);
		dealTypeText = (TextView) tabCon.findViewById(R.id.tv_zrfs);
		levelText = (TextView) tabCon.findViewById(R.id.tv_cj);
		
		stockPriceEdit = (EditText) tabCon.findViewById(R.id.stock_price_et);
		limitDownText = (TextView) tabCon.findViewById(R.id.tv_dt);
		quantityEdit = (EditText) tabCon.findViewById(R.id.stock_operate_et);
		canNumValueText = (TextView) tabCon.findViewById(R.id.can_num_value_text);
		limitUpText = (TextView) tabCon.findViewById(R.id.tv_zt);
		
		
		buy1NameText = (TextView) tabCon.findViewById(R.id.tv_buy1_name);
		buy2NameText = (TextView) tabCon.findViewById(R.id.tv_buy2_name);
		buy3NameText = (TextView) tabCon.findViewById(R.id.tv_buy3_name);
		
		sell1NameText = (TextView) tabCon.findViewById(R.id.tv_sell1_name);
		sell2NameText = (TextView) tabCon.findViewById(R.id.tv_sell2_name);
		sell3NameText = (TextView) tabCon.findViewById(R.id.tv_sell3_name);
		
		buy1PriceText = (TextView) tabCon.findViewById(R.id.buy01_price_text);
		sell1PriceText = (TextView) tabCon.findViewById(R.id.sell01_price_text);
		
		buy2PriceText = (TextView) tabCon.findViewById(R.id.buy02_price_text);
		sell2PriceText = (TextView) tabCon.findViewById(R.id.sell02_price_text);
		
		buy3PriceText = (TextView) tabCon.findViewById(R.id.buy03_price_text);
		sell3PriceText = (TextView) tabCon.findViewById(R.id.sell03_price_text);

		buy1NumText = (TextView) tabCon.findViewById(R.id.buy01_num_text);
		buy2NumText = (TextView) tabCon.findViewById(R.id.buy02_num_text);
		buy3NumText = (TextView) tabCon.findViewById(R.id.buy03_num_text);
		
		sell1NumText = (TextView) tabCon.findViewById(R.id.sell01_num_text);
		sell2NumText = (TextView) tabCon.findViewById(R.id.sell02_num_text);
		sell3NumText = (TextView) tabCon.findViewById(R.id.sell03_num_text);
		latestDealText = (TextView) tabCon.findViewById(R.id.tv_zxcjj);
		refDealText = (TextView) tabCon.findViewById(R.id.tv_ckcjj);
		quantityMinusBtn = (ImageView) tabCon.findViewById(R.id.num_plus_btn);
		quantityAddBtn = (ImageView) tabCon.findViewById(R.id.num_add_btn);
		priceMinusBtn = (ImageView) tabCon.findViewById(R.id.price_plus_btn);
		priceAddBtn = (ImageView) tabCon.findViewById(R.id.price_add_btn);
		
		buy1Layout = (LinearLayout) tabCon.findViewById(R.id.buy_1);
		buy2Layout = (LinearLayout) tabCon.findViewById(R.id.buy_2);
		buy3Layout = (LinearLayout) tabCon.findViewById(R.id.buy_3);
		
		sell1Layout = (LinearLayout) tabCon.findViewById(R.id.sall_1);
		sell2Layout = (LinearLayout) tabCon.findViewById(R.id.sall_2);
		sell3Layout = (LinearLayout) tabCon.findViewById(R.id.sall_3);
		
		refDealLayout = (LinearLayout) tabCon.findViewById(R.id.ll_ckcjc);
		latestDealLayout= (LinearLayout) tabCon.findViewById(R.id.ll_zxcjj);
		fiveLevelLayout = (LinearLayout) tabCon.findViewById(R.id.five_buyorsell);
		codeLayout = (LinearLayout) tabCon.findViewById(R.id.ll_code);
		priceLayout = (LinearLayout) tabCon.findViewById(R.id.ll_price);
		countLayout = (LinearLayout) tabCon.findViewById(R.id.ll_count);
		content3Layout= (LinearLayout) tabCon.findViewById(R.id.ll_content3);
		
		// The cast requires the host activity to be a ThreeTradeFragmentActivity, whose
		// contentView hosts the custom keyboard for the quantity box.
		keyboardHelper = new KeyboardHelper2(((ThreeTradeFragmentActivity) getActivity()).contentView, getActivity(), quantityEdit, ((ThreeTradeFragmentActivity) getActivity()).contentView.findViewById(R.id.trade_content_base));

		// The spinner position indexes TradeHelper.accounts directly. An empty account list yields
		// a blank triple, which the order button then rejects.
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {

			@Override
			public void onItemChange(String account, int pos) {
				if (account != null) {
					if (TradeHelper.accounts.length == 0) {
						accountInfo = new String[] { "", "", "" };
					} else {
						accountInfo = TradeHelper.accounts[pos];
					}
				}
			}
		});

		operateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before validation so a toast or the dialog is not covered
				// by it.
				if (keyboardHelper.isShowing()) {
					keyboardHelper.hide();
				}
				// The first two account fields are sent as "1021" and "1019" in the order, so both
				// must be present.
				if (accountInfo == null || accountInfo[0] == null || accountInfo[1] == null
						|| accountInfo[0].equals("") || accountInfo[1].equals("")) {
					showShortToast("　　没有股东帐号，无法完成交易。");
					return;
				}
				// The checks run in order (account, then filled fields, then code length), and
				// only the first failure is shown.
				if (stockCodeEdit.getText().length() == 0 || stockPriceEdit.getText().length() == 0
						|| quantityEdit.getText().length() == 0) {
					showShortToast("　　股票代码、价格、数量都必须填写。");
					return;
				}
				if (stockCodeEdit.getText().length() != 6) {
					showShortToast("　　股票代码须为完整 6 位。");
					return;
				}
				showConfirmDialog();
			}
		});
		// Returning true consumes the touch, so the EditText's default touch handling does not
		// run; the custom keyboard is shown instead and the cursor is moved to the end by hand.
		quantityEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardHelper.show();
				quantityEdit.requestFocus();
				quantityEdit.setSelection(quantityEdit.getText().length());
				return true;
			}
		});

		// Keeps the custom keyboard in step with focus, whether focus comes from a touch or from
		// the step buttons.
		quantityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					keyboardHelper.show();
				} else {
					keyboardHelper.hide();
				}
			}
		});

		// 数量减按钮
		quantityMinusBtn.setOnClickListener(new View.OnClickListener() {
			// The step buttons work only once a full code has a name shown, which means a stock
			// check or a 2939 packet has succeeded.
			public void onClick(View v) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
				if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
					int value = NumberUtils.parseInt(quantityEdit.getText().toString());
					// Codes starting with 83, 43, 82 or 87 step by 1000 and other codes step by
					// 100. For example, 2500 on "430001" becomes 1500, while 800 stays 800 because
					// it is below one step.
					if (screenId == 0 || screenId == 1) {
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
								|| stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
							// The guard keeps the quantity from going below zero; a value under
							// one step is left as it is.
							if (value >= 1000) {
								value = value - 1000;
								quantityEdit.setText(value + "");
							}
						} else {
							if (value >= 100) {
								value = value - 100;
								quantityEdit.setText(value + "");
							}
						}
					} else {
						if (value >= 100) {
							value = value - 100;
							quantityEdit.setText(value + "");
						}
					}
					// The cursor goes back to the end because setText resets the selection.
					quantityEdit.setSelection(quantityEdit.getText().length());
					quantityEdit.requestFocus();
				}
			}
		});

		// 数量增按钮
		quantityAddBtn.setOnClickListener(new View.OnClickListener() {
			// Same guard and step sizes as the minus button, but here an empty box starts at one
			// step: "1000" for the listed prefixes and "100" otherwise.
			public void onClick(View v) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
				if (quantityEdit.getText().toString() != null && !quantityEdit.getText().toString().equals("")) {
					int value = NumberUtils.parseInt(quantityEdit.getText().toString());
					if (screenId == 0 || screenId == 1) {
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
								|| stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
							value = value + 1000;
							quantityEdit.setText(value + "");
						} else {
							value = value + 100;
							quantityEdit.setText(value + "");
						}
					} else {
						value = value + 100;
						quantityEdit.setText(value + "");
					}
				} else {
					if (screenId == 0 || screenId == 1) {
						if (stockCode.substring(0, 2).equals("83") || stockCode.substring(0, 2).equals("43")
								|| stockCode.substring(0, 2).equals("82") || stockCode.substring(0, 2).equals("87")) {
							quantityEdit.setText("1000");
						} else {
							quantityEdit.setText("100");
						}
					} else {
						quantityEdit.setText("100");
					}
				}
				quantityEdit.setSelection(quantityEdit.getText().length());
				quantityEdit.requestFocus();
			}
		});

		// 价格减按钮
		priceMinusBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
						
				// An empty box is left alone, and a price of zero or below is not lowered further.
				if (stockPriceEdit.getText().toString() != null && !stockPriceEdit.getText().toString().equals("")) {
					double value = NumberUtils.parseDouble(stockPriceEdit.getText().toString());
					if (value <= 0.0) {

					} else {
						// priceDecimals picks the step. With 3 decimals, 1.234 becomes 1.233; with
						// any value other than 2 or 3, the step is 0.01 formatted by priceFormat.
						switch (priceDecimals) {
						case 2:
							stockPriceEdit.setText(NumberUtils.format(value - 0.01, "0.00"));
							break;
						case 3:
							stockPriceEdit.setText(NumberUtils.format(value - 0.001, "0.000"));
							break;
						default:
							stockPriceEdit.setText(NumberUtils.format(value - 0.01, priceFormat));
							break;
						}
					}
					// The estimate divides funds by price and rounds down to a multiple of 100.
					// For example, 10000 / 3.30 = 3030.3, which gives 30 hundreds and so 3000.
					if (availableFunds > 0
							&& NumberUtils.parseDouble(stockPriceEdit.getText().toString()) > 0) {
						canNumValueText.setText((int) (availableFunds
										/ (NumberUtils.parseDouble(stockPriceEdit.getText().toString())) / 100)
										* 100 + "");
					}
				}
			}
		});

		// 价格增按钮
		priceAddBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
				
				if (stockPriceEdit.getText().toString() != null && !stockPriceEdit.getText().toString().equals("")) {
					double value = NumberUtils.parseDouble(stockPriceEdit.getText().toString());
					switch (priceDecimals) {
					case 2:
						stockPriceEdit.setText(NumberUtils.format(value + 0.01, "0.00"));
						break;
					case 3:
						stockPriceEdit.setText(NumberUtils.format(value + 0.001, "0.000"));
						break;
					default:
						stockPriceEdit.setText(NumberUtils.format(value + 0.01, priceFormat));
						break;
					}
				} else {
					// An empty box starts at the smallest step.
					stockPriceEdit.setText("0.01");
				}

				if (availableFunds > 0
						&& NumberUtils.parseDouble(stockPriceEdit.getText().toString()) > 0) {
					canNumValueText
							.setText((int) (availableFunds
									/ (NumberUtils.parseDouble(stockPriceEdit.getText().toString())) / 100)
									* 100 + "");
				}
			}
		});

		// 涨停
		limitUpText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
				// "--" is the placeholder written when no limit is known, so it must not be copied
				// as a price.
				if (TextUtils.isEmpty(limitUpText.getText()) || "--".equals(limitUpText.getText())) {
					return;
				}
				stockPriceEdit.setText(limitUpText.getText());
			}
		});

		// 跌停
		limitDownText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (stockCode.length() != 6 || stockNameText.getText().toString() == null
						|| stockNameText.getText().toString().equals("")) {
					return;
				}
				if (TextUtils.isEmpty(limitDownText.getText()) || "--".equals(limitDownText.getText())) {
					return;
				}
				stockPriceEdit.setText(limitDownText.getText());
			}
		});

		// 价格输入回车事件
		stockPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Done recomputes the estimate using a long cast. Returning false leaves the action to
			// the default editor handling.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (stockNameText.getText().toString() == null
							|| stockNameText.getText().toString().equals("")) {
						return false;
					}
					if (availableFunds > 0 && NumberUtils.parseDouble(stockPriceEdit.getText().toString()) > 0) {
						canNumValueText.setText((((long) (availableFunds/ NumberUtils.parseDouble(stockPriceEdit.getText().toString()) / 100)) * 100)+ "");
					}
				}
				return false;
			}
		});
		

		stockCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A complete code clears the quote state and relabels the depth rows, sends the
				// stock check through applyPriceHeader, and hides the soft keyboard.
				if (s.length() == 6) {
					stockCode = s.toString();
					quoteReceived = false;
					matched = false;
					levelText.setText("");
					dealTypeText.setText("");
					buy1NameText.setText("买一");
					sell1NameText.setText("卖一");
					buy2NameText.setText("买二");
					sell2NameText.setText("卖二");
					buy3NameText.setText("买三");
					sell3NameText.setText("卖三");
					applyPriceHeader();
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);
				}else{
					if((keyboardHelper != null)){
						keyboardHelper.maxQuantity = 0;
					}
		    		stockCode = "";
		    		stockNameText.setText("");
		    		stockPriceEdit.setText("");
		    		quantityEdit.setText("");
		    		canNumValueText.setText("--");
		    		limitDownText.setText("--");
		    		limitUpText.setText("--");
		    		
		    		buy1PriceText.setText("--");
		    		buy1PriceText.setTextColor(Color.BLACK);
		    		
		    		sell1PriceText.setText("--");
		    		sell1PriceText.setTextColor(Color.BLACK);
		    		
		    		buy2PriceText.setText("--");
		    		buy2PriceText.setTextColor(Color.BLACK);
		    		
		    		sell2PriceText.setText("--");
		    		sell2PriceText.setTextColor(Color.BLACK);
		    		
		    		buy3PriceText.setText("--");
		    		buy3PriceText.setTextColor(Color.BLACK);
		    		
		    		sell3PriceText.setText("--");
		    		sell3PriceText.setTextColor(Color.BLACK);
		    		
		    		latestDealText.setText("--");
		    		latestDealText.setTextColor(Color.BLACK);
		    		
		    		refDealText.setText("--");
		    		refDealText.setTextColor(Color.BLACK);
		    		
		    		buy1NumText.setText("--");
		    		buy1NumText.setTextColor(Color.BLACK);
		    		
		    		buy2NumText.setText("--");
		    		buy2NumText.setTextColor(Color.BLACK);
		    		
		    		buy3NumText.setText("--");
		    		buy3NumText.setTextColor(Color.BLACK);
		    		
		    		sell1NumText.setText("--");
		    		sell1NumText.setTextColor(Color.BLACK);
		    		
		    		sell2NumText.setText("--");
		    		sell2NumText.setTextColor(Color.BLACK);
		    		
		    		sell3NumText.setText("--");
		    		sell3NumText.setTextColor(Color.BLACK);
		    		
		    		quoteReceived = false;
		    		latestDealPrice = null;
		    		priceScale = 0;
		    		prevClose = 0;
		    		// Stops the poll loop from fetching quotes for a code that is no longer
		    		// complete; the next stock-check reply turns it back on.
		    		pollThread.quotePending = false;
		    		// Turned back on so the next stock can have its price preset again.
		    		priceAutoFill = true;
		    		
		    		buy1NameText.setText("买一");//买一
		    		sell1NameText.setText("卖一");//卖一
		    		buy2NameText.setText("买二");//买二
		    		sell2NameText.setText("卖二");//卖二
		    		buy3NameText.setText("买三");//买三
		    		sell3NameText.setText("卖三");//卖三
		    		dealTypeText.setText("");//成交方式
		    		levelText.setText("");//成交层级
		    		matched = false;
				} 
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Every price change is recorded. With auto-fill on, the max quantity is queried at once.
		stockPriceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				lastPriceInput = stockPriceEdit.getText().toString();
				if (priceAutoFill) {
					requestMaxQuantity();
				} else {
					// With auto-fill off, a buy screen restarts the query counter, so the poll
					// thread sends one query about 2 s after the last keystroke. Typing "3.25"
					// resets the counter four times but sends only once. A sell screen does not
					// query again on a typed price.
					if (screenId == 0) {
						pollThread.queryTicks = 0;
						pollThread.queryPending = true;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each depth row copies its shown price into the price box, and the price watcher then
		// runs as it does for typing.
		buy1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(buy1PriceText.getText().toString())
						&& !"--".equals(buy1PriceText.getText().toString())) {
					stockPriceEdit.setText(buy1PriceText.getText().toString());
				}
			}
		});

		buy2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(buy2PriceText.getText().toString())
						&& !"--".equals(buy2PriceText.getText().toString())) {
					stockPriceEdit.setText(buy2PriceText.getText().toString());
				}
			}
		});

		buy3Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(buy3PriceText.getText().toString())
						&& !"--".equals(buy3PriceText.getText().toString())) {
					stockPriceEdit.setText(buy3PriceText.getText().toString());
				}
			}
		});

		sell1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(sell1PriceText.getText().toString())
						&& !"--".equals(sell1PriceText.getText().toString())) {
					stockPriceEdit.setText(sell1PriceText.getText().toString());
				}
			}
		});
		sell2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(sell2PriceText.getText().toString())
						&& !"--".equals(sell2PriceText.getText().toString())) {
					stockPriceEdit.setText(sell2PriceText.getText().toString());
				}
			}
		});
		sell3Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(sell3PriceText.getText().toString())
						&& !"--".equals(sell3PriceText.getText().toString())) {
					stockPriceEdit.setText(sell3PriceText.getText().toString());
				}
			}
		});
		
		refDealLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(refDealText.getText().toString())
						&& !"--".equals(refDealText.getText().toString())) {
					stockPriceEdit.setText(refDealText.getText().toString());
				}
			}
		});

		latestDealLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(latestDealText.getText().toString())
						&& !"--".equals(latestDealText.getText().toString())) {
					stockPriceEdit.setText(latestDealText.getText().toString());
				}
			}
		});

		// applyModeStyle must run first because it reads the arguments, creates the poll thread
		// and fills the accounts. clearStockCode then runs the watcher's reset branch, which
		// touches pollThread, to put every field in its "--" state.
		applyModeStyle();
		clearStockCode();
		// Setting the text runs the watcher, which sends the stock check when the code has six
		// characters; stockCode and a further check are also set here directly.
		if (initialCode != null) {
			stockCodeEdit.setText(initialCode);
			stockCode = initialCode;
			applyPriceHeader();
		}
	}

	/** 下单确认对话框，数量超过最多可买卖时附加提示 */
	private void showConfirmDialog() {
		// The summary shows the exact texts that submitOrder will read from the same boxes.
		String message = "股东账号:" + accountSpinner.getCurrentItem() + "\n";
		message = message + "股票名称:" + stockNameText.getText().toString() + "\n";
		message = message + "股票代码:" + stockCodeEdit.getText().toString() + "\n";
		message = message + "委托数量:" + quantityEdit.getText().toString() + "\n";
		message = message + "委托价格:" + stockPriceEdit.getText().toString() + "\n";
		StringBuffer warning = new StringBuffer();
		String amount = quantityEdit.getText().toString();
		String maxAmount = canNumValueText.getText().toString();
		boolean overMax = false;
		// Empty texts count as 0 in the comparison. For example, a quantity of 5000 against a
		// maximum of 3000 appends the warning, but the order can still be confirmed.
		if ((!amount.equals("") ? NumberUtils.parseDouble(amount) : 0.0)
				> (!maxAmount.equals("") ? NumberUtils.parseDouble(maxAmount) : 0.0)) {
			warning.append(actionLabel + "的数量大于" + maxLabel + "，\n");
			overMax = true;
		}
		if (overMax) {
			warning.append("交易可能不会成功。");
		}
		message = message + warning.toString();
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(actionLabel + "确认");
		dialog.message = message;
		dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onListener() {
				// Buy orders pass through the appropriateness flow when it is enabled, and its
				// callbacks end in onResultText, onSuccessText or onError. Sells, or buys with the
				// flow off, submit at once with no prompt field.
				if (screenId == 0 && AppUtil.isAppropriatenessEnabled()) {
					AppropriatenessManager.getInstance().reset();
					AppropriatenessManager.getInstance().start(getActivity(), ThreeTradeEntrustNew.this,
							stockCodeEdit.getText().toString(), accountInfo[0], accountInfo[1], "11", "21", "0");
				} else {
					submitOrder((String) null);
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onListener() {
			}
		});
		dialog.show(getActivity());
	}

	/**
	 * Reads the arguments, sets the special mode, starts the poll thread, and fills the labels,
	 * the account list and the colours. It runs once from initViews, before anything that needs
	 * pollThread or accountInfo.
	 */
	private void applyModeStyle() {

		// 设置股票和帐号。
		Bundle bundle = getArguments();
		if (bundle != null) {
			screenId = bundle.getInt("screenId");
			initialCode = bundle.getString("scode");
			initialAccount = bundle.getString("saccount");
		}

		// The broker id switches the price source: in the special mode, limits, decimals and the
		// preset price come from quote packets instead of the stock-check reply.
		if (AppUtil.getBrokerId() == 8661) {
			isSpecialMode = true;
		}

		// The loop runs while pollStopped is false, so the flag is cleared right after start.
		pollThread = new PollThread();
		if (pollStopped) {
			pollThread.start();
			pollStopped = false;
		}

		actionLabel = screenId == 0 ? "买入" : "卖出";
		maxLabel = (screenId == 0 ? "最多可买" : "最多可卖");
		operateButton.setText(actionLabel);
		canNumLabel.setText(maxLabel);
		
		ArrayList<String> selectList = new ArrayList<String>();
		if (TradeHelper.accounts != null) {
			for (int i = 0; i < TradeHelper.accounts.length; i++) {
				// Each entry is the market name followed by the account number, in array order.
				selectList.add(TradeHelper.getMarketName(TradeHelper.accounts[i][0]) + " "+ TradeHelper.accounts[i][1]);
			}
		}
		
		accountSpinner.setVisibility(View.VISIBLE);
		accountSpinner.setEditable(false);
		
		// Index 0 starts selected, so accountInfo becomes the first account until a stock check or
		// a row click picks another.
		accountSpinner.setData(selectList, 0, true);
		int pos = accountSpinner.getSelectedItemPosition();
		if (TradeHelper.accounts.length == 0) {
			accountInfo = new String[] { "", "", "" };
		} else {
			accountInfo = TradeHelper.accounts[pos];
		}

		// Buy uses red frames and buttons and sell uses blue; the depth rows use the matching
		// backgrounds.
		if (screenId == 0) {
			accountSpinner.setBackgroundResource(R.drawable.wt_frame_red);
			
			fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
			content3Layout.setBackgroundResource(R.drawable.trade_et_red_frame);
			codeLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
			priceLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
			countLayout.setBackgroundResource(R.drawable.trade_et_red_frame);
			
			priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
			priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
			quantityMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_red_selector);
			quantityAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_red_selector);
			operateButton.setBackgroundResource(R.drawable.wt_button_buy);
			operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
			
			buy1Layout.setBackgroundResource(R.drawable.xc_buy);
			buy2Layout.setBackgroundResource(R.drawable.xc_buy);
			buy3Layout.setBackgroundResource(R.drawable.xc_buy);
			sell1Layout.setBackgroundResource(R.drawable.xc_buy);
			sell2Layout.setBackgroundResource(R.drawable.xc_buy);
			sell3Layout.setBackgroundResource(R.drawable.xc_buy);
			refDealLayout.setBackgroundResource(R.drawable.xc_buy);
			latestDealLayout.setBackgroundResource(R.drawable.xc_buy);
			
		} else {
			accountSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
			
			fiveLevelLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
			content3Layout.setBackgroundResource(R.drawable.trade_et_blue_frame);
			codeLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
			priceLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
			countLayout.setBackgroundResource(R.drawable.trade_et_blue_frame);
			
			priceMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
			priceAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
			quantityMinusBtn.setBackgroundResource(R.drawable.trade_three_ban_minus_blue_selector);
			quantityAddBtn.setBackgroundResource(R.drawable.trade_three_ban_add_blue_selector);
			operateButton.setBackgroundResource(R.drawable.wt_button_sell);
			operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
			
			buy1Layout.setBackgroundResource(R.drawable.xc_sell);
			buy2Layout.setBackgroundResource(R.drawable.xc_sell);
			buy3Layout.setBackgroundResource(R.drawable.xc_sell);
			sell1Layout.setBackgroundResource(R.drawable.xc_sell);
			sell2Layout.setBackgroundResource(R.drawable.xc_sell);
			sell3Layout.setBackgroundResource(R.drawable.xc_sell);
			refDealLayout.setBackgroundResource(R.drawable.xc_sell);
			latestDealLayout.setBackgroundResource(R.drawable.xc_sell);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the appropriateness flow belongs to this fragment and is marked confirmed, the
		// manager is asked to dispatch its status again when the screen returns.
		if (AppUtil.isAppropriatenessEnabled()) {
			if (AppropriatenessManager.getInstance().isSameListener(this)
					&& AppropriatenessManager.getInstance().confirmed) {
				AppropriatenessManager.getInstance().dispatchStatus();
			}
		}
	}

	@Override
	public final void onVisibleLoad() {
		// Loads the base class's table when the fragment becomes visible.
		sendTradeRequest(true);
	}

	@Override
	public final TradeResult onCompileEntrust(TradeResult result) {
		// Adds fixed fields to the table query that the base class builds; the code field is left
		// empty.
		result.put("1026", "1");
		result.put("1036", "");// 股票代码
		result.put("1206", "");
		result.put("1277", "");
		return result;
	}

	@Override
	public final void onRowClicked(TableLayoutGroup.RowData rowData, final int rowIndex, String[] columnIds, String[] itemIds) {
		// Clearing first runs the watcher's reset. Setting the row's code then starts a fresh
		// stock check even when the code is unchanged.
		stockCodeEdit.setText("");
		Hashtable<String, String> row = getmTradeData(rowIndex);
				
		String code = row.get("1036");
		if (!TextUtils.isEmpty(code)) {
			stockCodeEdit.setText(code);
		}
		String acc = row.get("1021");
		// Selects a row whose first field equals the row's "1021" value, stopping at the first
		// whose third field is "1". With no such row, the last match stays selected. For example,
		// rows [A,x,"0"] and [A,y,"0"] end on index 1. The later stock-check reply may change the
		// choice again.
		for (int i = 0, count = TradeHelper.accounts.length; i < count; i++) {
			if (TradeHelper.accounts[i][0].equals(acc)) {
				String main = TradeHelper.accounts[i][2];
				if (main != null && main.equals("1")) {
					accountSpinner.setData(accountSpinner.getDataList(), i, true);
					return;
				} else {
					accountSpinner.setData(accountSpinner.getDataList(), i, true);
				}
			}
		}
	}

	@Override
	public final void onSuccessText(String text) {
		// A flow callback that ends without an order; its text is shown and the form is reset.
		if (text != null) {
			promptTrade(text);
		}
		clearStockCode();
	}

	@Override
	public final void onError() {
		promptTrade("网络或接口异常，适当性检查中断");
	}

	@Override
	public final void onResultText(final String text) {
		// The flow passes its text here, and submitOrder sends it as field "6225".
		submitOrder(text);
	}

	private void clearStockCode() {
		// Setting empty text runs the code watcher's reset branch.
		stockCodeEdit.setText("");
	}

	public final void applyPriceHeader() {
		// Sends request "11102" for the current code, and its reply is handled in the
		// stockCheckRequest branch. Nothing is sent for an empty code.
		if (stockCode == null || stockCode.equals("")) {
			return;
		}
		TradeResult requestParams = TradeHelper.newRequest("11102");
		requestParams.put("1003", "0").put("1036", stockCode);
		PacketData[] params = new PacketData[] { new PacketData(requestParams.build()) };

		stockCheckRequest = new RequestPacket(params);
		registRequestListener(stockCheckRequest);
		sendRequest(stockCheckRequest, false);
	}

	public final void requestQuotes() {
		// Quotes are only requested while logged in.
		if (!TradeHelper.isLoggedIn()) {
			return;
		}
		if (stockCode == null) {
			return;
		}
		String quoteCode = Functions.formatCode(stockCode, resolvedCode);
		RequestPacket2[] batch;
		// The first request after a new code also asks for the 2939 static packet, which gives the
		// name, decimals and previous close needed to format 2940 prices.
		if (!quoteReceived) {
			RequestPacket2 req0 = new RequestPacket2(2939);
			req0.writeString(quoteCode);
			RequestPacket2 req1 = new RequestPacket2(2940);
			req1.writeString(quoteCode);
			batch = new RequestPacket2[] { req0, req1 };
		} else {
			RequestPacket2 req1 = new RequestPacket2(2940);
			req1.writeString(quoteCode);
			batch = new RequestPacket2[] { req1 };
		}
		quoteRequest = new BatchRequest(batch);
		registRequestListener(quoteRequest);
		sendRequest(quoteRequest, false);
		// The local copy guards against onDestroy setting the field to null. Resetting quoteTicks
		// delays the next poll send by about 5 s.
		PollThread poller = pollThread;
		if (poller != null) {
			poller.quoteTicks = 0;
		}
	}

	public final void requestMaxQuantity() {
		// Needs a full code and an account; otherwise nothing is sent.
		if (stockCode == null || stockCode.length() != 6 || accountInfo == null) {
			return;
		}
		PollThread poller = pollThread;
		if (poller != null) {
			// Clearing the flag means each arming by the price watcher leads to one poll send.
			poller.queryPending = false;
		}
		// An empty price box falls back to defaultPrice.
		String price = "";
		if (stockPriceEdit.getText().toString().length() > 0) {
			price = stockPriceEdit.getText().toString();
		} else {
			price = defaultPrice;
		}
		String eb = null;
		switch (screenId) {
		case 0:
			eb = "44";
			break;
		case 1:
			eb = "45";
			break;
		}
		TradeResult requestParams = TradeHelper.newRequest("12124");
		requestParams.put("1026", eb).put("1021", accountInfo[0]).put("1019", accountInfo[1])
				.put("1036", stockCode).put("1041", price);
		PacketData[] params = new PacketData[] { new PacketData(requestParams.build()) };
		maxQtyRequest = new RequestPacket(params);
		registRequestListener(maxQtyRequest);
		sendRequest(maxQtyRequest, false);
	}

	public final void submitOrder(String prompt) {
		if (accountInfo == null) {
			return;
		}
		// Marks an order as in flight, so a timeout or network error warns the user to check the
		// order list.
		pendingRequestType = REQ_ORDER;
		String entrustCode = stockCodeEdit.getText().toString();
		String entrustPrice = stockPriceEdit.getText().toString();
		String entrustAmount = quantityEdit.getText().toString();
		String buyOrSell = null;
		switch (screenId) {
		case 0:
			buyOrSell = "81";
			break;
		case 1:
			buyOrSell = "82";
			break;
		}
		TradeResult requestParams = TradeHelper.newRequest("12526");
		requestParams.put("1026", buyOrSell).put("1021", accountInfo[0]).put("1019", accountInfo[1])
				.put("1036", entrustCode).put("1041", entrustPrice).put("1040", entrustAmount)
				.put("1059", "").put("1347", "").put("2324", "").put("2325", "")
				.put("1024", "");
		// The prompt field is added only when the appropriateness flow passed a text.
		if (prompt != null) {
			requestParams.put("6225", prompt);
		}
		PacketData[] params = new PacketData[] { new PacketData(requestParams.build()) };
		orderRequest = new RequestPacket(params);
		registRequestListener(orderRequest);
		sendRequest(orderRequest, true);
		// The form is reset as soon as the order is sent, and the reply resets it again.
		clearStockCode();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (response == null) {
			return;
		}
		if (response instanceof ResponsePacket && !(response instanceof ResponsePacket2)) { // trade replies are ResponsePacket2, handled below
			ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
			if (body == null) {
				return;
			}
			if (body.type == 2939) {
				// A packet that arrives after the code box was emptied is dropped.
				if (TextUtils.isEmpty(stockCodeEdit.getText())) {
					return;
				}
				byte[] data = body.data;
				if (data != null && data.length > 0) {
					// Fields are read in the packet's fixed order, and the values that are not
					// needed are still read to keep the reader aligned; changing one read shifts
					// every later field.
					PacketReader in = new PacketReader(data);
					in.readString(); 
					stockName = in.readString(); 
					in.readByte(); 
					priceScale = in.readByte(); 
					in.readShort(); 
					prevClose = in.readInt(); 
					int limitUp = in.readInt(); 
					int limitDown = in.readInt(); 
					in.readInt();
					in.readInt();
					in.readByte();
					in.readInt();
					int level = in.readByte(); 
					in.readShort();
					in.readInt();
					in.readString();
					in.readShort();
					int dealType = in.readByte(); 
					in.close();
					stockNameText.setText(stockName);
					
					// Only levels 1 and 2 set a label, so any other value leaves the label blank
					// from the reset.
					if (level == 1){
						levelText.setText("基础层");
					}else if(level == 2){
						levelText.setText("创新层");
					}
					if (dealType == 'T') {
						dealTypeText.setText("协议");
					} else if (dealType == 'M') {
						dealTypeText.setText("做市");
					} else if (dealType == 'B') {
						dealTypeText.setText("集合竞价+连续竞价");
					} else if (dealType == 'C') {
						dealTypeText.setText("集合竞价");
					}else if (dealType == '0'){
						dealTypeText.setText("其他");
					}
				
					// Deal type 'C' on either level relabels the three depth rows and sets
					// matched, so the next 2940 packet also fills the reference price.
					if (dealType == 'C' && (level == 1 || level == 2)) {
						buy1NameText.setText("匹配");//买一
						sell1NameText.setText("匹配");//卖一
						buy2NameText.setText("未匹配");//买二
						sell2NameText.setText("未匹配");//卖二
						buy3NameText.setText("最优");//买三
						sell3NameText.setText("最优");//卖三
						matched = true;
					}
					
					// In the special mode, this packet supplies the limits and the price decimals.
					if (isSpecialMode) {
						priceDecimals = priceScale;
						limitUpText.setText(formatPrice(limitUp, priceScale));
						limitDownText.setText(formatPrice(limitDown, priceScale));
					}
					// Later quote polls skip the 2939 request.
					quoteReceived = true;
				}
			} else if (body.type == 2940) {
				byte[] data = body.data;
				if (data != null && data.length > 0) {

					PacketReader in = new PacketReader(data);
					int i = 0;
					int i2 = 0;
					int levelCount = 0;

					// The flag byte says whether three extra ints follow the nine fixed ones. The
					// reads must follow it, or the level count and the prices are read from the
					// wrong place.
					int extFlag = in.readByte();
					int latestDeal = in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();
					in.readInt();

					if (extFlag == 1) {
						in.readInt();
						in.readInt();
						in.readInt();
					}

					in.readShort();
					// levelCount price and volume pairs follow, and each price is formatted with
					// priceScale and coloured against prevClose.
					levelCount = in.readShort();
					String[] levelPrices = new String[levelCount];
					String[] levelVolumes = new String[levelCount];
					int[] levelColors = new int[levelCount];
					for (i = 0; i < levelCount; i++) {
						int price = in.readInt();
						int volume = in.readInt();
						levelPrices[i] = formatPrice(price, priceScale);
						levelVolumes[i] = String.valueOf(volume);
						levelColors[i] = priceColor(price, prevClose);
					}
					in.close();
					// The levels are still read, but nothing is shown if the code was cleared
					// while the packet was in flight.
					if (stockCode == null || TextUtils.isEmpty(stockCodeEdit.getText().toString())) {
						return;
					}
					// 前一半为卖档（倒序），后一半为买档
					for (i2 = 0; i2 < levelCount / 2; i2++) {
						// Sells fill from the middle backwards and buys from the middle forwards.
						// With 6 levels, step 0 shows sell index 2 and buy index 3, and step 2
						// shows sell 0 and buy 5. With 10 levels, only the three pairs nearest the
						// middle are shown because the switch has three cases.
						switch (i2) {
						case 0:
							sell1PriceText.setText(levelPrices[levelCount / 2 - 1 - i2]);
							sell1NumText.setText(levelVolumes[levelCount / 2 - 1 - i2]);
							sell1PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i2]);

							buy1PriceText.setText(levelPrices[levelCount / 2 + i2]);
							buy1NumText.setText(levelVolumes[levelCount / 2 + i2]);
							buy1PriceText.setTextColor(levelColors[levelCount / 2 + i2]);
							// In the matched layout, the first buy price doubles as the reference
							// price.
							if (matched) {
								refDealText.setText(levelPrices[levelCount / 2 + i2]);
								refDealText.setTextColor(levelColors[levelCount / 2 + i2]);
							}
							break;

						case 1:
							sell2PriceText.setText(levelPrices[levelCount / 2 - 1 - i2]);
							sell2NumText.setText(levelVolumes[levelCount / 2 - 1 - i2]);
							sell2PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i2]);

							buy2PriceText.setText(levelPrices[levelCount / 2 + i2]);
							buy2NumText.setText(levelVolumes[levelCount / 2 + i2]);
							buy2PriceText.setTextColor(levelColors[levelCount / 2 + i2]);
							break;
						case 2:
							sell3PriceText.setText(levelPrices[levelCount / 2 - 1 - i2]);
							sell3NumText.setText(levelVolumes[levelCount / 2 - 1 - i2]);
							sell3PriceText.setTextColor(levelColors[levelCount / 2 - 1 - i2]);

							buy3PriceText.setText(levelPrices[levelCount / 2 + i2]);
							buy3NumText.setText(levelVolumes[levelCount / 2 + i2]);
							buy3PriceText.setTextColor(levelColors[levelCount / 2 + i2]);
							break;
						}
					}

					latestDealPrice = formatPrice(latestDeal, priceScale);
					latestDealText.setText(latestDealPrice);
					latestDealText.setTextColor(priceColor(latestDeal, prevClose));
					// In the special mode, the latest price becomes the fallback for max-quantity
					// queries, and the price box is preset once if the user has not typed a price.
					if (isSpecialMode) {
						defaultPrice = latestDealPrice;
						if (!priceAutoFill) {
							in.close();
							return;
						} else if (stockPriceEdit.isEnabled()
								&& stockPriceEdit.getText().toString().length() > 0
								&& !stockPriceEdit.getText().toString().equals(".")) {
							priceAutoFill = false;
							in.close();
							return;
						} else if (stockPriceEdit.getText().toString().length() == 0) {
							// Depth texts may still be "--" here. TradeHelper.getDefaultPrice
							// chooses among buy one, sell one, the latest price and the previous
							// close for the current side.
							String buyPrice = TradeHelper.formatPrice(
									buy1PriceText.getText().toString(), priceScale);
							String sellPrice = TradeHelper.formatPrice(
									sell1PriceText.getText().toString(),
									priceScale);
							String setPrice = TradeHelper.getDefaultPrice(actionLabel, buyPrice, sellPrice,
											latestDealPrice,
											formatPrice(prevClose, priceScale));
							// The digits after the point set priceFormat. "12.345" gives "0.000",
							// while "8.5" gives "0.0". A price without a point, such as "9" or
							// "9.", falls back to "0.00".
							int decLen = setPrice.indexOf(".");
							if (decLen > 0) {
								decLen = setPrice.length() - decLen - 1;
								if (decLen > 0) {
									priceFormat = "0.";
									for (int n = 0; n < decLen; n++) {
										priceFormat += "0";
									}
								} else {
									priceFormat = "0.00";
								}
							} else {
								priceFormat = "0.00";
							}
							// setText runs while priceAutoFill is still true, so the price watcher
							// sends a max-quantity query for the preset price right away.
							stockPriceEdit.setText(setPrice);
							priceAutoFill = false;
							return;
						}
					}
				}
			}
		} else if (response instanceof ResponsePacket2) {
			// The base class sees the reply first. Invalid packet data stops processing before any
			// request is matched.
			super.handleResponse(request, response);
			PacketData pd = ((ResponsePacket2) response).packetData;
			if (!PacketData.isValid(pd, getActivity())) {
				return;
			}
			if (request == stockCheckRequest) {
				TradeResult requestParams = TradeResult.parse(pd.data);
				String quoteData = DataFormatter.decodeString(pd.data);

				// A failed check clears the name, which keeps the step buttons and limit labels
				// disabled.
				if (!requestParams.isSuccess()) {
					stockNameText.setText("");
					return;
				}
				// An empty reply or an empty code field leaves the screen as it is, and no quotes
				// are started.
				if (requestParams.getRowCount() == 0 || requestParams.getString(0, "1036").equals("")) {
					return;
				}
				String code = Functions.nonNull(requestParams.getString(0, "1021")).trim();
				// Unsupported markets get a modal dialog whose confirm clears the code box and so
				// resets the screen.
				if (AppUtil.supportsAllTrade() && !Functions.isSupportedCode(code)) {
					final ConfirmDialog2 dialog = new ConfirmDialog2();
					dialog.message = "交易所不支持当前证券交易业务。";
					dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {

						@Override
						public void onListener() {
							stockCodeEdit.setText("");
						}
					});
					dialog.setCancelable(false);
					dialog.show(getActivity());
					return;
				}
				resolvedCode = code;
				// Prefers the first account of the reply's market whose third field is "1".
				// Without one, the first loop leaves the last match selected and the second loop
				// moves the choice back to the first match. For example, [SH,a,"0"] and [SH,b,"0"]
				// end on index 0.
				boolean find = false;
				int listCount = TradeHelper.accounts.length;
				for (int k1 = 0; k1 < listCount; k1++) {
					if (TradeHelper.accounts[k1][0].equals(code)) {
						String main = TradeHelper.accounts[k1][2];
						if (main != null && main.equals("1")) {
							accountSpinner.setData(accountSpinner.getDataList(), k1, true);
							find = true;
							break;
						} else {
							accountSpinner.setData(accountSpinner.getDataList(), k1, true);
						}
					}
				}
				if (!find) {
					for (int k1 = 0; k1 < listCount; k1++) {
						if (TradeHelper.accounts[k1][0].equals(code)) {
							accountSpinner.setData(accountSpinner.getDataList(), k1, true);
							break;
						}
					}
				}
				// An account number passed in the arguments overrides the choice when it matches
				// the same market.
				if (initialAccount != null && !initialAccount.equals("")) {
					for (int k1 = 0; k1 < TradeHelper.accounts.length; k1++) {
						if (initialAccount.equals(TradeHelper.accounts[k1][1])
								&& TradeHelper.accounts[k1][0].equals(code)) {
							accountSpinner.setData(accountSpinner.getDataList(), k1, true);
							break;
						}
					}
				}
				stockNameText.setText(requestParams.getString(0, "1037"));

				// In the normal mode, the decimals come from field "3801", and a missing or bad
				// value gives -1. The limits, the fallback price and the preset inputs all come
				// from this reply.
				if (!isSpecialMode) {
					int idx = -1;
					String idxText = TradeResult.parse(quoteData).getString(0, "3801");
					try {
						if (idxText != null) {
							idx = Integer.parseInt(idxText);
						}
					} catch (Exception e) {
						idx = -1;
					}
					priceDecimals = idx;
					String upText = TradeHelper.formatPrice(requestParams.getString(0, "1181"), idx);
					String downText = TradeHelper.formatPrice(
							requestParams.getString(0, "1178"), idx);
					upText = TradeHelper.formatPrice(upText);
					downText = TradeHelper.formatPrice(downText);
					// The "1181" value is the fallback price sent in max-quantity queries while
					// the price box is empty.
					defaultPrice = upText;
					String upValue = TradeHelper.formatPrice(requestParams.getString(0, "1172"),
							idxText);
					String downValue = TradeHelper.formatPrice(requestParams.getString(0, "1173"),
							idxText);
					limitUpText.setText(upValue);
					limitDownText.setText(downValue);

					TradeHelper.formatPrice(requestParams.getString(0, "1172"), idx);
					TradeHelper.formatPrice(requestParams.getString(0, "1173"), idx);
					// The price is preset only while auto-fill is on and the box is disabled,
					// empty or just ".".
					if (priceAutoFill) {
						if (!stockPriceEdit.isEnabled()
								|| stockPriceEdit.getText().toString().length() <= 0
								|| stockPriceEdit.getText().toString().equals(".")) {
							String buyAd = TradeHelper.formatPrice(
									requestParams.getString(0, "1156"), idx);
							String sellAd = TradeHelper.formatPrice(
									requestParams.getString(0, "1167"), idx);
							String setPrice = TradeHelper.getDefaultPrice(actionLabel, buyAd, sellAd, upText,
											downText);
							// priceFormat is derived exactly as in the special-mode preset; for
							// example, "5.125" gives "0.000".
							int decLen = setPrice.indexOf(".");
							if (decLen > 0) {
								decLen = setPrice.length() - decLen - 1;
								if (decLen > 0) {
									priceFormat = "0.";
									for (int i = 0; i < decLen; i++) {
										priceFormat += "0";
									}
								} else {
									priceFormat = "0.00";
								}
							} else {
								priceFormat = "0.00";
							}
							// As in the special mode, setText runs before auto-fill is cleared, so
							// the price watcher sends the max-quantity query.
							stockPriceEdit.setText(setPrice);
							priceAutoFill = false;
						}
					}
				}
				// The first quote request goes out now. Setting quotePending with a zero tick
				// count makes the poll thread repeat it about every 5 s.
				requestQuotes();
				pollThread.quoteTicks = 0;
				pollThread.quotePending = true;
			} else if (request == maxQtyRequest) {
				TradeResult result = TradeResult.parse(pd.data);

				// A failed or empty reply shows "--", and the keyboard limit keeps its previous
				// value.
				if (!result.isSuccess()) {
					canNumValueText.setText("--");
					return;
				}
				if (result.getRowCount() == 0) {
					canNumValueText.setText("--");
					return;
				}
				String maxQty = Functions.nonNull(result.getString(0, "1462"));
				if (!TextUtils.isEmpty(maxQty)) {
					// The keyboard gets the limit and the side, and the text box shows the raw
					// value.
					keyboardHelper.maxQuantity = Integer.valueOf(maxQty);
					if (screenId == 0) {// 0为买入，1卖出
						keyboardHelper.sellMode = false;
					} else {
						keyboardHelper.sellMode = true;
					}
				}
				canNumValueText.setText(maxQty);
			} else if (request == orderRequest) {
				// The order is no longer in flight, so later errors do not warn about it.
				pendingRequestType = REQ_NONE;
				TradeResult result = TradeResult.parse(pd.data);
				clearStockCode();

				if (result.isSuccess()) {
					// Success shows field "1042" from the first row; failure shows field "21009"
					// from the reply.
					promptTrade("　　委托请求提交成功。合同号为：" + result.getString(0, "1042"));
				} else {
					promptTrade(result.getString("21009"));
				}
			}
		}

	}

	// 颜色
	private int priceColor(int price, int prevClose) {
		// Both values are raw integers in the same scale: red above the previous close, gray when
		// equal, and the app's green below it.
		if (price > prevClose) {
			return Color.RED;
		} else if (price == prevClose) {
			return Color.GRAY;
		} else {
			return getResources().getColor(R.color.dzh_green);
		}
	}

	// Poll thread.
	final class PollThread extends Thread {
		/**
		 * Counters advance by one every 500 ms. A request fires once its counter reaches the
		 * threshold, so resetting a counter to 0 schedules the next send. For example,
		 * 4 ticks is about 2 s for the max-quantity query, and 10 ticks is about 5 s for quotes.
		 */
		public int queryTicks = 0;
		public boolean queryPending = false;
		public int quoteTicks = 0;
		public boolean quotePending = false;

		@Override
		public final void run() {
			while (!pollStopped) {
				// requestMaxQuantity clears queryPending, so one arming sends once. requestQuotes
				// resets quoteTicks, so quotes repeat every 10 ticks while quotePending stays
				// true.
				if (queryPending && queryTicks >= 4) {
					requestMaxQuantity();
				}
				if (quotePending && quoteTicks >= 10) {
					requestQuotes();
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// An interrupted sleep is only logged; the loop goes on and still counts the
					// tick.
					Functions.logError();
				}
				queryTicks++;
				quoteTicks++;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poll loop. Setting the field to null makes the request methods skip their
		// counter resets.
		pollStopped = true;
		pollThread = null;
	}

	@Override
	public void netException(Request request, Exception ex) {
		super.netException(request, ex);
		// Only an order gets a warning, because its outcome is unknown after a network error.
		switch (pendingRequestType) {
		case REQ_ORDER:
			promptOnUiThread("请求超时，请查询当日委托，确认是否成功提交 ");
			break;

		default:
			break;
		}
		pendingRequestType = REQ_NONE;
	}

	@Override
	public void handleTimeout(Request request) {
		// The loading dialog is dismissed on any timeout, but only an order in flight gets the
		// warning.
		getLoadingDialog().dismiss();

		switch (pendingRequestType) {
		case REQ_ORDER:
			promptOnUiThread("请求超时，请查看委托查询，确认是否成功提交 。");
			break;

		default:
			break;
		}
		pendingRequestType = REQ_NONE;
	}

	private void promptOnUiThread(final String s) {
		// Posts the prompt to the UI thread, so network callbacks can call this from any thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				promptTrade(s);
			}
		});
	}

	@Override
	public void changeLookFace(LookFace skin) {
		// Only delegates to the base class.
		super.changeLookFace(skin);
	}

	/** 格式化价位 */
	private static String formatPrice(int price, int priceScale) {
		// Inserts the point priceScale digits from the right, padding with zeros. For example,
		// 1234 with scale 2 gives "12.34", and 5 with scale 2 becomes "005" and then "0.05". Zero
		// gives "--", a negative value uses its absolute value, and scale 0 gives the digits
		// alone.
		String text = "";
		if (price == 0) {
			return "--";
		}
		text = String.valueOf(Math.abs(price));
		while (text.length() <= priceScale) {
			text = "0" + text;
		}
		if (priceScale != 0) {
			text = text.substring(0, text.length() - priceScale) + "."
					+ text.substring(text.length() - priceScale);
		}
		return text;
	}
	
	/**
	 * 重写此方法可以改变某行的颜色
	 */
	@Override
	public final int getRowColor(TradeResult result, int row) {
		// The row is red when field "1064" parses above zero, blue below zero, and black when the
		// field is zero or missing.
		String uds = result.getString(row, "1064");
		if (uds != null && Double.parseDouble(uds) > 0) {
			return Color.RED;
		} else if (uds != null && Double.parseDouble(uds) < 0) {
			return getResources().getColor(R.color.bule_color);
		} else {			
			return Color.BLACK;
		}
	}
	
}
