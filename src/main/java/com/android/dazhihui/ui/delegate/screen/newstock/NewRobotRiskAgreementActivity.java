/*
 * Shows agreement text passed in the intent extra "content". When the agree button is tapped and
 * the user is logged in, it sends request "18018". On success it shows the server's message, opens
 * NewRobotTabActivity and closes itself; otherwise it shows the server's error or a
 * connection-failure toast. The header's back item also closes the screen.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;


import com.android.dazhihui.R;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class NewRobotRiskAgreementActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private Button agreeButton;
	private TextView contentView;
	private String content;
	private RequestPacket request;
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.riskagreement_layout);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Without extras, content stays null and the text view shows nothing.
			content = bundle.getString("content");
		}
		this.header = (DzhHeader)findViewById(R.id.mainmenu_upbar);
		header.setListeners(this,this);
		contentView = (TextView)findViewById(R.id.tv_content);
		contentView.setText(this.content);
		agreeButton = (Button)findViewById(R.id.btn);
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user is not logged in, tapping the button does nothing.
				if(TradeHelper.isLoggedIn()){
					TradeResult result = TradeHelper.newRequest("18018");
					PacketData[] ks = {new PacketData(result.build())};
					request = new RequestPacket(ks);
					request.setListener(NewRobotRiskAgreementActivity.this);
					sendRequest(request,true);
				}
			}
		});
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only header tag 0 is handled, and every tap returns false.
		switch ((Integer) v.getTag()) {
			case 0: // 返回上个画面。
				finish();
				break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titileObj) {
		titileObj.style = 40;
		titileObj.title = "打新机器人服务协议";
		titileObj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Only the reply to the agreement request is handled here; other replies go only to the
		// base class.
		if(request == this.request){
			PacketData data = ((ResponsePacket2)response).packetData;
			// If PacketData.isValid rejects the data, a generic connection-failure toast is shown
			// instead.
			if(PacketData.isValid(data,this)){
				TradeResult result = TradeResult.parse(data.data);
				if(result.isSuccess()){
					// The success message is field "1208" of the first row. Finishing after
					// starting the tab screen keeps this page out of the back stack.
					Toast toast = Toast.makeText(this, result.getString(0,"1208"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					startActivity(NewRobotTabActivity.class);
					finish();
				}else{
					Toast toast = Toast.makeText(this, result.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				Toast toast = Toast.makeText(this, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}
}
