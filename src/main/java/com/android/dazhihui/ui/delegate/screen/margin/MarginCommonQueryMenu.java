/*
 * Shows a list of margin-trading query items and opens the matching query screen when a row is
 * tapped. onCreateView inflates the layout, fills a MenuAdapter from queryItems (loading a string
 * array resource when it is null) and attaches MenuItemClickListener. The listener reads the
 * tapped row's label and compares it with string resources in a fixed if-else order. For most
 * labels it puts a numeric code in a Bundle, under "id_Mark" with "mark_type" 1 for
 * MarginQueryActivity or under "category" for MarginQuery; some labels instead open a screen with
 * no extras.
 */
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

public class MarginCommonQueryMenu extends DelegateBaseFragment {
    public ListView listView;
    public MenuAdapter adapter;
    /**
     * Menu labels. Setting this before the view is created replaces the default list; when it is
     * still null, onCreateView loads and stores the resource array.
     */
    public String[] queryItems;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parentGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trade_query_menu_layout, parentGroup, false);
        listView = ((ListView) rootView.findViewById(R.id.lv));
        // The assignment inside the conditional keeps the loaded array in queryItems, so a later
        // onCreateView reuses that array instead of reading the resource again.
        adapter = new MenuAdapter(getActivity(), (this.queryItems == null) ? (this.queryItems = getResources().getStringArray(R.array.MarginCommonQueryMenu)) : this.queryItems);
        listView.setAdapter(adapter);
        // Rows are identified by their text, not by position, so reordering queryItems does not
        // change what each label opens.
        listView.setOnItemClickListener(new MenuItemClickListener());
        return rootView;
    }
    /**
     * Inner class, so it can use the fragment's getString, getResources and startActivity helpers.
     */
    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parentView, View clickedView, int row, long rowId) {
            // Each row view must contain a TextView with id child_tv. Its text must equal one of
            // the string resources below exactly; a label that matches none falls through every
            // branch and nothing is started.
            String itemName = ((TextView) clickedView.findViewById(R.id.child_tv)).getText().toString();
            Bundle extras = new Bundle();
            // The tapped label goes into the bundle for every item, but only branches that pass
            // extras forward it.
            extras.putString("name_Mark", itemName);
            // Query mode 0 opens MarginQueryActivity by id_Mark, any other mode opens MarginQuery by category
            if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DRCJ))){
                // Worked case: query mode 0 sends id_Mark 12142 and mark_type 1 to
                // MarginQueryActivity; any other mode sends category 12142 to MarginQuery, without
                // mark_type.
                if (AppUtil.getQueryMode()==0){
                    extras.putInt("id_Mark", 12142);
                    extras.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, extras);
                }else {
                    extras.putInt("category", 12142);
                    startActivity(MarginQuery.class, extras);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DRWT))){
                if (AppUtil.getQueryMode()==0){
                    extras.putInt("id_Mark", 12138);
                    extras.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, extras);
                }else {
                    extras.putInt("category", 12138);
                    startActivity(MarginQuery.class, extras);
                }
            }else if (itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))){
                // Starts the screen without the bundle, so name_Mark is not delivered here.
                startActivity(MarginCaptialDebtQuiry.class);
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_LSCJ))){
                if (AppUtil.getQueryMode()==0){
                    extras.putInt("id_Mark", 12146);
                    extras.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, extras);
                }else {
                    extras.putInt("category", 12146);
                    startActivity(MarginQuery.class, extras);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_LSWT))){
                if (AppUtil.getQueryMode()==0){
                    extras.putInt("id_Mark", 12144);
                    extras.putInt("mark_type", 1);
                    startActivity(MarginQueryActivity.class, extras);
                }else {
                    extras.putInt("category", 12144);
                    startActivity(MarginQuery.class, extras);
                }

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XGPH))){
                // The resource flag is checked before the query mode. When it is true,
                // NewStockPhcx opens with no extras and the mode is never read.
                if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startActivity(NewStockPhcx.class);
                } else {
                    if (AppUtil.getQueryMode() == 0) {
                        extras.putInt("id_Mark", 12510);
                        extras.putInt("mark_type", 1);
                        startActivity(MarginQueryActivity.class, extras);
                    } else {
                        extras.putInt("category", 12510);
                        startActivity(MarginQuery.class, extras);
                    }
                }
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XGZQ))){
                // Same flag as above. When it is false, the code 12522 follows the same mode split
                // as the other query items.
                if(getResources().getBoolean(R.bool.SUPPORT_NEW_NEWSTOCK)) {
                    startActivity(NewStockZqcx.class);
                } else {
                    if (AppUtil.getQueryMode() == 0) {
                        extras.putInt("id_Mark", 12522);
                        extras.putInt("mark_type", 1);
                        extras.putString("name_Mark", itemName);
                        startActivity(MarginQueryActivity.class, extras);
                    } else {
                        extras.putInt("category", 12522);
                        startActivity(MarginQuery.class, extras);
                    }
                }
            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_ZJLS))){
                // Always goes to MarginQueryActivity by id_Mark, whatever the query mode.
                extras.putInt("id_Mark", 12148);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_JGD))){
                // Always goes to MarginQuery by category, whatever the query mode.
                extras.putInt("category", 12412);
                startActivity(MarginQuery.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_HYCX))){
                // Opens a further menu screen without extras instead of a query.
                startActivity(MarginDebtQueryMenu.class);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRZFZ))){
                // Labels from the MarginDebtQueryMenu string set are also matched here, so these
                // four debt items work if they appear in queryItems. Each sends its own id_Mark
                // code with mark_type 1.
                extras.putInt("id_Mark", 12126);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_WLJRQFZ))){
                extras.putInt("id_Mark", 12028);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRZFZ))){
                extras.putInt("id_Mark", 12322);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginDebtQueryMenu_YLJRQFZ))){
                extras.putInt("id_Mark", 12324);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_DBPZQCX))){
                extras.putInt("id_Mark", 12152);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_RQQYCX))){
                // The same code 12154 is sent under "category" to MarginQuery for the BDZQCX label
                // below, so two labels share one code on different screens.
                extras.putInt("id_Mark", 12154);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_KRQBD))){
                extras.putInt("id_Mark", 12254);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_FZBDLS))){
                extras.putInt("id_Mark", 12320);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_PTGFCX))){
                // PTGFCX and the next item differ only in the code sent, 12972 and 12974, so the
                // target screen must tell them apart by id_Mark.
                extras.putInt("id_Mark", 12972);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XYGFCX))){
                extras.putInt("id_Mark", 12974);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_XYSXCX))){
                // Starts CreditLimitQuiry without extras.
                startActivity(CreditLimitQuiry.class);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_BDZQCX))){
                // name_Mark already holds the same label from the start of onItemClick, so this
                // put leaves the bundle unchanged.
                extras.putString("name_Mark", itemName);
                extras.putInt("category", 12154);
                startActivity(MarginQuery.class, extras);

            }else if (itemName.equals(getString(R.string.MarginMenuMain_ZCFZCX))){
                startActivity(MarginCaptialDebtQuiry.class);

            }else if (itemName.equals(getString(R.string.MarginCommonQueryMenu_HTCX))){
                // This is the last branch, so a label matching no resource up to here opens
                // nothing.
                extras.putInt("id_Mark", 12242);
                extras.putInt("mark_type", 1);
                startActivity(MarginQueryActivity.class, extras);

            }
        }
    }
}
