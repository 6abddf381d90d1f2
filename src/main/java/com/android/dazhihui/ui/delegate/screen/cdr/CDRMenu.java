/*
 * Menu screen with two icons, each of which opens CDRFragmentActivity with a bundle whose type
 * value tells CDRPermission which permission to query and open. init loads the layout and wires
 * the header and icon listeners. A header child click with tag 0 closes the screen, and theme
 * changes are passed on to the header. The header reference set in init can later be replaced by
 * the one handed to getTitle.
 */
package com.android.dazhihui.ui.delegate.screen.cdr;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

/**
 * 存托凭证菜单
 *
 */

public class CDRMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.TitleListener, DzhHeader.ChildClickListener{

    private ImageView depositoryVoucherIcon;//存托凭证
    private ImageView innovateStockIcon;//创新企业分层

    private DzhHeader header;

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cdr_menu_layout);
        header = (DzhHeader) findViewById(R.id.addTitle);
        header.setListeners(this, this);
        depositoryVoucherIcon = (ImageView) findViewById(R.id.iv_depository_voucher);
        innovateStockIcon = (ImageView) findViewById(R.id.iv_innovate_stock);
        depositoryVoucherIcon.setOnClickListener(this);
        innovateStockIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // A click from any other view still starts the activity, but with an empty bundle.
        Bundle bundle = new Bundle();

        if(id == R.id.iv_depository_voucher) {//存托凭证
            bundle.putString("name_Mark", getString(R.string.CDRPermission_depository_voucher));
            // CDRPermission reads type as its permission type: 4097 here selects the
            // depository-receipt query, and 4098 below selects the innovation-tier query.
            bundle.putInt("type", 4097);
            bundle.putInt("mark_type", 2);
        }else if(id == R.id.iv_innovate_stock) {//创新企业分层
            bundle.putString("name_Mark", getString(R.string.CDRPermission_innovate_stock));
            bundle.putInt("type", 4098);
            bundle.putInt("mark_type", 2);
        }

        startActivity(CDRFragmentActivity.class, bundle);
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 finishes the activity and other tags are ignored; false is returned in every case.
        switch ((Integer) v.getTag()) {
            case 0:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleObject config) {
        String titel = getResources().getString(R.string.TradeMenu_CDR);
        config.style = 40;
        config.title = titel;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // Refreshes the header so that it follows the new look.
        header.refreshLookFace();
    }
}
