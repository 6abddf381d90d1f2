/*
 * Shows a numbered menu of appropriateness actions and routes each tap by its label text, with the
 * number prefix removed. Most entries open another screen. The risk-information entry is different
 * when the app's own risk-query screen is switched off: it sends a request, and handleResponse
 * stores the reply's fields in static fields and shows a summary prompt. The request is kept in
 * queryRequest so its reply can be matched by identity. The header calls OnChildClick for its back
 * button.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

public class AppropriatenessMenu extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {

	/**
	 * Filled from the string array only when null; the loop below then rewrites each element in
	 * place with its position prefix.
	 */
	private String[] menuItems;

	private DzhHeader header;
	/**
	 * Set only when a risk-information query is sent; handleResponse compares replies against it
	 * by reference, so replies to other requests are ignored here.
	 */
	RequestPacket queryRequest = null;
	/**
	 * These five fields are static, so the values from the last successful query outlive this
	 * screen instance and are shared by every instance.
	 */
	public static String riskLevel;
	public static String riskTypeName;
	public static String expiryDate;
	public static String assessmentStatus;
	public static String assessmentResult;

	@Override
	public void init(Bundle bundle) {
		super.init(bundle);
		this.setContentView(R.layout.trade_fundmenu);

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);

		if (menuItems == null) {
			menuItems = this.getResources().getStringArray(
					R.array.TradeAppropriatenessMenu);
		}
		// Number the menu entries; the click handler strips this prefix again
		for (int i = 0; i < menuItems.length; i++) {
			menuItems[i] = (i + 1) + "." + menuItems[i];
		}
		MenuAdapter adapter = new MenuAdapter(this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AppropriatenessItemClickListener());

	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response != null) {
			if (request == queryRequest) {
				PacketData packetData = ((ResponsePacket2) response).packetData;
				if (PacketData.isValid(packetData, this)) {
					TradeResult tradeResult = TradeResult
							.parse(packetData.data);
					// On failure the server's message from field 21009 is shown as a centred short
					// toast rather than as a prompt.
					if (!tradeResult.isSuccess()) {
						Toast mToast = Toast.makeText(this,
								tradeResult.getString("21009"),
								Toast.LENGTH_SHORT);
						mToast.setGravity(Gravity.CENTER, 0, 0);
						mToast.show();
					} else {
						// Only the first result row is read, and each value may be null if the
						// reply lacks that field.
						assessmentStatus = tradeResult.getString(0, "1393");
						riskTypeName = tradeResult.getString(0, "1336");
						riskLevel = tradeResult.getString(0, "1322");
						assessmentResult = tradeResult.getString(0, "1351");
						expiryDate = tradeResult.getString(0, "1337");
						
						// A summary needs both the risk level and its type name; otherwise the
						// user is told that no level was found. If both are present but the expiry
						// is null, only the first sentence is shown, with no date advice.
						if (!TextUtils.isEmpty(riskTypeName) && !TextUtils.isEmpty(riskLevel)) {
							StringBuilder sb = new StringBuilder();
							sb.append("当前用户风险等级：" + riskLevel + "," + riskTypeName + "。");
							if (expiryDate != null) {
								sb.append("\n风险测评到期日为：" + expiryDate + ",");
							}
							// Both dates go through Functions.dateToNumber so they can be compared
							// as numbers. An expiry number below today's means the assessment has
							// lapsed; an equal or later one asks the user to retake it before that
							// date.
							if (expiryDate != null && Functions.dateToNumber(expiryDate) < Functions.dateToNumber(TradeHelper.getDate(0))) {
								sb.append("您的风险测评已过期，请再次参加测评。");
							} else if (expiryDate != null) {
								sb.append("请于此日期前再次参加测评。");
							}
							promptTrade(sb.toString());
						}else {
							promptTrade("未查询到您的风险等级");
						}
					}
				}
			}
		}
	}

	final class AppropriatenessItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tView = (TextView) view.findViewById(R.id.child_tv);
			String content = tView.getText().toString();
			// Drops everything up to and including the first dot, undoing the numbering added in
			// init: in "3.Label" the dot is at index 1, so substring(2) yields "Label", which is
			// then matched against the string resources.
			String menuItem = content.substring(content.indexOf(".") + 1);
			Resources res = getResources();

			if (menuItem
					.equals(res.getString(R.string.TradeAppropriatenessMenu_FXCSNLPC))) {
				TradeHelper.openRiskEvaluation(AppropriatenessMenu.this, 2);
			} else if (menuItem
					.equals(res.getString(R.string.TradeAppropriatenessMenu_FXXXCX))) {
				// When the dedicated query screen is enabled it is opened; otherwise request 12282
				// is sent with field 1671 set to "1", and its reply is handled in handleResponse.
				if (AppUtil.isRiskQueryOpen()) {
					AppropriatenessMenu.this.startActivity(RiskAbilityQuery.class);
				} else {
					TradeResult request = TradeHelper.newRequest("12282").put("1671", "1");

					PacketData[] array = { new PacketData(request.build())};
					queryRequest = new RequestPacket(array);
					// The listener is registered before sending so that the reply reaches
					// handleResponse.
					AppropriatenessMenu.this.registRequestListener(queryRequest);
					AppropriatenessMenu.this.sendRequest(queryRequest, true);
				}
			} else if (menuItem
					.equals(res.getString(R.string.TradeAppropriatenessMenu_KHXXCSXG))) {
				AppropriatenessMenu.this.startActivity(CustomerInformation.class);
			} else if (menuItem
					.equals(res.getString(R.string.TradeAppropriatenessMenu_FXBPPQRS))) {
				// The third argument is "1" only when TradeHelper.accountType is 1, and "0" for
				// any other account type.
				AppropriatenessManager.getInstance().showTipDialog(AppropriatenessMenu.this,
						"8", "", (TradeHelper.accountType == 1 ? "1" : "0"), "0");
			} else if (menuItem
					.equals(res.getString(R.string.TradeAppropriatenessMenu_FXDJDZB))) {
				Bundle bundle = new Bundle();
				String url = "http://download.broker.example/images/fxdjdzb.jpg";
				// Passes the image address under "nexturl" and the tapped label, already stripped
				// of its number, under "names".
				bundle.putString("nexturl", url);
				bundle.putString("names", menuItem);
				AppropriatenessMenu.this.startActivity(BrowserActivity.class, bundle);
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only tag 0 is handled, and it closes the screen; other tags are ignored, and false is
		// returned in every case.
		switch ((Integer) v.getTag()) {
		case 0:
			finish();
			break;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		object.title = getResources().getString(R.string.TradeMenu_Appropriateness);
		object.style = 40;
		object.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		// Replaces the header reference with the instance handed back, which changeLookFace then
		// refreshes.
		this.header = title;
	}

	@Override
	protected void changeLookFace(LookFace lookfaceValue) {
		super.changeLookFace(lookfaceValue);
		header.refreshLookFace();
	}
}
