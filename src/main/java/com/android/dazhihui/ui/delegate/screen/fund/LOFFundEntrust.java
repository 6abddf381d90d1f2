/*
 * Runs one LOF fund 申购, 赎回 or 认购 screen, chosen by the id_Mark extra (0, 1 or 2). That value sets
 * the labels, the entrust type and the limit query type. Entering a six-character code sends a
 * lookup; its reply selects the shareholder account for the fund's market and fills the name, then
 * sends a limit query whose reply fills the limit and available fields. Confirming shows a summary
 * dialog; for mark 0 or 2, when the appropriateness check is enabled, the order waits for
 * AppropriatenessManager, whose result returns through onResultText before submitEntrust sends it.
 * All replies come through handleResponse, matched by identity against the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/**
 * LOF基金委托
 */
public class LOFFundEntrust extends DelegateBaseActivity implements AppropriatenessManager.FlowListener,DzhHeader.ChildClickListener,DzhHeader.TitleListener{
	/** 模块id */
	int mark;
	/**
	 * Set from the layout in init and again by getTitle; changeLookFace uses it to refresh the
	 * header colours.
	 */
	private DzhHeader header;
	/**股东账号*/
	Spinner accountSpinner;
	/**基金代码*/
	EditText codeEdit;
	/**基金名称*/
	EditText codeNameEdit;
	/**可买(可卖)(可赎)*/
	EditText canEdit;
	/**申购上限(赎回上限)(认购上限)*/
	private TextView limitText;
	EditText limitEdit;
	/**申购金额(赎回份额)(认购金额)*/
	private TextView operateText;
	EditText operateEdit;
	/**确定*/
	private Button confirmButton;
	/**清除*/
	private Button clearButton;
	/**标题名称*/
	String name;
	/**默认基金代码*/
	private String codes;

