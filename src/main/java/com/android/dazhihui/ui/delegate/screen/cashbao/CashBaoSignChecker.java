/*
 * Checks whether the logged-in account has finished CashBao signing before opening its menu.
 * checkSignStatus wraps request 12796 in a TaskChain task, shows a loading dialog, and maps the
 * result through a step that dismisses it. The subscriber then opens CashBaoMenu when all four
 * signing flags on SignInfo are set, and otherwise shows a warning dialog that can lead to
 * CashBaoOneKeySignActivity. A null result ends the flow with no screen change; it comes from not
 * being logged in, an invalid or empty reply, or a failed one, which also shows the server
 * message. Network errors and timeouts are passed through the chain, dismiss the dialog and show a
 * toast.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.DialogUtils;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;

/**
 * 一键签约前检查
 */
public final class CashBaoSignChecker{
	/** The check in flight: a request holds its listener only weakly. */
	private static ResponseListener inFlight;

	/**
	 * activity is used on every path for dialogs, string lookups and starting screens.
	 */
	public final void checkSignStatus(final Activity activity) {
		TaskChain chain = TaskChain.create(new TaskChain.Task<SignInfo>(){
			@Override
			public void run(final ResultListener<SignInfo> listener) {
				if (TradeHelper.isLoggedIn()) {
					TradeResult kResult = TradeHelper.newRequest("12796");
					PacketData[] datas = new PacketData[]{new PacketData(kResult.build())};
					final RequestPacket request = new RequestPacket(datas);
					request.setListener(inFlight = new ResponseListener() {
						
						@Override
						public void handleResponse(Request req, Response response) {
							// Clears the static reference only while it still points at this
							// listener, so a newer check started meanwhile keeps its own.
							if (inFlight == this) inFlight = null;
							PacketData rData = ((ResponsePacket2) response).packetData;
							if (PacketData.isValid(rData, activity)) {
								// Replies that fail validation or answer another request fall
								// through to the null result below.
								if (req == request) {
									TradeResult kResult = TradeResult.parse(rData.data);
									// On a failed result the 21009 message is shown here, and the
									// chain still gets null.
									if (!kResult.isSuccess()) {
										String message = kResult.getString("21009");
										ConfirmDialog2 dialogView = new ConfirmDialog2();
										dialogView.setTitle(activity.getResources().getString(R.string.warn));
										dialogView.message = message;
										dialogView.setPositiveButton(activity.getResources().getString(R.string.confirm),null);
										dialogView.show(activity);
									} else {
										// SignInfo is built from the first row only; a flag counts
										// as true only when its field is exactly "1".
										if(kResult.getRowCount()>0){
											String fundCode = Functions.nonNull(kResult.getString(0, "1090"));
											String userName = Functions.nonNull(kResult.getString(0, "1115"));
											String jsessionid = Functions.nonNull(kResult.getString(0,"1800"));
											boolean classifiedAuthority = "1".equals(kResult.getString(0, "1863"))?true:false;
											"1".equals(kResult.getString(0, "6040"));
											boolean isCashbaoAvailable =  "1".equals(kResult.getString(0, "6041"))?true:false;
											boolean isFundRiskAssessAccount =  "1".equals(kResult.getString(0, "6154"))?true:false;
											boolean isFundRiskAssessAvailable =  "1".equals(kResult.getString(0, "6156"))?true:false;
											boolean isMarginAccount =  "1".equals(kResult.getString(0, "1946"))?true:false;
											SignInfo info = new SignInfo(fundCode,userName,jsessionid,classifiedAuthority,isCashbaoAvailable,isFundRiskAssessAccount,isFundRiskAssessAvailable,isMarginAccount);
											listener.onResult(info);
											return;
										}
									}
								}
							}
							// Reached by every path that did not return above, so each reply ends
							// in one onResult call.
							listener.onResult(null);
						}
						
						@Override
						public void netException(Request request, Exception exception) {
							listener.netException(request, exception);
						}
						
						@Override
						public void handleTimeout(Request request) {
							listener.handleTimeout(request);
						}
					});
					NetworkManager.getInstance().sendRequest(request);
				} else {
					listener.onResult(null);
				}
			}
			
		});
		// The loading dialog is dismissed in the mapper when a result arrives, and in the
		// subscriber on a network error or timeout.
		final Dialog dialog = DialogUtils.showLoadingDialog(activity);
		chain.map(new TaskChain.Mapper(){

			@Override
			public Object apply(Object result) {
				dialog.dismiss();
				return (SignInfo)result;
			}
		}).subscribe(new ResultListener() {

			@Override
			public void onResult(Object o) {
				final SignInfo info = (SignInfo) o;
				// Nothing more to show: any warning for a failed reply was already shown by the
				// request listener.
				if (info == null) return;
				boolean signOver = false;
				
				if(info.elecContractSigned&&info.taSigned&&info.elecSignConfirmed&&info.riskConfirmed){
					signOver = true;
				}
				if(signOver){
					Intent intent=new Intent();
					intent.setClass(activity, CashBaoMenu.class);
					activity.startActivity(intent);
				}else{
					String title = activity.getString(R.string.warn);
					ConfirmDialog2 dialogView=new ConfirmDialog2();
					if (!TextUtils.isEmpty(title)) {
						dialogView.setTitle(title);
					}
					dialogView.message = "";
					if (!TextUtils.isEmpty("")) {
						// Buttons are added only when their labels are non-empty. Confirm hands
						// the whole SignInfo to the one-key signing screen under the key
						// "SignInfo", which putSerializable accepts only because SignInfo is
						// Serializable.
						dialogView.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
								Intent intent = new Intent(activity,CashBaoOneKeySignActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("SignInfo", info);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						});
					}
					if (!TextUtils.isEmpty("")) {
						dialogView.setNegativeButton("", new ConfirmDialog2.ConfirmListener() {
							@Override
							public void onListener() {
							}
						});
					}
					dialogView.show(activity);
				}
			}
			@Override
			public void handleResponse(Request sentRequest,
					Response reply) {
				
			}
			@Override
			public void netException(Request exception, Exception error) {
				// Network errors and timeouts both dismiss the loading dialog here before the
				// toast.
				dialog.dismiss();
				DialogUtils.showToast("", activity);
			}
			@Override
			public void handleTimeout(Request sentRequest) {
				dialog.dismiss();
				DialogUtils.showToast("", activity);
				
			}
			
			});
	}
}
