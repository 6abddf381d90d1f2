/*
 * Runs a multi-step suitability check for trading on a shared instance. start stores the request
 * parameters and sends a 22012 query. handleResponse copies the reply into many fields, then uses
 * resultStatus, evalRequired, checkStatus and resultType to open a dialog, launch another screen,
 * or submit a 22010 packet. Dialog buttons end the flow through listener.onSuccessText plus reset,
 * or resume it through dispatchStatus, which re-queries, submits or hands off to onConfirmFlag.
 * All state lives in instance fields of one of two lazily created singletons, so reset must clear
 * it between flows. A Handler-driven countdown holds agreement confirm buttons until
 * countdownSeconds have passed.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.domain.GGTOpenDialogTip;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.FundsCommitment;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.delegate.screen.xwr.XwrZxsx;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.ConfirmDialog2.ConfirmListener;
import com.android.dazhihui.ui.widget.CountdownDialog;
import com.android.dazhihui.ui.widget.MultiSelectDialog;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 适当性评估流程管理类
 * 
 */
public final class AppropriatenessManager implements ResponseListener, SmsCodeVerifier.Callback {
	
	// 实例
	private static AppropriatenessManager sInstance;
	// 备份实例
	private static AppropriatenessManager sBackupInstance;

	// 回调接口
	FlowListener listener;
	// 宿主Activity
	Activity activity;

	/**
	 * 流程结果监听器
	 *
	 */
	public interface FlowListener {
		/**
		 * Called from netException and handleTimeout when the pending query or submit request
		 * fails. It fires only while a listener is set and the activity is not finishing.
		 */
		void onError();
		/**
		 * Ends the flow from the caller's side. msg is null after a cancel or a completed flow,
		 * the server error text from field 21009 after a failed reply, an empty string for some
		 * endings, or the text forwarded from the SMS verifier's onError.
		 */
		void onSuccessText(String msg);
		/**
		 * Receives resultValue, taken from field 6225 of a submit reply, when the flow completes
		 * with a value rather than an ending message.
		 */
		void onResultText(String resultValue);
	}
	
	/**
	 * 带有业务类型的流程结果监听器，存在时优先于
	 * {@link FlowListener#onResultText(String)}使用
	 *
	 */
	public interface LabelledListener extends FlowListener {
		/**
		 * Handlers check with instanceof and call this method instead of onResultText, passing the
		 * businessType that was stored at start.
		 */
		void onResultWithLabel(String resultValue, String businessType);
	}
	
	/**
	 * 回调接口，设置后优先接收提交结果
	 *
	 */
	public interface ResultCallback {
		/**
		 * Takes precedence over the listener in setCallback and in the submit-reply path where
		 * evalRequired is 1.
		 */
		void onPendingText(String resultValue);
	}
	
	/**
	 * Set by setCallback and cleared by reset. onSuccess clears it by calling setCallback with
	 * null.
	 */
	private ResultCallback callback;

	/**
	 * 启动适当性流程：尚无结果状态时先查询，否则按当前状态继续
	 * 
	 * @param listener 监听对象
	 * @param appropriatenessCode 适当性代码
	 * @param customerNo 客户号
	 * @param businessCode 产品代码
	 * @param businessType 业务类型
	 * @param channelType 渠道
	 * @param signType 签署方式
	 */
	public final void start(
			Activity activity,
			FlowListener listener, 
			String appropriatenessCode, 
			String customerNo, 
			String businessCode, 
			String businessType, 
			String channelType,
			String signType) {
		// A null listener makes start do nothing, and any earlier flow state stays as it was.
		if (listener != null) {
			// Only a different listener triggers reset. When the same listener calls start again,
			// for example after returning from a screen opened with confirmed set, resultStatus
			// survives, so the flow resumes through dispatchStatus instead of querying again.
			if (!isSameListener(listener)) {
				reset();
			}
			this.activity = activity;
			this.listener = listener;
			// Each parameter passes through Functions.nonNull before it is stored. queryStatus
			// later sends these stored values as request fields.
			this.appropriatenessCode = Functions.nonNull(appropriatenessCode);
			this.customerNo = Functions.nonNull(customerNo);
			this.businessCode = Functions.nonNull(businessCode);
			this.businessType = Functions.nonNull(businessType);
			this.channelType = Functions.nonNull(channelType);
			this.signType = Functions.nonNull(signType);
			// resultStatus is null only before the first query reply is parsed or after reset.
			if (resultStatus == null) {
				queryStatus();
			} else {
				dispatchStatus();
			}
		}
	}

	/**
	 * Clears the per-flow reply fields and restores ratingFlag to "1". It does not touch activity
	 * or listener. It also leaves confirmFlag, resultType, jumpUrl, introText and otcCode as they
	 * are; these keep their values until the next query reply overwrites them.
	 */
	public final void reset() {
		callback = null;
		confirmed = false;
		riskFlag = null;
		productFlag = null;
		investFlag = null;
		yieldFlag = null;
		termFlag = null;
		varietyText = null;
		riskLevelText = null;
		suitabilityText = null;
		yieldText = null;
		productYieldText = null;
		customerNameText = null;
		customerAccountText = null;
		typeText = null;
		termText = null;
		productNameText = null;
		productCodeText = null;
		productRiskText = null;
		productVarietyText = null;
		investTermText = null;
		itemNames = null;
		itemInfos = null;
		itemFlags = null;
		resultStatus = null;
		checkStatus = null;
		resultMessage = null;
		warningText = null;
		resultValue = null;
		// queryStatus sends ratingFlag as field 1396, so each fresh flow starts with "1". A query
		// reply may then replace it.
		ratingFlag = "1";
		countdownSeconds = 0;	
		servicePhone = null;
		evalRequired = 0;
		itemList = null;
	}
	
	
	/**
	 * Besides clearing state, this drops activity and listener. The response handlers guard on
	 * both, so late replies then change fields but reach no UI or callback.
	 */
	public final void release() {
		activity = null;
		listener = null;
		reset();
	}
	
	/**
	 * Compares by reference, not with equals.
	 */
	public final boolean isSameListener(FlowListener listener) {
		return listener == this.listener;
	}
	
	/**
	 * Taken from field 6040 of the query reply. It selects which dialog or screen handleResponse
	 * opens, and the dialog methods read it again to pick button behaviour.
	 */
	int resultType;
	/**
	 * Taken from field 6226. onConfirmFlag treats "1" as "verify or report the result" and "0" as
	 * "end the flow"; any other value does nothing there.
	 */
	String confirmFlag;
	private String ratingFlag = "1";
	/**
	 * Taken from field 1796. dispatchStatus reads "0" as done, "1" as query again, and "2" or "3"
	 * as go to onConfirmFlag.
	 */
	String resultStatus;
	/**
	 * Taken from field 6221, defaulting to "0" when absent. The values "1" to "5" make
	 * dispatchStatus, setCallback and the status-3 path send a submit instead of following
	 * resultStatus.
	 */
	private String checkStatus;
	/**
	 * Taken from field 1800. requestSubmit echoes it back under 1800, and onConfirmFlag passes it
	 * to the SMS verifier.
	 */
	private String warningText;
	private String resultMessage;
	private String riskFlag;
	private String productFlag;
	private String investFlag;
	private String yieldFlag;
	private String termFlag;
	private String varietyText;
	private String riskLevelText;
	private String suitabilityText;
	private String yieldText;
	private String productYieldText;
	private String customerNameText;
	private String customerAccountText;
	private String typeText;
	private String termText;
	private String productNameText;
	private String productCodeText;
	/**
	 * Taken from field 6110. openRiskEvaluation passes it to RiskEvaluationNew on the broker 8626
	 * path.
	 */
	String otcCode;
	private String productRiskText;
	private String productVarietyText;
	private String investTermText;
	
	/**
	 * Set true each time the flow hands off to another activity (browser, evaluation screen, phone
	 * call, commitment screen). dispatchStatus sets it back to false.
	 */
	public boolean confirmed = false;
	String appropriatenessCode;
	private String customerNo;
	private String businessCode;
	String businessType;
	private String channelType;
	private String signType;
	private String resultValue;
	/**
	 * Taken from field 1358. Several dialogs use it as their title when it is non-empty.
	 */
	String introText;
	
	/**
	 * Replies and failures are routed by comparing the request object to these two references.
	 * Sending a new request replaces the reference, so replies to earlier requests match neither
	 * and are ignored.
	 */
	private RequestPacket queryRequest;
	private RequestPacket submitRequest;
	
	/**
	 * Taken from field 6232. A positive value makes the agreement and item dialogs run a countdown
	 * before their confirm button works.
	 */
	int countdownSeconds = 0;		// 倒计时秒数
	
	/**
	 * Taken from field 1290 and appended to the URI of the ACTION_CALL intent in showCallDialog.
	 */
	String servicePhone;			// 拨打的电话号码
	/**
	 * Taken from field 1010. A value of 1 makes dispatchStatus follow resultStatus regardless of
	 * checkStatus, makes a successful submit report resultValue directly, and enables SMS
	 * verification in onConfirmFlag.
	 */
	private int evalRequired;
	/**
	 * Rebuilt in place by buildItemList each time a dialog lists agreement items.
	 */
	private ArrayList<ListItem> itemList;
	
	/**
	 * Private, so instances come only from getInstance and getBackupInstance.
	 */
	private AppropriatenessManager() {
	}

