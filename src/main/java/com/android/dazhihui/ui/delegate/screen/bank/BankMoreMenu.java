/*
 * Menu screen that loads the string array R.array.TradeYZZZ, numbers its entries and shows them in
 * a list. A tap maps the entry's text back to a string resource and opens the matching screen:
 * BankQueryActivity with a query code, BankCapitalTransfer, or a cash-reserve screen chosen by
 * broker id. Matching is by text, so the array entries must equal those resource strings exactly.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoReserve;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoHandler;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

public class BankMoreMenu extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    public static Integer defaultMark = 1;
    public static boolean queryEnabled = false;
    private String[] choiceString = null;
    private DzhHeader header;

    @Override
    public void init(Bundle icicle) {
        super.init(icicle);
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        ListView listView = (ListView) findViewById(R.id.FundMenu_ListView);
        Resources resources = getResources();
        // The array comes from resources only when none is set, and the numbering loop then
        // rewrites it in place.
        if (this.choiceString == null) {
            this.choiceString = resources.getStringArray(R.array.TradeYZZZ);
        }
        this.choiceString = this.choiceString;
        // number the menu entries: "1.xxx", "2.xxx", ...
        for (int i = 0; i < this.choiceString.length; i++) {
            // For example, entry "X" at index 0 becomes "1.X".
            this.choiceString[i] = (i + 1) + "." + this.choiceString[i];
        }
        // The adapter gets the numbered array, and those numbered strings are what rows display.
        listView.setAdapter(new MenuAdapter(this, this.choiceString));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean OnChildClick(View childView) {
        if (((Integer) childView.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObj) {
        titleObj.style = 40;
        titleObj.title = "银证转账-更多";
        titleObj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        this.header = title;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        this.header.refreshLookFace();
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The label is read from the tapped row's child_tv rather than taken from position, so
            // matching does not depend on the array's order.
            String message = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
            // strip the "n." prefix added in init
            String marker = message.substring(message.indexOf(".") + 1);
            BankMoreMenu menu = BankMoreMenu.this;
            Bundle intent = new Bundle();
            Resources resources = menu.getResources();
            // Query entries pass id_Mark (the request code), mark_type 1 and name_Mark (the title)
            // to BankQueryActivity.
            if (marker.equals(resources.getString(R.string.HZ_ZJZHMX))) {
                intent.putInt("id_Mark", 12092);
                intent.putInt("mark_type", 1);
                intent.putString("name_Mark", resources.getString(R.string.HZ_ZJZHMX));
                menu.startActivity(BankQueryActivity.class, intent);
            } else if (marker.equals(resources.getString(R.string.HZ_ZJGJ))) {
                // Two different entries both open BankCapitalTransfer with no extras.
                menu.startActivity(BankCapitalTransfer.class);
            } else if (marker.equals(resources.getString(R.string.HZ_ZJDB))) {
                menu.startActivity(BankCapitalTransfer.class);
            } else if (marker.equals(resources.getString(R.string.HZ_DRDBLS))) {
                intent.putInt("id_Mark", 12098);
                intent.putInt("mark_type", 1);
                intent.putString("name_Mark", resources.getString(R.string.HZ_DRDBLS));
                menu.startActivity(BankQueryActivity.class, intent);
            } else if (marker.equals(resources.getString(R.string.HZ_LSDBLS))) {
                intent.putInt("id_Mark", 12096);
                intent.putInt("mark_type", 1);
                intent.putString("name_Mark", resources.getString(R.string.HZ_LSDBLS));
                menu.startActivity(BankQueryActivity.class, intent);
            } else if (marker.equals(resources.getString(R.string.CashBaoMenu_YYQK))) {
                // Brokers 8601 and 8662 get 12312 with query 12318, the same as 8624; 8659, 8660,
                // 8665, 8675 and 8626 get 12312 with query 12300; any other broker opens
                // CashBaoReserve with no extras.
                if (AppUtil.getBrokerId() != 8601 && AppUtil.getBrokerId() != 8662) {
                    if (AppUtil.getBrokerId() == 8624) {
                        intent.putInt("id_Mark", 12312);
                        intent.putInt("query_Mark", 12318);
                        intent.putString("name_Mark", marker);
                        menu.startActivity(CashBaoHandler.class, intent);
                    } else if (AppUtil.getBrokerId() == 8659 || AppUtil.getBrokerId() == 8660 || AppUtil.getBrokerId() == 8665 || AppUtil.getBrokerId() == 8675 || AppUtil.getBrokerId() == 8626) {
                        intent.putInt("id_Mark", 12312);
                        intent.putInt("query_Mark", 12300);
                        intent.putString("name_Mark", marker);
                        menu.startActivity(CashBaoHandler.class, intent);
                    } else {
                        menu.startActivity(CashBaoReserve.class);
                    }
                } else {
                    intent.putInt("id_Mark", 12312);
                    intent.putInt("query_Mark", 12318);
                    intent.putString("name_Mark", marker);
                    menu.startActivity(CashBaoHandler.class, intent);
                }
            } else if (marker.equals(resources.getString(R.string.CashBaoMenu_YYQKCX))) {
                // This query entry passes 12314 and mark_type 0 to CashBaoQuirys; text matching no
                // entry does nothing.
                intent.putInt("id_Mark", 12314);
                intent.putString("name_Mark", marker);
                intent.putInt("mark_type", 0);
                menu.startActivity(CashBaoQuirys.class, intent);
            }
        }
    }
}
