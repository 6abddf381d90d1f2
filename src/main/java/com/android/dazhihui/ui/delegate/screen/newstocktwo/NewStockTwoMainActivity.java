/*
 * Runs a tabbed trading screen. It picks a tab-name array by TradeHelper.accountType, builds one
 * fragment per recognised tab name, and opens at the index given by the intent extra "type". It
 * holds the checkbox and account-row arrays that both listeners index in step, with accountRows
 * filled from TradeHelper.accounts by filterAccountRows. Static helpers keep chosen accounts in
 * AppConfig.newStockAccounts as rows of trade type, login key, account and code, persisted through
 * AppConfig.save. getAccountNames reads them back and falls back to default accounts.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockOtherMenu;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockQueryFragment;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockZqcxNew;
import com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond.ConBondEntrustOneKey;
import com.android.dazhihui.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class NewStockTwoMainActivity extends TradeTabBaseActivity {
    /**
     * Parallel to accountRows: checkBoxes[i] stands for accountRows[i], and both listeners rely on
     * that index match.
     */
    public CheckBox[] checkBoxes;
    /**
     * Holds rows of TradeHelper.accounts whose column 0 is "2" or "3". It stays unassigned when
     * none match.
     */
    public String[][] accountRows;
    /**
     * Tab index to open first. addFragments sets it and getFirstShowPosition returns it.
     */
    private int startPosition = 0;

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public String getPageTitle() {
        return "新股申购";
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public int getTabNamesArrayID() {
        if (TradeHelper.accountType == 0) {
            return R.array.newstock_two;
        }
        if (TradeHelper.accountType == 1) {
            // Type 1 uses the margin array only if it resolves to at least one name. Type 0 and
            // every other type use the plain array.
            String[] mTabNames = getResources().getStringArray(R.array.newstock_two_margin);
            if (mTabNames == null || mTabNames.length == 0) {
                return R.array.newstock_two;
            }
            return R.array.newstock_two_margin;
        }
        return R.array.newstock_two;
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public void addFragments(ArrayList<Fragment> mFragments) {
        Resources res = getResources();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read before the tabs are built so getFirstShowPosition can return it. A missing key
            // gives 0 from Bundle.getInt.
            this.startPosition = bundle.getInt("type");
        }
        String[] mTabNames = getTabNames();
        // Names are matched against string resources. A name matching none adds no fragment, so
        // the fragment list can be shorter than the tab names.
        for (String tabName : mTabNames) {
            if (tabName.equals(res.getString(R.string.one_key_stock))) {
                mFragments.add(new OneKeyStock());
            } else if (tabName.equals(res.getString(R.string.shot_search))) {
                mFragments.add(new NewStockZqcxNew());
            } else if (tabName.equals(res.getString(R.string.NewStockMenu_RGXX))) {
                NewStockQueryFragment fragment = new NewStockQueryFragment();
                // The extras bundle is reused when present, so the query fragment gets those
                // extras plus "category". A new bundle is made only when there were no extras.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Account type 0 gets one category code, and every other type gets the other.
                if (TradeHelper.accountType == 0) {
                    bundle.putInt("category", 12926);
                } else {
                    bundle.putInt("category", 12940);
                }
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            } else if (tabName.equals(res.getString(R.string.ConvertibleBondMenu_KZZSG))) {
                mFragments.add(new ConBondEntrustOneKey());
            } else if (tabName.equals(res.getString(R.string.NewStockMenu_Other))) {
                mFragments.add(new NewStockOtherMenu());
            }
        }
    }

    // Stores a chosen account for the trade type and login key; with clear set, earlier entries for that pair are dropped first.
    public static void saveStockAccount(String stockType, String keyCode, String accountCode, String stockCode, boolean clear) {
        AppConfig.getInstance();
        if (AppConfig.newStockAccounts == null) {
            AppConfig.getInstance();
            // First save creates a one-row table whose columns are trade type, key, account code
            // and stock code.
            AppConfig.newStockAccounts = (String[][]) Array.newInstance(String.class, 1, 4);
            AppConfig.getInstance();
            AppConfig.newStockAccounts[0][0] = stockType;
            AppConfig.getInstance();
            AppConfig.newStockAccounts[0][1] = keyCode;
            AppConfig.getInstance();
            AppConfig.newStockAccounts[0][2] = accountCode;
            AppConfig.getInstance();
            AppConfig.newStockAccounts[0][3] = stockCode;
        } else {
            boolean find = false;
            // Rows whose type and key both match are counted to size a shorter table, then every
            // other row is copied across by reference. For example, 5 rows with 2 matching leave
            // 3. Columns 0 and 1 must be non-null, since equals is called on them.
            if (clear) {
                AppConfig.getInstance();
                int eqCount = 0;
                for (int i2 = 0; i2 < AppConfig.getInstance().newStockAccounts.length; i2++) {
                    if (AppConfig.getInstance().newStockAccounts[i2][0].equals(stockType) && AppConfig.getInstance().newStockAccounts[i2][1].equals(keyCode)) {
                        eqCount++;
                    }
                }
                String[][] temp = (String[][]) Array.newInstance(String.class, AppConfig.getInstance().newStockAccounts.length - eqCount, 3);
                int cnt = 0;
                for (int i3 = 0; i3 < AppConfig.getInstance().newStockAccounts.length; i3++) {
                    // A row is kept if its type differs, or if its type is equal but its key
                    // differs.
                    if (!AppConfig.getInstance().newStockAccounts[i3][0].equals(stockType)) {
                        temp[cnt] = AppConfig.getInstance().newStockAccounts[i3];
                        cnt++;
                    } else if (!AppConfig.getInstance().newStockAccounts[i3][1].equals(keyCode)) {
                        temp[cnt] = AppConfig.getInstance().newStockAccounts[i3];
                        cnt++;
                    }
                }
                AppConfig.newStockAccounts = temp;
            } else {
                // Finds the first row with the same type, key and account and replaces only its
                // column 3. find then skips the append below.
                int i4 = 0;
                while (true) {
                    if (i4 >= AppConfig.getInstance().newStockAccounts.length) {
                        break;
                    } else if (AppConfig.getInstance().newStockAccounts[i4][0].equals(stockType) && AppConfig.getInstance().newStockAccounts[i4][1].equals(keyCode) && AppConfig.getInstance().newStockAccounts[i4][2].equals(accountCode)) {
                        find = true;
                        AppConfig.getInstance().newStockAccounts[i4][3] = stockCode;
                        break;
                    } else {
                        i4++;
                    }
                }
            }
            // Runs after a clear and after a failed search. The table is copied into one that is
            // longer by one row, keeping the existing row arrays, and the new row is written last.
            // For example, 3 rows become 4 with the new row at index 3.
            if (!find) {
                AppConfig.getInstance();
                String[][] temp2 = (String[][]) AppConfig.newStockAccounts.clone();
                AppConfig.getInstance();
                AppConfig.newStockAccounts = (String[][]) Array.newInstance(String.class, temp2.length + 1, 4);
                for (int i5 = 0; i5 < temp2.length; i5++) {
                    AppConfig.getInstance();
                    AppConfig.newStockAccounts[i5] = temp2[i5];
                }
                AppConfig.getInstance();
                AppConfig.newStockAccounts[temp2.length][0] = stockType;
                AppConfig.getInstance();
                AppConfig.newStockAccounts[temp2.length][1] = keyCode;
                AppConfig.getInstance();
                AppConfig.newStockAccounts[temp2.length][2] = accountCode;
                AppConfig.getInstance();
                AppConfig.newStockAccounts[temp2.length][3] = stockCode;
            }
        }
        // Every path, whether first save, clear or update, ends by persisting through
        // AppConfig.save.
        AppConfig.getInstance().save(54);
    }

    /**
     * Copies the matching TradeHelper.accounts rows into accountRows in their original order,
     * sharing the row arrays. A first pass counts them to size the array. When none match,
     * accountRows keeps its previous value, which may be null.
     */
    public final void filterAccountRows() {
        int count = 0;
        for (int i2 = 0; i2 < TradeHelper.accounts.length; i2++) {
            if (TradeHelper.accounts[i2][0].equals("2") || TradeHelper.accounts[i2][0].equals("3")) {
                count++;
            }
        }
        if (count != 0) {
            this.accountRows = (String[][]) Array.newInstance(String.class, count, 3);
            int cnt = 0;
            for (int i3 = 0; i3 < TradeHelper.accounts.length; i3++) {
                if (TradeHelper.accounts[i3][0].equals("2") || TradeHelper.accounts[i3][0].equals("3")) {
                    this.accountRows[cnt] = TradeHelper.accounts[i3];
                    cnt++;
                }
            }
        }
    }

    /**
     * If any saved row matches the current trade type and login account, column 3 of each matching
     * saved row is returned. Otherwise the default accounts of type "3" then "2" are returned, skipping
     * nulls, so the list may be empty.
     */
    public static ArrayList<String> getAccountNames() {
        boolean isSave = false;
        ArrayList<String> accountNames = new ArrayList<>();
        // A null table leaves isSave false, so the defaults below are used.
        if (AppConfig.newStockAccounts != null) {
            int i2 = 0;
            while (true) {
                if (i2 >= AppConfig.newStockAccounts.length) {
                    break;
                } else if (!AppConfig.newStockAccounts[i2][0].equals(TradeHelper.accountType + "")) {
                    i2++;
                } else {
                    AppConfig.getInstance();
                    if (AppConfig.newStockAccounts[i2][1].equals(TradeConstants.accountNo)) {
                        isSave = true;
                        break;
                    }
                    i2++;
                }
            }
        }
        if (!isSave) {
            String xjsgAccount = TradeHelper.getAccountByType("3");
            if (xjsgAccount != null) {
                accountNames.add(xjsgAccount);
            }
            String hgtAccount = TradeHelper.getAccountByType("2");
            if (hgtAccount != null) {
                accountNames.add(hgtAccount);
            }
        } else {
            // Every matching row adds its column 3 in table order. For example, a type and key
            // with two saved rows give two names.
            for (int i3 = 0; i3 < AppConfig.newStockAccounts.length; i3++) {
                if (AppConfig.newStockAccounts[i3][0].equals(TradeHelper.accountType + "") && AppConfig.newStockAccounts[i3][1].equals(TradeConstants.accountNo)) {
                    accountNames.add(AppConfig.newStockAccounts[i3][3]);
                }
            }
        }
        return accountNames;
    }

    @Override // com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity
    public int getFirstShowPosition() {
        return this.startPosition;
    }
}
