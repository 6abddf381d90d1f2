package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockPhcx;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/**
 * Menu of margin-trading query entries. Each tap opens a query screen chosen by the tapped entry's
 * label.
 */
public class MarginCommonQueryMenu extends DelegateBaseFragment {
    public ListView listView;
    public MenuAdapter adapter;
    public String[] queryItems;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = paramLayoutInflater.inflate(R.layout.trade_query_menu_layout, paramViewGroup, false);
        listView = ((ListView) rootView.findViewById(R.id.lv));
        // The string array is loaded only while queryItems is still null. A caller that assigns
        // queryItems before the view is created therefore replaces the menu entries, and once
        // loaded the array is reused when the view is created again.
        adapter = new MenuAdapter(getActivity(), (this.queryItems == null) ? (this.queryItems = getResources().getStringArray(R.array.MarginCommonQueryMenu)) : this.queryItems);
        listView.setAdapter(adapter);
        // The listener calls the fragment's getString and getResources on every tap, so clicks are
        // handled only while the fragment is attached.
        listView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
            // Dispatch goes by the text shown in child_tv, not by list position. A label that
            // matches none of the strings below does nothing, and when two branches compare
            // against the same text, only the first one runs.
            String itemName = ((TextView) paramView.findViewById(R.id.child_tv)).getText().toString();
            Bundle localBundle = new Bundle();
            // Every launch that passes a bundle receives the tapped label as name_Mark. Launches
            // that pass only a class get no bundle at all.
            localBundle.putString("name_Mark", itemName);
            // Query mode 0 opens MarginQueryActivity by id_Mark, any other mode opens MarginQuery by category
            if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))){
                if (AppUtil.getQueryMode()==0){
                    localBundle.putInt("id_Mark", 12142);
                    localBundle.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, localBundle);
                }else {
                    localBundle.putInt("category", 12142);
                    startActivity(MarginQuery.class, localBundle);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DRWT))){
                if (AppUtil.getQueryMode()==0){
                    localBundle.putInt("id_Mark", 12138);
                    localBundle.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, localBundle);
                }else {
                    localBundle.putInt("category", 12138);
                    startActivity(MarginQuery.class, localBundle);
                }
            }else if (itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))){
                startActivity(MarginCaptialDebtQuiry.class);
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))){
                if (AppUtil.getQueryMode()==0){
                    localBundle.putInt("id_Mark", 12146);
                    localBundle.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, localBundle);
                }else {
                    localBundle.putInt("category", 12146);
                    startActivity(MarginQuery.class, localBundle);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_LSWT))){
                if (AppUtil.getQueryMode()==0){
                    localBundle.putInt("id_Mark", 12144);
                    localBundle.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, localBundle);
                }else {
                    localBundle.putInt("category", 12144);
                    startActivity(MarginQuery.class, localBundle);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XGPH))){
                // When SUPPORT_NEW_NEWSTOCK is true, the dedicated screen opens with no bundle and
                // the query mode is ignored. Otherwise the item falls back to the same id_Mark or
                // category routing as the entries above.
                if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startActivity(NewStockPhcx.class);
                } else {
                    if (AppUtil.getQueryMode() == 0) {
                        localBundle.putInt("id_Mark", 12510);
                        localBundle.putInt("mark_type", 1);
                        startActivity(MarginQueryActivity.class, localBundle);
                    } else {
                        localBundle.putInt("category", 12510);
                        startActivity(MarginQuery.class, localBundle);
                    }
                }
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))){
                if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startActivity(NewStockZqcx.class);
                } else {
                    if (AppUtil.getQueryMode() == 0) {
                        localBundle.putInt("id_Mark", 12522);
                        localBundle.putInt("mark_type", 1);
                        localBundle.putString("name_Mark", itemName);
                        startActivity(MarginQueryActivity.class, localBundle);
                    } else {
                        localBundle.putInt("category", 12522);
                        startActivity(MarginQuery.class, localBundle);
                    }
                }
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))){
                // From here on, id_Mark entries always open MarginQueryActivity whatever the query
                // mode. mark_type 1 is set alongside every id_Mark in this listener.
                localBundle.putInt("id_Mark", 12148);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_JGD))){
                // This item has only the category route, so it opens MarginQuery even when the
                // query mode is 0.
                localBundle.putInt("category", 12412);
                startActivity(MarginQuery.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_HYCX))){
                startActivity(MarginDebtQueryMenu.class);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))){
                localBundle.putInt("id_Mark", 12126);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))){
                localBundle.putInt("id_Mark", 12028);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))){
                localBundle.putInt("id_Mark", 12322);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))){
                localBundle.putInt("id_Mark", 12324);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))){
                localBundle.putInt("id_Mark", 12152);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))){
                localBundle.putInt("id_Mark", 12154);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))){
                localBundle.putInt("id_Mark", 12254);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))){
                localBundle.putInt("id_Mark", 12320);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))){
                localBundle.putInt("id_Mark", 12972);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))){
                localBundle.putInt("id_Mark", 12974);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))){
                startActivity(CreditLimitQuiry.class);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))){
                localBundle.putString("name_Mark", itemName);
                localBundle.putInt("category", 12154);
                startActivity(MarginQuery.class, localBundle);

            }else if (itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))){
                startActivity(MarginCaptialDebtQuiry.class);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_HTCX))){
                localBundle.putInt("id_Mark", 12242);
                localBundle.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, localBundle);

            }
        }
    }
}
