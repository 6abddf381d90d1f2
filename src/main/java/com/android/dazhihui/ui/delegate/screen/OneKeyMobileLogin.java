/*
 * Runs a phone-number registration flow over SMS. A button press sends request 13048, which
 * returns the phone number and a list of SMS ports. If there are several ports the user picks one;
 * then a text built from the broker id, the phone number and a random token is sent. When the send
 * broadcast reports success, a delayed runnable sends request 13050 to check the registration.
 * After one failure, timeout or network error it retries once three seconds later, and after a
 * second it opens MobileLogin. On success the returned password is XOR-combined with the token,
 * saved with the trade account in AppConfig, and trading starts.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DialogFactory;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class OneKeyMobileLogin extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * The two action strings are used both by the PendingIntents in sendSms and by the
     * IntentFilters in init, so the receivers only fire if these stay identical.
     */
    private static String sendAction = "com.haitongzq.send";
    private static String deliveryAction = "com.haitongzq.delivery";
    private DzhHeader header;
    private Dialog loadingDialog;
    private SmsResultReceiver sendReceiver;
    private SmsResultReceiver deliveryReceiver;
    /**
     * handleResponse tells replies apart by comparing the request object against this field and
     * registerRequest by identity.
     */
    RequestPacket operatorRequest;
    private RequestPacket registerRequest;
    private Button oneKeyButton = null;
    private String phoneNumber = "";
    /**
     * Set by buildSmsContent on every call, so it always holds the token from the most recent SMS,
     * which is the key later used to decode the returned password.
     */
    private String token = "";
    private String[][] operators = null;
    private Handler handler = new Handler();
    /**
     * currentState is set to stateRequesting only by retryRunnable and goes back to idle when a
     * registration reply arrives; the error handlers read it to choose between retrying and just
     * showing a toast.
     */
    private int stateIdle = -1;
    private int stateRequesting = 1;
    private int currentState = this.stateIdle;
    /**
     * Row index into operators chosen in the port dialog; it is reset to 0 before the dialog opens
     * so it matches the item checked by default.
     */
    private int selectedOperator = 0;
    /**
     * 0 until the SMS is confirmed sent, 1 while the first registration check is pending, 2 once
     * the single retry has been scheduled.
     */
    private int retryCount = 0;
    /**
     * Each run builds a new 13050 packet carrying the phone number and session id and stores it in
     * registerRequest before sending, so the identity check in handleResponse matches the latest
     * attempt.
     */
    private Runnable retryRunnable = new Runnable() {
        public final void run() {
            OneKeyMobileLogin.this.currentState = OneKeyMobileLogin.this.stateRequesting;
            TradeResult tradeResult = new TradeResult("13050").put("1208", OneKeyMobileLogin.this.phoneNumber).put("1750", TradeHelper.getSessionId());
            OneKeyMobileLogin.this.registerRequest = new RequestPacket(new PacketData[]{new PacketData(15, tradeResult.build())});
            RequestPacket request = OneKeyMobileLogin.this.registerRequest;
            request.timeoutMs = 7000L;
            OneKeyMobileLogin.this.registRequestListener(OneKeyMobileLogin.this.registerRequest);
            OneKeyMobileLogin.this.sendRequest(OneKeyMobileLogin.this.registerRequest);
        }
    };

    /**
     * Wires up the header and button and registers both SMS receivers; onDestroy unregisters them.
     */
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_one_key_mobile_login);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.header.setListeners(this, this);
        this.oneKeyButton = (Button) findViewById(R.id.btn_one_key);
        this.oneKeyButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // The loading dialog stays up through the whole flow and is dismissed only on
                // failure paths or when the port dialog appears.
                OneKeyMobileLogin.this.getLoadingDialog().show();
                TradeResult tradeResult = new TradeResult("13048");
                tradeResult.put("1750", TradeHelper.getSessionId());
                OneKeyMobileLogin.this.operatorRequest = new RequestPacket(new PacketData[]{new PacketData(15, tradeResult.build())});
                OneKeyMobileLogin.this.registRequestListener(OneKeyMobileLogin.this.operatorRequest);
                OneKeyMobileLogin.this.sendRequest(OneKeyMobileLogin.this.operatorRequest);
            }
        });
        // Both receivers are the same class; onReceive branches on the intent action.
        this.sendReceiver = new SmsResultReceiver();
        IntentFilter sendFilter = new IntentFilter(sendAction);
        Functions.registerReceiver(this, this.sendReceiver, sendFilter, null);
        this.deliveryReceiver = new SmsResultReceiver();
        IntentFilter deliveryFilter = new IntentFilter(deliveryAction);
        Functions.registerReceiver(this, this.deliveryReceiver, deliveryFilter, null);
    }

    public void handleResponse(Request request, Response response) {
        PacketData data = ((ResponsePacket2) response).packetData;
        // A reply without packet data is ignored, and the loading dialog remains shown.
        if (data != null) {
            TradeResult tradeResult = TradeResult.parse(data.data);
            if (request == this.operatorRequest) {
                if (tradeResult.isSuccess()) {
                    this.phoneNumber = Functions.nonNull(tradeResult.getString("1208"));
                    // Field 2007 holds name,port pairs separated by commas. For example,
                    // "X,111,Y,222" gives two rows, {X,111} and {Y,222}.
                    ArrayList<String> operatorList = Functions.split(Functions.nonNull(tradeResult.getString("2007")), ",");
                    int operatorCount = operatorList.size() / 2;
                    // A single item such as "X" gives zero by integer division, so the count is
                    // forced to 1. With three items the count is 1 and the last item is dropped.
                    if (operatorCount == 0 && operatorList.size() == 1) {
                        operatorCount = 1;
                    }
                    this.operators = (String[][]) Array.newInstance(String.class, new int[]{operatorCount, 2});
                    int j;
                    if (operatorCount != 1 || operatorList.size() != 1) {
                        // In this branch the label array has the same length as operators, one
                        // label per row.
                        String[] items2 = new String[(operatorList.size() / 2)];
                        for (j = 0; j < this.operators.length; j++) {
                            this.operators[j][0] = operatorList.get(j * 2);
                            this.operators[j][1] = operatorList.get((j * 2) + 1);
                            items2[j] = operatorList.get(j * 2) + "用户";
                        }
                        getLoadingDialog().dismiss();
                        this.selectedOperator = 0;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setTitle("请确认你的运营商");
                        dialog.setSingleChoiceItems(items2, this.selectedOperator, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface d, int which) {
                                OneKeyMobileLogin.this.selectedOperator = which;
                            }
                        });
                        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface d, int which) {
                                OneKeyMobileLogin.this.getLoadingDialog().show();
                                // Sends to the port column of the chosen row. buildSmsContent
                                // generates a fresh token for this message.
                                OneKeyMobileLogin.this.sendSms(OneKeyMobileLogin.this.operators[OneKeyMobileLogin.this.selectedOperator][1], OneKeyMobileLogin.this.buildSmsContent());
                            }
                        });
                        dialog.create().show();
                    } else {
                        // With a single item, that value serves as both name and port, and the SMS
                        // goes out straight away with no dialog.
                        this.operators[0][0] = operatorList.get(0);
                        this.operators[0][1] = operatorList.get(0);
                        sendSms(this.operators[0][1], buildSmsContent());
                    }
                } else {
                    getLoadingDialog().dismiss();
                    // Clears the stored trade result and shows the server's message from field
                    // 21009.
                    TradeHelper.setCurrentResult((TradeResult) null);
                    Toast.makeText(this, tradeResult.getString("21009"), Toast.LENGTH_LONG).show();
                }
            } else if (request == this.registerRequest) {
                // Reset before branching, so any later network error or timeout takes the toast
                // path unless a retry sets the state again.
                this.currentState = this.stateIdle;
                if (tradeResult.isSuccess()) {
                    String password = Functions.nonNull(tradeResult.getString("2007"));
                    String tradeAccount = tradeResult.getString("2002");
                    // The password field is decoded with the token that was sent in the SMS; an
                    // empty value or an empty token yields an empty string.
                    String encryptPassword = xorCipher(password.trim(), this.token);
                    AppConfig appConfig = AppConfig.getInstance();
                    // The account and decoded password go into the static mobileLoginData, which
                    // save(43) then persists.
                    AppConfig.mobileLoginData = new String[]{tradeAccount, encryptPassword};
                    appConfig.save(43);
                    promptTrade("注册成功", "恭喜您，注册成功！快登录" + getResources().getString(R.string.app_name) + "，进行交易吧！", "立即登录", null, new ConfirmDialog2.ConfirmListener() {
                        // Clears the relogin flag, opens the trade screen, starts syncing selected
                        // stocks and closes this screen.
                        public final void onListener() {
                            TradeLogin.sNeedsRelogin = false;
                            TradeHelper.startTrade((Context) OneKeyMobileLogin.this, 0);
                            AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
                            OneKeyMobileLogin.this.finish();
                        }
                    }, null, null);
                } else if (this.retryCount == 1) {
                    this.handler.removeCallbacks(this.retryRunnable);
                    this.handler.postDelayed(this.retryRunnable, 3000);
                    this.retryCount = 2;
                } else if (this.retryCount == 2) {
                    getLoadingDialog().dismiss();
                    TradeHelper.setCurrentResult((TradeResult) null);
                    startActivity(MobileLogin.class);
                    finish();
                }
            }
        }
    }

    /**
     * Mirrors the failure branch of handleResponse while a registration check is in flight; at any
     * other stage it only reports the error.
     */
    public void netException(Request request, Exception e) {
        if (this.currentState == this.stateRequesting) {
            if (this.retryCount == 1) {
                this.handler.removeCallbacks(this.retryRunnable);
                this.handler.postDelayed(this.retryRunnable, 3000);
                this.retryCount = 2;
            } else if (this.retryCount == 2) {
                getLoadingDialog().dismiss();
                TradeHelper.setCurrentResult((TradeResult) null);
                startActivity(MobileLogin.class);
                finish();
            }
        } else {
            showToast("网络请求异常！");
            getLoadingDialog().dismiss();
        }
    }

    /**
     * Same retry-or-fallback logic as netException, applied to timeouts.
     */
    public void handleTimeout(Request request) {
        if (this.currentState == this.stateRequesting) {
            if (this.retryCount == 1) {
                this.handler.removeCallbacks(this.retryRunnable);
                this.handler.postDelayed(this.retryRunnable, 3000);
                this.retryCount = 2;
            } else if (this.retryCount == 2) {
                getLoadingDialog().dismiss();
                TradeHelper.setCurrentResult((TradeResult) null);
                startActivity(MobileLogin.class);
                finish();
            }
        } else {
            showToast("网络请求超时！");
            getLoadingDialog().dismiss();
        }
    }

    // Reads the input as hex byte pairs and XORs each value with the matching digit of the repeated sequence.
    private static String xorCipher(String originalString, String sequence) {
        // For example, "0A1F" with sequence "73" gives the pairs 10 and 31; 7^10=13 and 3^31=28,
        // so the result is "1328". Results are decimal numbers joined with no separator.
        String encryptedString = "";
        if (TextUtils.isEmpty(originalString) || TextUtils.isEmpty(sequence)) {
            return encryptedString;
        }
        try {
            // An odd-length input makes the last substring call throw before any XOR is done, so
            // the catch returns an empty string.
            String[] disposePassword = new String[(originalString.length() / 2)];
            for (int i = 0; i < originalString.length(); i += 2) {
                disposePassword[i / 2] = new StringBuilder().append(parseLongOrZero(originalString.substring(i, i + 2), 16)).toString();
            }
            StringBuilder randomSb = new StringBuilder(sequence);
            // The sequence is repeated until it is at least as long as the number of pairs, then
            // cut to exactly that length.
            while (randomSb.length() < disposePassword.length) {
                randomSb.append(sequence);
            }
            String random = randomSb.substring(0, disposePassword.length);
            for (int i2 = 0; i2 < disposePassword.length; i2++) {
                // A non-digit character in the sequence parses to 0, so the XOR leaves that value
                // unchanged.
                encryptedString = encryptedString + (parseLongOrZero(random.substring(i2, i2 + 1), 0) ^ parseLongOrZero(disposePassword[i2], 0));
            }
            return encryptedString;
        } catch (Exception e) {
            Functions.logError();
            return encryptedString;
        }
    }

    /**
     * Radix 0 selects a plain decimal parse. Any parse failure is logged and yields 0.
     */
    private static long parseLongOrZero(String numString, int radix) {
        try {
            return radix == 0 ? Long.parseLong(numString) : Long.parseLong(numString, radix);
        } catch (Exception e) {
            Functions.logError();
            return 0;
        }
    }

    final class SmsResultReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int resultCode = getResultCode();
            if (action.equals(OneKeyMobileLogin.sendAction)) {
                switch (resultCode) {
                    // -1 is Activity.RESULT_OK: the SMS left the device, so the first registration
                    // check is scheduled three seconds later and retryCount becomes 1.
                    case -1:
                        OneKeyMobileLogin.this.handler.removeCallbacks(OneKeyMobileLogin.this.retryRunnable);
                        OneKeyMobileLogin.this.handler.postDelayed(OneKeyMobileLogin.this.retryRunnable, 3000);
                        OneKeyMobileLogin.this.retryCount = 1;
                        return;
                    // Codes 1 to 4 are the SmsManager send errors (generic failure, radio off,
                    // null PDU, no service).
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        OneKeyMobileLogin.this.getLoadingDialog().dismiss();
                        OneKeyMobileLogin.this.showToast("短信发送失败，请稍候再试。");
                        return;
                    default:
                        return;
                }
            } else if (action.equals(OneKeyMobileLogin.deliveryAction)) {
                // Delivery success needs no action, since sending already started the check; only
                // delivery errors are reported.
                switch (resultCode) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        OneKeyMobileLogin.this.getLoadingDialog().dismiss();
                        OneKeyMobileLogin.this.showToast("短信发送失败，请稍候再试。");
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Produces "dzh-<broker id>-0-<phone>-<token>". Each call replaces the stored token, so the
     * message must be built right before sending.
     */
    private String buildSmsContent() {
        StringBuffer buffer = new StringBuffer("dzh-");
        buffer.append(AppUtil.getBrokerId()).append("-0-").append(this.phoneNumber).append("-");
        this.token = NumberUtils2.randomNumber();
        buffer.append(this.token);
        return buffer.toString();
    }

    private void sendSms(String smsPort, String smsContent) {
        SmsManager smsManager = SmsManager.getDefault();
        // These broadcasts carry the send and delivery actions that the receivers registered in
        // init listen for.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(sendAction), 0);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent(deliveryAction), 0);
        try {
            // A null service centre address uses the default. If sending throws, for example when
            // SMS permission is missing, a centered toast is shown instead.
            smsManager.sendTextMessage(smsPort, null, smsContent, sentIntent, deliveredIntent);
        } catch (Exception e) {
            getLoadingDialog().dismiss();
            Toast toast = Toast.makeText(this, "　　短信发送失败，请检查" + getResources().getString(R.string.app_name) + "是否有发送短信的权限。", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public final void showToast(String content) {
        Toast toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Created on first use and reused afterwards. The "registering" text is set only if the layout
     * has the info view.
     */
    public Dialog getLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = DialogFactory.createDialog(this, DialogFactory.DialogStyle.LOADING);
            TextView dialog_title = (TextView) this.loadingDialog.findViewById(R.id.dialog_load_info);
            if (dialog_title != null) {
                dialog_title.setText("正在注册，请稍等...");
                dialog_title.setVisibility(View.VISIBLE);
            }
        }
        return this.loadingDialog;
    }

    protected void onDestroy() {
        // Removing the pending runnable stops a registration check from firing after the screen is
        // gone. unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and that case is ignored.
        this.handler.removeCallbacks(this.retryRunnable);
        try {
            unregisterReceiver(this.sendReceiver);
            unregisterReceiver(this.deliveryReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    public boolean OnChildClick(View child) {
        // A header child tagged 0 closes the screen; false is returned in every case.
        if (((Integer) child.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Sets the header's style, the "手机注册" title and this activity as listener.
     */
    public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
        obj.style = 40;
        obj.title = "手机注册";
        obj.listener = this;
    }

    /**
     * Keeps the header passed in by the callback, so changeLookFace refreshes that instance.
     */
    public void getTitle(DzhHeader tl) {
        this.header = tl;
    }

    /**
     * The null check covers a theme change that arrives before the header exists.
     */
    protected void changeLookFace(LookFace faceID) {
        super.changeLookFace(faceID);
        if (this.header != null) {
            this.header.refreshLookFace();
        }
    }
}
