/*
 * Shows three rows built by updateItems and handles taps on them. Row 0 flips the theme, row 1
 * steps the refresh interval, and row 2 opens the start-page screen. Each change goes to the
 * shared state objects and to SettingsStore and is committed. The rows are then rebuilt to show
 * the new values.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * System settings: the look (black or white, "dzh_look_face") and the quote refresh interval
 * ("REFRESH_INTERVAL", seconds); the start page opens SettingDefaultScreen.
 */
public class SystemSetingScreen extends BaseActivity {
	/**
	 * Interval steps in seconds, cycled in this order.
	 */
	private static final int[] INTERVALS = { 3, 5, 10, 30 };

	/** Told when a setting changed the look of the app. */
	public interface OnLookFaceChangeListener {
		void onLookFaceChange();
	}

	private ListView listView;
	private ArrayAdapter<String> adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of adapter.add in updateItems. The start-page row
				// returns before anything is stored.
				if (position == 2) {
					startActivity(new Intent(SystemSetingScreen.this, SettingDefaultScreen.class));
					return;
				}
				SettingsStore settings = SettingsStore.getInstance();
				if (position == 0) {
					LookFace look = Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? LookFace.BLACK
							: LookFace.WHITE;
					Dazhihui.Holder.getInstance().theme = look;
					// Stored as 1 for white and 0 for black.
					settings.putInt("dzh_look_face", look == LookFace.WHITE ? 1 : 0);
					changeLookFace(look);
				} else {
					int current = AppState.getInstance().refreshInterval;
					// Example: 5 becomes 10, and 30 wraps to 3. A value not in INTERVALS, e.g. 0,
					// falls back to 3.
					int next = INTERVALS[0];
					for (int i = 0; i < INTERVALS.length; i++) {
						if (INTERVALS[i] == current) {
							next = INTERVALS[(i + 1) % INTERVALS.length];
						}
					}
					AppState.getInstance().refreshInterval = next;
					settings.putInt("REFRESH_INTERVAL", next);
				}
				// One commit covers whichever value was changed above.
				settings.commit();
				updateItems();
			}
		});
		setContentView(listView);
		updateItems();
	}

	private void updateItems() {
		adapter.clear();
		// Labels are read from the current state, so calling this after a change shows the new
		// values.
		adapter.add("界面风格：" + (Dazhihui.Holder.getInstance().theme == LookFace.WHITE ? "白色" : "黑色"));
		adapter.add("行情刷新间隔：" + AppState.getInstance().refreshInterval + "秒");
		adapter.add("启动页设置");
		adapter.notifyDataSetChanged();
	}
}