	/**
	 * Created on first call and held in a static field. All callers of getInstance share its flow
	 * state.
	 */
	public static AppropriatenessManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppropriatenessManager();
		}
		return sInstance;
	}

	/**
	 * A second instance with its own fields, so a flow run on it does not overwrite the main
	 * instance's state.
	 */
	public static AppropriatenessManager getBackupInstance() {
		if (sBackupInstance == null) {
			sBackupInstance = new AppropriatenessManager();
		}
		return sBackupInstance;
	}

	/**
	 * 按缓存的配置弹出勾选提示框，选择后提交1-22-010
	 * 
	 */
	public final void showTipDialog(Activity activity, String titleText, String msg1, String msg2, String msg3) {
		// Nothing is shown when the cached configuration has no entry for the current account
		// type, because loadDialogInfo then returns null.
		GGTOpenDialogTip.DialogInfo info = loadDialogInfo(activity);
		if (info != null) {
			final MultiSelectDialog dialog = new MultiSelectDialog();
			// The positive handler below calls dismiss itself, and only when an option is
			// selected. An empty selection leaves this dialog on screen.
			dialog.keepOpen();
			
			// Two markers are looked up in the configured message. TradeConstants.levelText goes 7
			// characters after the first marker. The risk text goes 6 characters after the second
			// marker plus levelText's length, which accounts for the earlier insertion shifting
			// the text. For example, with the second marker at 20 and a levelText of length 4, the
			// risk text lands at index 30.
			int offsetSelected = info.msg.indexOf("");
			int offsetRating = info.msg.indexOf("");
			StringBuilder sb = new StringBuilder(info.msg);
			if (offsetSelected != -1) {
				sb.insert(offsetSelected + 7, 
						TradeConstants.levelText);
			}
			if (offsetRating != -1) {
				sb.insert(offsetRating + 6 + TradeConstants.levelText.length(), 
						TradeHelper.getRiskText());
			}
			dialog.message = sb.toString();
			
			// 勾选项
			String[] value = info.value.split(";");
			ArrayList<String> checkList = new ArrayList<String>();
			for(int i = 0; i<value.length; i++){
				checkList.add(value[i]);
			}
			dialog.parseOptions(checkList);
			
			// For broker 8631 only, the preselected labels depend on TradeHelper.accountType and,
			// for account type 1, on AppropriatenessMenu.riskLevel. Type 0 preselects two labels.
			// Type 1 preselects three for risk level "1" or "2", two for "3", and none otherwise.
			if(AppUtil.getBrokerId() == 8631){
				if(TradeHelper.accountType == 0){
					String[] checks = new String[2];
					checks[0] = "";
					checks[1] = "";
					dialog.selectedLabels = checks;
					
				}else if(TradeHelper.accountType == 1){
					if(!TextUtils.isEmpty(AppropriatenessMenu.riskLevel)){
						if(AppropriatenessMenu.riskLevel.equals("1")||AppropriatenessMenu.riskLevel.equals("2")){
							String[] checks = new String[3];
							checks[0] = "";
							checks[1] = "";
							checks[2] = "";
							dialog.selectedLabels = checks;
						}else if(AppropriatenessMenu.riskLevel.equals("3")){
							String[] checks = new String[2];
							checks[0] = "";
							checks[1] = "";
							dialog.selectedLabels = checks;
						}
					}
				}
			}
			
			dialog.setPositiveButton(info.lbtn, new ConfirmListener() {
				@Override
				public void onListener() {
					// The inner ConfirmDialog2 shadows the outer dialog variable. It only shows a
					// notice, and the selection dialog stays open.
					if(dialog.getSelectedText().equals("")){
						ConfirmDialog2 dialog = new ConfirmDialog2();
						dialog.setTitle("");
						dialog.message = "";
						dialog.setPositiveButton("", null);
						dialog.show(activity);
					}else{
						dialog.dismiss();
						// The selection is submitted through getInstance(), the main singleton,
						// whichever instance built this dialog.
						getInstance().submitInfo(titleText, msg1, msg2, msg3, dialog.getSelectedText());
					}
				}
			});
			dialog.setNegativeButton(info.rbtn, new ConfirmListener() {
				@Override
				public void onListener() {
					dialog.dismiss();
				}
			});
			dialog.setCancelable(false);
			// The dialog is built whatever the value string holds, but it is shown only when that
			// string is non-empty.
			if(!TextUtils.isEmpty(info.value)){
				dialog.show(activity);
			}
		}
	}
	
	/**
	 * 从缓存配置中取出当前市场对应的{@link GGTOpenDialogTip.DialogInfo}
	 * 
	 * @param context
	 * @return 没有匹配项时为null
	 */
	private static GGTOpenDialogTip.DialogInfo loadDialogInfo(Context context) {
		// Reads a cached configuration string from SharedPrefs. An empty cache means there is no
		// dialog.
		String cache = SharedPrefs.getInstance(context).getString("");
		if (TextUtils.isEmpty(cache)) {
			return null;
		}
		try {
			// The product's flags are searched for a type string chosen by
			// TradeHelper.accountType. For account types other than 0 and 1, type keeps its
			// initial value.
			GGTOpenDialogTip product = GGTOpenDialogTip.Util.getDialogType(cache, "");
			if (product != null) {
				String[] signIds = product.getFlags();
			
				String type = "";
				if (TradeHelper.accountType == 0) {
					type = "";
				} else if (TradeHelper.accountType == 1) {
					type = "";
				}
				// The first matching flag wins. Its index is then used in the parallel values,
				// infos, lbs, rbs and configs arrays. A shorter array throws inside the try, which
				// is caught below and yields null.
				int signIndex = -1;
				for (int i = 0; i < signIds.length; i++) {
					if (signIds[i].equals(type)) {
						signIndex = i;
						break;
					}
				}
				String[] values = product.getValues();
				String[] infos = product.getInfos();
				String[] lbs = product.getLbs();
				String[] rbs = product.getRbs();
				String[] configs = product.getConfigs();
				if (signIndex != -1) {
					// DialogInfo is an inner class, so it needs an enclosing GGTOpenDialogTip
					// instance.
					GGTOpenDialogTip gTip = new GGTOpenDialogTip();
					GGTOpenDialogTip.DialogInfo op = gTip.new DialogInfo();
					op.id = signIds[signIndex];
					op.value = values[signIndex];
					op.msg = infos[signIndex];
					op.lbtn = lbs[signIndex];
					op.rbtn = rbs[signIndex];
					op.config = configs[signIndex];
					return op;
				}
			}
		} catch (Exception e) {
			// Any parsing or lookup failure is logged and falls through to return null.
			Functions.logError();
		}
		return null;
	}
	
	/**
	 * 从缓存中读取第一条状态
	 * 
	 * @return [flagId, info]
	 */
	public static String[] loadStatusPair(Context context) {
		// Expects a JSON array whose first element holds a "data" object. That object holds an
		// array whose first element carries flag_id and info. A missing key, empty array or bad
		// JSON is logged and gives null.
		String statusRes = SharedPrefs.getInstance(context).getString("");
		if (!TextUtils.isEmpty(statusRes)) {
			try {
				JSONObject statusObject = new JSONArray(statusRes)
						.getJSONObject(0).getJSONObject("data")
						.getJSONArray("").getJSONObject(0);
				return new String[] { 
						statusObject.getString("flag_id"),
						statusObject.getString("info") };
			} catch (Exception e) {
				Functions.logError();
			}
		}
		return null;
	}

	/**
	 * 1-22-010提交适当性信息
	 */
	public final void submitInfo(String a1, String a2, String a3, String a4, String a5) {
		// Does nothing unless a trade session is logged in.
		if (TradeHelper.isLoggedIn()) {
			// Clearing listener and activity means no loading dialog and no listener callbacks for
			// this submit. The reply is handled only by the tag-true branch, which shows messages
			// on AppState's current activity.
			listener = null;
			activity = null;
			TradeResult t = TradeHelper.newRequest("22010")
					.put("9006", "");
			if (a1 != null) {
				channelType = a1;
				t.put("1026", a1);
			}
			if (a2 != null) {
				t.put("1800", a2);
			}
			if (a3 != null) {
				t.put("1552", a3);
			}
			if (a4 != null) {
				t.put("2315", a4);
			}
			if (a5 != null) {
				t.put("1864", a5);
			}
			PacketData[] packets = { new PacketData(t.build()) };
			submitRequest = new RequestPacket(packets);
			submitRequest.setListener(this);
			// A tag of true routes the reply to the message-only branch of handleResponse, which
			// changes no flow state.
			submitRequest.tag = true;
			NetworkManager.getInstance().sendRequest(
					submitRequest);
		}
	}

	/**
	 * 不带监听地提交1-22-010，并弹出提交结果
	 * 
	 * @param a2 提交的"1026"字段
	 */
	public final void submitWithFlag(String a2) {
		// Like submitInfo, this detaches the listener and activity. It also fixes signType to "0"
		// before requestSubmit, which sends it as field 2315.
		if (TradeHelper.isLoggedIn()) {
			listener = null;
			activity = null;
			signType = "0";
			requestSubmit(a2, true);
		}
	}

	/**
	 * 设置结果回调，并按当前检查状态继续提交或直接回调结果
	 * 
	 * @param callback
	 */
	public final void setCallback(ResultCallback callback) {
		// Needs a parsed query reply, since it reads checkStatus, which reset clears to null.
		// checkStatus "1" to "5" sends a submit with an empty 1026 value. Any other value reports
		// resultValue to the callback first, then to a labelled listener, then to a plain
		// listener.
		this.callback = callback;
		if (checkStatus.equals("1")) {
			requestSubmit("", false);
		} else if (checkStatus.equals("2")) {
			requestSubmit("", false);
		} else if (checkStatus.equals("3")) {
			requestSubmit("", false);
		} else if (checkStatus.equals("4")) {
			requestSubmit("", false);
		} else if ("5".equals(checkStatus)) {
			requestSubmit("", false);
		} else {
			if (this.callback != null) {
				this.callback.onPendingText(resultValue);
			} else if (listener != null && listener instanceof LabelledListener) {
				((LabelledListener) listener).onResultWithLabel(resultValue,
						businessType);
			} else if (listener != null) {
				listener.onResultText(resultValue);
			}
		}
	}
	
	private void queryStatus() {
		// Builds the 22012 query from the values stored by start plus the current ratingFlag.
		TradeResult t = TradeHelper.newRequest("22012")
				.put("1036", appropriatenessCode)
				.put("1021", customerNo)
				.put("1019", businessCode)
				.put("1396", ratingFlag)
				.put("1738", businessType)
				.put("1026", channelType)
				.put("2315", signType)
				.put("9006", "");
		PacketData[] packets = { new PacketData(t.build()) };
		queryRequest = new RequestPacket(packets);
		queryRequest.setListener(this);
		NetworkManager.getInstance().sendRequest(
				queryRequest);
		// The loading dialog appears only with a live listener and activity. handleResponse,
		// netException and handleTimeout hide it again under the same check.
		if (listener != null && activity != null && !activity.isFinishing()) {
			showLoading();
		}
	}

	final void requestSubmit(String a2, boolean showResult) {
		// a2 goes under field 1026. The query's warningText is echoed under 1800, or an empty
		// value when it is missing.
		TradeResult t = TradeHelper.newRequest("22010")
				.put("1026", a2)
				.put("9006", "")
				.put("2315", signType)
				.put("1800", TextUtils.isEmpty(warningText) ? "" : warningText);
		// For broker 8679, a result-showing submit replaces the echoed 1800 value.
		if (showResult && 
				AppUtil.getBrokerId() == 8679) {
			t.put("1800", "");
		}
		PacketData[] packets = { new PacketData(t.build()) };
		submitRequest = new RequestPacket(packets);
		submitRequest.setListener(this);
		// tag holds showResult as a Boolean, which handleResponse casts to choose between the
		// message-only branch and the flow-continuing branch.
		submitRequest.tag = showResult;
		NetworkManager.getInstance().sendRequest(
				submitRequest);
		if (listener != null && activity != null && !activity.isFinishing()) {
			showLoading();
		}
	}

	public final void dispatchStatus() {
		// The flow is back in this class, so the handoff marker is cleared before deciding the
		// next step.
		confirmed = false;
		// Does nothing before a query reply has been parsed, or once the listener is gone.
		if (resultStatus == null || listener == null) {
			return;
		}
		
		// First path: checkStatus is absent or "0", or evalRequired is 1. Here resultStatus "0"
		// ends the flow, "1" queries again, "2" and "3" go to onConfirmFlag, and other values do
		// nothing. Second path: checkStatus "1" to "5" submits, and anything else ends the flow.
		if (checkStatus == null || checkStatus.equals("0") || evalRequired == 1) {
			if (resultStatus.equals("0")) {
				// reset leaves the listener in place, so the success callback right after it still
				// reaches the caller.
				reset();
				if (listener != null) {
					listener.onSuccessText(null);
				}
			} else {
				if (resultStatus.equals("1")) {
					queryStatus();
				} else if (resultStatus.equals("2")) {
					onConfirmFlag();
				} else if (resultStatus.equals("3")) {
					onConfirmFlag();
				}
			}
		} else {
			if (checkStatus.equals("1")) {
				requestSubmit("", false);
			} else if (checkStatus.equals("2")) {
				requestSubmit("", false);
			} else if (checkStatus.equals("3")) {
				requestSubmit("", false);
			} else if (checkStatus.equals("4")) {
				requestSubmit("", false);
			} else if ("5".equals(checkStatus)) {
				requestSubmit("", false);
			} else {
				reset();
				if (listener != null) {
					listener.onSuccessText(null);
				}
			}
		}
	}
	
	@Override
	public final void handleResponse(Request request, Response ndata) {
		// The cast assumes this listener only receives ResponsePacket2 replies.
		ResponsePacket2 response = (ResponsePacket2) ndata;
		PacketData packetData = response.packetData;
		// Packets that fail PacketData.isValid are ignored completely: no fields change and no
		// callback runs.
		if (PacketData.isValid(packetData, AppState.getInstance().currentActivity)) {
			// The packet data is decoded before TradeResult.parse reads it.
			DataFormatter.decodeString(packetData.data);
			TradeResult tradeResult = TradeResult
					.parse(packetData.data);
			if (listener != null && activity != null && !activity.isFinishing()) {
				hideLoading();
			}
			// Routes by identity. Only the most recently sent query or submit is processed.
			if (request == queryRequest) {
				// A failed query reports the server text from field 21009, then clears all state.
				if (!tradeResult.isSuccess()) {
					if (listener != null && activity != null && !activity.isFinishing()) {
						listener.onSuccessText(tradeResult.getString("21009"));
					}
					reset();
				} else {
					// Every value is read from row 0 of the reply. Text fields pass through
					// Functions.nonNull. The five adapt flags are stored raw, and checkStatus
					// defaults to "0" when the field is missing.
					ratingFlag = Functions.nonNull(tradeResult.getString(0, "1396")).trim();
					resultStatus = Functions.nonNull(tradeResult.getString(0, "1796")).trim();
					confirmFlag = Functions.nonNull(tradeResult.getString(0, "6226")).trim();
					checkStatus = Functions.nonNull(tradeResult.getString(0, "6221", "0"))
							.trim();
					warningText = tradeResult.getString(0, "1800");
					resultMessage = Functions.nonNull(tradeResult.getString(0, "1208"));
					riskFlag = tradeResult.getString(0, "6212");
					productFlag = tradeResult.getString(0, "6214");
					investFlag = tradeResult.getString(0, "6215");
					yieldFlag = tradeResult.getString(0, "6216");
					termFlag = tradeResult.getString(0, "6223");
					varietyText = Functions.nonNull(tradeResult.getString(
							0, "6080"));
					riskLevelText = Functions.nonNull(tradeResult.getString(
							0, "6079"));
					suitabilityText = Functions.nonNull(tradeResult.getString(0, "1336"));
					yieldText = Functions.nonNull(tradeResult.getString(
							0, "6217"));
					productYieldText = Functions.nonNull(tradeResult.getString(0, "6222"));
					customerNameText = Functions.nonNull(tradeResult.getString(0, "1018"));
					customerAccountText = Functions.nonNull(tradeResult.getString(0, "1017"));
					typeText = Functions.nonNull(tradeResult.getString(0, "1322"));
					termText = Functions.nonNull(tradeResult.getString(0, "6231"));
					productNameText = Functions.nonNull(tradeResult.getString(0, "2363"));
					productCodeText = Functions.nonNull(tradeResult.getString(0, "6002"));
					otcCode = Functions.nonNull(tradeResult.getString(0, "6110"));
					productRiskText = Functions.nonNull(tradeResult.getString(0, "6213"));
					productVarietyText = Functions.nonNull(tradeResult.getString(0, "6229"));
					investTermText = Functions.nonNull(tradeResult.getString(0, "6230"));
					itemNames = Functions.nonNull(tradeResult.getString(0, "6219"));
					itemInfos = Functions.nonNull(tradeResult.getString(0, "6220"));
					itemFlags = Functions.nonNull(tradeResult.getString(0, "6224"));
					introText = Functions.nonNull(tradeResult.getString(
									0, "1358"));
					servicePhone = Functions.nonNull(tradeResult.getString(0, "1290"));
					evalRequired = tradeResult.getInt(0, "1010");
					resultType = tradeResult.getInt(0, "6040");
					jumpUrl = tradeResult.getString(0, "6227");
					countdownSeconds = tradeResult.getInt(0, "6232");
					// Status "3" opens no dialog. With evalRequired 1 it goes straight to
					// onConfirmFlag. Otherwise checkStatus "1" to "5" submits, and any other
					// checkStatus also goes to onConfirmFlag.
					if (resultStatus.equals("3")) {
						if (evalRequired == 1) {
							onConfirmFlag();
						} else {
							if (checkStatus.equals("1")) {
								requestSubmit("", false);
							} else if (checkStatus.equals("2")) {
								requestSubmit("", false);
							} else if (checkStatus.equals("3")) {
								requestSubmit("", false);
							} else if (checkStatus.equals("4")) {
								requestSubmit("", false);
							} else if ("5".equals(checkStatus)) {
								requestSubmit("", false);
							} else {
								onConfirmFlag();
							}
						}
					} else {
						// Types 2, 3, 13 and 14 show the risk comparison dialog. The exception is
						// type 2 for brokers 8617 and 8659, which skip straight to the unadapt
						// dialog with showCancel false.
						if (resultType == 2
								|| resultType == 3
								|| resultType == 13
								|| resultType == 14) {
							if (resultType == 2
									&&
									(AppUtil.getBrokerId() == 8617 || AppUtil.getBrokerId() == 8659)) {
								showUnadaptDialog(false);
							} else {
								showRiskDialog();
							}
						}  else if (resultType == 1) {
							if(AppUtil.getBrokerId() == 8661){
								showRiskDialog();
							} else if(AppUtil.getBrokerId() == 8646){
								showNewAdapterDialog(true);
							} else {
								showUnadaptDialog(true);
							}
						} else if (resultType == 5
								|| resultType == 7
								|| resultType == 0
								|| resultType == 10
								|| resultType == 12) {
							// Types 5, 7, 0, 10 and 12 show resultMessage. A single ending button
							// appears only when jumpUrl is blank and that type's evaluation check
							// fails. For example, type 7 with a blank jumpUrl and
							// canEvaluateType7() false gets one button that ends the flow.
							// Otherwise the dialog offers proceed or cancel.
							ConfirmDialog2 dialog = new ConfirmDialog2();
							dialog.setTitle("");
							dialog.message = Functions.nonNull(resultMessage);
							if (Functions
									.nonNull(jumpUrl).trim().length() == 0
									&&  ( (resultType == 5 && !AppUtil.canEvaluateType5())
										|| (resultType == 7 && !AppUtil.canEvaluateType7()) 
										|| ((resultType == 0 || resultType == 10) && !needsInputCheck())
										|| (resultType == 12 && !AppUtil.canEvaluateType12()) )) {
								dialog.setPositiveButton("", new ConfirmListener() {
									@Override
									public void onListener() {
										if (listener != null && activity != null && !activity.isFinishing()) {
											listener.onSuccessText(null);
										}
										reset();
									}
								});
							} else {
								dialog.setPositiveButton(
										(resultType != 0 && resultType != 10)? "" : "",
										new ConfirmListener() {
											@Override
											public void onListener() {
												Bundle bundle = new Bundle();
												Intent intent = new Intent();
												if (Functions.nonNull(jumpUrl).trim().length() > 0
														&& activity != null) {
													bundle.putString("nexturl", jumpUrl);
													intent.setClass(activity, BrowserActivity.class);
													intent.putExtras(bundle);
													activity.startActivity(intent);
													confirmed = true;
												} else {
													confirmed = true;
													openRiskEvaluation();
												}
											}
										});
								dialog.setNegativeButton("", new ConfirmListener() {
									@Override
									public void onListener() {
										if (listener != null && activity != null && !activity.isFinishing()) {
											listener.onSuccessText(null);
										}
										reset();
									}
								});
							}
							dialog.setCancelable(false);
							dialog.show(activity);
						} else if (resultType == 4) {
							// Type 4 shows the message with one button. Types 6, 8 and 9 add a
							// cancel button. Confirming either kind continues through
							// dispatchStatus.
							showSimpleDialog(
									"",
									resultMessage,
									false);
						} else if (resultType == 6
								|| resultType == 8
								|| resultType == 9) {
							showSimpleDialog(
									"",
									resultMessage,
									true);
						} else if (resultType == 11) {
							// Type 11 shows the contract dialog without cancel. Types 15 and 16
							// show it with cancel, and type 16 falls back to a fixed title when
							// introText is empty.
							showContractDialog(TextUtils.isEmpty(introText) ? "" : introText, resultMessage, false);
						} else if (resultType == 16 || resultType == 15) {
							String defaultText = resultType == 16 ? "电子合同签署" : "";
							showContractDialog(!TextUtils.isEmpty(introText) ? introText : defaultText, resultMessage, true);
						} else if (resultType == 17) {
							// Type 17 opens XwrZxsx with type 2 and isPermission true, then marks
							// the handoff.
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							bundle.putInt("type", 2);
							bundle.putBoolean("isPermission", true);
							intent.setClass(activity, XwrZxsx.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							confirmed = true;
						} else if (resultType == 18 || resultType == 19) {
							// Types 18 and 19 show the message under introText. Confirm continues
							// through dispatchStatus, and cancel ends the flow.
							String title = TextUtils.isEmpty(introText) ? "" : introText;
							ConfirmDialog2 dialog = new ConfirmDialog2();
							dialog.setTitle(Functions.nonNull(title));
							dialog.message = Functions.nonNull(resultMessage);
							dialog.setPositiveButton("", new ConfirmListener() {
								@Override
								public void onListener() {
									dispatchStatus();
								}
							});
							dialog.setCancelable(false);
							dialog.setNegativeButton("", new ConfirmListener() {
								@Override
								public void onListener() {
									if (listener != null && activity != null && !activity.isFinishing()) {
										listener.onSuccessText(null);
									}
									reset();
								}
							});
							dialog.show(activity);
						} else if (resultType == 20) {
							// Type 20 shows a single agreement. itemInfos is its content,
							// itemNames its name, and itemFlags its content mode ("1" URL, "2"
							// HTML).
							showAgreement(
									TextUtils.isEmpty(introText) ? "" : introText, 
									itemInfos, 
									Functions.nonNull(itemNames), 
									itemFlags);
						} else if (resultType == 21) {
							// 打电话
							showCallDialog(true);
						} else if (resultType == 22) {
							// 打电话
							showCallDialog(false);
						} else if (resultType == 23) {
							// Type 23 opens FundsCommitment with "6" under str1026, passing the
							// appropriatenessCode along.
							Bundle bundle = new Bundle();
							Intent intent = new Intent();
							
							bundle.putString("str1026", "6");
							bundle.putString("title", "");
							bundle.putString("approriateness_code_mark", appropriatenessCode);
							intent.setClass(activity, FundsCommitment.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							confirmed = true;
						} else if (resultType == 24) {
							// Type 24 uses the contract dialog with cancel. In that dialog, cancel
							// continues the flow instead of ending it.
							showContractDialog(TextUtils.isEmpty(introText) ? "" : introText, resultMessage, true);
						} else if (resultType == -1) {
							// Type -1 skips any dialog and continues straight away.
							dispatchStatus();
						} else {
							// Any other type ends the flow with an empty message and clears state.
							if (listener != null && activity != null && !activity.isFinishing()) {
								listener.onSuccessText("");
							}
							reset();
						}
					}
				}
			} else if (request == submitRequest) {
				// A result-showing submit never changes flow state. With channelType "8" it shows
				// the failure text (21009) or the success message (1208). Otherwise it shows only
				// failures, and only when the current activity is a TradeLoginInfoScreen.
				if ((Boolean) submitRequest.tag) {
					// 显示交易的返回信息
					if (channelType != null && channelType.equals("8") &&
							AppState.getInstance().currentActivity != null
							&& !AppState.getInstance().currentActivity.isFinishing()) {
						String msg = !tradeResult.isSuccess() ? tradeResult
								.getString("21009") : tradeResult.getString(0, "1208");
						ConfirmDialog2 dialog = new ConfirmDialog2();
						dialog.setTitle("");
						dialog.message = msg;
						dialog.setPositiveButton("", null);
						dialog.show(AppState.getInstance().currentActivity);
					} else {
						if (!tradeResult.isSuccess() && AppState.getInstance().currentActivity instanceof TradeLoginInfoScreen 
								&& AppState.getInstance().currentActivity != null
								&& !AppState.getInstance().currentActivity.isFinishing()) {
							ConfirmDialog2 dialog = new ConfirmDialog2();
							dialog.setTitle("");
							dialog.message = tradeResult
									.getString("21009");
							dialog.setPositiveButton("", null);
							dialog.show(AppState.getInstance().currentActivity);
						}
					}
				} else {
					// A failed flow submit ends the flow with the server text and clears state.
					if (!tradeResult.isSuccess()) {
						if (listener != null && activity != null && !activity.isFinishing()) {
							listener.onSuccessText(tradeResult.getString("21009"));
						}
						reset();
					} else {
						// resultValue is replaced only by a non-empty field 6225, so a value from
						// an earlier reply survives a reply without one.
						String resultValue = tradeResult.getString(0, "6225");
						if (!TextUtils.isEmpty(resultValue)) {
							this.resultValue = resultValue;
						}
						// With evalRequired 1 and a live activity, the result goes to the callback
						// first, then a labelled listener, then a plain listener.
						if (evalRequired == 1 &&
								activity != null && 
								!activity.isFinishing()) {
							if (callback != null) {
								callback.onPendingText(this.resultValue);
							} else if (listener instanceof LabelledListener) {
								((LabelledListener) listener).onResultWithLabel(
										this.resultValue, businessType);
							} else {
								listener.onResultText(this.resultValue);
							}
						} else if (resultType == 13) {
								onConfirmFlag();
						} else if (resultStatus.equals("0")) {
							if (listener != null && activity != null && !activity.isFinishing()) {
								listener.onSuccessText(null);
								reset();
							}
						} else if (resultStatus.equals("2") || resultStatus.equals("3")) {
							onConfirmFlag();
						} else if (resultStatus.equals("1")) {
							queryStatus();
						} else {
							if (listener != null && activity != null && !activity.isFinishing()) {
								listener.onSuccessText(null);
								reset();
							}
						}
					}
				}
			}
		}
	}
	
	private void onConfirmFlag() {
		// With confirmFlag "1" and a live activity, SMS verification runs when evalRequired is 1
		// and businessType is not "28". isCurrentListener receives this.listener, so only
		// evalRequired matters there. Otherwise resultValue goes straight to the listener. Values
		// other than "1" and "0" do nothing.
		if (Functions.nonNull(confirmFlag).equals("1")) {
			if (listener != null && activity != null && !activity.isFinishing()) {
				if (isCurrentListener(listener)
						&& !"28".equals(businessType)) {
					// The verifier is created once, wired back to this instance, and reused for
					// later flows.
					if (flowHelper == null) {
						flowHelper = new SmsCodeVerifier();
						flowHelper.callback = this;
					}
					// evalRequired is 1 on this path, so currentResultMessage returns
					// resultMessage.
					flowHelper.message = currentResultMessage();
					flowHelper.branchCode = warningText;
					flowHelper.accountId = resultValue;
					flowHelper.show();
				} else {
					if (listener instanceof LabelledListener) {
						((LabelledListener) listener).onResultWithLabel(
								resultValue, businessType);
					} else {
						listener.onResultText(resultValue);
					}
				}
			}
		} else if (Functions.nonNull(confirmFlag).equals("0")) {
			// confirmFlag "0" ends the flow with an empty message. reset runs even when no
			// listener is live.
			if (listener != null && activity != null && !activity.isFinishing()) {
				listener.onSuccessText("");
			}
			reset();
		}
	}
	
	/**
	 * Lazily created by onConfirmFlag. Its success or error comes back through onSuccess and
	 * onError.
	 */
	private SmsCodeVerifier flowHelper;

	@Override
	public final void onSuccess() {
		// After verification, the callback is cleared and setCallback's logic runs again.
		// checkStatus "1" to "5" submits, and anything else reports resultValue to the listener.
		setCallback((ResultCallback) null);
	}

	@Override
	public final void onError(String msg) {
		// Forwards the verifier's message without reset, so the flow fields keep their values.
		if (listener != null && activity != null && !activity.isFinishing()) {
			listener.onSuccessText(msg);
		}
	}

	@Override
	public final void netException(Request request, Exception e) {
		// Only failures of this instance's current query or submit are reported, and only to a
		// live listener.
		if ((request == submitRequest || request == queryRequest)
				&& listener != null && activity != null && !activity.isFinishing()) {
			hideLoading();
			listener.onError();
		}
	}

	@Override
	public final void handleTimeout(Request request) {
		if ((request == submitRequest || request == queryRequest)
				&& listener != null && activity != null && !activity.isFinishing()) {
			hideLoading();
			// Unlike netException, this path discards any exception the listener throws.
			try {
				listener.onError();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 展示风险测评等级相关信息，决定是否继续
	 */
	private void showRiskDialog() {
		// Needs both activity and listener. Without them no dialog is shown and the flow stalls.
		if (activity == null || listener == null) {
			return;
		}
		final LinearLayout qrsView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_risk_dialog1, null);
		TextView tipView = (TextView) qrsView.findViewById(R.id.tv_tip);
		LinearLayout qrsLayout1 = (LinearLayout) qrsView.findViewById(R.id.ll_fxcsnl);
		final TextView fxcslxView = (TextView) qrsView.findViewById(R.id.tv_fxcslx);
		final ImageView fxcslxImageView = (ImageView) qrsView.findViewById(R.id.img_fxcslx);
		LinearLayout qrsLayout2 = (LinearLayout) qrsView.findViewById(R.id.ll_tzpz);
		final TextView tzpzView = (TextView) qrsView.findViewById(R.id.tv_tzpz);
		final ImageView tzpzImageView = (ImageView) qrsView.findViewById(R.id.img_tzpz);
		LinearLayout qrsLayout3 = (LinearLayout) qrsView.findViewById(R.id.ll_tzqx);
		final TextView tzqxView = (TextView) qrsView.findViewById(R.id.tv_tzqx);
		final ImageView tzqxImageView = (ImageView) qrsView.findViewById(R.id.img_tzqx);
		LinearLayout qrsLayout4 = (LinearLayout) qrsView.findViewById(R.id.ll_yqsy);
		TextView yqsyTextView = (TextView) qrsView.findViewById(R.id.ctv_yqsy);
		final TextView yqsyView = (TextView) qrsView.findViewById(R.id.tv_yqsy);
		final ImageView yqsyImageView = (ImageView) qrsView.findViewById(R.id.img_yqsy);
		LinearLayout qrsLayout5 = (LinearLayout) qrsView.findViewById(R.id.ll_zdksl);
		final TextView zdkslView = (TextView) qrsView.findViewById(R.id.tv_zdksl);
		final ImageView zdkslImageView = (ImageView) qrsView.findViewById(R.id.img_zdksl);
		TextView tvYxksName = (TextView) qrsView.findViewById(R.id.tv_yxks_name);
		
		// Brokers 8647 and 8601 relabel the expected-return row.
		if (AppUtil.getBrokerId() == 8647 ||
				AppUtil.getBrokerId() == 8601) {
			yqsyTextView.setText("");
		}
		tipView.setText(resultMessage);
		// Each of the five rows works the same way. The row hides when its text or its flag is
		// empty. Flag "0" shows the not-adapt icon and colour, "1" the adapt ones, and any other
		// value hides just the icon. For example, riskFlag "2" with suitabilityText set shows the
		// row without an icon.
		if (Functions.nonNull(suitabilityText).length() == 0
				|| Functions.nonNull(riskFlag).equals("")) {
			qrsLayout1.setVisibility(View.GONE);
		} else {
			qrsLayout1.setVisibility(View.VISIBLE);
			fxcslxView.setText(suitabilityText);
			if (Functions.nonNull(riskFlag).equals("0")) {
				fxcslxImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.not_adapt));
				fxcslxView.setTextColor(qrsView.getResources().getColor(
						R.color.not_adapt));
			} else if (Functions.nonNull(riskFlag).equals("1")) {
				fxcslxImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.adapt));
				fxcslxView.setTextColor(qrsView.getResources().getColor(
						R.color.adapt));
			} else {
				fxcslxImageView.setVisibility(View.GONE);
			}
		}
		if (Functions.nonNull(varietyText).length() == 0
				|| Functions.nonNull(productFlag).equals("")) {
			qrsLayout2.setVisibility(View.GONE);
		} else {
			qrsLayout2.setVisibility(View.VISIBLE);
			tzpzView.setText(varietyText);
			if (Functions.nonNull(productFlag).equals("0")) {
				tzpzImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.not_adapt));
				tzpzView.setTextColor(qrsView.getResources().getColor(
						R.color.not_adapt));
			} else if (Functions.nonNull(productFlag).equals("1")) {
				tzpzImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.adapt));
				tzpzView.setTextColor(qrsView.getResources().getColor(
						R.color.adapt));
			} else {
				tzpzImageView.setVisibility(View.GONE);
			}
		}
		if (Functions.nonNull(riskLevelText).length() == 0
				|| Functions.nonNull(investFlag).equals("")) {
			qrsLayout3.setVisibility(View.GONE);
		} else {
			qrsLayout3.setVisibility(View.VISIBLE);
			tzqxView.setText(riskLevelText);
			if (Functions.nonNull(investFlag).equals("0")) {
				tzqxImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.not_adapt));
				tzqxView.setTextColor(qrsView.getResources().getColor(
						R.color.not_adapt));
			} else if (Functions.nonNull(investFlag).equals("1")) {
				tzqxImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.adapt));
				tzqxView.setTextColor(qrsView.getResources().getColor(
						R.color.adapt));
			} else {
				tzqxImageView.setVisibility(View.GONE);
			}
		}
		// The fourth row pairs termText (field 6231) with termFlag (6223), under the
		// expected-return label.
		if (Functions.nonNull(termText).length() == 0
				|| Functions.nonNull(termFlag).equals("")) {
			qrsLayout4.setVisibility(View.GONE);
		} else {
			qrsLayout4.setVisibility(View.VISIBLE);
			yqsyView.setText(Functions.nonNull(termText));
			if (Functions.nonNull(termFlag).equals("0")) {
				yqsyImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.not_adapt));
				yqsyView.setTextColor(qrsView.getResources().getColor(
						R.color.not_adapt));
			} else if (Functions.nonNull(termFlag).equals("1")) {
				yqsyImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.adapt));
				yqsyView.setTextColor(qrsView.getResources().getColor(
						R.color.adapt));
			} else {
				yqsyImageView.setVisibility(View.GONE);
			}
		}
		if (Functions.nonNull(yieldText).length() == 0
				|| Functions.nonNull(yieldFlag).equals("")) {
			qrsLayout5.setVisibility(View.GONE);
		} else {
			// Broker 8634 relabels the fifth row's name.
			if (AppUtil.getBrokerId() == 8634) {
				tvYxksName.setText("");
			}
			qrsLayout5.setVisibility(View.VISIBLE);
			NumberFormat percent = NumberFormat.getPercentInstance();
			percent.setMaximumFractionDigits(2);
			zdkslView.setText(Functions.nonNull(yieldText));
			if (Functions.nonNull(yieldFlag).equals("0")) {
				zdkslImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.not_adapt));
				zdkslView.setTextColor(qrsView.getResources().getColor(
						R.color.not_adapt));
			} else if (Functions.nonNull(yieldFlag).equals("1")) {
				zdkslImageView.setImageDrawable(qrsView.getResources()
						.getDrawable(R.drawable.adapt));
				zdkslView.setTextColor(qrsView.getResources().getColor(
						R.color.adapt));
			} else {
				zdkslImageView.setVisibility(View.GONE);
			}
		}

		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle("");
		dialog.contentView = qrsView;
		// Type 3 offers proceed or cancel when an evaluation is possible or jumpUrl is set.
		// Otherwise it shows one button that ends the flow.
		if (resultType == 3) {
			if (needsInputCheck() ||
					Functions.nonNull(jumpUrl).trim()
							.length() != 0) {
				dialog.setPositiveButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						if (Functions.nonNull(jumpUrl)
								.trim().length() > 0
								&& activity != null) {
							bundle.putString("nexturl",
									jumpUrl);
							intent.setClass(
									activity,
									BrowserActivity.class);
							intent.putExtras(bundle);
							activity.startActivity(intent);
							confirmed = true;
						} else {
							confirmed = true;
							openRiskEvaluation();
						}
					}
				});
				dialog.setNegativeButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						if (listener != null && activity != null && !activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				});
			} else {
				dialog.setPositiveButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						if (listener != null && activity != null && !activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				});
			}
		} else if (resultType == 13) {
				// Type 13 has the same proceed option, but declining submits with 1026 "5" when
				// confirmFlag is "1". The reply then comes back through the type-13 branch into
				// onConfirmFlag. With any other confirmFlag, declining ends the flow.
				if (needsInputCheck()
						|| Functions
								.nonNull(jumpUrl).trim().length() != 0) {
					dialog.setPositiveButton(
							"",
							new ConfirmListener() {
								@Override
								public void onListener() {
									Bundle bundle = new Bundle();
									Intent intent = new Intent();
									if (Functions
											.nonNull(jumpUrl)
											.trim().length() > 0
											&& activity != null) {
										bundle.putString("nexturl",
												jumpUrl);
										intent.setClass(
												activity,
												BrowserActivity.class);
										intent.putExtras(bundle);
										activity.startActivity(intent);
										confirmed = true;
									} else {
										confirmed = true;
										openRiskEvaluation();
									}
								}
							});
					dialog.setNegativeButton("", new ConfirmListener() {
						@Override
						public void onListener() {
							if (Functions
									.nonNull(confirmFlag)
									.equals("1")) {
								requestSubmit("5", false);
							} else {
								if (listener != null && activity != null && !activity.isFinishing()) {
									listener.onSuccessText("");
								}
								reset();
							}
						}
					});
				} else {
					dialog.setPositiveButton("", new ConfirmListener() {
						@Override
						public void onListener() {
							if (Functions.nonNull(confirmFlag).equals("1")) {
								requestSubmit("5", false);
							} else {
								if (listener != null && activity != null && !activity.isFinishing()) {
									listener.onSuccessText("");
								}
								reset();
							}
						}
					});
				}
		} else if (resultType == 14) {
			// Type 14 continues through dispatchStatus on confirm and ends on cancel.
			dialog.setPositiveButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					dispatchStatus();
				} 
			});
			dialog.setNegativeButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					if (listener != null && activity != null && !activity.isFinishing()) {
						listener.onSuccessText(null);
					}
					reset();
				}
			});
		} else {
			// The remaining types reaching this dialog (2, and 1 for broker 8661) confirm into a
			// second dialog. That is the new-style one for broker 8646 and the unadapt one
			// otherwise, with showCancel true only for type 1.
			dialog.setPositiveButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					if (AppUtil.getBrokerId() == 8646) {
						showNewAdapterDialog(resultType == 1);
					} else {
						showUnadaptDialog(resultType == 1);
					}
				}
			});
				dialog.setNegativeButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						if (listener != null && activity != null && !activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				});
		}
		dialog.setCancelable(false);
		dialog.show(activity);
	}

	/**
	 * 进入风险测评
	 */
	void openRiskEvaluation() {
		// Broker 8626 with businessType "4" or "6" uses evaluation type 7. RiskEvaluationNew opens
		// directly with otcCode when one is set. The early return keeps these cases out of the
		// default type 2 below.
		if (("4".equals(businessType) || "6".equals(businessType)) && AppUtil.getBrokerId() == 8626) {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			if (!TextUtils.isEmpty(otcCode)) {
				bundle.putString("otcinstitutioncode", otcCode);
				bundle.putInt("type", 7);
				intent.setClass(activity, RiskEvaluationNew.class);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			} else {
				TradeHelper.openRiskEvaluation(activity, 7);
			}
			return;
		}
		TradeHelper.openRiskEvaluation(activity, 2);
	}
	
	private boolean needsInputCheck() {
		// The OTC evaluation check applies only for businessType "6" with broker 8626. All other
		// cases use AppUtil.canEvaluate.
		return businessType.equals("6") && AppUtil.getBrokerId() == 8626 ? 
				AppUtil.canEvaluateOtc() : AppUtil.canEvaluate();
	}
	
	/**
	 * 协议确认对话框，可带倒计时
	 * 
	 * @param title 标题
	 * @param content 内容，或网页地址
	 * @param agreeName 协议名称
	 * @param permissions "1"加载网址，"2"加载html文本，其他显示纯文本
	 */
	final void showAgreement(String title, final String content, String agreeName, String permissions) {
		if (activity == null || listener == null) {
			return;
		}
		CountdownDialog dialog = new CountdownDialog();
		// "1" loads content as a URL in a web view, "2" loads it as HTML, and any other mode shows
		// it as plain text.
		if (permissions.equals("1") || permissions.equals("2")) {
			LinearLayout qrsView = (LinearLayout) activity.getLayoutInflater()
					.inflate(R.layout.dialog_webview, null);
			MyWebVeiw webView = (MyWebVeiw) qrsView.findViewById(R.id.webview);
			if(permissions.equals("2")){
				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
			} else {
				webView.loadUrl(content);
			}
			dialog.contentView = qrsView;
		} else {
			dialog.message = content;
		}
		dialog.setTitle(title);
		// countingDown mirrors whether a countdown will run. CountdownHandler clears it when the
		// count reaches zero.
		if (countdownSeconds > 0) {
			dialog.countingDown = true;
		} else {
			dialog.countingDown = false;
		}
		dialog.setAgreementText("<font color='#FFC382'>我已阅读并同意</font><font color='#4992F7'>"
				+ agreeName + "</font>");
		dialog.setPositiveButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				// The confirm button keeps the dialog open while countdownMillis is still zero or
				// more. For countdownSeconds 3, ticks show 3, 2, 1 and 0 while millis drops
				// 3000→2000→1000→0→-1000. Only after the fourth tick does confirm reach
				// dispatchStatus.
				if (countdownSeconds > 0 && countdownMillis >= 0) {
					dialog.keepOpen();
				} else {
					dispatchStatus();
				}
			}
		});
		dialog.setNegativeButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				// Cancelling removes pending ticks before ending the flow.
				if (countdownSeconds > 0 && countdownMillis >= 0) {
					stopCountdown();
				}
				if (listener != null && activity != null && !activity.isFinishing()) {
					listener.onSuccessText(null);
				}
				reset();
			}
		});
		if (countdownSeconds > 0) {
			// A new handler is bound to this dialog. The shared countdown task reads the
			// countdownHandler field on every tick, so ticks always go to the most recently opened
			// dialog.
			countdownHandler = new CountdownHandler(dialog);
			startCountdown();
		}
		dialog.setCancelable(false);
		dialog.show(activity);
	}
	
	/**
	 * 签署协议确认框
	 * 
	 * @param title 标题
	 * @param resultMessage 说明文字
	 * @param showCancel 是否有取消按钮
	 */
	private void showContractDialog(String title, String resultMessage, boolean showCancel) {
		if (activity == null || listener == null) {
			return;
		}
		// The agreement checkbox starts unticked, and confirm refuses to proceed until agreedFlag
		// is true.
		agreedFlag = false;
		final RelativeLayout qrsView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_dzht_layout, null);
		LinearLayout qrsCheckBox = (LinearLayout) qrsView.findViewById(R.id.ll_checkbox_confirm);
		String confirmText;
		String cancelText;
		// For types 11, 15 and 24, the checkbox is hidden and agreedFlag preset to true when
		// jumpUrl is set or any of the three item strings is empty. Confirm then works at once.
		// Type 24 also overrides both button labels.
		if (resultType == 11 || 
				resultType == 15 || 
				resultType == 24) {
			if (!TextUtils.isEmpty(jumpUrl)) {
				qrsCheckBox.setVisibility(View.GONE);
				agreedFlag = true;
				confirmText = "";
				cancelText = "";
			} else {
				if (!TextUtils.isEmpty(itemNames) && !TextUtils.isEmpty(itemInfos)
						&& !TextUtils.isEmpty(itemFlags)) {
					confirmText = "";
					cancelText = "";
				} else {
					qrsCheckBox.setVisibility(View.GONE);
					agreedFlag = true;
					confirmText = "";
					cancelText = "";
				}
			}
			if (resultType == 24) {
				confirmText = "";
				cancelText = "";
			}
		} else {
			confirmText = "";
			cancelText = "";
		}
		
		TextView qrsTextView = (TextView) qrsView.findViewById(R.id.tv_content);
		final LinearLayout qrsLayout = (LinearLayout) qrsView.findViewById(R.id.ll_qrs);
		final ImageView qrsImageView = (ImageView) qrsView.findViewById(R.id.img_checkbox);
		final TextView confirmView = (TextView) qrsView.findViewById(R.id.tv_confirm);
		qrsTextView.setText(resultMessage);

		qrsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ticking requires checkedItems to exist and every entry to be true, meaning each
				// listed item was opened and confirmed. With zero items the loop is skipped and
				// the box toggles freely.
				boolean flag = true;
				if (checkedItems == null) {
					return;
				}
				for (int i = 0; i < checkedItems.length; i++) {
					if (!checkedItems[i]) {
						flag = false;
						break;
					}
				}
				if (!flag) {
					Toast.makeText(activity,
							"", Toast.LENGTH_SHORT).show();
				} else {
					if (agreedFlag) {
						qrsImageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
						agreedFlag = false;
					} else {
						qrsImageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
						agreedFlag = true;
					}
				}
			}
		});
		
		// Must run before the loop below, which reads itemList. It also resets checkedItems to all
		// false for the new item count.
		buildItemList();
		
		for (int i = 0; i < itemList.size(); i++) {
			final ListItem item = itemList.get(i);
			TextView textView = new TextView(activity);
			textView.setText(Functions.nonNull(itemList.get(i).itemName));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(qrsView.getResources().getColor(
					R.color.approriateness_blue));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 0);
			qrsLayout.addView(textView, params);
			final int index = i;

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flag "1" opens the item as a URL and "2" as HTML in a web dialog. Other
					// flags show it as text. Items with empty info do nothing on click.
					if (item.itemFlag != null
							&& (item.itemFlag.equals("1") || item.itemFlag
									.equals("2"))) {
						if(item.itemInfo != null && item.itemInfo.length()>0){
							showItemWebDialog(arg0,
									qrsImageView, item.itemName,
									item.itemInfo, index,
									item.itemFlag.equals("2"));
						}
					} else {
						if(item.itemInfo != null && item.itemInfo.length()>0){
							showItemTextDialog(arg0,
									qrsImageView, item.itemName,
									item.itemInfo, index);
						}
					}
				}
			});

		}
		
		// Broker 8659 names the single item in the confirm text, or uses a generic phrase for
		// several items.
		if (AppUtil.getBrokerId() == 8659) {
			if (itemList.size() == 1) {
				confirmView.setText("我已阅读并接受上述《"
						+ itemList.get(0).itemName
						+ "");
			} else if (itemList.size() > 1) {
				confirmView.setText("我已阅读并接受上述《相关协议》");
			}
		}
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(title);
		dialog.contentView = qrsView;
		dialog.setCancelable(false);
		
		if (showCancel) {
			dialog.setNegativeButton(cancelText, new ConfirmListener() {
				@Override
				public void onListener() {
					// For type 24, cancel still continues through dispatchStatus instead of ending
					// the flow.
					if (resultType == 24) {
						dispatchStatus();
					} else {
						if (listener != null && 
								activity != null && 
								!activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				}
			});
		}
		dialog.setPositiveButton(confirmText, new ConfirmListener() {
			@Override
			public void onListener() {
				// Once agreed, confirm either hands off to the browser (marking confirmed) or
				// continues through dispatchStatus. Without agreement it stays open and shows a
				// toast.
				if (agreedFlag) {
					if (!TextUtils.isEmpty(jumpUrl) && activity != null) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						bundle.putString("nexturl", jumpUrl);
						intent.setClass(activity, BrowserActivity.class);
						intent.putExtras(bundle);
						activity.startActivity(intent);
						confirmed = true;
					} else {
						dispatchStatus();
					}
				} else {
					dialog.keepOpen();
					Toast.makeText(
							activity,
							"",
							Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		dialog.show(activity);
	}

	/**
	 * 以文本显示单个协议
	 */
	private void showItemTextDialog(View view, ImageView checkBox, String title, String content, final int index) {
		// tipDialog is replaced for each item opened. Confirming marks that item's checkedItems
		// entry only after any countdown has run out.
		tipDialog = new ConfirmDialog2();
		tipDialog.setTitle(Functions.nonNull(title));
		tipDialog.message = Functions.nonNull(content);
		tipDialog.setCancelable(false);
		tipDialog.setPositiveButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				if (countdownSeconds > 0 && countdownMillis >= 0) {
					tipDialog.keepOpen();
				} else {
					checkedItems[index] = true;
				}
			}
		});
		// Each opened item restarts the countdown from countdownSeconds, and only then gains a
		// negative button that stops it.
		if (countdownSeconds > 0) {
			countdownHandler = new CountdownHandler(tipDialog);
			tipDialog.setNegativeButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					stopCountdown();
				}
			});
			startCountdown();
		}
		tipDialog.show(activity);
	}

	/**
	 * 以网页显示单个协议
	 * 
	 * @param isHtml true时content为html文本，否则为网址
	 */
	private void showItemWebDialog(View view, ImageView checkBox, String title, String content, final int index, boolean isHtml) {
		// The same as the text variant, but the content is shown in a web view as a URL or, when
		// isHtml is true, as HTML.
		LinearLayout qrsView = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.dialog_webview, null);
		MyWebVeiw webView = (MyWebVeiw) qrsView.findViewById(R.id.webview);
		if (isHtml) {
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(content);
		}
		tipDialog = new ConfirmDialog2();
		tipDialog.setTitle(Functions.nonNull(title));
		tipDialog.contentView = qrsView;
		tipDialog.setCancelable(false);
		tipDialog.setPositiveButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				if (countdownSeconds > 0 && countdownMillis >= 0) {
					tipDialog.keepOpen();
				} else {
					checkedItems[index] = true;
				}
			}
		});
		// Like the text variant, this rebinds the countdown handler to the new dialog and restarts
		// the count.
		if (countdownSeconds > 0) {
			countdownHandler = new CountdownHandler(tipDialog);
			tipDialog.setNegativeButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					stopCountdown();
				}
			});
			startCountdown();
		}
		tipDialog.show(activity);
	}
	
	/**
	 * 不适当确认
	 * 
	 * @param showCancel 标题选择
	 */
	final void showUnadaptDialog(boolean showCancel) {
		if (activity == null || listener == null) {
			return;
		}
		// The agreement checkbox starts unticked for each new dialog.
		agreedFlag = false;
		final RelativeLayout qrsView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.approriateness_unadapt_layout, null);

		TextView customer_name_TextView = (TextView) qrsView.findViewById(R.id.tv_customer_name);
		LinearLayout llCNameLayout = (LinearLayout) qrsView.findViewById(R.id.ll_customer_name);

		TextView customer_account_TextView = (TextView) qrsView.findViewById(R.id.tv_customer_account);
		LinearLayout llCAccountLayout = (LinearLayout) qrsView.findViewById(R.id.ll_customer_account);

		TextView customer_risk_level_TextView = (TextView) qrsView.findViewById(R.id.tv_customer_risklevel);
		LinearLayout llRiskLevelLayout = (LinearLayout) qrsView.findViewById(R.id.ll_customer_risklevel);

		TextView product_name_TextView = (TextView) qrsView.findViewById(R.id.tv_product_name);
		TextView tvProductName = (TextView) qrsView.findViewById(R.id.tv_product);
		LinearLayout llPNameLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_name);

		TextView product_code_TextView = (TextView) qrsView.findViewById(R.id.tv_product_code);
		LinearLayout llPCodeLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_code);

		TextView product_variety_TextView = (TextView) qrsView.findViewById(R.id.tv_product_variety);
		LinearLayout llPVarietyLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_variety);

		TextView product_yield_TextView = (TextView) qrsView.findViewById(R.id.tv_product_risklevel);
		LinearLayout llPYieldLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_risklevel);

		TextView product_invest_TextView = (TextView) qrsView.findViewById(R.id.tv_product_invest_term);
		LinearLayout llPInvestLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_invest_term);

		TextView tvYqsy = (TextView) qrsView.findViewById(R.id.tv_yqsy);

		// Brokers 8647 and 8601 relabel the expected-return row.
		if (AppUtil.getBrokerId() == 8647) {
			tvYqsy.setText("");
		}
		if (AppUtil.getBrokerId() == 8601) {
			tvYqsy.setText("");
		}

		TextView product_risk_TextView = (TextView) qrsView.findViewById(R.id.tv_product_yqsy);
		LinearLayout llPRiskLayout = (LinearLayout) qrsView.findViewById(R.id.ll_product_yqsy);

		TextView qrsTextView = (TextView) qrsView.findViewById(R.id.tv_approriateness);
		LinearLayout qrsLayout1 = (LinearLayout) qrsView.findViewById(R.id.ll_approriateness);
		final LinearLayout qrsLayout2 = (LinearLayout) qrsView.findViewById(R.id.ll_qrs);
		final ImageView qrsImageView = (ImageView) qrsView.findViewById(R.id.img_checkbox);

		TextView tvMarkName = (TextView) qrsView.findViewById(R.id.tv_title);
		TextView tvConfirmText = (TextView) qrsView.findViewById(R.id.tv_confirm);
		// Broker 8617 replaces the section title and the confirm text with fixed strings.
		if (AppUtil.getBrokerId() == 8617) {
			tvMarkName.setText("三、确认书：");
			tvConfirmText.setText("我已阅读并接受上述《确认书》");
		}
		// && binds tighter than ||, so the label changes for businessType "8" with channelType
		// "3", or for businessType "23" on any channel.
		if("8".equals(businessType)&&"3".equals(channelType) || "23".equals(businessType)){
			tvProductName.setText("");
		}
		// Each customer and product row hides when its text is blank after trimming. Otherwise it
		// shows that text unchanged.
		if (Functions.nonNull(customerNameText).trim().length() == 0) {
			llCNameLayout.setVisibility(View.GONE);
		} else {
			customer_name_TextView.setText(Functions.nonNull(customerNameText));
		}
		if (Functions.nonNull(customerAccountText).trim().length() == 0) {
			llCAccountLayout.setVisibility(View.GONE);
		} else {
			customer_account_TextView.setText(Functions
					.nonNull(customerAccountText));
		}
		if (Functions.nonNull(suitabilityText).trim().length() == 0) {
			llRiskLevelLayout.setVisibility(View.GONE);
		} else {
			customer_risk_level_TextView.setText(Functions.nonNull(suitabilityText));
		}
		if (Functions.nonNull(productNameText).trim().length() == 0) {
			llPNameLayout.setVisibility(View.GONE);
		} else {
			product_name_TextView.setText(Functions.nonNull(productNameText));
		}
		if (Functions.nonNull(productCodeText).trim().length() == 0) {
			llPCodeLayout.setVisibility(View.GONE);
		} else {
			product_code_TextView.setText(Functions.nonNull(productCodeText));
		}
		if (Functions.nonNull(productVarietyText).trim().length() == 0) {
			llPVarietyLayout.setVisibility(View.GONE);
		} else {
			product_variety_TextView.setText(Functions
					.nonNull(productVarietyText));
		}
		// productRiskText (field 6213) fills the product risk-level row. productYieldText (field
		// 6222) fills the expected-return row further down.
		if (Functions.nonNull(productRiskText).trim().length() == 0) {
			llPYieldLayout.setVisibility(View.GONE);
		} else {
			product_yield_TextView.setText(Functions.nonNull(productRiskText));
		}
		if (Functions.nonNull(investTermText).trim().length() == 0) {
			llPInvestLayout.setVisibility(View.GONE);
		} else {
			product_invest_TextView
					.setText(Functions.nonNull(investTermText));
		}
		if (Functions.nonNull(productYieldText).trim().length() == 0) {
			llPRiskLayout.setVisibility(View.GONE);
		} else {
			product_risk_TextView
					.setText(Functions.nonNull(productYieldText));
		}
		if (TextUtils.isEmpty("" + resultType)) {
			qrsLayout1.setVisibility(View.GONE);
		} else {
			// Type 1 gets blue conclusion text, and every other type orange.
			if (resultType != 1) {
				qrsTextView.setText("");
				qrsTextView.setTextColor(qrsView.getResources().getColor(
						R.color.approriateness_orange));
			} else if (resultType == 1) {
				qrsTextView.setText("");
				qrsTextView.setTextColor(qrsView.getResources().getColor(
						R.color.approriateness_blue));
			}
		}
		
		qrsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same gate as the contract dialog: every listed item must have been confirmed
				// before the box can be ticked.
				boolean flag = true;
				if (checkedItems != null) {
					for (int i = 0; i < checkedItems.length; i++) {
						if (!checkedItems[i]) {
							flag = false;
							break;
						}
					}
				} else {
					return;
				}
				if (!flag) {
					Toast.makeText(activity,
							"", Toast.LENGTH_SHORT).show();
				} else {
					if (agreedFlag) {
						qrsImageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
						agreedFlag = false;
					} else {
						qrsImageView.setImageDrawable(v.getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
						agreedFlag = true;
					}
				}
			}
		});
		// Rebuilds itemList and resets checkedItems before the item rows are added.
		buildItemList();
		
		for (int i = 0; i < itemList.size(); i++) {
			final ListItem item = itemList.get(i);
			TextView textView = new TextView(activity);
			textView.setText(Functions.nonNull(itemList.get(i).itemName));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(qrsView.getResources().getColor(
					R.color.approriateness_blue));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 5, 0, 0);
			qrsLayout2.addView(textView, params);
			final int index = i;

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (item.itemFlag != null
							&& (item.itemFlag.equals("1") || item.itemFlag
									.equals("2"))) {
						if(item.itemInfo != null && item.itemInfo.length()>0){
							showItemWebDialog(arg0,
									qrsImageView, item.itemName,
									item.itemInfo, index,
									item.itemFlag.equals("2"));
						}
					} else {
						if(item.itemInfo != null && item.itemInfo.length()>0){
							showItemTextDialog(arg0,
									qrsImageView, item.itemName,
									item.itemInfo, index);
						}
					}
				}
			});

		}
		
		// Broker 8659 names the single item in the confirm text, or uses a generic phrase for
		// several items.
		if (AppUtil.getBrokerId() == 8659) {
			if (itemList.size() == 1) {
				tvConfirmText.setText("我已阅读并接受上述《"
						+ itemList.get(0).itemName
						+ "");
			} else if (itemList.size() > 1) {
				tvConfirmText.setText("我已阅读并接受上述《相关协议》");
			}
		}

		ConfirmDialog2 dialog = new ConfirmDialog2();
		// showCancel only picks the title. The negative button below is added in both cases.
		dialog.setTitle(showCancel ? "" : "不适当性确认");
		dialog.contentView = qrsView;
		dialog.setCancelable(false);

		dialog.setNegativeButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						if (listener != null && 
								activity != null && 
								!activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				});
		dialog.setPositiveButton(("8".equals(businessType) && "3".equals(channelType) || "23".equals(businessType)) ? "" : "",
				new ConfirmListener() {
					@Override
					public void onListener() {
						// Continues only after the checkbox is ticked. Otherwise the dialog stays
						// open and shows a toast.
						if (agreedFlag) {
							dispatchStatus();
						} else {
							dialog.keepOpen();
							Toast.makeText(
									activity,
									"",
									Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		dialog.show(activity);
	}
	
	/**
	 * 新版的弹框
	 * 
	 * @param showCancel 标题选择
	 */
	final void showNewAdapterDialog(boolean showCancel) {
		if (activity == null || listener == null) {
			return;
		}
		
		final RelativeLayout qrsView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.newadapter_dialog_layout, null);

		TextView resultTextView = (TextView) qrsView.findViewById(R.id.tv_result);
		
		TextView riskLevelTextView = (TextView) qrsView.findViewById(R.id.tv_riskLevel);

		TextView productLevelTextView = (TextView) qrsView.findViewById(R.id.tv_productLevel);

		TextView riskToleranceTextView = (TextView) qrsView.findViewById(R.id.tv_riskTolerance);
		
		// Type 1 shows the conclusion in blue, and other types in orange.
		if (resultType != 1) {
			resultTextView.setText("");
			resultTextView.setTextColor(qrsView.getResources().getColor(
					R.color.approriateness_orange));
		} else if (resultType == 1) {
			resultTextView.setText("");
			resultTextView.setTextColor(qrsView.getResources().getColor(
					R.color.approriateness_blue));
		}
		// The risk-level label depends on whether riskFlag is exactly "1".
		if(!"1".equals(riskFlag)){
			riskLevelTextView.setText("");
		}else{
			riskLevelTextView.setText("");
		}
		productLevelTextView.setText(productRiskText);
		riskToleranceTextView.setText(suitabilityText);
		
		// There is no checkbox here. The rebuilt itemList is handed to ConfirmDialog along with
		// the host activity.
		buildItemList();
		
		ConfirmDialog confirmDialog = new ConfirmDialog();
		confirmDialog.setTitle(showCancel ? "" : "不适当性确认");
		confirmDialog.contentView = qrsView;
		confirmDialog.hostActivity = activity;
		confirmDialog.itemList = itemList;
		confirmDialog.setCancelable(false);

		confirmDialog.setNegativeButton("", new ConfirmListener() {
					@Override
					public void onListener() {
						if (listener != null && 
								activity != null && 
								!activity.isFinishing()) {
							listener.onSuccessText(null);
						}
						reset();
					}
				});
		confirmDialog.setPositiveButton(("8".equals(businessType) && "3".equals(channelType) || "23".equals(businessType)) ? "" : "",
				new ConfirmListener() {
					@Override
					public void onListener() {
						// Confirm continues through dispatchStatus without any agreement check.
						dispatchStatus();
					}
				});

		confirmDialog.show(activity);
	}
	
	/**
	 * One agreement entry. itemFlag "1" means the info is a URL, "2" means it is HTML, and
	 * anything else means plain text.
	 */
	public final class ListItem {
		public String itemName;
		public String itemFlag;
		public String itemInfo;

		public ListItem(String name, String flag, String info) {
			this.itemName = name;
			this.itemFlag = flag;
			this.itemInfo = info;
		}
	}
	
	/**
	 * Taken from fields 6219, 6220 and 6224 of the query reply. They are parallel,
	 * separator-delimited lists that buildItemList splits into ListItem entries.
	 */
	String itemNames;
	String itemInfos;
	String itemFlags;
	
	/**
	 * agreedFlag is the checkbox state. checkedItems records which listed items the user
	 * confirmed, indexed like itemList.
	 */
	boolean agreedFlag;
	boolean[] checkedItems;
	/**
	 * Holds the most recently opened item dialog, which its own confirm listener reads when
	 * keeping itself open.
	 */
	ConfirmDialog2 tipDialog;
	
	private void buildItemList() {
		// The list is reused and cleared, not reallocated, after the first build.
		if (itemList == null) {
			itemList = new ArrayList<ListItem>();
		} else {
			itemList.clear();
		}
		// && binds tighter than ||. There are no items when types 11 and 15 lack any of the three
		// strings, or whenever itemNames is null or empty. checkedItems then becomes an empty
		// array.
		if ((resultType == 11
					|| resultType == 15)
				&& (TextUtils.isEmpty(itemNames)
						|| TextUtils.isEmpty(itemInfos)
						|| TextUtils.isEmpty(itemFlags))
				|| itemNames == null
				|| itemNames.length() == 0) {
			checkedItems = new boolean[0];
			return;
		} else {
			// A name list ending with the marker loses its last character before splitting.
			if (itemNames.endsWith("")) {
				itemNames = itemNames.substring(0, itemNames.length() - 1);
			}
		}
		// A split limit of -1 keeps trailing empty entries, so a list with n separators always
		// yields n+1 entries.
		String[] itemNames = Functions.nonNull(this.itemNames).split("\\"
				+ "", -1);
		String[] itemFlags = Functions.nonNull(this.itemFlags).split("\\"
				+ "", -1);
		String[] itemInfos = Functions.nonNull(this.itemInfos).split("\\"
				+ "", -1);
		// The item count comes from the names. Missing flags default to "0" (plain text) and
		// missing info to empty. For example, three names with one flag give items 2 and 3 the
		// flag "0".
		checkedItems = new boolean[itemNames.length];
		for (int i = 0; i < itemNames.length; i++) {
			checkedItems[i] = false;
			String itemName = itemNames[i];
			String itemFlag = i >= itemFlags.length ? "0" : itemFlags[i];
			String itemInfo = i >= itemInfos.length ? "" : itemInfos[i];
			ListItem item = new ListItem(itemName, itemFlag, itemInfo);
			itemList.add(item);
		}
	}
	
	private void showSimpleDialog(String title, String msg, boolean showCancel) {
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle(Functions.nonNull(title));
		dialog.message = Functions.nonNull(msg);
		// Confirm continues through dispatchStatus. The optional cancel ends the flow, but resets
		// state only when the listener and activity are live.
		dialog.setPositiveButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				dispatchStatus();
			}
		});
		dialog.setCancelable(false);
		if (showCancel) {
			dialog.setNegativeButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					if (listener != null && 
							activity != null && 
							!activity.isFinishing()) {
						listener.onSuccessText(null);
						reset();
					}
				}
			});
		}
		dialog.show(activity);
	}
	
	private void showCallDialog(final boolean complete) {
		ConfirmDialog2 dialog = new ConfirmDialog2();
		dialog.setTitle("");
		dialog.message = resultMessage;
		dialog.setPositiveButton("", new ConfirmListener() {
			@Override
			public void onListener() {
				// Marks the handoff and starts an ACTION_CALL intent to servicePhone. That Android
				// action needs the CALL_PHONE permission.
				confirmed = true;
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse(""
								+ servicePhone));
				activity.startActivity(intent);
			}
		});
		dialog.setCancelable(false);
		// With complete true, cancel just ends the flow.
		if (complete) {
			dialog.setNegativeButton("", new ConfirmListener() {
				@Override
				public void onListener() {
					if (listener != null && activity != null && !activity.isFinishing()) {
						listener.onSuccessText(null);
					}
					reset();
				}
			});
			
		} else {
			dialog.setNegativeButton((("25".equals(businessType) || "28".equals(businessType)) ? "" : ""),
				new ConfirmListener() {
					@Override
					public void onListener() {
						// With complete false, the second button forces resultStatus "2" and
						// confirmFlag "1". businessType "25" and "28" then continue directly
						// through dispatchStatus. Other types first show the agreement dialog,
						// whose confirm also calls dispatchStatus.
						if (!"25".equals(businessType) && !"28".equals(businessType)) {
							resultStatus = "2";
							confirmFlag = "1";
							showAgreement(TextUtils
									.isEmpty(introText) ? "" : introText,
									itemInfos,
									Functions
											.nonNull(itemNames),
									itemFlags);
						} else {
							resultStatus = "2";
							confirmFlag = "1";
							dispatchStatus();
						}
					}
				});
		}
		dialog.show(activity);
	}


	public final boolean isCurrentListener(FlowListener listener) {
		// True only for the stored listener when the query reported evalRequired 1.
		return this.listener == listener
				&& evalRequired == 1;
	}
	
	public final String currentResultMessage() {
		// Returns null unless evalRequired is 1.
		return evalRequired == 1 ? resultMessage : null;
	}
	
	private void hideLoading() {
		// Only BaseActivity hosts provide a loading dialog. This restores cancelability before
		// dismissing it.
		if (activity != null && activity instanceof BaseActivity) {
			Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}
	
	private void showLoading() {
		// The loading dialog is made non-cancelable while a request is pending.
		if (activity != null && activity instanceof BaseActivity) {
			Dialog dialog = ((BaseActivity) activity).getLoadingDialog();
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * countdownMillis holds the remaining milliseconds and drops by countdownInterval each tick. A
	 * negative value means the countdown has finished. stopCountdown leaves it unchanged.
	 */
	int countdownMillis;		// 倒计时计时
	int countdownInterval = 1000;	// 1秒执行一次倒计时
	private Runnable countdownTask;	// 倒计时任务
	CountdownHandler countdownHandler;		// 倒计时更新UI
	
	/* 开始倒计时 */
	private void startCountdown() {
		// Restarts from countdownSeconds. The Runnable is created once and reused by every dialog,
		// and it is posted to run immediately.
		countdownMillis = countdownSeconds * 1000;	// 转换成毫秒
		if (countdownTask == null) {
			countdownTask = new Runnable() {
				@Override
				public void run() {
					if (countdownMillis >= 0) {
						// Sends the whole seconds remaining as the message's what value. Integer
						// division rounds down, so 2500 ms would send 2.
						countdownHandler.sendEmptyMessage(countdownMillis / 1000 /* 秒 */);
						countdownHandler.postDelayed(this, countdownInterval);
						countdownMillis -= countdownInterval;
					} else {
						stopCountdown();
					}
				}
			};
		}
		countdownHandler.postDelayed(countdownTask, 0);
	}
	
	/* 停止倒计时 */
	public final void stopCountdown() {
		// Removes pending ticks from the current handler. It assumes a handler has been set up by
		// a countdown start.
		countdownHandler.removeCallbacks(countdownTask);
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs it, so ticks update
	 * the dialog on that thread.
	 */
	final class CountdownHandler extends Handler {
		ConfirmDialog2 dialog = null;

		public CountdownHandler(ConfirmDialog2 dialog) {
			this.dialog = dialog;
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks arriving after the dialog is hidden are ignored.
			if (dialog == null || dialog.isHidden()) {
				return;
			}
			int timer = msg.what;
			// Positive seconds show the count in grey. Zero stops countingDown on a
			// CountdownDialog and restores the blue button text.
			if (timer > 0) {
				dialog.setPositiveText("" + timer + "");
				dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_gray));
			} else {
				if (dialog instanceof CountdownDialog) {
					((CountdownDialog)dialog).countingDown = false;
				}
				dialog.setPositiveText("");
				dialog.setPositiveTextColor(dialog.getResources().getColor(R.color.dialog_blue));
			}
		}
	}
	
	/**
	 * Taken from field 6227. When it is non-blank, confirm buttons open BrowserActivity with it
	 * under "nexturl" instead of continuing in-app.
	 */
	String jumpUrl;
}
