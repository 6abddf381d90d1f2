/*
 * Lists structured-fund actions as a numbered menu and opens the matching trade or query screen
 * when an item is tapped. `init` loads the string array, prefixes each entry with its position,
 * and binds it to the list. The click listener strips that prefix again to recover the plain name.
 * It compares the name with resource strings to choose a target activity and its bundle extras.
 * Taps are only acted on when a stockholder account exists; otherwise a warning dialog is shown.
 * The header reference is set in `init` and may be replaced by `getTitle`, and `changeLookFace`
 * relies on it being set.
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundMS;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.delegate.screen.trade.TradeCommonStock;
import com.android.dazhihui.R;

public class StructuredFundMenu extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    /**
     * These entries are the display strings with their number prefixes, edited in place by `init`.
     */
    private String[] menuItems;

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        MenuItemClickListener() {
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
            // The account check runs on every tap, so no branch below starts a screen without a
            // stockholder account.
            if (TradeHelper.hasStockAccount()) {
                Resources resources = StructuredFundMenu.this.getResources();
                TextView tvMenu = (TextView) view.findViewById(R.id.child_tv);
                String strContent = tvMenu.getText().toString();
                // Strip the "N." numbering prefix added in init
                String strName = strContent.substring(strContent.indexOf(".") + 1);
                Bundle mBundle;
                if (strName.equals(resources.getString(R.string.StructuredFundMenu_JJFC))) {
                    mBundle = new Bundle();
                    mBundle.putString("name_Mark", strName);
                    // These two branches differ only in their mark value, 70 here and 71 below,
                    // which `FundMS` receives along with the item name.
                    mBundle.putInt("mark", 70);
                    StructuredFundMenu.this.startActivity(FundMS.class, mBundle);
                } else if (strName.equals(resources.getString(R.string.StructuredFundMenu_JJHB))) {
                    mBundle = new Bundle();
                    mBundle.putString("name_Mark", strName);
                    mBundle.putInt("mark", 71);
                    StructuredFundMenu.this.startActivity(FundMS.class, mBundle);
                } else if (strName.equals(resources.getString(R.string.StructuredFundMenu_WTCD))) {
                    mBundle = new Bundle();
                    // Opens the shared stock trade screen with type 2, flagged as a fund,
                    // single-page view.
                    mBundle.putInt("type", 2);
                    mBundle.putBoolean("typefund", true);
                    mBundle.putBoolean("issinglepage", true);
                    StructuredFundMenu.this.startActivity(TradeCommonStock.class, mBundle);
                } else if (strName.equals(resources.getString(R.string.StructuredFundMenu_DRWT))) {
                    mBundle = new Bundle();
                    // A name that matches none of these four strings falls through, and the tap
                    // does nothing.
                    mBundle.putInt("category", 12912);
                    StructuredFundMenu.this.startActivity(StructuredFundQuery.class, mBundle);
                }
            } else {
                final ConfirmDialog2 dialog = new ConfirmDialog2();
                dialog.setTitle(StructuredFundMenu.this.getString(R.string.warn));
                dialog.message = "没有股东账号不能交易。";
                // The confirm button only closes the dialog, so the user stays on the menu.
                dialog.setPositiveButton(StructuredFundMenu.this.getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        dialog.dismiss();
                    }
                });
                dialog.show(StructuredFundMenu.this);
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.trade_fundmenu);
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        this.header.setListeners(this, this);
        ListView mListView = (ListView) findViewById(R.id.FundMenu_ListView);
        if (this.menuItems == null) {
            this.menuItems = getResources().getStringArray(R.array.StructuredFundMenu);
        }
        this.menuItems = this.menuItems;
        for (int i = 0; i < this.menuItems.length; i++) {
            // Numbering starts at 1, so the first entry becomes "1." followed by its name.
            this.menuItems[i] = (i + 1) + "." + this.menuItems[i];
        }
        mListView.setAdapter(new MenuAdapter(this, this.menuItems));
        mListView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean OnChildClick(View v) {
        // Only the header child tagged 0 closes the screen. The method returns false in every
        // case.
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void createTitleObj(Context mContext, DzhHeader.TitleObject mConfig) {
        mConfig.style = 40;
        mConfig.title = "分级基金";
        mConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // `refreshLookFace` needs the header assigned in `init` or `getTitle`, so this must not
        // run before one of them.
        this.header.refreshLookFace();
    }
}
