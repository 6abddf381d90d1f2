/*
 * Drives a phone-number login screen for trading: the user enters an 11-digit number and a picture
 * code to request an SMS, then logs in with the number and a password. The get-code button sends
 * one packet and starts a 30-second countdown on the handler. The login button sends a second
 * packet carrying a fresh random key, which the response handler later combines with the password
 * to check the server's reply and derive the session key. Both requests are matched in
 * handleResponse, netException and handleTimeout by object identity against the request and
 * loginRequest fields. The phone number and password are kept in AppConfig.mobileLoginData, which
 * init reads to prefill the fields and each successful reply writes.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.CipherHelper;
import com.android.dazhihui.ui.delegate.model.DataFormatter;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.RandomCodeView;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/**
 * Acts as its own header listener: OnChildClick handles header button taps and createTitleObj
 * fills the title object.
 */
public class MobileLoginNew extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    Button btn;
    /**
     * Random key made in onLoginClick and sent inside the login packet; handleResponse appends it
     * to the hash input, so it must stay unchanged until the login reply arrives.
     */
    byte[] randomKey;
    Runnable countdownRunnable;
    /**
     * Holds the prefilled phone number and password read in init; an entry stays null when nothing
     * suitable was stored.
     */
    private Object[] data;
    EditText et_password;
    EditText et_phone_num;
    EditText et_randomcode;
    RandomCodeView randomcodeview;
    Button btn_getyzm;
    String btn_getyzmStr;
    /**
     * The SMS-code request last sent; handleResponse compares by identity, so a reply to an
     * earlier, replaced request does not match.
     */
    RequestPacket request = null;
    /**
     * Milliseconds left on the countdown; reset to 30000 when the countdown ends.
     */
    int count = 30000;
    /**
     * Countdown step in milliseconds, used both as the repost delay and as the decrement.
     */
    int dis = 1000;
    Handler handler;
    /**
     * Login request last sent; netException and handleTimeout also use it to pick out login
     * failures.
     */
    RequestPacket loginRequest = null;
    private DzhHeader header;
    private String title;
    private TextView tv__hint;
    private TextView tv_tip;

    @Override
    public void init(Bundle bundle) {
        setContentView(R.layout.mobilelogin_layout_new);
        this.header = (DzhHeader) findViewById(R.id.addTitle);
        this.et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        this.et_randomcode = (EditText) findViewById(R.id.et_randomcode);
        this.randomcodeview = (RandomCodeView) findViewById(R.id.randomcodeview);
        this.et_password = (EditText) findViewById(R.id.et_password);
        this.btn_getyzm = (Button) findViewById(R.id.btn_getyzm);
        this.tv_tip = (TextView) findViewById(R.id.tv_tip);
        this.btn = (Button) findViewById(R.id.btn);
        this.tv__hint = (TextView) findViewById(R.id.tv_hint);
        AppConfig.getInstance().close();
        this.header.setListeners(this, this);
        // Caps the number at 11 characters, so the length checks elsewhere can only fail on
        // shorter input.
        this.et_phone_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.data = new Object[2];
        // The phone is prefilled only when the stored number has exactly 11 characters; the
        // password below is prefilled whenever it is non-empty.
        if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length > 0 && AppConfig.mobileLoginData[0].length() == 11) {
            this.data[0] = AppConfig.mobileLoginData[0];
            this.et_phone_num.setText((String) this.data[0]);
            this.et_phone_num.setFocusable(true);
        }
        if (AppConfig.mobileLoginData != null && AppConfig.mobileLoginData.length > 0 && AppConfig.mobileLoginData[1].length() > 0) {
            this.data[1] = AppConfig.mobileLoginData[1];
            this.et_password.setText((String) this.data[1]);
        }
        // Keeps the button's original caption so the countdown can restore it.
        this.btn_getyzmStr = this.btn_getyzm.getText().toString();
        this.handler = new Handler();
        // Counts down on the "get code" button until it can be pressed again
        this.countdownRunnable = new Runnable() {
            @Override
            public final void run() {
                // Example with count 30000 and dis 1000: successive runs show 30, 29, ... 1, and
                // the 31st run, about 30 seconds after the first, finds count at 0 and resets the
                // button.
                if (MobileLoginNew.this.count > 0) {
                    MobileLoginNew.this.btn_getyzm.setBackgroundResource(R.drawable.frame_dark_style);
                    MobileLoginNew.this.btn_getyzm.setTextColor(-5658199);
                    MobileLoginNew.this.btn_getyzm.setText("请稍候" + (MobileLoginNew.this.count / 1000) + "'");
                    MobileLoginNew.this.btn_getyzm.setEnabled(false);
                    // Reposts before decrementing, so each caption shows the value before this
                    // tick's subtraction.
                    MobileLoginNew.this.handler.postDelayed(this, MobileLoginNew.this.dis);
                    MobileLoginNew.this.count -= MobileLoginNew.this.dis;
                    return;
                }
                MobileLoginNew.this.handler.removeCallbacks(MobileLoginNew.this.countdownRunnable);
                // Restoring count lets the next press count down the full 30 seconds again; the
                // text colour then reflects whether the picture code currently matches.
                MobileLoginNew.this.count = 30000;
                MobileLoginNew.this.btn_getyzm.setBackgroundResource(R.drawable.frame_style);
                if (MobileLoginNew.this.isRandomCodeMatched()) {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-491696);
                } else {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-5658199);
                }
                MobileLoginNew.this.btn_getyzm.setText(MobileLoginNew.this.btn_getyzmStr);
                MobileLoginNew.this.btn_getyzm.setEnabled(true);
            }
        };
        if (AppUtil.getBrokerId() == 8662) {
            this.tv_tip.setVisibility(View.VISIBLE);
        }
        if (AppUtil.getBrokerId() == 8624) {
            this.tv__hint.setVisibility(View.VISIBLE);
        }
        this.et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Below 11 characters the login button gets the grey style, at 11 the blue one;
                // this changes appearance only, and onLoginClick still validates.
                if (charSequence.length() < 11) {
                    MobileLoginNew.this.btn.setBackgroundResource(R.drawable.btn_gray_1);
                    MobileLoginNew.this.btn.setTextColor(-16777216);
                    return;
                }
                MobileLoginNew.this.btn.setBackgroundResource(R.drawable.btn_blue_blue);
                MobileLoginNew.this.btn.setTextColor(-1);
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        this.et_randomcode.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Highlights the get-code button while the typed picture code matches; the same
                // check runs when the code view regenerates and when the countdown ends.
                if (MobileLoginNew.this.isRandomCodeMatched()) {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-491696);
                } else {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-5658199);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
        this.btn_getyzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MobileLoginNew.this.sendMessageYzm();
            }
        });
        this.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                MobileLoginNew.this.onLoginClick();
            }
        });
        this.randomcodeview.setRandomCodeChanged(new RandomCodeView.OnRandomCodeChangedListener() {
            @Override
            public final void onRandomCodeChanged() {
                if (MobileLoginNew.this.isRandomCodeMatched()) {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-491696);
                } else {
                    MobileLoginNew.this.btn_getyzm.setTextColor(-5658199);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is the back key and closes the screen; false is returned either way.
        if (i == 4) {
            finish();
            return false;
        }
        return false;
    }

    /**
     * Sends the SMS-code request only for an 11-digit number and a matching picture code, and
     * otherwise returns silently. The countdown is posted with zero delay before the request is
     * sent, so the button is disabled at once and stays disabled for the whole countdown, whatever
     * the reply.
     */
    private void sendMessageYzm() {
        if (Dazhihui.Holder.getInstance().tradeHost == null) {
            showShortToast("网络不给力请重试！");
        }
        String obj = this.et_phone_num.getText().toString();
        if (obj.length() == 0 || obj.length() != 11) {
            return;
        }
        String obj2 = this.et_randomcode.getText().toString();
        if (obj2.length() != 0 && isRandomCodeMatched()) {
            this.handler.postDelayed(this.countdownRunnable, 0L);
            String obj3 = this.et_phone_num.getText().toString();
            // Builds a trade packet of type 15 with the phone number and the current session id;
            // its reply is handled in the first branch of handleResponse.
            this.request = new RequestPacket(new PacketData[]{new PacketData(15, new TradeResult("13028").put("2002", obj3).put("1205", "13").put("1750", TradeHelper.getSessionId()).build())});
            registRequestListener(this.request);
            sendRequest(this.request);
            getLoadingDialog().show();
        }
    }

    /**
     * Checks the inputs in order (both fields filled, 11-digit number, picture code) and shows the
     * first failing message; a wrong picture code also draws a new code image. Only when all pass
     * is a login packet of type 13 sent.
     */
    private void onLoginClick() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.et_password.getWindowToken(), 0);
        if (Dazhihui.Holder.getInstance().tradeHost == null) {
            showShortToast("网络不给力请重试！");
        }
        String obj = this.et_phone_num.getText().toString();
        String obj2 = this.et_password.getText().toString();
        if (obj.length() == 0 || obj2.length() == 0) {
            showShortToast("　　手机号码、通信密码都必须填写。");
        } else if (obj.length() != 11) {
            showShortToast("　　手机号码须为 11 位。");
        } else if (!isRandomCodeMatched()) {
            showShortToast("　　图形验证码填写不正确。");
            this.randomcodeview.imageView.setImageBitmap(this.randomcodeview.createCodeBitmap());
        } else {
            showShortToast("　　正在验证，请稍候……");
            TradeHelper.clearLoginState();
            // A new randomKey is made for each attempt and kept in the field for handleResponse.
            this.randomKey = PacketData.createRandomKey();
            // Packet body order: version string, an int 0, phone string, randomKey bytes, then a
            // 4-byte value derived from a random seed.
            DataFormatter writer = new DataFormatter();
            writer.writeBytes(PacketData.encodeString(AppUtil.getVersion()));
            writer.writeInt(0);
            writer.writeBytes(PacketData.encodeString(this.et_phone_num.getText().toString()));
            writer.writeBytes(this.randomKey);
            int seed = PacketData.randomInt();
            // Value written unchanged if the block below throws.
            int value = 2139062143;
            try {
                // Splits the seed into four bytes, lowest first; the byte cast keeps only the low
                // 8 bits of each shifted value.
                byte[] seedBytes = {(byte) (seed & 0xff), (byte) ((0xff00 & seed) >> 8), (byte) ((0xff0000 & seed) >> 16),
                        (byte) ((seed & ~0xffffff) >> 24)};
                // Replace zero bytes so that the value contains no 0x00 byte
                for (int i = 0; i < 4; i++) {
                    if (seedBytes[i] == 0) {
                        seedBytes[i] = 1;
                    }
                }
                // Reassembles the bytes, with the masks undoing byte sign extension. Example: seed
                // 0x12003400 gives bytes 00 34 00 12, then 01 34 01 12, so value is 0x12013401.
                value = seedBytes[0] & 0xff | seedBytes[1] << 8 & 0xff00 | seedBytes[2] << 16 & 0xff0000 | seedBytes[3] << 24 & ~0xffffff;
            } catch (Exception ignored) {
            }
            writer.writeInt(value);
            this.loginRequest = new RequestPacket(new PacketData[]{new PacketData(13, writer.toByteArray())});
            registRequestListener(this.loginRequest);
            sendRequest(this.loginRequest);
            getLoadingDialog().show();
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The dialog is dismissed for every reply, before it is matched to a request.
        getLoadingDialog().dismiss();
        // Replies are matched by identity; a packet failing PacketData.isValid gets no further
        // handling here.
        if (request == this.request) {
            PacketData packetData = ((ResponsePacket2) response).packetData;
            if (PacketData.isValid(packetData, this)) {
                TradeResult a = TradeResult.parse(packetData.data);
                // On failure the current trade result is cleared and the string under key 21009 is
                // shown in a long toast.
                if (!a.isSuccess()) {
                    TradeHelper.setCurrentResult((TradeResult) null);
                    Toast.makeText(this, a.getString("21009"), Toast.LENGTH_LONG).show();
                    return;
                }
                AppConfig a2 = AppConfig.getInstance();
                String obj = this.et_phone_num.getText().toString();
                // Creates the stored array when missing or too short, so indexes 0 and 1 can be
                // written.
                if (AppConfig.mobileLoginData == null || AppConfig.mobileLoginData.length < 2) {
                    AppConfig.mobileLoginData = new String[2];
                }
                AppConfig.mobileLoginData[0] = obj;
                // The stored password is emptied after a code request, and init skips an empty
                // one, so no old password is prefilled next time.
                AppConfig.mobileLoginData[1] = "";
                a2.save(43);
                Toast.makeText(this, "短信已发送,请查收密钥。", Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (request == this.loginRequest) {
            PacketData packetData2 = ((ResponsePacket2) response).packetData;
            if (PacketData.isValid(packetData2, this)) {
                DataFormatter dataFormatter = new DataFormatter(packetData2.data);
                // Reply layout: a success flag, two 16-byte blocks, then an int that is passed to
                // setSessionKey along with the derived key.
                boolean e = dataFormatter.readBoolean();
                byte[] f = dataFormatter.readBytes(16);
                byte[] f2 = dataFormatter.readBytes(16);
                int d = dataFormatter.readInt();
                if (!e) {
                    Toast makeText = Toast.makeText(this, "　　验证失败。", Toast.LENGTH_SHORT);
                    makeText.setGravity(Gravity.CENTER, 0, 0);
                    makeText.show();
                    return;
                }
                // Hash input is the first block, then the typed password bytes, then this
                // attempt's randomKey. Decrypting the second block with that hash must give back
                // the first block; a mismatch shows an error and stops the login.
                byte[] bytes = this.et_password.getText().toString().getBytes();
                byte[] bArr = new byte[f.length + bytes.length + this.randomKey.length];
                System.arraycopy(f, 0, bArr, 0, f.length);
                System.arraycopy(bytes, 0, bArr, f.length, bytes.length);
                System.arraycopy(this.randomKey, 0, bArr, f.length + bytes.length, this.randomKey.length);
                byte[] a3 = CipherHelper.hash(bArr);
                if (!PacketData.bytesEqual(f, CipherHelper.decrypt(f2, a3))) {
                    Toast makeText2 = Toast.makeText(this, "　　验证码错误。", Toast.LENGTH_SHORT);
                    makeText2.setGravity(Gravity.CENTER, 0, 0);
                    makeText2.show();
                    return;
                }
                // The same hash becomes the session key, so it is only set after the check above
                // passes.
                PacketData.setSessionKey(a3, d);
                String obj2 = this.et_phone_num.getText().toString();
                String obj3 = this.et_password.getText().toString();
                AppConfig a4 = AppConfig.getInstance();
                if (AppConfig.mobileLoginData == null || AppConfig.mobileLoginData.length < 2) {
                    AppConfig.mobileLoginData = new String[2];
                }
                // Phone and password are both stored this time, so init prefills both on the next
                // visit.
                AppConfig.mobileLoginData[0] = obj2;
                AppConfig.mobileLoginData[1] = obj3;
                a4.save(43);
                // the phone just registered logs in to its market account (not a number read before)
                UserManager.getInstance().setPhoneNumber(null);
                UserManager.getInstance().login(false, "", false);
                TradeLogin.sNeedsRelogin = false;
                // Starts trading, then syncs either through checkAndSyncPass or the selected-stock
                // sync, chosen by AppUtil.isUserCenterEnabled, and closes the screen.
                TradeHelper.startTrade((Context) this, 0);
                if (AppUtil.isUserCenterEnabled()) {
                    Dazhihui.Holder.getInstance().checkAndSyncPass();
                } else {
                    AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
                }
                finish();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With a focused view, a touch hides the keyboard and returns whether hiding succeeded;
        // otherwise the default handling runs.
        return getCurrentFocus() != null ? ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) : super.onTouchEvent(motionEvent);
    }

    /**
     * Maps 0 to a no-data message, 1 to a timeout message and 2 to a connection-error message,
     * each centred; other values show nothing.
     */
    private void showErrorToast(int i) {
        switch (i) {
            case 0:
                Toast makeText = Toast.makeText(this, "未从服务器上取到数据请重试！", Toast.LENGTH_SHORT);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
                return;
            case 1:
                Toast makeText2 = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
                makeText2.setGravity(Gravity.CENTER, 0, 0);
                makeText2.show();
                return;
            case 2:
                Toast makeText3 = Toast.makeText(this, "  网络连接异常请重试......", Toast.LENGTH_SHORT);
                makeText3.setGravity(Gravity.CENTER, 0, 0);
                makeText3.show();
                return;
            default:
                return;
        }
    }

    @Override
    public void netException(Request request, Exception exc) {
        // Only login failures call NetworkManager.onForeground; the error toast appears only while
        // the loading dialog is up, so a failure after it was dismissed stays silent.
        if (request == this.loginRequest) {
            ServerManager.getInstance();
            NetworkManager.getInstance().onForeground();
        }
        if (getLoadingDialog().isShowing()) {
            showErrorToast(2);
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // Same steps as netException, but with the timeout message.
        if (request == this.loginRequest) {
            ServerManager.getInstance();
            NetworkManager.getInstance().onForeground();
        }
        if (getLoadingDialog().isShowing()) {
            showErrorToast(1);
            getLoadingDialog().dismiss();
        }
    }

    @Override
    protected void onFinish() {
    }

    /**
     * Case-insensitive compare of the typed code with the view's code; empty input never matches.
     * Example: typed "ab3x" matches code "AB3X".
     */
    final boolean isRandomCodeMatched() {
        String obj = this.et_randomcode.getText().toString();
        String randomCode = this.randomcodeview.getRandomCode();
        if (obj.length() == 0 || !obj.toUpperCase().equals(randomCode.toUpperCase())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Header child tag 0 closes the screen; false is returned for every tag.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        // Title is the app name; style 40 is passed to DzhHeader as given.
        this.title = AppUtil.getAppName();
        titleObject.style = 40;
        titleObject.title = this.title;
        titleObject.listener = this;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        // The header redraws for the new look face after the base class has switched it.
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
