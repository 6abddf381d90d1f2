/*
 * Builds a message screen in code: a title chosen by the type extra, a list whose adapter starts
 * empty, and an empty-state text that takes the list's place.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

import java.util.ArrayList;

/**
 * Message centre: "type" 1 the early-warning list, 2 the user's messages; an empty list says so.
 */
public class MessageCenterList extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// A missing type defaults to 2, the user's messages; any value other than 1 gets the
		// messages title.
		byte type = getIntent().getByteExtra("type", (byte) 2);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setTextSize(18);
		title.setPadding(24, 24, 24, 24);
		title.setText(type == 1 ? R.string.DrawerSettingMenu_EarlyWarningSettings : R.string.DrawerSettingMenu_MyMessage);
		root.addView(title);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		TextView empty = new TextView(this);
		empty.setText("暂无消息");
		empty.setPadding(24, 24, 24, 24);
		root.addView(empty);
		// The empty view is added to the layout before this call because setEmptyView only toggles
		// its visibility; it must already be in the hierarchy to appear.
		listView.setEmptyView(empty);
		root.addView(listView);
		setContentView(root);
	}
}