	/**
	 * Latest code lookup; handleResponse compares by identity, so once a new code is typed, a
	 * reply to the earlier lookup no longer matches and is dropped.
	 */
	RequestPacket  queryRequest;
	/** 可用数量请求，本类中从不发送 */
	private RequestPacket availableRequest;
	private RequestPacket entrustRequest;
	/**
	 * Limit query sent from the lookup reply; its reply fills limitEdit and canEdit.
	 */
	private RequestPacket priceRequest;
	@Override
	public void init(Bundle bundle)
	{
		// Extras are optional; without them mark stays 0, so the screen uses the 申购 texts while
		// name and codes stay null.
		Bundle pBundle = getIntent().getExtras();
		 if(pBundle!=null)
		 {
			 mark = pBundle.getInt("id_Mark");
			 name = pBundle.getString("name_Mark");
			 codes =pBundle.getString("codes"); 
		 }
		setContentView(R.layout.trade_loffund_entrust);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		accountSpinner = findViewById(R.id.accountSpinner);
		codeNameEdit = findViewById(R.id.codeNameEdit);
		codeEdit = findViewById(R.id.codeEdit);
		canEdit = findViewById(R.id.canEdit);
		limitEdit = findViewById(R.id.limitEidt);
		limitText = findViewById(R.id.limitText);
		operateEdit = findViewById(R.id.operateEidt);
		operateText = findViewById(R.id.operateText);
		confirmButton = findViewById(R.id.confrimBtn);
		clearButton = findViewById(R.id.ETFFund_ClearButton);
		header.setListeners(this, this);
		// Any mark other than 0, 1 or 2 keeps the layout's default texts.
		switch (mark) {
		case 0:
			limitText.setText("申购上限：");
			operateText.setText("申购金额：");
			confirmButton.setText("申购");
			break;
		case 1:
			limitText.setText("赎回上限：");
			operateText.setText("赎回份额：");
			confirmButton.setText("赎回");
			break;
		case 2:
			limitText.setText("认购上限：");
			operateText.setText("认购金额：");
			confirmButton.setText("认购");
			break;

		default:
			break;
		}
		//股东账号
		String[] strAccount = new String[TradeHelper.accounts.length];
		// Each entry reads as market name, a space and the account, so spinner positions match
		// TradeHelper.accounts indexes, which getAccountInfo relies on.
		for (int i = 0; i < strAccount.length; i++)
		{
			String name = TradeHelper.getMarketName(TradeHelper.accounts[i][0]);
			strAccount[i] = name+" "+ TradeHelper.accounts[i][1];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,strAccount);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a full six-character code starts the lookup; any other length, including
				// clearing the field, blanks name, limit and amount.
				if (s.length()==6) {
					getAccountInfo();
					String code = codeEdit.getText().toString();
					TradeResult query = TradeHelper.newRequest("11102")
							.put("1003", "0")
							.put("1036",code);
					PacketData data = new PacketData(query.build());
					queryRequest = new RequestPacket(new PacketData[] { data });
					registRequestListener(queryRequest);
					sendRequest(queryRequest, true);
				}else {
					limitEdit.setText("");
					codeNameEdit.setText("");
					operateEdit.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String code = codeEdit.getText().toString();
				// Code length and a non-empty amount are the only checks made before the dialog;
				// the amount is not parsed here.
				if (code.length()<6) {
					promptTrade("请输入完整代码");
				}else {		
					String s = operateEdit.getText().toString();
					if (s.equals("")) {
						promptTrade("请输入份额");
					}
					else {
						String content ="";
						// The three branches differ only in the amount label; for any other mark
						// the dialog text stays empty.
						if (mark == 0) {
							StringBuilder message = new StringBuilder();
							String code1 = accountSpinner.getSelectedItem().toString();
							String code2 = codeEdit.getText().toString();
							String code3 = operateEdit.getText().toString();
							message.append("股东帐号: ").append(code1).append("\n");
							message.append("基金代码: ").append(code2).append("\n");
							message.append("申购金额: ").append(code3).append("\n");
							content = message.toString();
						}else if (mark == 1) {
							StringBuilder message = new StringBuilder();
							String code1 = accountSpinner.getSelectedItem().toString();
							String code2 = codeEdit.getText().toString();
							String code3 = operateEdit.getText().toString();
							message.append("股东帐号: ").append(code1).append("\n");
							message.append("基金代码: ").append(code2).append("\n");
							message.append("赎回份额: ").append(code3).append("\n");
							content = message.toString();
						}else if (mark == 2) {
							StringBuilder message = new StringBuilder();
							String code1 = accountSpinner.getSelectedItem().toString();
							String code2 = codeEdit.getText().toString();
							String code3 = operateEdit.getText().toString();
							message.append("股东帐号: ").append(code1).append("\n");
							message.append("基金代码: ").append(code2).append("\n");
							message.append("认购金额: ").append(code3).append("\n");
							content = message.toString();
						}
						ConfirmDialog2 dialog = new ConfirmDialog2();
						dialog.setTitle(name);
						dialog.message = content;
						dialog.setPositiveButton(getString(R.string.confirm),new ConfirmDialog2.ConfirmListener(){

							@Override
							public void onListener() {
								// 适当性判断
								if (AppUtil.isAppropriatenessEnabled()) {
									// Only 申购 and 认购 go through the check; 赎回 submits at once. The
									// mode argument is "3" for mark 0 and "4" for mark 2.
									if (mark ==0 || mark == 2)
									{
										// reset clears any earlier flow before start registers
										// this screen as listener; the outcome returns through
										// onResultText, onSuccessText or onError.
										AppropriatenessManager.getInstance().reset();
										AppropriatenessManager.getInstance().start(LOFFundEntrust.this,
												LOFFundEntrust.this, codeEdit.getText().toString()
												, getAccountInfo()[0], getAccountInfo()[1], "27", mark ==0?"3":"4", "0");
									}
									else
									{
										submitEntrust(null);
									}
								}
								else
								{
									submitEntrust(null);
								}
							
								
							}});
						dialog.setNegativeButton(getString(R.string.cancel), null);
						dialog.show(LOFFundEntrust.this);
						
					}
				}
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				codeEdit.setText("");
				limitEdit.setText("");
				codeNameEdit.setText("");
				operateEdit.setText("");
				canEdit.setText("");
			}
		});
		// Done last so the watcher above is already attached: a prefilled six-character code
		// starts the lookup just as typing would.
		if (!TextUtils.isEmpty(codes)) {
			codeEdit.setText(codes);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // When the screen is shown again and the appropriateness flow belongs to this listener and
	    // is confirmed, dispatchStatus delivers its status here.
	    if (AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this)) 
	    {
	      if (AppropriatenessManager.getInstance().confirmed)
	      {
	    	  AppropriatenessManager.getInstance().dispatchStatus();
	      }
	    }
	}
	/**
	 * Sends the order from the current spinner, code and amount; riskResult is the appropriateness
	 * result, or null when the check is skipped, and only a non-null value adds field 6225.
	 */
	final void submitEntrust(String riskResult)
	{
		String[] accountInfo = getAccountInfo();
		String code = codeEdit.getText().toString();
		// Mapping: mark 0 sends "2", mark 1 "3", mark 2 "1", and any other mark "0".
		String type = "0";
		if (mark == 0) type = "2";
		if (mark == 1) type = "3";
		if (mark == 2) type = "1";
		// Holds the amount or share count typed into operateEdit, not a price.
		String price = operateEdit.getText().toString();
		TradeResult entrust = TradeHelper.newRequest("12896")
				.put("1026", type)
				.put("1021", accountInfo[0])
				.put("1019", accountInfo[1])
				.put("1036", code)
				.put("1040", price)
				.put("1041", "")
				.put("2315", "");
		if (riskResult != null) entrust.put("6225", riskResult);
		PacketData data = new PacketData(entrust.build());
		entrustRequest = new RequestPacket(new PacketData[] { data });
		registRequestListener(entrustRequest);
		sendRequest(entrustRequest, true);
	}
	/**
	 * 当前选中的股东账号信息
	 * @return String数组
	 */
	final String[] getAccountInfo()
	{
		// ArrayAdapter item ids equal positions, so this is the selected index into
		// TradeHelper.accounts.
		int pos = (int) accountSpinner.getSelectedItemId();
		// With no accounts a blank three-element row is returned, so callers can still read [0]
		// and [1].
		String[] result = TradeHelper.accounts.length == 0 ? 
				new String[] { "", "", "" } : TradeHelper.accounts[pos];
		return result;
	}
	
	@Override
	public void onOptionMenuSelect(int index) {
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		
		// Every response is cast to ResponsePacket2; a reply without packet data is ignored.
		ResponsePacket2 response2 = (ResponsePacket2) response;
		PacketData data = response2.packetData;
		if (data != null)
		{
			if (request == queryRequest)//查询
			{
				TradeResult result = TradeResult.parse(data.data);
				if (result.isSuccess() && result.getRowCount()>0)
				{
					String marketCode = result.getString(0, "1021");
					int length = TradeHelper.accounts.length;
					// Among accounts whose market matches, the first flagged "1" is selected and
					// stops the loop; otherwise the last match stays selected. E.g. matches at 1
					// and 3: only 3 flagged gives 3, none flagged also gives 3, only 1 flagged
					// gives 1.
					for (int i = 0; i < length; i++)
					{
						if(TradeHelper.accounts[i][0].equals(marketCode))
						{
							String flag = TradeHelper.accounts[i][2];
							if (flag !=null && flag.equals("1"))
							{
								accountSpinner.setSelection(i);
								break;
							}
							else
							{
								accountSpinner.setSelection(i);
							}
						}
					}
					// The limit query below reads the account just selected, so the selection has
					// to happen first.
					codeNameEdit.setText(result.getString(0, "1037"));
					String[] accountInfo = getAccountInfo();
					String code = codeEdit.getText().toString();
					String type = "74";
					switch (mark) {
					case 0:
						type = "74";//申购上限
						break;
					case 1:
						type = "75";//赎回上限
						break;
					case 2:
						type = "73";//认购上限
						break;

					default:
						break;
					}
					TradeResult limit = TradeHelper.newRequest("12124")
							.put("1026", type)
							.put("1021", accountInfo[0])
							.put("1019", accountInfo[1])
							.put("1036", code)
							.put("1041", "")
							.put("1221", "")
							.put("1028", "");
					PacketData products = new PacketData(limit.build());
					priceRequest= new RequestPacket(new PacketData[] { products });
					registRequestListener(priceRequest);
					sendRequest(priceRequest, true);
				}
			}else
				if (request == availableRequest)
				{
					TradeResult result = TradeResult.parse(data.data);
					if (result.isSuccess() && result.getRowCount()>0)
					{
						canEdit.setText(result.getString(0, "1078"));
					}
				}else if (request == priceRequest) {
					TradeResult result = TradeResult.parse(data.data);
					if (result.isSuccess() && result.getRowCount()>0) {
						limitEdit.setText(result.getString(0, "1462"));
						canEdit.setText(result.getString(0, "1078"));
					}
				}else if (request == entrustRequest) {
					TradeResult result = TradeResult.parse(data.data);
					if (result.isSuccess()) {
						// Success shows the contract number from the first row; failure shows the
						// server's message instead.
						promptTrade("　　委托请求提交成功。合同号为："+result.getString(0, "1042") , true);
					}else {
						promptTrade(result.getString("21009"));
					}
				}
		}
	}
	@Override
	public boolean OnChildClick(View v) {
		// Tag 0 closes the screen; other tags do nothing.
		switch ((Integer) v.getTag())
		{
			case 0:
				finish();
				break;

			default:
				break;
		}
		return false;
	}
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		// The title is name_Mark, the menu text that opened this screen.
		object.title = name;
		object.style = 40;
		object.listener = this;
		
	}
	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	@Override
	protected void changeLookFace(LookFace lf) {
		super.changeLookFace(lf);
		header.refreshLookFace();
	}

	@Override
	public void onSuccessText(String str) {
		// A null text shows no prompt.
		if (str != null) promptTrade(str);
	}
	@Override
	public void onError() {
		promptTrade("网络或接口异常，适当性检查中断");
		
	}
	@Override
	public void onResultText(String str) {
		// The appropriateness result goes into the order as field 6225.
		submitEntrust(str);
	}
}
