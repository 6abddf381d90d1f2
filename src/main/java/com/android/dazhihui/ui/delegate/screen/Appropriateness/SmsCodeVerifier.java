/*
 * Runs an SMS verification-code dialog. show builds the dialog, starts a 60000 ms resend countdown
 * and at once asks the server to send a code. Each request is a 22014 trade request whose field
 * 1026 is "1" to request a code or "2" to submit the typed code, and the request tag is true only
 * for a submit. Only the latest request, kept in pendingRequest, is handled: a successful submit
 * calls callback.onSuccess, while a failed result, or a network error or timeout on a submit,
 * calls callback.onError. handler, countdownTask, remainingTime and dialog are shared by the
 * dialog's listeners and CountdownTicker.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.Dazhihui.Holder;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.widget.SmsCodeDialog;
import com.android.dazhihui.util.Functions;

public final class SmsCodeVerifier implements ResponseListener {
    SmsCodeDialog dialog;
    private final int defaultTimeout = 60000;
    /**
     * Countdown left in milliseconds. The ticker shows it divided by 1000 and lowers it by
     * tickInterval on each run.
     */
    int remainingTime = this.defaultTimeout;
    /**
     * Milliseconds between ticks, and also the amount taken off remainingTime per tick.
     */
    int tickInterval = 1000;
    /**
     * Optional dialog text; when it is null or empty, show uses its built-in notice.
     */
    String message;
    Handler handler;
    Runnable countdownTask;
    /**
     * Must be set before the cancel button is pressed, because cancel calls onError on it with no
     * null check.
     */
    Callback callback;
    String accountId;
    /**
     * Sent as field 1800 of every request, passed through Functions.nonNull first.
     */
    String branchCode;
    /**
     * Holds only the latest request. A reply to an earlier one, such as a code request followed by
     * a resend, is ignored.
     */
    private RequestPacket pendingRequest = null;

    public SmsCodeVerifier() {
    }

    public SmsCodeVerifier(String accountId, String branchCode) {
        this.accountId = accountId;
        this.branchCode = branchCode;
    }

    /**
     * Must run on a thread with a Looper, since the first call creates a Handler with the
     * no-argument constructor. Each call replaces dialog with a new one.
     */
    public final void show() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        if (this.countdownTask == null) {
            this.countdownTask = new CountdownTicker(this);
        }
        // Removing queued ticks first keeps a repeated show from running two tick chains, which
        // would take 2000 ms off remainingTime per second.
        this.handler.removeCallbacks(this.countdownTask);
        this.remainingTime = 60000;
        this.dialog = new SmsCodeDialog();
        if (this.message != null && this.message.length() != 0) {
            this.dialog.message = this.message;
        } else {
            this.dialog.message = "尊敬的客户，根据您开通我公司互联网营业厅服务时的约定，我公司将通过短信向您发送验证码以核实您的意愿，确认签署相关文件。";
        }
        this.dialog.tip = ApproriatenessTest.sharedTip;
        this.dialog.getCodeListener = new SmsCodeDialog.ClickListener() {
            @Override
            public final void onClick() {
                // Before the trade server is known this only warns; the countdown still restarts and the request
                // is still sent.
                if ((Holder.getInstance().tradeHost != null) == false) {
                    Toast.makeText(AppState.getInstance().currentActivity, "网络不给力请重试！", Toast.LENGTH_LONG).show();
                }
                startCountdown();
                sendRequest("1");
            }
        };
        SmsCodeDialog dialog = this.dialog;
        SmsCodeDialog.ClickListener confirmListener = new SmsCodeDialog.ClickListener() {
            @Override
            public final void onClick() {
                // A null or empty code only shows a toast; the dialog stays open and nothing is
                // sent.
                if (Functions.nonNull(SmsCodeVerifier.this.dialog.inputCode).length() == 0) {
                    AppState.getInstance().currentActivity.showShortToast("请输入验证码!");
                } else {
                    // Sends type "2" with the typed code, then dismisses the dialog without
                    // waiting for the reply, which arrives in handleResponse.
                    sendRequest("2");
                    SmsCodeVerifier.this.dialog.dismiss();
                }
            }
        };
        dialog.confirmText = "确认";
        dialog.showConfirm = true;
        dialog.confirmListener = confirmListener;
        SmsCodeDialog dialog1 = this.dialog;
        SmsCodeDialog.ClickListener cancelListener = new SmsCodeDialog.ClickListener() {
            @Override
            public final void onClick() {
                // Cancel reports onError with a null message, unlike the network-failure text used
                // elsewhere.
                callback.onError(null);
                SmsCodeVerifier.this.dialog.dismiss();
            }
        };
        dialog1.cancelText = "取消";
        dialog1.showCancel = true;
        dialog1.cancelListener = cancelListener;
        this.dialog.show(AppState.getInstance().currentActivity);
        // The countdown starts and the first code is requested as soon as the dialog appears, with
        // no button press.
        this.startCountdown();
        this.sendRequest("1");
    }

    /**
     * Posts the ticker with zero delay, so the first tick runs on a later handler turn. show must
     * already have created handler and countdownTask, or this throws NullPointerException.
     */
    public final void startCountdown() {
        this.handler.postDelayed(this.countdownTask, 0L);
    }

    final void sendRequest(String submitType) {
        // Every request starts from a new 22014 request. Field 1026 carries submitType, and fields
        // 2315, 9006 and 1800 are filled the same way for both types.
        TradeResult params = TradeHelper.newRequest("22014").put("1026", submitType);
        params = params.put("2315", "0");
        params = params.put("9006", "");
        params = params.put("1800", Functions.nonNull(this.branchCode));

        boolean submitFlag;
        // Only a submit adds the typed code as field 6225 and tags the request true; a code
        // request is tagged false.
        if (submitType.equals("2")) {
            submitFlag = true;
            params.put("6225", this.dialog.inputCode);
        } else {
            submitFlag = false;
        }

        PacketData[] packets;
        packets = new PacketData[1];
        packets[0] = new PacketData(params.build());
        // Replacing pendingRequest here makes the callbacks ignore any earlier request's reply.
        this.pendingRequest = new RequestPacket(packets);

        this.pendingRequest.tag = submitFlag;
        this.pendingRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(this.pendingRequest);
        // A loading dialog is shown for every request and closed by whichever of the three
        // callbacks arrives.
        AppState.getInstance().currentActivity.getLoadingDialog().show();
    }

    @Override
    public final void handleResponse(Request request, Response response) {
        // The loading dialog closes first, even for replies to superseded requests or invalid
        // packets.
        if (AppState.getInstance().currentActivity.getLoadingDialog().isShowing()) {
            AppState.getInstance().currentActivity.getLoadingDialog().dismiss();
        }

        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(packetData, AppState.getInstance().currentActivity)) {
            TradeResult tradeResult = TradeResult.parse(packetData.data);

            if (request == this.pendingRequest) {
                if (tradeResult.isSuccess()) {
                    // The tag set in sendRequest tells a submit (true) from a code request
                    // (false).
                    if (((Boolean) request.getTag())) {
                        if (this.callback != null) {
                            this.callback.onSuccess();
                        }
                    } else if (!TextUtils.isEmpty(Functions.nonNull(tradeResult.getString(0, "1208")))) {
                        // For a code request, the toast shows field 1208 of entry 0 when it is
                        // non-empty, otherwise a fixed sent message.
                        AppState.getInstance().currentActivity.showShortToast(Functions.nonNull(tradeResult.getString(0, "1208")));
                    } else {
                        AppState.getInstance().currentActivity.showShortToast("验证码已发指定手机");
                    }
                } else if (this.callback != null) {
                    // Any failed result, for a submit or a code request, goes to onError with
                    // field 21009 as the message.
                    this.callback.onError(tradeResult.getString("21009"));
                }
            }
        }
    }

    @Override
    public final void netException(Request request, Exception name) {
        if (AppState.getInstance().currentActivity.getLoadingDialog().isShowing()) {
            AppState.getInstance().currentActivity.getLoadingDialog().dismiss();
        }
        // Network errors reach onError only for submit requests; a failed code request just closes
        // the loading dialog.
        if (request == this.pendingRequest && ((Boolean) request.getTag()) && this.callback != null) {
            this.callback.onError("网络不给力请重试！");
        }
    }

    @Override
    public final void handleTimeout(Request header) {
        if (AppState.getInstance().currentActivity.getLoadingDialog().isShowing()) {
            AppState.getInstance().currentActivity.getLoadingDialog().dismiss();
        }
        // Same rule as netException: only a timed-out submit reaches onError.
        if (header == this.pendingRequest && ((Boolean) header.getTag()) && this.callback != null) {
            this.callback.onError("网络不给力请重试！");
        }
    }

    /**
     * onSuccess follows a verified code; onError receives a server message, the network-failure
     * text, or null on cancel.
     */
    public interface Callback {
        public void onError(String errorMsg);
        public void onSuccess();
    }

    /**
     * Self-reposting tick that drives the code button through the verifier's shared fields.
     */
    static final class CountdownTicker implements Runnable {
        final SmsCodeVerifier verifier;

        CountdownTicker(SmsCodeVerifier _verifier) {
            this.verifier = _verifier;
        }

        // Ticks the code button's countdown, then re-enables it once time runs out
        @Override
        public final void run() {
            // Starting at 60000 with a 1000 ms interval, the label reads 60, 59, … 1 over 60 runs,
            // and the 61st run sees 0 and resets. Integer division means 1500 would show 1.
            if (this.verifier.remainingTime > 0) {
                verifier.dialog.setCodeButton(-5658199, false, "请稍候" + verifier.remainingTime / 1000 + "'");
                verifier.handler.postDelayed(this, verifier.tickInterval);
                verifier.remainingTime = verifier.remainingTime - verifier.tickInterval;
            } else {
                // Removing callbacks ends the chain, and restoring 60000 lets the next
                // startCountdown run a full 60000 ms again.
                verifier.handler.removeCallbacks(verifier.countdownTask);
                verifier.remainingTime = 60000;
                verifier.dialog.setCodeButton(-13421773, true, "获取验证码");
            }
        }
    }
}
