/*
 * Lets the user send a password-service request for a voting shareholder account, in one of two
 * modes. On start it requests the account list and turns each returned row into a PasswordRecord.
 * It then matches those rows against TradeHelper.accounts to fill the account drop-down. Picking
 * an account fills the vote-way drop-down with that holder's rows, and picking a way sets
 * accountNo and activationFlag. The mode and that flag decide whether the code field is editable,
 * and submit sends the selection, the code and the mode. After a successful submit the input is
 * cleared and the accounts are requested again, so both lists are rebuilt from fresh data.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;

public class PasswordService extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener{

	private DzhHeader header;
	private LinearLayout layoutRoot;
	
	private int mode = 1;//1为激活码激活，2为挂失激活
	/**
	 * Rows of the last account response, read by both drop-down listeners; null until the first
	 * successful account response.
	 */
	ArrayList<PasswordRecord> records;
	
	private DropDownEditTextView accountSpinner;
	/**
	 * Each entry is {holder code, second column of the matching TradeHelper.accounts row}, in the
	 * same order as the account drop-down items, so a drop-down position indexes it directly.
	 */
	ArrayList<String[]> voteCodes;
	/**
	 * selectedHolder is set by the account drop-down; accountNo and activationFlag are set by the
	 * vote-way drop-down from the matching record.
	 */
	String selectedHolder;
	String accountNo;
	String activationFlag;//0:无需激活；1：需要激活
	/**
	 * Kept so handleResponse can tell the account reply from the submit reply by object identity.
	 */
	private RequestPacket accountRequest;
	
	
	private LinearLayout activationLayout;
	private LinearLayout reportLossLayout;
	private ImageView activationImage;
	private ImageView reportLossImage;
	DropDownEditTextView voteWaySpinner;
	
	private EditText passwordInput;
	ImageView clearImage;
	
	private LinearLayout questionLayout;
	PopupWindow questionPopup;
	private Button submitButton;
	private RequestPacket submitRequest;
	
	/**
	 * One row of the account response; a holder code can appear in several rows, one per vote way.
	 */
	final class PasswordRecord{
		
		String holderCode;
		String accountNo;
		String voteWay;
		String activationFlag;//0:无需激活；1：需要激活
	}
	
	
	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.password_service_layout);
		
		layoutRoot = (LinearLayout) findViewById(R.id.ll_rootview);
		
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		
		accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
		
		voteWaySpinner = (DropDownEditTextView) findViewById(R.id.sp_vote_way);
		
		activationLayout = (LinearLayout) findViewById(R.id.ll_activation);
		reportLossLayout = (LinearLayout) findViewById(R.id.ll_reportloss);
		
		activationImage = (ImageView) findViewById(R.id.img_activation);
		reportLossImage = (ImageView) findViewById(R.id.img_reportloss);
		
		questionLayout = (LinearLayout) findViewById(R.id.ll_question);
		
		passwordInput = (EditText) findViewById(R.id.et_jhm);
		clearImage = (ImageView) findViewById(R.id.img_clear);
		
		submitButton = (Button) findViewById(R.id.btn_submit);
		
		header.setListeners(this, this);
		
		// Starts in code-activation mode; refreshInputState is not run here, so the field keeps
		// its layout state until a vote way is picked or the mode changes.
		mode = 1;
		voteCodes = new ArrayList<String[]>();
		
		clearImage.setVisibility(View.INVISIBLE);//默认隐藏
		
		accountSpinner.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {
			
			@Override
			public void onItemChange(String content, int position) {
				
				// The position indexes voteCodes because populateAccounts filled it in step with
				// the drop-down items.
				selectedHolder = voteCodes.get(position)[0];
				
				ArrayList<String> voteWays = new ArrayList<String>();
				// Collects the vote way of every record of this holder, in response order;
				// duplicates are kept.
				for (PasswordRecord pwdRecord : records) {
					
					if (selectedHolder.equals(pwdRecord.holderCode)) {
						
						voteWays.add(pwdRecord.voteWay);
					}
				}
				
				voteWaySpinner.setData(voteWays, 0, true);
			}
		});
		
		voteWaySpinner.setOnItemChangeListener(new DropDownEditTextView.DropDownListener() {
			
			@Override
			public void onItemChange(String content, int position) {
				
				for (PasswordRecord pwdRecord : records) {
					
					// If several records share this way and holder, each match overwrites
					// accountNo and activationFlag, so the last one wins, and the field is
					// refreshed and cleared once per match.
					if (content.equals(pwdRecord.voteWay) && pwdRecord.holderCode.equals(selectedHolder)) {
						
						accountNo = pwdRecord.accountNo;
						activationFlag = pwdRecord.activationFlag;
						
						refreshInputState();
					}
				}
			}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field holds text.
				if (s.toString().length() > 0) {
					clearImage.setVisibility(View.VISIBLE);
				}else {
					clearImage.setVisibility(View.INVISIBLE);
				}
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
			
			@Override
			public void afterTextChanged(Editable s){
			}
		});
		
		submitButton.setOnClickListener(this);
		activationLayout.setOnClickListener(this);
		reportLossLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		clearImage.setOnClickListener(this);
		
		//请求投票账户
		requestAccounts();
	}
	
	/**
	 * Sets the code field for the current mode and activationFlag and always clears its text. In
	 * mode 2 the field is editable only when the trimmed flag equals "1": " 1 " enables it, while
	 * "0" or null disables it with the no-code hint. In mode 1 it is always editable, and any
	 * other mode leaves the field untouched.
	 */
	final void refreshInputState(){
		
		if (mode == 2) {//挂失激活
			
			if (this.activationFlag != null && this.activationFlag.trim().equals("1")) {//需要激活
				
				passwordInput.setText("");
				passwordInput.setHint("请输入激活码");
				passwordInput.setEnabled(true);
			}else {//无需激活
				
				passwordInput.setText("");
				passwordInput.setHint("无需激活码");
				passwordInput.setEnabled(false);
			}
			
		}else if (mode == 1) {//激活码激活
			
			passwordInput.setText("");
			passwordInput.setHint("请输入激活码");
			passwordInput.setEnabled(true);
		}
	
	}
	
	private void requestAccounts(){
		
		TradeResult accountResult = TradeHelper.newRequest("22022").put("2315", "1");
		PacketData[] sendData = new PacketData[]{new PacketData(accountResult.build())};
		
		accountRequest = new RequestPacket(sendData);
		// Registering before sending lets handleResponse receive the reply.
		registRequestListener(accountRequest);
		sendRequest(accountRequest, true);
	}
	
	/**
	 * Fills the account drop-down with accounts found both in TradeHelper.accounts and in records,
	 * only when the account's third column equals "1". The break adds each account at most once,
	 * even if it has several records. Example: accounts {H1,A1,"1"} and {H2,A2,"0"} with records
	 * for both give one item, H1's market name plus " A1". When nothing qualifies, a toast is
	 * shown and the drop-downs are not given new data.
	 */
	private void populateAccounts(){
		
		if (TradeHelper.accounts == null || TradeHelper.accounts.length == 0) {
			showShortToast("没有股东帐号，无法进行密码服务功能。");
			
			return ;
		}
		
		if (records == null || records.size() == 0) {
			showShortToast("没有符合条件的股东账号。");
			
			return ;
		}
		
		ArrayList<String> tempAccountNames = new ArrayList<String>();
		// Cleared before the loop so voteCodes and tempAccountNames grow in step and share
		// positions.
		voteCodes.clear();
		for (int i = 0; i < TradeHelper.accounts.length; i++) {
			
			for (PasswordRecord pwdRecord : records) {
				
				if (TradeHelper.accounts[i][0].equals(pwdRecord.holderCode)) {
					
					if (TradeHelper.accounts[i][2].equals("1")) {
						
						String[] tempValues = new String[]{TradeHelper.accounts[i][0], TradeHelper.accounts[i][1]};
						
						voteCodes.add(tempValues);
						tempAccountNames.add(TradeHelper.getMarketName(tempValues[0]) + " " + tempValues[1]);
						
						break;
					}
				}
			}
		}
		
		if (tempAccountNames.size() == 0) {
			showShortToast("没有符合条件的股东账号。");
			return ;
		}else {

			accountSpinner.setData(tempAccountNames, 0, true);
		}
	}
	
	/**
	 * Handles the two replies this screen sends, told apart by request identity; packets that fail
	 * PacketData.isValid are ignored here.
	 */
	@Override
	public void handleResponse(Request request, Response response){
		super.handleResponse(request, response);
		
		if (request == accountRequest) {
			
			ResponsePacket2 responsePacket2 = (ResponsePacket2)response;
			PacketData packetData = responsePacket2.packetData;
			
			if (PacketData.isValid(packetData, this)) {
				
				TradeResult accountResult = TradeResult.parse(packetData.data);
				
				if (accountResult.isSuccess()) {
					
					final int rows = accountResult.getRowCount();
					
					// The reused list is cleared so rows from an earlier response do not linger.
					if (records == null) {
						records = new ArrayList<PasswordService.PasswordRecord>();
					}else {
						records.clear();
					}
					
					for (int i = 0; i < rows; i++) {
						
						PasswordRecord pwdRecord = new PasswordRecord();
						pwdRecord.holderCode = accountResult.getString(i, "1021", "");
						pwdRecord.accountNo = accountResult.getString(i, "1036", "");
						pwdRecord.voteWay = accountResult.getString(i, "6250", "");
						// A missing flag defaults to "0", so such rows count as needing no
						// activation.
						pwdRecord.activationFlag = accountResult.getString(i, "1460", "0");
						
						records.add(pwdRecord);
					}
					
					//填充投票账户
					populateAccounts();
					
				} else {
					// On failure the server message field is shown as a centered toast, and
					// records keep their previous contents.
					Toast toast = Toast.makeText(this, accountResult.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
			
		}else if (submitRequest == request) {
			
			ResponsePacket2 responsePacket2 = (ResponsePacket2)response;
			PacketData packetData = responsePacket2.packetData;
			
			if (PacketData.isValid(packetData, this)) {
				
				TradeResult accountResult = TradeResult.parse(packetData.data);
				
				if (accountResult.isSuccess()) {
					
					final int rows = accountResult.getRowCount();
					
					// With no result rows there is no contract number, so a plain prompt is shown
					// and the refresh runs at once; otherwise the refresh waits for the dialog's
					// confirm button.
					if (rows <= 0) {
						promptTrade("　　委托请求提交成功。");
						
						passwordInput.setText("");
						//请求投票账户
						requestAccounts();
					} else {
						
						// The contract number is read from the first row only.
						String contractNo = accountResult.getString(0, "1042");
						
						ConfirmDialog2 dialog = new ConfirmDialog2();
					    dialog.message = "　　委托请求提交成功。合同号为：" + contractNo;
					    dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {

							@Override
							public void onListener() {
								
								passwordInput.setText("");
								//请求投票账户
								requestAccounts();
							}
						});
					    dialog.show(this);
					}	
					
				} else {
					Toast toast = Toast.makeText(this, accountResult.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_submit) {//提交按钮
			
			// Blocks submit until populateAccounts has produced at least one account.
			if (voteCodes == null || voteCodes.size() == 0) {
				showShortToast("无法完成密码服务。");
				
				return ;
			}
			
			// The code is required only while the field is editable; when refreshInputState has
			// disabled it, the cleared text is sent as is.
			if (passwordInput.isEnabled()) {
				
				String passwordString = passwordInput.getText().toString().trim();
				
				if (passwordString.length() == 0) {
					showShortToast("请输入激活码。");
					
					return ;
				}
			}
			
			TradeResult accountResult1 = TradeHelper.newRequest("22020");
			// The account value comes from the drop-down position and the holder from
			// selectedHolder. accountNo is still null if no vote way was chosen, hence
			// Functions.nonNull. The code is sent untrimmed even though the empty check used the
			// trimmed text.
			accountResult1.put("1019", voteCodes.get(accountSpinner.getSelectedItemPosition())[1]).put("1021", selectedHolder)
			.put("1036", Functions.nonNull(accountNo)).put("6199", passwordInput.getText().toString()).put("1026", mode).put("9006", "")
			.put("2315", "1");
			
			PacketData[] sendData = new PacketData[]{new PacketData(accountResult1.build())};
			
			submitRequest = new RequestPacket(sendData);
			registRequestListener(submitRequest);
			sendRequest(submitRequest, true);
			
		}else if (v.getId() == R.id.ll_activation) {//激活码激活
			
			// Acts only on a real mode change, so tapping the selected mode again keeps the typed
			// text.
			if (mode != 1) {
				
				mode = 1;
				
				activationImage.setImageResource(R.drawable.img_selected_2);
				reportLossImage.setImageResource(R.drawable.img_unselected_2);
				
				refreshInputState();
			}
			
		}else if (v.getId() == R.id.ll_reportloss) {//挂失激活
			
			if (mode != 2) {

				mode = 2;
				
				activationImage.setImageResource(R.drawable.img_unselected_2);
				reportLossImage.setImageResource(R.drawable.img_selected_2);
				
				refreshInputState();
			}
			
		}else if (v.getId() == R.id.ll_question) {//问题提示
			
			// The popup is built on the first tap and reused on later taps.
			if (questionPopup == null) {

				LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.password_service_question_item, null);
				Button button = (Button) view.findViewById(R.id.btn_iknow);
				LinearLayout viewLayout = (LinearLayout) view.findViewById(R.id.ll_view);
				
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						questionPopup.dismiss();
					}
				});
				
				questionPopup = new PopupWindow(this);
				// Full-screen size over a half-transparent background. The inner box is two thirds
				// of the screen width, divided first: 1080 gives 360*2 = 720, and 1000 gives 333*2
				// = 666.
				questionPopup.setWidth(Dazhihui.Holder.getInstance().screenWidth);
				questionPopup.setHeight(Dazhihui.Holder.getInstance().screenHeight);
				// Neither focusable nor outside-touchable, so it stays until its button dismisses
				// it.
				questionPopup.setFocusable(false);
				questionPopup.setOutsideTouchable(false);
				questionPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.half_transparent)));
				questionPopup.setContentView(view);
				
				viewLayout.getLayoutParams().width = Dazhihui.Holder.getInstance().screenWidth / 3 * 2;
			}
			
			questionPopup.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
			
		}else if (v.getId() == R.id.img_clear) {//清除输入的文字
			
			passwordInput.setText("");
		}
	}

	/**
	 * Header tag 0 closes the screen; every path returns false.
	 */
	@Override
	public boolean OnChildClick(View v) {

		int tag = (Integer) v.getTag();
		
		if (tag == 0) {
			
			finish();
			return false;
		}
		
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		
		obj.style = 40;
		obj.title = "密码服务";
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		
		// Keeps the header instance handed over by DzhHeader, replacing the one found in init.
		this.header = header;
	}
	
	@Override
	protected void changeLookFace(LookFace lookface) {
		
		super.changeLookFace(lookface);
		
		// Refreshes the header after the base class applies the new look.
		header.refreshLookFace();
	}

}
