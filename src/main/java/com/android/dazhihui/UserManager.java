/*
 * Keeps the signed-in user's state in one process-wide instance and runs the login exchange with
 * the server. onLogin, which login() posts to the main-thread handler after a 1200 ms delay,
 * clears the old session and reports START_LOGIN. If the cipher from mSettingMgr has no key, it
 * first sends a 2972/125 request for a public key; it then sends a batch of a 2972/130 login
 * packet and a 2986 packet. handleResponse tells replies apart by comparing the request object
 * with mEncrytRequest and mLoginRequest, so those fields must hold the requests in flight, and it
 * reports progress to LoginListener objects through changeLoginStatus. The same listener path
 * reads the market host and port from dispatch replies, counts dispatch failures against the
 * address list, and every 300000 ms, while online, uploads queued user-action statistics.
 */
package com.android.dazhihui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BaseRequest;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.FunctionRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestCallback;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.delegate.event.EventDispatcher;
import com.android.dazhihui.ui.delegate.event.NavigationRequest;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ToastMaker;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StringCipher;
import com.android.dazhihui.util.UserAction;
import com.android.dazhihui.util.crypto.Md5Util;
import com.android.dazhihui.util.crypto.RsaCipher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager implements ResponseListener {
    public static final String ISMOBILELOGIN = "ismobilelogin";
    /**
     * Codes that match the result byte stored in isLogin by setLogin; isLogin() treats only 0 as
     * logged in, and -1 is the value that exceptionLogout and encryptRequestLogin reset to.
     */
    public static final int LOGIN_FAIL = 2;
    public static final int LOGIN_MISTAKE = 1;
    public static final int LOGIN_SUCCESS = 0;
    public static final int NOT_LOGIN = -1;
    /**
     * Message code and delay of the statistics timer; the handler and constructor use the literals
     * 0 and 300000 directly, so editing these constants alone leaves the timer as it is.
     */
    private static final int STATISTIC_MSG = 0;
    private static final long STATISTIC_PERIOD = 300000;
    private static UserManager s_Instance = null;
    /**
     * Key bytes passed to StringCipher.decrypt when a captcha login reply carries an encrypted
     * password; only setKeyVals fills it.
     */
    private byte[] keyVals;
    /**
     * Dispatch server entries rebuilt by setDispatchAddress; null until getDispatchAddress first
     * runs, and processRequestDispatchAddress reads its size.
     */
    private List<DispatchAddress> mDispatchAdds;
    /**
     * Last request built by genEncryptRequest or requestToken; handleResponse matches replies to
     * it by identity, so only the most recently sent of those requests is recognised.
     */
    private BatchRequest mEncrytRequest = null;
    /**
     * Failed or timed-out dispatch requests since the last reset; it is set back to 0 by a
     * 1000/10001 reply or when it reaches the address count.
     */
    private AtomicInteger mDispathErrorCount;
    private Handler mHandler;
    /**
     * Login batch in flight; replies of type 2972, 2986 and 3000 are handled only when they belong
     * to this exact object.
     */
    private BatchRequest mLoginRequest = null;
    /**
     * Listeners told of each LoginEvent; duplicates are not filtered, so a listener added twice is
     * called twice per event.
     */
    private List<LoginListener> mLoginListenerList;
    /**
     * Permission bit mask read as a long from the login reply and saved under LIMITS;
     * exceptionLogout sets it to 0.
     */
    private long mLimitRight = 0;
    private int[] mLimitTime = null;
    /**
     * Host and port taken from the first entry of a dispatch reply and copied into the settings
     * object.
     */
    private String mMarketSzAddr;
    private int mMarketSzPort;
    /**
     * Byte counts summed by increaseRequestDataLength and increaseResponseDataLength, then read
     * and zeroed, under this object's lock, by each statistics upload.
     */
    private int mRequestDataLen = 0;
    private int mResponseDataLen = 0;

    /**
     * Shared settings object that supplies the RsaCipher through getDataCache, the app id and
     * version values, and the two statistic flags.
     */
    private Dazhihui mSettingMgr;
    /**
     * URL passed to login; after a successful login with a non-empty URL and a current activity, a
     * 5009 navigation request carries it.
     */
    private String manageUrl = "";
    /**
     * Chooses captcha login, which encrypts mVerifyCode and adds key_id, over password login,
     * which encrypts the MD5 password.
     */
    private boolean isMobileLogin = false;
    /**
     * Rounds of dispatch retries; when it exceeds the address count it returns to 0 and the next
     * reconnect attempt is delayed.
     */
    private int mRequestDispatchAddressCount = 0;
    private String mVerifyCode;
    private String securityCaptcha;
    private String nickName;
    /**
     * Last login result byte: -1 before any 130 reply or after a reset, 0 for success, other
     * values for the failure codes.
     */
    private int isLogin = -1;
    /**
     * Account number written into the 130 packet; when null or empty, genLoginRequest fills it
     * from AppConfig.mobileLoginData.
     */
    private String phoneNumber = null;
    /**
     * Last LoginEvent sent; addLoginListener replays it to each new listener.
     */
    private LoginEvent loginStatus = LoginEvent.END_LOGIN;
    /**
     * Handler message codes: 4 retries the sub connection, 2 runs a delayed login; the switch in
     * the handler matches their literal values.
     */
    private static final int DISPATCH_MSG = 4;
    private static final int USERLOGIN_MSG = 2;
    private static final int USERLOGIN_LEVEL2_MSG = 3;

    private int isVip = 0;/*vip标志*/
    private String userName = "";/*用户名*/
    private String userMD5Pwd = "";/*用户MD5密码*/
    private String userId = "";/*用户ID*/
    private int userScore = 0;/*用户成绩*/
    private int userGrade = 0;/*用户等级*/

    public String getmMarketSzAddr() {
        return mMarketSzAddr;
    }

    public void setmMarketSzAddr(String mMarketSzAddr) {
        this.mMarketSzAddr = mMarketSzAddr;
    }

    public int getmMarketSzPort() {
        return mMarketSzPort;
    }

    public void setmMarketSzPort(int mMarketSzPort) {
        this.mMarketSzPort = mMarketSzPort;
    }

    /**
     * One dispatch server entry; enabled starts true, and setDispatchAddress reuses an existing
     * entry when its address repeats, so state set on that object survives a list refresh.
     */
    public final class DispatchAddress {
        public String address;
        public boolean enabled = true;
    }

    /**
     * Creates the instance on first call, which also arms the main-thread statistics timer in the
     * constructor and calls LoginTokenManager.getInstance() once; later calls return the same
     * object.
     */
    public static UserManager getInstance() {
        if (s_Instance == null) {
            s_Instance = new UserManager();
            LoginTokenManager.getInstance();
        }
        return s_Instance;
    }


    public long getLimitRight() {
        return this.mLimitRight;
    }

    public void setLimitRight(long mLimitRight) {
        this.mLimitRight = mLimitRight;
    }

    public int[] getmLimitTime() {
        return this.mLimitTime;
    }

    public void setmLimitTime(int[] mLimitTime) {
        this.mLimitTime = mLimitTime;
    }

    public int isVip() {
        return this.isVip;
    }

    public void setVip(int isVip) {
        this.isVip = isVip;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Falls back to the USER_NAME value in SettingsStore when the field is null or empty and
     * caches that value in the field; returns an empty string, never null, when neither holds a
     * name.
     */
    public String getUserName() {
        if (TextUtils.isEmpty(this.userName)) {
            SettingsStore mSettings = SettingsStore.getInstance();
            this.userName = mSettings.getString("USER_NAME");
            mSettings.commit();
            if (TextUtils.isEmpty(this.userName)) {
                return "";
            }
        }
        return this.userName;
    }

    public void setmVerifyCode(String mVerifyCode) {
        this.mVerifyCode = mVerifyCode;
    }

    public String getmVerifyCode() {
        return this.mVerifyCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public LoginEvent getLoginStatus() {
        return this.loginStatus;
    }

    public void setLoginStatus(LoginEvent loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void resetLoginStatus() {
        this.loginStatus = LoginEvent.END_LOGIN;
    }

    /**
     * Loads the hash from USER_MD5_PWD when the field is empty and keeps it in the field; a null
     * from the store is returned as an empty string.
     */
    public String getUserMD5Pwd() {
        if (TextUtils.isEmpty(this.userMD5Pwd)) {
            SettingsStore mSettings = SettingsStore.getInstance();
            this.userMD5Pwd = mSettings.getString("USER_MD5_PWD");
            mSettings.commit();
        }
        return this.userMD5Pwd == null ? "" : this.userMD5Pwd;
    }

    public void setUserMD5Pwd(String userMD5Pwd) {
        this.userMD5Pwd = userMD5Pwd;
    }

    /**
     * Hashes a non-empty plain password with MD5 into userMD5Pwd and saves it under USER_MD5_PWD;
     * a null or empty argument leaves the current hash unchanged, and that hash is written back
     * anyway.
     */
    public void setUserPwd(String userPassword) {
        if (userPassword == null) {
            userPassword = "";
        }
        if (!TextUtils.isEmpty(userPassword)) {
            this.userMD5Pwd = Md5Util.md5(userPassword);
        }
        SettingsStore mSetting = SettingsStore.getInstance();
        mSetting.putString("USER_MD5_PWD", this.userMD5Pwd);
        mSetting.commit();
    }

    /**
     * Encrypts the bytes of the MD5 hex string with the RSA cipher from mSettingMgr, loading the
     * hash from settings first if the field is empty; empty bytes are returned when the hash stays
     * null or encryption yields null.
     */
    public byte[] getUserRsaPwd() {
        RsaCipher mRsa = mSettingMgr.getDataCache();
        if (TextUtils.isEmpty(this.userMD5Pwd)) {
            getUserMD5Pwd();
            if (this.userMD5Pwd == null) {
                return "".getBytes();
            }
        }
        byte[] bytePwd = mRsa.encrypt(this.userMD5Pwd.getBytes());
        if (bytePwd == null) {
            bytePwd = "".getBytes();
        }
        return bytePwd;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public byte[] getKeyVals() {
        return this.keyVals;
    }

    public void setKeyVals(byte[] keyVals) {
        this.keyVals = keyVals;
    }

    /**
     * True only for result 0; -1, 1, 2, 3 or any other stored code counts as not logged in.
     */
    public boolean isLogin() {
        return this.isLogin == 0;
    }

    public int getIsLogin() {
        return this.isLogin;
    }

    public void setLogin(int login) {
        this.isLogin = login;
    }

    public int getUserScore() {
        return this.userScore;
    }

    public int getUserGrade() {
        return this.userGrade;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private long tokenTime;
    /**
     * Access token; set from sse_cloud_token on a successful login or from the token field of a
     * 151 reply, and cleared by exceptionLogout.
     */
    private String token = "";

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    private UserManager() {
        this.mSettingMgr = null;
        this.mDispatchAdds = null;
        this.mLoginListenerList = null;
        this.mMarketSzAddr = null;
        this.mMarketSzPort = 0;
        this.mHandler = null;
        this.mSettingMgr = Dazhihui.Holder.getInstance();
        this.mRequestDispatchAddressCount = 0;
        this.mLoginListenerList = new ArrayList();
        this.mDispathErrorCount = new AtomicInteger(0);
        // The handler runs on the main looper, so every login, statistics and dispatch retry step
        // it starts runs on the UI thread, whichever thread posted the message.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                boolean z = true;
                super.handleMessage(msg);
                switch (msg.what) {
                    // Statistics tick: it re-arms itself before uploading, so the 300000 ms cycle
                    // continues while offline, when no upload is sent.
                    case 0:
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessageDelayed(0, 300000);
                        if (NetworkManager.getInstance().online) {
                            sendUserActionStatistic();
                        }
                        break;
                    // Delayed login posted by login(): arg1 1 selects the error path; any other
                    // value is a normal login, which first sets the self-selected stock version to
                    // 0.
                    case 2:
                        if (msg.arg1 != 1) {
                            z = false;
                        }
                        if (!z) {
                            SelfSelectedStockManager.getInstance().setSelfStockVersion(0);
                        }
                        onLogin(z);
                        break;
                    // Sub connection retry, done only while NetworkManager reports online; when
                    // offline the message is dropped and nothing re-posts it here.
                    case 4:
                        if (NetworkManager.getInstance().online) {
                            NetworkManager.getInstance().connectSub();
                            break;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // First statistics tick; each later tick is scheduled by the handler itself.
        this.mHandler.sendEmptyMessageDelayed(0, 300000);
    }

    /**
     * Adds the listener and at once calls it with the current loginStatus, so a late subscriber
     * learns whether a login is running; null is ignored.
     */
    public void addLoginListener(LoginListener listener) {
        if (listener != null) {
            this.mLoginListenerList.add(listener);
            listener.onLoginEvent(this.loginStatus);
        }
    }

    /**
     * Removes one occurrence; returns false for null or for a listener that was never added.
     */
    public boolean removeLoginListener(LoginListener listener) {
        if (listener == null || !this.mLoginListenerList.contains(listener)) {
            return false;
        }
        this.mLoginListenerList.remove(listener);
        return true;
    }

    /**
     * Stores the new status first, then calls each non-null listener in the order they were added,
     * on the caller's thread.
     */
    public void changeLoginStatus(LoginEvent status) {
        this.loginStatus = status;
        for (LoginListener listener : this.mLoginListenerList) {
            if (listener != null) {
                listener.onLoginEvent(status);
            }
        }
    }

    /**
     * Restarts login from the key exchange: marks the user as not logged in, reports START_LOGIN,
     * always fetches a fresh public key, and sends the login with the same isError flag from that
     * request's callback. handleResponse calls it after a 130 reply with result 3.
     */
    public void encryptRequestLogin(final boolean isError) {
        this.isLogin = -1;
        changeLoginStatus(LoginEvent.START_LOGIN);
        genEncryptRequest();
        // The callback is attached after genEncryptRequest because that call replaces
        // mEncrytRequest with a new object.
        this.mEncrytRequest.reader = (new RequestCallback(this) {
            @Override
            public final void onRequestDone() { loginRequest(isError); }
        });
        NetworkManager.getInstance().sendRequest(this.mEncrytRequest);
    }


    /**
     * Removing pending what-2 messages first means several calls within 1200 ms collapse into one
     * login; manageUrl and isMobileLogin are stored at once, so the last call's values are the
     * ones used.
     */
    public void login(boolean isError, String manageUrl,boolean isMobileLogin) {
        Functions.logError();
        this.mHandler.removeMessages(2);
        Message msg = this.mHandler.obtainMessage(2);
        msg.arg1 = isError ? 1 : 0;
        this.manageUrl = manageUrl;
        this.isMobileLogin = isMobileLogin;
        this.mHandler.sendMessageDelayed(msg, 1200);
    }

    /**
     * Clears the previous session through exceptionLogout and reports START_LOGIN. When the cipher
     * already holds a key, the login is sent at once; otherwise the key request goes first and its
     * callback sends the login. Example: with a null key the order is the 125 request, then the
     * 130 batch; a relogin with a key skips the first step.
     */
    public void onLogin(final boolean isError) {
        exceptionLogout();
        changeLoginStatus(LoginEvent.START_LOGIN);
        RsaCipher mRsa = mSettingMgr.getDataCache();
        boolean mRsaIsLoggIn = mRsa.key != null;
        if (!mRsaIsLoggIn) {
            genEncryptRequest();
            this.mEncrytRequest.reader = (new RequestCallback(this) {
                @Override
                public final void onRequestDone() { loginRequest(isError); }
            });
            NetworkManager.getInstance().sendRequest(this.mEncrytRequest);
        } else {
            loginRequest(isError);
        }
    }

    /**
     * Builds the login batch and sends it only when genLoginRequest returns non-null; a null
     * result, from a missing phone number, password or captcha, sends nothing and changes no
     * status.
     */
    public void loginRequest(boolean isError) {
        this.mLoginRequest = genLoginRequest(isError);
        if (this.mLoginRequest != null) {
            // Broker 8646 sends through the secondary connection and zeroes its server time; other
            // brokers zero the primary server time. The 2986 reply later fills in the same one.
            if (AppUtil.getBrokerId() == 8646) {
                NetworkManager.getInstance().secondaryServerTime = 0;
                mLoginRequest.setMode(BaseRequest.Mode.MODE_SECONDARY);
            } else {
                NetworkManager.getInstance().serverTime = 0;
            }
            mLoginRequest.reader = (new RequestCallback(this) {
                @Override
                public final void onRequestDone() {  }
            });
            NetworkManager.getInstance().sendRequest(this.mLoginRequest);
        }
    }

    private void activitySendRequest(BatchRequest loginRequest) {
        BaseActivity activity = AppState.getInstance().currentActivity;
        if (activity != null) {
            activity.sendRequest(loginRequest);
        }
    }

    /**
     * Builds a 2972 packet holding the value 2 and a 125 sub-packet holding int 0, and stores it
     * in mEncrytRequest so handleResponse can recognise the reply; for broker 8646 it goes over
     * the secondary connection.
     */
    public BatchRequest genEncryptRequest() {
        mSettingMgr.getDataCache();
        RequestPacket2 packet = new RequestPacket2(2972);
        packet.write(2);
        RequestPacket2 subPacket = new RequestPacket2(125);
        subPacket.writeInt(0);
        packet.addSubPacket(subPacket);
        this.mEncrytRequest = new BatchRequest(packet, BatchRequest.SendType.TYPE_RAW);
        this.mEncrytRequest.setListener(this);
        if (AppUtil.getBrokerId() == 8646) {
            this.mEncrytRequest.setMode(BaseRequest.Mode.MODE_SECONDARY);
        }
        return this.mEncrytRequest;
    }

    /** Asks for the logged-in market account's token (2972/151); its reply goes to the token listeners. */
    public void requestToken() {
        // Stored in mEncrytRequest, the same field as the key request, because handleResponse
        // handles both 125 and 151 replies in the mEncrytRequest branch; only the latest of the
        // two is matched.
        RequestPacket2 packet = new RequestPacket2(2972);
        packet.write(2);
        packet.addSubPacket(new RequestPacket2(151));
        this.mEncrytRequest = new BatchRequest(packet, BatchRequest.SendType.TYPE_RAW);
        this.mEncrytRequest.setListener(this);
        // getToken() is read when this callback runs, not when the request is built.
        this.mEncrytRequest.reader = (new RequestCallback(this) {
            @Override
            public final void onRequestDone() { LoginTokenManager.onToken(getToken()); }
        });
        NetworkManager.getInstance().sendRequest(this.mEncrytRequest);
    }

    /**
     * 从调度服务获取协议一：行情服务器IP和端口地址
     */
    public BatchRequest getProtocol1000Request() {
        // Type 10001 replaces 1000 for external dispatch; the body is the current version, app id,
        // client type and VIP flag, in that order.
        RequestPacket2 packet1000 = new RequestPacket2(1000);
        if (AppUtil.isExternalDispatch()) {
            packet1000 = new RequestPacket2(10001);
        }
        packet1000.write(Dazhihui.Holder.getInstance().currentVersion);
        packet1000.write(Dazhihui.Holder.getInstance().appId);
        packet1000.write(Dazhihui.Holder.getInstance().clientType);
        packet1000.write(UserManager.getInstance().isVip());
        BatchRequest request1000 = new BatchRequest(packet1000, BatchRequest.SendType.TYPE_RAW);
        // A timeout after 6000 ms reaches handleTimeout and counts toward mDispathErrorCount.
        request1000.timeoutMs = 6000L;
        request1000.setListener(this);
        // The tag is a List of dispatch entries; netException and handleTimeout treat any request
        // with a List tag as a dispatch request.
        request1000.tag = getDispatchAddress();
        return request1000;
    }

    /**
     * Refreshes mDispatchAdds from AppUtil.getDispatchServers() on every call and returns a new
     * list holding the same entry objects, so reordering the result leaves mDispatchAdds alone but
     * changes to an entry's fields show up in it.
     */
    public List<DispatchAddress> getDispatchAddress() {
        setDispatchAddress(AppUtil.getDispatchServers());
        List<DispatchAddress> adds = new ArrayList();
        for (DispatchAddress add : this.mDispatchAdds) {
            adds.add(add);
        }
        return adds;
    }

    /**
     * Rebuilds the list in the order of the given strings, each trimmed; addresses no longer given
     * are dropped, and new ones get enabled entries. Example: old [a disabled, b] with new ["b", "
     * c "] gives [b, c], where c is enabled and b is the same object as before.
     */
    public void setDispatchAddress(String[] dispatchAddress) {
        List<DispatchAddress> addList = new ArrayList();
        if (this.mDispatchAdds == null || this.mDispatchAdds.size() <= 0) {
            for (String filterColumns : dispatchAddress) {
                DispatchAddress add = new DispatchAddress();
                add.address = (filterColumns.trim());
                addList.add(add);
            }
        } else {
            // keep the existing entry for an address that is already known
            for (String filterColumns2 : dispatchAddress) {
                boolean isFind = false;
                for (int i = 0; i < this.mDispatchAdds.size(); i++) {
                    // The new value is trimmed before comparison, and stored addresses were
                    // trimmed when created, so " a" matches an entry for "a".
                    if (this.mDispatchAdds.get(i).address.equals(filterColumns2.trim())) {
                        addList.add(this.mDispatchAdds.get(i));
                        isFind = true;
                        break;
                    }
                }
                if (!isFind) {
                    DispatchAddress newAddress = new DispatchAddress();
                    newAddress.address = (filterColumns2.trim());
                    addList.add(newAddress);
                }
            }
        }
        this.mDispatchAdds = addList;
    }

    /**
     * Builds a two-packet batch: a 2972 packet with the value 2 and a 130 sub-packet holding the
     * phone number, credential bytes, 0 and a string, then a 2986 packet holding int 1. It returns
     * null when required values are missing. The isError flag goes into the tag for
     * handleResponse.
     */
    private BatchRequest genLoginRequest(boolean isError) {
        // The number is taken from AppConfig.mobileLoginData only when it has two or more entries
        // and the first is at least 11 characters; the second entry then becomes the password
        // through setUserPwd, which also saves its MD5. Otherwise the number becomes empty and a
        // later check returns null.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            if (AppConfig.mobileLoginData == null || AppConfig.mobileLoginData.length < 2 || AppConfig.mobileLoginData[0].length() < 11) {
                this.phoneNumber = "";
            } else {
                this.phoneNumber = AppConfig.mobileLoginData[0];
                setUserPwd(AppConfig.mobileLoginData[1]);
            }
        }
        RequestPacket2[] subPacketList = new RequestPacket2[2];
        RequestPacket2 packet = new RequestPacket2(2972);
        packet.write(2);
        RequestPacket2 subPacket = new RequestPacket2(130);
        subPacket.write(this.phoneNumber);
        String loginJson = "";
        // Broker 8627 sends no credential: an empty byte array, 0 and an encoded "X300010"
        // function request with the mobile number. It needs a phone number and a current activity,
        // and the JSON string written after this branch stays empty.
        if (AppUtil.getBrokerId() == 8627) {
            BaseActivity activity = AppState.getInstance().currentActivity;
            if (TextUtils.isEmpty(this.phoneNumber) || activity == null) {
                return null;
            }
            subPacket.write(new byte[0]);
            subPacket.write(0);
            FunctionRequest response = new FunctionRequest("X300010");
            response.putParam("mobile", AppConfig.mobileLoginData != null ? AppConfig.mobileLoginData[0] : this.phoneNumber);
            subPacket.write(FunctionRequest.encode(response.fields));
        } else {
            String userPwd = getUserMD5Pwd();
            String verifyCode = getmVerifyCode();
            // Password login needs the phone number and MD5 password; captcha login needs the
            // phone number and mVerifyCode. A missing value returns null.
            if ((!this.isMobileLogin && (TextUtils.isEmpty(this.phoneNumber) || TextUtils.isEmpty(userPwd))) || (this.isMobileLogin && (TextUtils.isEmpty(this.phoneNumber) || TextUtils.isEmpty(verifyCode)))) {
                return null;
            }
            byte[] bPwd;
            RsaCipher mRsa = mSettingMgr.getDataCache();
            // Uses the key fetched by the 125 exchange: captcha login encrypts the verify code
            // bytes and password login the bytes of the MD5 hex string.
            if (this.isMobileLogin) {
                bPwd = mRsa.encrypt(verifyCode.getBytes());
            } else {
                bPwd = mRsa.encrypt(userPwd.getBytes());
            }
            subPacket.write(bPwd);
            subPacket.write(0);
            try {
                JSONObject json = new JSONObject();
                // keytp is empty on the error path and "unknown" otherwise; captcha login also
                // sends the phone number as key_id.
                if (isError) {
                    json.put("keytp", "");
                } else {
                    json.put("keytp", "unknown");
                }
                json.put("platform", "android");
                if (this.isMobileLogin) {
                    json.put("login_type", "captcha");
                    json.put("key_id", this.phoneNumber);
                } else {
                    json.put("login_type", "password");
                }
                loginJson = json.toString();
            } catch (Exception e) {
                Functions.logError();
            }
        }
        subPacket.write(loginJson);
        packet.addSubPacket(subPacket);
        subPacketList[0] = packet;
        // The 2986 packet travels in the same batch; its reply checks isLogin() when it arrives,
        // so the server time is kept only if the 130 reply was handled first.
        RequestPacket2 loginFlag = new RequestPacket2(2986);
        loginFlag.writeInt(1);
        subPacketList[1] = loginFlag;
        BatchRequest batchRequest = new BatchRequest(subPacketList);
        batchRequest.setSendType(BatchRequest.SendType.TYPE_RAW);
        batchRequest.setListener(this);
        // Read back with Boolean.parseBoolean(tag.toString()) when the 130 reply arrives.
        batchRequest.tag = (Boolean.valueOf(isError));
        return batchRequest;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        boolean isError = false;
        ResponsePacket.ResponseBody responseBody = ((ResponsePacket) response).body;
        try {
            if (responseBody == null) {
                return;
            }
            if (request == this.mEncrytRequest) {
                if (responseBody.type == 2972) {
                    // Each 2972 reply starts with a target byte, a short function number and two
                    // shorts that are skipped; the function number picks the branch.
                    PacketReader mReader = new PacketReader(responseBody.data);
                    int targetApp = mReader.readByte();
                    int version = mReader.readShort();
                    mReader.readShort();
                    mReader.readShort();
                    if (version != 125) {
                        // Function 151 is a token reply: error byte 0 carries a JSON string whose
                        // token field becomes the token, while 1, 2 or a target other than 2 are
                        // passed to the reader's listener as exceptions.
                        if (version == 151) {
                            if (targetApp == 2) {
                                int mErrorCode = mReader.readByte();
                                if (mErrorCode == 0) {
                                    String token = mReader.readString();
                                    if (!TextUtils.isEmpty(token)) {
                                        try {
                                            JSONObject json = new JSONObject(token);
                                            String access_token = json.optString("token");
                                            setToken(access_token);
                                            // parse runs after setToken, so anything it starts
                                            // sees the new token.
                                            request.parse();
                                        } catch (Exception e) {
                                            Functions.logError();
                                        }
                                    }
                                } else if (mErrorCode == 1) {
                                    if (request.getReader().getListener() != null) {
                                        request.getReader().getListener().netException(request, new Exception("User name or password exception!"));
                                    }
                                } else if (mErrorCode == 2 && request.getReader().getListener() != null) {
                                    request.getReader().getListener().netException(request, new Exception("Unknow Exception"));
                                }
                            } else if (request.getReader().getListener() != null) {
                                request.getReader().getListener().netException(request, new Exception("Unknow Exception"));
                            }
                        }
                    } else if (targetApp == 2) {
                        // Function 125 with target 2: a non-zero key version is followed by the
                        // public key, stored in the cipher with the version as text; version 0
                        // keeps the current key, and parse follows in both cases. Any other target
                        // ends the login with END_LOGIN.
                        int keyVersion = mReader.readInt();
                        if (keyVersion != 0) {
                            String publicKey = mReader.readString();
                            mSettingMgr.getDataCache().setKey(publicKey, String.valueOf(keyVersion), false);
                        }
                        request.parse();
                    } else {
                        changeLoginStatus(LoginEvent.END_LOGIN);
                    }
                    mReader.close();
                }
            } else if (request == this.mLoginRequest) {
                if (responseBody.type == 2972) {
                    PacketReader mReader = new PacketReader(responseBody.data);
                    try {
                        int targetApp = mReader.readByte();
                        int mFunctionType = mReader.readShort();
                        mReader.readShort();
                        mReader.readShort();
                        if (mFunctionType == 130) {
                            if (targetApp == 2) {
                                int subType = mReader.readByte();
                                // The result byte is stored before anything else, so isLogin()
                                // already reflects it when a later 2986 reply is handled.
                                setLogin(subType);
                                new StringBuilder().append(this.isLogin);
                                Functions.logError();
                                if (subType != 0) {
                                    // Any non-zero result records event 1424, the same event that
                                    // netException and handleTimeout record for the login request.
                                    Functions.recordEvent("", 1424);
                                }
                                // On the error path the failure toasts below are not shown.
                                if (Boolean.parseBoolean(this.mLoginRequest.tag.toString())) {
                                    isError = true;
                                }
                                if (subType == 0) {
                                    this.userScore = 0;
                                    this.userGrade = 0;
                                } else if (subType == 1) {
                                    if (!isError) {
                                        showShortToast("[130-1]用户名或密码错误。");
                                    }
                                } else if (subType == 2) {
                                    if (!isError) {
                                        showShortToast("[130-2]登录失败，请稍后尝试。");
                                    }
                                } else if (subType == 3) {
                                    if (!isError) {
                                        showShortToast("[130-3]登录失败，请稍后尝试。");
                                    }
                                    encryptRequestLogin(isError);
                                    return;
                                } else if (isError) {
                                    getUserRsaPwd();
                                }
                                // After the result byte come the limit mask as a long, an int
                                // array of limit times and a result string, read in that order for
                                // every result except 3.
                                this.mLimitRight = mReader.readLong();
                                new StringBuilder().append(this.mLimitRight);
                                Functions.logError();
                                this.mLimitTime = mReader.readIntArray();
                                StringBuilder timeLimit = new StringBuilder();
                                for (int i = 0; i < this.mLimitTime.length; i++) {
                                    timeLimit.append(this.mLimitTime[i]);
                                    if (i == this.mLimitTime.length - 1) {
                                        Functions.logError();
                                    }
                                }
                                setLimitRight(this.mLimitRight);
                                new StringBuilder().append((this.mLimitRight >>> 7 & 1) == 1);
                                Functions.logError();
                                new StringBuilder().append((this.mLimitRight >>> 8 & 1) == 1);
                                Functions.logError();
                                setmLimitTime(this.mLimitTime);
                                String result = mReader.readString();
                                Functions.logError();
                                SettingsStore settings = SettingsStore.getInstance();
                                // The mask is saved under LIMITS for every result but committed
                                // only at the end, after the success handling.
                                settings.put("LIMITS", this.mLimitRight);
                                // On success a non-empty JSON result sets userName from realuname,
                                // token from sse_cloud_token and securityCaptcha, and captcha
                                // login also replaces userMD5Pwd with the password field decrypted
                                // using keyVals; an empty result clears phoneNumber.
                                if (subType == 0) {
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            this.userName = json.optString("realuname");
                                            this.token = json.optString("sse_cloud_token");
                                            this.securityCaptcha = json.optString("security_captcha");
                                            if (this.isMobileLogin) {
                                                String encryptInfo = json.optString("password");
                                                byte[] keyVal = getKeyVals();
                                                this.userMD5Pwd = StringCipher.decrypt(encryptInfo, keyVal);
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("realuname", this.userName);
                                            bundle.putString("phoneNumber", this.phoneNumber);
                                            bundle.putString("security_captcha", this.securityCaptcha);
                                            bundle.putString("userMD5Pwd", this.userMD5Pwd);
                                            // Navigation request 5008 hands the account fields to
                                            // the UI; 5009 follows only with a current activity
                                            // and a non-empty manageUrl.
                                            EventDispatcher.dispatch(new NavigationRequest(null, bundle, 0, 5008));
                                            BaseActivity mActivity = AppState.getInstance().currentActivity;
                                            if (mActivity != null && !TextUtils.isEmpty(this.manageUrl)) {
                                                EventDispatcher.dispatch(new NavigationRequest(5009, null, new Object[]{mActivity, this.manageUrl}));
                                            }
                                        } catch (JSONException e2) {
                                        }
                                    } else {
                                        this.phoneNumber = "";
                                    }
                                    // Reached for result 0 whether or not the JSON parsed; a
                                    // JSONException skips the rest of the JSON handling and both
                                    // navigation requests.
                                    this.mLoginRequest.parse();
                                }
                                settings.commit();
                            }
                            // END_LOGIN goes out for every 130 reply except result 3, including
                            // replies whose target is not 2.
                            changeLoginStatus(LoginEvent.END_LOGIN);
                        }
                    } catch (Exception e3) {
                        Functions.logError();
                    }
                    mReader.close();
                } else if (responseBody.type == 2986) {
                    // The 2986 reply's time is kept only when logged in; otherwise the server time
                    // of the connection in use is set to 0.
                    if (isLogin()) {
                        PacketReader mReader = new PacketReader(responseBody.data);
                        mReader.readInt();
                        long time = mReader.readLong();
                        if (AppUtil.getBrokerId() == 8646) {
                            NetworkManager.getInstance().secondaryServerTime = time;
                        } else {
                            NetworkManager.getInstance().serverTime = time;
                        }
                        mReader.close();
                    } else {
                        if (AppUtil.getBrokerId() == 8646) {
                            NetworkManager.getInstance().secondaryServerTime = 0;
                        } else {
                            NetworkManager.getInstance().serverTime = 0;
                        }
                    }
                } else if (responseBody.type == 3000) {
                    PacketReader mReader = new PacketReader(responseBody.data);
                    int targetApp = mReader.readByte();
                    int functionType = mReader.readShort();
                    mReader.readShort();
                    mReader.readShort();
                    // 3000/104 with target 2 sets the statistic switches: mode 1 turns both on,
                    // mode 2 only the basic one, and any other value turns both off.
                    if (functionType == 104 && targetApp == 2) {
                        int statisticMode = mReader.readByte();
                        if (statisticMode == 1) {
                            mSettingMgr.statisticEnabled = true;
                            mSettingMgr.statisticDetailEnabled = true;
                        } else if (statisticMode == 2) {
                            mSettingMgr.statisticEnabled = true;
                            mSettingMgr.statisticDetailEnabled = false;
                        } else {
                            mSettingMgr.statisticEnabled = false;
                            mSettingMgr.statisticDetailEnabled = false;
                        }
                    }
                    mReader.close();
                }
            } else if (responseBody.type == 3001) {
                // Replies to other requests: a 3001 reply with action 517 is only logged, both
                // when it succeeds and when it carries an error number and message.
                PacketReader mReader = new PacketReader(responseBody.data);
                if (mReader.readByte() == 2) {
                    int action = mReader.readShort();
                    mReader.readShort();
                    mReader.readShort();
                    if (action == 517) {
                        if (mReader.readByte() == 0) {
                            mReader.readString();
                            Functions.logError();
                        } else {
                            int errNo = mReader.readInt();
                            String message = mReader.readString();
                            new StringBuilder("error code:   ").append(errNo).append("     message:    ").append(message);
                            Functions.logError();
                        }
                    }
                }
                mReader.close();
            } else if (responseBody.type == 1000 || responseBody.type == 10001) {
                // Dispatch reply: element 0 of the parsed first string is the host and element 1
                // the port; a non-numeric port makes Integer.parseInt throw, and the outer catch
                // logs it.
                String[] serverAddress = Functions.parseHostPort(new PacketReader(responseBody.data).readStringArray()[0]);
                String mMarketSzAddr = serverAddress[0];
                int mMarketSzPort = Integer.parseInt(serverAddress[1]);
                setmMarketSzAddr(mMarketSzAddr);
                setmMarketSzPort(mMarketSzPort);
                Dazhihui.Holder.getInstance().lastHost = (mMarketSzAddr);
                Dazhihui.Holder.getInstance().sessionId = (mMarketSzPort);
                // A successful dispatch resets both retry counters, so the next failure round
                // counts from zero, and restarts the sub connection with a cleared buffer and
                // secondary server time.
                this.mDispathErrorCount.set(0);
                this.mRequestDispatchAddressCount = 0;
                NetworkManager.getInstance().secondaryServerTime = 0;
                NetworkManager.getInstance().subConnectEnabled = false;
                NetworkManager.getInstance().subPending = true;
                ResponsePacket.clearBuffer();
                NetworkManager.getInstance().startSubConnection();
            }
        } catch (Exception e6) {
            Functions.logError();
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        Object tag = request.getTag();
        if (tag != null && (tag instanceof List)) {
            if (this.mDispathErrorCount.incrementAndGet() == getDispatchAddress().size()) {
                reSendDispatchAddress();
            }
        }
        // A failed key or login request ends the login with END_LOGIN; only the login request
        // records event 1424.
        if (request == this.mEncrytRequest || request == this.mLoginRequest) {
            changeLoginStatus(LoginEvent.END_LOGIN);
            if (request == this.mLoginRequest) {
                Functions.recordEvent("", 1424);
            }
        }
    }

    private void reSendDispatchAddress() {
        this.mDispathErrorCount.set(0);
        processRequestDispatchAddress();
    }

    /**
     * Counts retry rounds. Up to the number of addresses, message 4 is posted at once unless one
     * is already pending; past it, the count resets and message 4 is posted after 3000 ms in the
     * logged-in state or 300000 ms otherwise. Example: two addresses give immediate retries on
     * rounds 1 and 2 and a delayed one on round 3. mDispatchAdds is non-null because the caller's
     * getDispatchAddress call has just rebuilt it.
     */
    private void processRequestDispatchAddress() {
        this.mRequestDispatchAddressCount++;
        if (this.mRequestDispatchAddressCount > this.mDispatchAdds.size()) {
            this.mRequestDispatchAddressCount = 0;
            if (Dazhihui.Holder.getInstance().isLoggedInState) {
                this.mHandler.sendEmptyMessageDelayed(4, 3000);
            } else {
                this.mHandler.sendEmptyMessageDelayed(4, 300000);
            }
            if (AppState.getInstance().currentActivity != null) {
            }
        } else if (!this.mHandler.hasMessages(4)) {
            this.mHandler.sendEmptyMessage(4);
            if (AppState.getInstance().currentActivity != null) {
                if (Functions.isNetworkConnected(AppState.getInstance().currentActivity)) {
                    boolean isOnline = NetworkManager.getInstance().online;
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        Object tag = request.getTag();
        if (tag != null && (tag instanceof List) && this.mDispathErrorCount.incrementAndGet() == getDispatchAddress().size()) {
            reSendDispatchAddress();
        }
        if (request == this.mEncrytRequest || request == this.mLoginRequest) {
            changeLoginStatus(LoginEvent.END_LOGIN);
            if (request == this.mLoginRequest) {
                Functions.recordEvent("", 1424);
            }
        }
    }

    /**
     * Shows a toast on the current activity; with no activity nothing is shown, and exceptions
     * from ToastMaker are logged.
     */
    private void showShortToast(String content) {
        BaseActivity mBaseActivity = AppState.getInstance().currentActivity;
        if (mBaseActivity != null) {
            try {
                ToastMaker.show(mBaseActivity, content);
            } catch (Exception e) {
                Functions.logError();
            }
        }
    }

    /**
     * Sends queued user actions as one 3000/103 packet: user name, phone number (empty unless at
     * least 11 characters), app id, a timestamp from AppState's date and the clock's hour, minute
     * and second, the traffic byte total, then tag, JSON, start and end for each action. An empty
     * queue sends nothing.
     */
    private void sendUserActionStatistic() {
        List<UserAction> actionlist = com.android.dazhihui.app.AppState.getInstance().userActions;
        if (actionlist.size() > 0) {
            RequestPacket2 packet = new RequestPacket2(3000);
            packet.write(1);
            RequestPacket2 subJson = new RequestPacket2(103);
            if (TextUtils.isEmpty(this.userName)) {
                subJson.write("");
            } else {
                subJson.write(this.userName);
            }
            if (TextUtils.isEmpty(this.phoneNumber) || this.phoneNumber.length() < 11) {
                subJson.write("");
            } else {
                subJson.write(this.phoneNumber);
            }
            subJson.write(mSettingMgr.appId);
            Date curDate = new Date(System.currentTimeMillis());
            int curHour = curDate.getHours();
            int curMinute = curDate.getMinutes();
            subJson.write(ColorUtils.formatDateTime(com.android.dazhihui.app.AppState.getInstance().year, com.android.dazhihui.app.AppState.getInstance().month, com.android.dazhihui.app.AppState.getInstance().day, curHour, curMinute, curDate.getSeconds()));
            int dataLen;
            // Read and zeroed under the same lock that the synchronized increase methods use, so
            // bytes counted by another thread land in this upload or the next and are not lost
            // between read and reset.
            synchronized (this) {
                dataLen = this.mRequestDataLen + this.mResponseDataLen;
                this.mRequestDataLen = 0;
                this.mResponseDataLen = 0;
            }
            subJson.writeInt(dataLen);
            for (UserAction action : actionlist) {
                int tag = action.tag;
                String jsonString = action.jsonString;
                int timeStart = action.timeStart;
                int timeEnd = action.timeEnd;
                subJson.writeInt(tag);
                subJson.write(jsonString);
                subJson.writeShort(timeStart);
                subJson.writeShort(timeEnd);
            }
            packet.addSubPacket(subJson);
            BatchRequest userActionRequest = new BatchRequest(packet, BatchRequest.SendType.TYPE_RAW);
            userActionRequest.tracked = (false);
            NetworkManager.getInstance().sendRequest(userActionRequest);
            // The queue is cleared only after the request has been handed to NetworkManager.
            actionlist.clear();
        }
    }

    /**
     * Saves the mark name and auto-login flag, then stores the name and password as given,
     * treating the password as already hashed. An empty name or password is replaced by the stored
     * value through the getters, which is then saved again.
     */
    public void setLogin(String userName, String password) {
        SettingsStore mSetting = SettingsStore.getInstance();
        mSetting.put("MARK_NAME", com.android.dazhihui.app.AppState.getInstance().markName);
        mSetting.commit();
        mSetting.put("AUTO_LOGIN", Dazhihui.Holder.getInstance().autoLogin);
        mSetting.commit();
        UserManager.getInstance().setUserName(userName);
        UserManager.getInstance().setUserMD5Pwd(password);
        mSetting.putString("USER_NAME", UserManager.getInstance().getUserName());
        mSetting.commit();
        mSetting.putString("USER_MD5_PWD", UserManager.getInstance().getUserMD5Pwd());
        mSetting.commit();
    }

    /**
     * Adds to the request byte total that the next statistics upload drains.
     */
    public synchronized void increaseRequestDataLength(int dataLen) {
        this.mRequestDataLen += dataLen;
    }

    public synchronized void increaseResponseDataLength(int dataLen) {
        this.mResponseDataLen += dataLen;
    }

    /**
     * Clears the session: limits, login result, token and primary server time are reset, while the
     * name, password hash and phone number are kept for the next login.
     */
    public void exceptionLogout() {
        setLimitRight(0);
        this.isLogin = -1;
        setToken("");
        NetworkManager.getInstance().serverTime = 0;
    }
}
