/*
 * Edits the user's reserved-information text and submits it as request 13036, field 9007. The
 * field is prefilled from Security.infoText unless the broker id is 8654. Input is capped by
 * lengthFilter, which counts each non-ASCII char as two units. For broker 8623 the cap is 30 and
 * the static extraValue is sent as field 6251. On success the text is stored back into
 * Security.infoText, a message is shown, and the activity finishes with result code 2.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/**
 * 预留信息编辑
 */
public class EarmarkedEitor extends DelegateBaseActivity implements
		DzhHeader.TitleListener, DzhHeader.ChildClickListener {
	private DzhHeader header;
	private Button confirmButton;
	EditText input;
	/**
	 * The cap in weighted units. It is raised in init before the filter is installed and before
	 * any typing, and the filter reads it on every edit.
	 */
	int maxLength = 20;
	RequestPacket submitRequest;
	String inputText;
	/**
	 * Static value assigned outside this class; it is sent only for broker 8623, as "" when null
	 * or empty.
	 */
	public static String extraValue = "";
	private boolean isEditMode;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.edit_information);
		// Broker 8654 starts with an empty field and uses the edit title.
		if(AppUtil.getBrokerId()==8654) {
			isEditMode = true;
		}
		confirmButton = (Button) findViewById(R.id.btn_ok);
		input = (EditText) findViewById(R.id.et_information);
		if (!isEditMode) {
			input.setText(Security.infoText);
		}
		if(AppUtil.getBrokerId()==8623) {
	        maxLength = 30;
		}
		header=(DzhHeader)findViewById(R.id.header);
   		header.setListeners(this, this);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed first, so whitespace-only input is rejected like empty
				// input.
				inputText = input.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					ToastMaker.show(EarmarkedEitor.this, "预留信息不能为空");
				} else {
					TradeResult request = TradeHelper.newRequest("13036").put("9007", inputText);
					if(AppUtil.getBrokerId()==8623) {
						request.put("6251", TextUtils.isEmpty(extraValue)? "": extraValue);
					}
					PacketData[] packets = { new PacketData(request.build()) };
					submitRequest = new RequestPacket(packets);
					registRequestListener(submitRequest);
					sendRequest(submitRequest, true);
				}
			}
		});
		// The filter is installed after the prefill, so the cached text is not trimmed by it.
		input.setFilters(new InputFilter[] { lengthFilter });
	};

	// Limits the text length, counting non-ASCII characters as two
	InputFilter lengthFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// The first loop weighs the existing text, skipping the range being replaced (indexes
			// dstart to dend-1, since dindex is incremented before the test). If that already
			// exceeds the cap, the insertion is rejected. Otherwise source chars are added until
			// the cap is passed, and the last one is dropped. For example, with a cap of 20, 18
			// ASCII chars kept and source "ab中": a gives 19, b gives 20, 中 gives 22, so "ab" is
			// returned.
			int dindex = 0;
			int count = 0;
			// Counting stops once the cap is exceeded, because more chars cannot change the
			// outcome.
			while (count <= maxLength && dindex < dest.length()) {
				char c = dest.charAt(dindex++);
				if (dindex > dstart && dindex <= dend) {
					continue;
				}
				if (c < 128) {
					count = count + 1;
				} else {
					count = count + 2;
				}
			}
			if (count > maxLength) {
				return "";
			}
			int sindex = 0;
			while (count <= maxLength && sindex < source.length()) {
				char c = source.charAt(sindex++);
				if (c < 128) {
					count = count + 1;
				} else {
					count = count + 2;
				}
			}
			if (count > maxLength) {
				sindex--;
			}
			return source.subSequence(0, sindex);
		}
	};

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Only the reply to the submit packet is handled here.
		if (request == submitRequest) {
			PacketData data = ((ResponsePacket2) response).packetData;
			if (PacketData.isValid(data, this)) {
				TradeResult result = TradeResult.parse(data.data);
				if (result.isSuccess()) {
					// The cache is updated only on success, so the next opening prefills the saved
					// text.
					Security.infoText = inputText;
					// Both the confirm and cancel callbacks set result 2 and finish, so the caller
					// sees the same code either way.
					promptTrade("提示", result.getString("1208"), "确认",
							null, new ConfirmDialog2.ConfirmListener() {
								@Override
								public void onListener() {
									setResult(2);
									finish();
								}
							}, null, new ConfirmDialog2.ConfirmListener() {
								@Override
								public void onListener() {
									setResult(2);
									finish();
								}
							});
				} else {
					Toast toast = Toast.makeText(this, result.getString("21009"),Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}
			}else {
				// An invalid packet shows a centered retry toast and keeps the screen open.
				Toast toast = Toast.makeText(this, "　　连接失败，请重试。",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		config.title = isEditMode?"预留信息编辑":"预留信息修改";
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {

	}

	@Override
	public boolean OnChildClick(View v) {

		switch ((Integer) v.getTag()) {
		case 0:
			this.finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		header.refreshLookFace();
	}
}
