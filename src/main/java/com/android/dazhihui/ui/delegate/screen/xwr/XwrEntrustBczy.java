/*
 * Runs a supplementary-pledge entrust screen. Typing a full 6-digit code sends a lookup (12732),
 * whose response fills the name, records the code's market in codeMarketIndex and then requests
 * the pledgeable quantity (12750) for the quantity field. The protocol number and account come
 * from the static fields protocolno and receive_account, which onResume reads and clears.
 * Confirming a valid form submits request 12746 against the account at selectedMarketIndex. A
 * success clears the form and reloads the trade table.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

public class XwrEntrustBczy extends TradeTableBaseFragment{
	//组件
	private CustomTextView et_xybh;
	private Button btn_choose,btn_oprate;
	private EditText et_account;
	EditText et_code,et_kzysl,et_bczysl;
	private TextView tv_name;
	TextView tv_kzysl,tv_bczysl;
	private Spinner sp_bczyfs;
	RequestPacket queryRequest;
	private RequestPacket pledgeQueryRequest,submitRequest;
	
	/**
	 * Static, so the values outlive this instance; onResume applies protocolno and receive_account
	 * once and then nulls them, and a null contractno is sent as an empty string.
	 */
	public static String protocolno,googsno,contractno,receive_account;
	String stock_code;

	@Override
	public void initCategory() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			category = bundle.getInt("category", 0);
		}
	}
	@Override
	public final void initViews() {
		View layout = layoutInflater.inflate(R.layout.trade_xwr_bczy, null);
		this.setContentView(layout);
		//组件状态初始化
		et_xybh = (CustomTextView) layout.findViewById(R.id.et_xybh);
		btn_choose = (Button) layout.findViewById(R.id.btn_choose);
		et_account = (EditText) layout.findViewById(R.id.et_coount);
		et_code = (EditText) layout.findViewById(R.id.et_code);
		tv_name = (TextView) layout.findViewById(R.id.tv_name);
		sp_bczyfs = (Spinner) layout.findViewById(R.id.sp_bczyfs);
		tv_kzysl = (TextView) layout.findViewById(R.id.tv_kzysl);
		tv_bczysl = (TextView) layout.findViewById(R.id.tv_bczysl);
		et_kzysl = (EditText) layout.findViewById(R.id.et_kzysl);
		et_bczysl = (EditText) layout.findViewById(R.id.et_bczysl);
		btn_oprate = (Button) layout.findViewById(R.id.btn_oprate);
		
		//设置初始值
		et_code.setText("");clearInputs();
		// Row 0 of TradeHelper.accounts is the default account (column 0 market, column 1 account
		// number), so that array must have at least one row here.
		et_account.setText(TradeHelper.getMarketName(TradeHelper.accounts[0][0])+TradeHelper.accounts[0][1]);
		//子控件初始化
		//加载补充质押方式
		String[] mode_list = {"证券补充"};
		ArrayAdapter<String> newsp = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_spinner_item,mode_list);	
		newsp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_bczyfs.setAdapter(newsp);
		//设置监听器
		ClickListener clickListener =new ClickListener();
		btn_oprate.setOnClickListener(clickListener);
		btn_choose.setOnClickListener(clickListener);
		//输入监听过滤器
		et_code.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6)});
		et_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//证券代码输满6位后查询
				if(s.length()==6){
					stock_code = s.toString();
					queryStockName();
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_code.getWindowToken(),0);
				}else{clearInputs();}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		et_xybh.addTextChangedListener(new TextWatcher() {//协议编号变化后，查可质押数量
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// resetInputs sets this text to empty, which skips the query; a non-empty protocol
				// re-fetches the quantity for the current stock_code.
				if(s.length()!=0){
					applyPriceHeader();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		//补充质押方式监听
		sp_bczyfs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					tv_kzysl.setText("可质押数量    ");
					tv_bczysl.setText("补充质押数量");
					et_kzysl.setText("");
					et_bczysl.setText("");
				}else if(position==1){
					tv_kzysl.setText("可用资金        ");
					tv_bczysl.setText("补充质押金额");
					et_kzysl.setText("");
					et_bczysl.setText("");
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
	
	}
	
	//通用点击监听
	final class ClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			int i = v.getId();
			// Opens the protocol picker screen; if protocolno or receive_account is set by the
			// time this screen resumes, onResume applies it.
			if (i==R.id.btn_choose){
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12738);
				bundle.putInt("mark_type", 1);
				bundle.putBoolean("gotoFlag", true);
				bundle.putString("name_Mark", getResources().getString(R.string.XWRMenu_RZHYCX));
				startActivity(XwrFragmentActivity.class,bundle);
			}else if(i == R.id.btn_oprate){
				if(validateInputs()){
					String msg =  "协议编号：\n"+"\t"+et_xybh.getText().toString()+"\n"
							+"质押担保证券代码："+et_code.getText().toString()+"\n"
							+"质押担保证券名称："+tv_name.getText().toString()+"\n"
							+"补充质押方式："+ (sp_bczyfs.getSelectedItemPosition()==0?"证券补充":"现金补充")+"\n"
							+"补充质押数量："+et_bczysl.getText().toString()+"\n"
							+"\t\t是否确认补充？";
					promptTrade("委托确认", msg, "确认", "取消", new ConfirmDialog2.ConfirmListener() {
						@Override
						public void onListener() {
							//发送委托
							submitPledgeSupplement();
							// The submit request is built before this reset, so clearing the code
							// cannot change what was sent.
							resetInputs();
						}
					}, null, null);
				}
				
			}
		}
	}
	
	//==================业务功能===============================
	private int codeMarketIndex = 0;// 代码匹配市场下标
	private int selectedMarketIndex = 0;// 股东账户市场下标
	
	//查询证券名称
	private void queryStockName(){
		if (stock_code == null) {
			return;
		}
		if (stock_code.length() == 6) {
			TradeResult tradeResult = TradeHelper.newRequest("12732")
					.put("1021", "").put("1036", stock_code).put("2427", "").put("2428", "")
					.put("1552", "0").put("2315", 0);// 在此设置请求参数
			PacketData requestData = new PacketData(tradeResult.build());
			queryRequest = new RequestPacket(new PacketData[] { requestData });
			registRequestListener(queryRequest);
			sendRequest(queryRequest, false);
		}
	}
	//验证数据准确性
	private boolean validateInputs(){
		// Checks run in order: protocol, full code, non-empty supplement quantity, same market,
		// quantity limit. For example, code "600000" with an empty supplement quantity falls to
		// the final else and shows its toast.
		if ( et_xybh.getText().toString().length() == 0) {
			showShortToast("　　请先选择协议编号。");
			return false;
		}else if (et_code.getText().toString().length() != 6){
			showShortToast("　　质押证券代码必须为完整的6位。");
			return false;
		}else if (et_code.getText().toString().length() == 6 
				&& et_bczysl.getText().toString().length() != 0){
			if (codeMarketIndex != selectedMarketIndex) {
				promptTrade("提示信息", "不支持跨市补充，请选择同一市场的证券进行补充！",
						"确定", null, new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								et_code.setText("");
							}
						}, null, null);
				return false;
			} else {
				if(et_kzysl.getText().toString().length()!=0){
					try {
						// For example, a supplement of "1500" against a pledgeable "1000" gives
						// compareTo 1 and is rejected, while "1000" against "1000" gives 0 and
						// passes.
						if((new BigDecimal(et_bczysl.getText().toString().trim()))
						.compareTo(new BigDecimal(et_kzysl.getText().toString().trim())) > 0){
							showShortToast("　　质押数量不能大于可质押数量。");
							return false;
						}
					} catch (NumberFormatException e) {
						// An unreadable pledgeable quantity skips the check, as an empty one does.
					}
				}
			}
		}else{
			showShortToast("　　质押证券代码、可质押数量必须填写。");
			return false;
		}
		return true;
	}
	
	//提交补充质押委托
	private  void submitPledgeSupplement(){
		// Account market and number come from the row at selectedMarketIndex, and the quantity is
		// sent as the raw field text.
		TradeResult tradeResult = TradeHelper.newRequest("12746")
				.put("1021",TradeHelper.accounts[selectedMarketIndex][0])
				.put("1019",TradeHelper.accounts[selectedMarketIndex][1])
				.put("1036",stock_code)
				.put("1730","")
				.put("2431", et_bczysl.getText().toString())
				.put("2432","")
				.put("2436","")
				.put("1026","1")
				.put("1800",contractno==null?"":contractno)
				.put("1552","0")
				.put("2315","0");
		PacketData requestData = new PacketData(tradeResult.build());
		submitRequest = new RequestPacket(new PacketData[] { requestData });
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}
	
	//清空数据
	final void clearInputs(){
		tv_name.setText("");
		et_kzysl.setText("");
		et_bczysl.setText("");
	}
	
	//补充质押 获取可质押数量
	public final void applyPriceHeader(){
		if (stock_code == null) {
			return;
		}
		if (stock_code.length() == 6) {
			// The reply's field 1040 in row 0 becomes the pledgeable quantity in handleResponse.
			TradeResult tradeResult = TradeHelper.newRequest("12750")
					.put("1026", 2).put("1021", "").put("1036", stock_code).put("1878", "")
					.put("1730", "").put("1887", "").put("2427", "").put("1800", "")
					.put("1552",0).put("2315","0");
			PacketData requestData = new PacketData(tradeResult.build());
			pledgeQueryRequest = new RequestPacket(new PacketData[] {requestData });
			registRequestListener(pledgeQueryRequest);
			sendRequest(pledgeQueryRequest, false);
		}
	}
	
	//重置数据
	private void resetInputs(){
		et_xybh.setText("");
		// Clearing the code also fires its watcher, which clears the name and quantities.
		et_code.setText("");
	}
	
	@Override
	public final void onRowClicked(TableLayoutGroup.RowData rowData, int position, String[] columnTitles, String[] fields) {
		// Setting a 6-character code from the row fires the code watcher, which starts the name
		// lookup.
		String code = (String) getmTradeData(position).get("1036");
		if (!TextUtils.isEmpty(code)) {
			et_code.setText(code);
		}
	}
	/*解析报受返回来的数据并显示在界面UI*/
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		ResponsePacket2 responsePacket = (ResponsePacket2) response;
		PacketData responseData = responsePacket.packetData;
		// Replies that fail this check are dropped, and each branch matches by object identity, so
		// only the latest request of each kind is handled.
		if (PacketData.isValid(responseData, getActivity())) {
			if (request == queryRequest) {
				TradeResult tradeResult = TradeResult.parse(responseData.data);
				if (tradeResult.isSuccess() && tradeResult.getRowCount() != 0) {
					String str1 = tradeResult.getString(0, "1037") == null ? "" : tradeResult
							.getString(0, "1037");
					tv_name.setText(str1);
					String str3 = "1021";
					String str4 = tradeResult.getString(0, str3);
					// Scans from the last row down and stops at a matching market whose column 2
					// is "1". Otherwise the index ends at the lowest matching row. For example,
					// with matches at rows 2 and 0 where only row 0 has "1", the loop sets 2, then
					// 0, then breaks at 0. With no match the previous index stays.
					for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
						if (TradeHelper.accounts[i][0].equals(str4)) {
							String str6 = TradeHelper.accounts[i][2];
							if ((str6 != null) && (str6.equals("1"))) {
								codeMarketIndex = i;
								break;
							}
							codeMarketIndex = i;
						}
					}
					//获取可质押数量
					if(sp_bczyfs.getSelectedItemPosition()==0){
						applyPriceHeader();
					}
				 
				} else {
					promptTrade("您输入的证券不在标的证券范围内，请重新输入!");
					// Emptying the code here fires the watcher, which also clears the name and
					// quantity fields.
					et_code.setText("");
				}
			} else if(request == pledgeQueryRequest){
				TradeResult tradeResult2 = TradeResult.parse(responseData.data);
				if (tradeResult2.isSuccess()) {
					String str_kzysl = tradeResult2.getString(0,"1040"); // 可质押数量
					// A missing field keeps whatever quantity was shown before.
					if (str_kzysl != null) {
						et_kzysl.setText(str_kzysl);
					}
				}
			}else if (request == submitRequest) {
				//提交补充质押 反馈
				String str2 = "21009";
				TradeResult tradeResult = TradeResult.parse(responseData.data);
				if (!tradeResult.isSuccess()) {// 失败了，就提示后台返回来的错误
					// On failure the server's message from field 21009 is shown.
					promptTrade(tradeResult.getString(str2));
				} else {// 成功后提示并刷新列表
					promptTrade("\t补充质押委托成功");
					et_xybh.setText("");
					et_code.setText("");
					// After success the table is cleared and re-requested so it shows the new
					// entrust.
					resetTable();
					sendTradeRequest(true);
				}
			}
			
		}
	}
	
	@Override
	public final void onVisibleLoad() {
		sendTradeRequest(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Applied once and then nulled, so a later resume does not overwrite a protocol the user
		// has changed.
		if (protocolno != null) {
			et_xybh.setText(protocolno);
			protocolno = null;
		}
		if (receive_account != null) {
			// Uses the same selection rule as the code-market lookup in handleResponse, so equal
			// markets give equal indices.
			for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
				if (TradeHelper.accounts[i][0].equals(receive_account)) {
					String str = TradeHelper.accounts[i][2];
					if ((str != null) && (str.equals("1"))) {
						selectedMarketIndex = i;
						break;
					}
					selectedMarketIndex = i;
				}
			}
			et_account.setText(TradeHelper.getMarketName(TradeHelper.accounts[selectedMarketIndex][0])
					+ TradeHelper.accounts[selectedMarketIndex][1]);
			receive_account = null;
		}
	}
	


	@Override
	public void onDestroy() {
		// Cleared so that a later instance of this screen does not show this session's protocol.
		protocolno = null;
		super.onDestroy();
	}

}
