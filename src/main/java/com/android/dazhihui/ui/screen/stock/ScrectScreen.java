/*
 * Builds a diagnostics screen that reads dispatch servers, addresses, market endpoints, JSON
 * strings, device and account values and build settings once in init and shows them in text views.
 * Rows whose source value is null are hidden, except that a null currentAddress only leaves its
 * view unset. Two editable fields hold the market and trade addresses. Their save buttons check
 * the host part and write the text to SettingsStore under dispatch_address or max911_wt_address.
 * The clear buttons write an empty string under the same keys.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui.Holder;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;



public class ScrectScreen extends BaseActivity {
    /**
     * Public and static, so it is read whenever the screen opens; this class only reads it, and
     * null leaves the current-dispatch view unset.
     */
    public static String currentAddress = null;
    /**
     * Unlike currentAddress, a null value here hides the whole Shenzhen dispatch row.
     */
    public static String szAddress = null;

    @Override
    public void init(Bundle savedInstanceState) {
        TextView diaoduView;
        TextView currentDiaoduView;
        TextView szDiaoduView;
        TextView szHangqingView;
        TextView hqJsonview;
        TextView zxJsonview;

        setContentView(R.layout.secret);
        diaoduView = (TextView) findViewById(R.id.tv_diaodu);
        // A null array leaves the view unset; otherwise each server is trimmed and placed on its
        // own line, so {" a ", "b"} shows "a\nb\n".
        String[] diaodus = AppUtil.getDispatchServers();
        if (diaodus != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < diaodus.length; i++) {
                sb.append(diaodus[i].trim() + "\n");
            }
            diaoduView.setText(sb.toString());
        }
        // The dispatch row is hidden when this flag is set, even if servers were listed above.
        if (AppUtil.isDiaoduHidden()) {
            findViewById(R.id.tr_diaodu).setVisibility(View.GONE);
        }
        currentDiaoduView = (TextView) findViewById(R.id.tv_current_diaodu);
        if (currentAddress != null) {
            currentDiaoduView.setText(currentAddress);
        }
        szDiaoduView = (TextView) findViewById(R.id.tv_sz_diaodu);
        if (szAddress != null) {
            szDiaoduView.setText(szAddress);
        } else {
            findViewById(R.id.tr_szdiaodu).setVisibility(View.GONE);
        }
        szHangqingView = (TextView) findViewById(R.id.tv_sz_hangqing);
        // The row is shown only when a Shenzhen market host exists; the port is joined with a
        // colon, for example "host:port".
        if (UserManager.getInstance().getmMarketSzAddr() != null) {
            szHangqingView.setText(UserManager.getInstance().getmMarketSzAddr() + ":" + UserManager.getInstance().getmMarketSzPort());
        } else {
            findViewById(R.id.tr_szhangqing).setVisibility(View.GONE);
        }
        hqJsonview = (TextView) findViewById(R.id.hq_json);
        zxJsonview = (TextView) findViewById(R.id.zx_json);
        hqJsonview.setText(AppUtil.getHqJson());
        zxJsonview.setText(AppUtil.getZxJson());
        final EditText hqEdit = (EditText) findViewById(R.id.sce_et);
        // Pre-filled with the current market host and port, which the save button below parses
        // back by splitting on ':'.
        hqEdit.setText(Holder.getInstance().currentHost + ":" + Holder.getInstance().currentPort);
        hqEdit.setFocusable(true);
        final EditText tradeEdit = (EditText) findViewById(R.id.sce_et_trade);
        String address = Holder.getInstance().tradeHost + ":" + Holder.getInstance().tradePort;
        // The server name is added as a third colon-separated part only when it is non-empty,
        // giving "host:port:name"; the save check still passes because it needs only two or more
        // parts.
        if (!TextUtils.isEmpty(Holder.getInstance().serverName)) address += ":" + Holder.getInstance().serverName;
        tradeEdit.setText(address);
        tradeEdit.setFocusable(true);
        ((TextView) findViewById(R.id.sce_tx1)).setText("" + AppUtil.getDeviceNumber());
        ((TextView) findViewById(R.id.tv_device_id)).setText(Holder.getInstance().accountNumber);
        ((TextView) findViewById(R.id.tv_cloud_id)).setText("" + UserManager.getInstance().getLimitRight());
        ((TextView) findViewById(R.id.sce_tx2)).setText("" + UserManager.getInstance().getLimitRight());
        ((TextView) findViewById(R.id.sce_tx3)).setText(String.valueOf(Holder.getInstance().currentVersion));
        ((TextView) findViewById(R.id.sce_tx4)).setText(Holder.getInstance().isDebug ? "是" : "否");
        ((TextView) findViewById(R.id.sce_tx5)).setText(Holder.getInstance().appId == null ? "null" : Holder.getInstance().appId);
        ((TextView) findViewById(R.id.sce_tx6)).setText("" + Holder.getInstance().fontScale);
        // If the package lookup throws NameNotFoundException, the version-code view keeps its
        // layout text.
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            int version = packageInfo.versionCode;
            ((TextView) findViewById(R.id.version_code)).setText(String.valueOf(version));
        } catch (NameNotFoundException e) {

        }
        ((TextView) findViewById(R.id.tv_home_json)).setText(AppUtil.getHomeJson());
        ((Button) findViewById(R.id.btn_kill)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Throwing an unchecked exception from a click handler on the main thread ends the
                // app process.
                throw new RuntimeException("KillAppTest");
            }
        });
        ((Button) findViewById(R.id.sce_btn_wt)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = tradeEdit.getText().toString().trim();
                String[] addr = str.split(":");
                if (addr.length > 1 && TradeHelper.isValidHost(addr[0])) {
                    SettingsStore ss = SettingsStore.getInstance();
                    // The whole trimmed text is stored, including any third server-name part, not
                    // just host and port.
                    ss.putString("max911_wt_address", str);
                    // Commit persists the value; without it the put may not be written.
                    ss.commit();
                    String set_success = getResources().getString(R.string.set_success);
                    Toast.makeText(ScrectScreen.this, set_success, Toast.LENGTH_LONG).show();
                } else {
                    showShortToast("非法地址!");
                }
            }
        });
        ((Button) findViewById(R.id.sce_btn_hq)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = hqEdit.getText().toString().trim();
                String[] addr = str.split(":");
                if (addr.length > 1 && TradeHelper.isValidHost(addr[0])) {
                    SettingsStore ss = SettingsStore.getInstance();
                    // Same check as the trade button, but the market address is stored under a
                    // different key.
                    ss.putString("dispatch_address", str);
                    ss.commit();
                    String set_success = getResources().getString(R.string.set_success);
                    Toast.makeText(ScrectScreen.this, set_success, Toast.LENGTH_LONG).show();
                } else {
                    showShortToast("非法地址!");
                }
            }
        });
        ((Button) findViewById(R.id.clear_btn_wt)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingsStore ss = SettingsStore.getInstance();
                // Clearing stores an empty string rather than removing the key, so later readers
                // see "" instead of an absent value.
                ss.putString("max911_wt_address", "");
                ss.commit();
                String set_success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, set_success, Toast.LENGTH_LONG).show();
            }
        });
        ((Button) findViewById(R.id.clear_btn_hq)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SettingsStore ss = SettingsStore.getInstance();
                // Resets the market address the same way, writing "" under dispatch_address.
                ss.putString("dispatch_address", "");
                ss.commit();
                String set_success = getResources().getString(R.string.set_success);
                Toast.makeText(ScrectScreen.this, set_success, Toast.LENGTH_LONG).show();
            }
        });
        // The crash button stays in its layout state unless crash logging is enabled; only then is
        // it made visible.
        if (AppUtil.crashLogEnabled) {
            Button button = (Button) findViewById(R.id.clear_btn_crash);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button is shown but has no action attached.
                }
            });
        }
    }
}
