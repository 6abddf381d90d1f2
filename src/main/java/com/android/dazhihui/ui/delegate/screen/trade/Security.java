/*
 * Shows login security details that are held in public static fields, which this class reads but
 * never assigns. init copies them into text views and onResume refreshes only infoText. One row
 * opens LoginScreen with the "outaccout" extra and a toast. A checkbox stores its state in the
 * SharedPrefs key "YLXX".
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

public class Security extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * These statics are shared by every instance. Their values come from outside this class, and
     * they are copied into the views only in init and onResume.
     */
    public static String address;
    public static int flag;
    public static String infoText;
    public static String ipAddress;
    public static String loginTime;
    public static String macAddress;
    public static String machineName;
    private RelativeLayout checkLayout;
    private CheckBox checkBox;
    private DzhHeader header;
    private TextView infoView;
    private TextView ipView;
    private TextView macView;
    private TextView timeView;
    private TextView addressView;
    private TextView machineView;
    private RelativeLayout changeLayout;

    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.security);
        this.ipView = (TextView) findViewById(R.id.tv_ip);
        this.macView = (TextView) findViewById(R.id.tv_mac);
        this.timeView = (TextView) findViewById(R.id.tv_time);
        this.addressView = (TextView) findViewById(R.id.tv_address);
        this.machineView = (TextView) findViewById(R.id.tv_machine);
        this.infoView = (TextView) findViewById(R.id.tv_infomation);
        this.changeLayout = (RelativeLayout) findViewById(R.id.rel_change);
        this.checkLayout = (RelativeLayout) findViewById(R.id.relCheck);
        this.checkBox = (CheckBox) findViewById(R.id.btnCheck);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        this.changeLayout.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(Security.this, LoginScreen.class);
                intent.putExtra("outaccout", true);
                Security.this.showShortToast("拨号后，账户会自动注销。");
                Security.this.startActivity(intent);
                // flag is cleared after LoginScreen is started. It is not read within this class.
                flag = 0;
            }
        });
        // For broker id 8654, the whole checkbox row is hidden, but the stored preference is still
        // loaded below.
        if (AppUtil.getBrokerId() == 8654) {
            this.checkLayout.setVisibility(View.GONE);
        }
        SharedPrefs instance = SharedPrefs.getInstance(this);
        // A missing "YLXX" key counts as true, so the box starts checked.
        if (instance.getBoolean("YLXX", true)) {
            this.checkBox.setChecked(true);
        } else {
            this.checkBox.setChecked(false);
        }
        // The listener is attached after the initial setChecked, so loading the saved state does
        // not write it back.
        this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                // Each toggle writes the new state at once through the captured SharedPrefs
                // instance.
                instance.putBoolean("YLXX", z);
            }
        });
        this.infoView.setText(infoText);
        this.machineView.setText(machineName);
        this.timeView.setText(loginTime);
        this.addressView.setText(address);
        this.ipView.setText(ipAddress);
        this.macView.setText(macAddress);
    }

    protected void onResume() {
        super.onResume();
        // Only infoText is refreshed here, so changes to the other statics after init show only
        // when the screen is created again.
        this.infoView.setText(infoText);
    }

    public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
        headerConfig.title = getString(R.string.TradeStockMoreMenu_SecuritySetting);
        headerConfig.style = 40;
        headerConfig.listener = this;
    }

    /**
     * The header field stays the one found in init.
     */
    public void getTitle(DzhHeader dzhHeader) {
    }

    /**
     * Tag 0 closes the screen, and the method returns false in every case.
     */
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }
}
