/*
 * Changes the trade password through a form with the old password, the new password and a
 * confirmation. init reads the UPDATE_FORCE extra and fills in the read-only account field. The
 * submit button checks the inputs in order, then sends a single "13070" packet through sendRequest
 * with this activity as listener. handleResponse clears all three password fields and shows the
 * server's message. The static authState is shared by every instance. onBackPressed reads it to
 * decide whether leaving a forced change must log out and return to the login page, and a
 * successful change resets it.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleObject;
import com.android.dazhihui.R;

public class AuthenticationPass extends DelegateBaseActivity implements ChildClickListener,TitleListener{
	public static int STATE_INITIAL = 0;	//初始化
	public static int STATE_PENDING = 1;    //等待
	public static int STATE_DONE = 2;       //完成
	/**
	 * Static and non-final, so the value outlives any one activity instance and can be changed
	 * from any class.
	 */
	public static int authState = STATE_INITIAL;
	
	/* 用户新旧密码层变量 */
	private EditText accountInput;
	EditText oldPwdInput, newPwdInput,confirmInput;

	/**
	 * Stays false when there are no extras or the key is missing.
	 */
	private boolean forceUpdate = false;
	private DzhHeader header;
	
	/**存放请求包变量*/
	RequestPacket request = null;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		/* 设置此界面的内容显示区 */
		setContentView(R.layout.trade_authenticationpass); 
		
		// 得到 Extras
		if (getIntent().getExtras() != null) {
			forceUpdate = getIntent().getExtras().getBoolean("UPDATE_FORCE", false);
		}
		/* 得到各个组件对象的实例 */
		accountInput = (EditText) findViewById(R.id.et_account);
		
		oldPwdInput = (EditText) findViewById(R.id.et_old_authentication);
		oldPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		newPwdInput = (EditText) findViewById(R.id.et_new_authentication);
		newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		confirmInput = (EditText) findViewById(R.id.et_confirm);
		confirmInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		/* 设置交易帐号文本框中交易帐号 */
		accountInput.setText(TradeHelper.formatAccount(TradeConstants.accountNo));
		// Not focusable, so the user cannot edit the account shown.
		accountInput.setFocusable(false);
		
		/* 提交按钮 */
		Button button = (Button) findViewById(R.id.btn);
		
		header = (DzhHeader) findViewById(R.id.header);
		header.setListeners(this,this);

		/* 监听事件 */
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断"旧密码"是否填写
				if (oldPwdInput.getText().toString().length() == 0) {
					showMessage("  没有填写“旧的密码”！");
					return;
				}
				// 判断"新密码"是否填写
				else if (newPwdInput.getText().toString().length() == 0) {
					showMessage("  没有填写“新的密码”！");
					return;
				}
				// 判断"新确认码"是否填写
				else if (confirmInput.getText().toString().length() == 0) {
					showMessage("  没有填写“确认密码”！");
					return;
				}
				// 判断新密码与确认密码填写是否一致
				else if (!newPwdInput.getText().toString()
						.equals(confirmInput.getText().toString())) {
					showMessage("  “确认密码”与“新的密码”填写不一致！");
					return;
				}
				// 判断新密码与旧密码是否一致,如一致,则提示用户修改
				else if (newPwdInput.getText().toString()
						.equals(oldPwdInput.getText().toString())) {
					showMessage("  “旧的密码”与“新的密码”一致！");
					return;
				}
			
				
				// 向服务器发送请求
			      // 弹出提示框
	              showMessage("　　委托请求提交中，请稍候……");
				
				// 获取新密码
				String newPwd = newPwdInput.getText().toString();
				String oldPwd = oldPwdInput.getText().toString();
				
				/* 用协议辅助类将数据发送至服务器 */
				TradeResult result = TradeHelper.newRequest("13070")
				.put("1324", oldPwd)
				.put("1208", newPwd);
				
				 PacketData data = new PacketData(result.build());
				 // The packet array has one element, and the request is kept in a field.
				 request = new RequestPacket(new PacketData[] { data });
				 // Registering this activity sends the results to handleResponse, handleTimeout or
				 // netException below.
				 request.setListener(AuthenticationPass.this);
				 // 强制发送
				 sendRequest(request, true);
			}
		});
	}

	public final void showMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);

		// 解析服务器发送的数据
		PacketData data = ((ResponsePacket2) response).packetData;

		// A null packetData means no usable reply, so the fields are left as typed.
		if (data == null) {
			showMessage("　　连接失败，请重试!");
			return;
		}
		// 校验返回数据
		if (!PacketData.isValid(data, this)) {
			return;
		}
		// 解析结果
		TradeResult tradeResult = TradeResult.parse(data.data);
		// Fields are cleared once the data passes validation, whether the change succeeded or not,
		// so after a failure the user retypes all three.
		oldPwdInput.setText("");
		newPwdInput.setText("");
		confirmInput.setText("");
		// 修改密码成功
		if (tradeResult.isSuccess()) {
			// Success shows the string under "1208" and failure the one under "21009". Only
			// success resets authState, which lets back navigation simply finish.
			promptTrade(tradeResult.getString("1208"));
			authState = AuthenticationPass.STATE_INITIAL;
		} else {
			promptTrade(tradeResult.getString("21009"));
		}
	}
	@Override
    public void handleTimeout(Request request) {
     
        super.handleTimeout(request);
        showToast(1);
    }
    
    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
        showToast(9);
    }
	
	@Override
	public void onBackPressed() {
		// With UPDATE_FORCE true and authState not at STATE_INITIAL, leaving ends the trade
		// session, resets TradeManager and opens the login page before finishing. In every other
		// case it only finishes.
		if (forceUpdate && authState != STATE_INITIAL) {
			/* 强制修改密码未完成时退出交易 */
			TradeHelper.logout(null);

			// 重置所有参数
			TradeManager.getInstance().reset();

			// 弹到首页
			TradeHelper.openLoginPage(this);
		}
		finish();
	}

	@Override
	public void createTitleObj(Context context, TitleObject titleObject) {
		// 创建标题
	    //getString根据资源id值 获取字符串
		titleObject.title = getString(R.string.TradeAuthenticationPass);
		titleObject.style = 40;
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
	}
	
	@Override
	protected void changeLookFace(LookFace mLookFace) {
		super.changeLookFace(mLookFace);
		
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View childView) {
		boolean b = false;
    	// Tag 0 goes through onBackPressed, so the header's back button applies the same
    	// forced-change logout rule as the system back key.
    	int index = (Integer)childView.getTag();
    	switch(index){
    	case 0:
    		onBackPressed();
    		break;
    	default:
    		break;
    	}
		return b;
	}
}
