/*
 * Shows a list of special margin functions whose labels come from the MarginSprcialMenu string
 * array, and starts a screen for the tapped entry. The tapped row's text is compared with
 * individual string resources. A match opens either MarginCommonScreen2 with mode and type extras,
 * or MarginQueryActivity with a label, an id and mark_type. Every launch carries special_flag set
 * to true, the key that MarginQueryFragment.initCategory reads into specialFlag, and the header's
 * back tag finishes the activity.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.adapter.MenuAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class MarginSpecialMenu extends DelegateBaseActivity implements
        DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    private ListView listView;
    private DzhHeader header;
    private String[] menuTitles;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_margin_special_menu);
        header = (DzhHeader) findViewById(R.id.header);
        listView = (ListView) findViewById(R.id.listview);
        header.setListeners(this, this);
        // Titles load from the array only while menuTitles is still null, so a value already
        // assigned is kept.
        if (menuTitles == null) {
            menuTitles = getResources().getStringArray(R.array.MarginSprcialMenu);
        }
        listView.setAdapter(new MenuAdapter(this, menuTitles));
        listView.setOnItemClickListener(new MenuItemClickListener());
    }

    @Override
    public boolean OnChildClick(View v) {
        // Assumes every header child has an Integer tag; only tag 0 does anything here.
        int tag = ((Integer) v.getTag()).intValue();
        if (tag == 0) {// 返回
            finish();
        }
        // Returns false for every tag, including back.
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
        obj.style = 40;
        obj.title = "专项融资融券";// 标题
        obj.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    final class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> arg0, View arg1,
                                      int index, long arg3) {
			// Matching is by displayed text, so an array entry equal to none of the strings below
			// starts nothing.
			String child_tv = ((TextView) arg1.findViewById(
					R.id.child_tv)).getText().toString();
            Bundle mBundle = new Bundle();
            mBundle.putBoolean("special_flag", true);
            if (child_tv
                    .equals(getResources().getString(R.string.MarginSprcialMenu_RZMR))) {// 融资买入
                // The MarginCommonScreen2 entries differ only in their mode/type pair: 0/0, 1/0,
                // 3/1, 3/0, 2/0 and 2/1.
                mBundle.putInt("mode", 0);
                mBundle.putInt("type",0);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_RQMC))) {// 融券卖出
                mBundle.putInt("mode", 1);
                mBundle.putInt("type",0);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_MQHQ))) {// 卖券还券直接还券
                mBundle.putInt("mode", 3);
                mBundle.putInt("type", 1);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_XQHQ))) {// 现券还券
                mBundle.putInt("mode", 3);
                mBundle.putInt("type", 0);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_XJHK))) {// 信用现金还款
                mBundle.putInt("mode", 2);
                mBundle.putInt("type", 0);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_MQHK))) {// 卖券还款
                mBundle.putInt("mode", 2);
                mBundle.putInt("type",1);
                startActivity(MarginCommonScreen2.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_GFCX))) {// 专项融券融资台账查询----股份查询
                mBundle.putString("name_Mark",child_tv);
                // 22016 and 22018 also appear as category cases in
                // MarginQueryFragment.onCompileEntrust; name_Mark carries the tapped label.
                mBundle.putInt("id_Mark", 22016);
                mBundle.putInt("mark_type",1);
                startActivity(MarginQueryActivity.class, mBundle);
            } else if (child_tv
                    .equals(getResources().getString(
                            R.string.MarginSprcialMenu_ZJCX))) {// 专项融券融资台账查询----证金查询
                mBundle.putString("name_Mark",child_tv);
                mBundle.putInt("id_Mark", 22018);
                mBundle.putInt("mark_type",1);
                startActivity(MarginQueryActivity.class, mBundle);
            }
        }
    }
}
