/*
 * Lets the user choose the page the app starts on and a begin/end time window, loading these from
 * the "DefaultScreen" preferences and writing them back only when the header's save button is
 * tapped. init copies stored values into fields, then the radio group and the two time-row click
 * handlers change those fields in memory, and the header's child-click listener saves them. The
 * begin time must stay strictly earlier than the end time, and a picked time that breaks this is
 * rejected with a toast.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;


import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.TimePicker.OnTimeSetListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.DzhHeader.ChildClickListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleListener;
import com.android.dazhihui.ui.widget.DzhHeader.TitleObject;

/**
 * 设置启动画面
 */
public class SettingDefaultScreen extends BaseActivity implements TitleListener {

	private DzhHeader header;
	private RadioGroup screenGroup = null;
	private RelativeLayout beginTimeLayout,endTimeLayout;
	TextView beginTimeText,endTimeText;
	TimePicker timePicker = null;
	
	/**
	 * Holds one of five codes (0, 268435456, 536870912, 805306368, 1073741824), each matched to
	 * one radio button; the same code is read and written under "Page_Switch_Tag".
	 */
	int pageSwitchTag = 0; // 页面切换标志位
	/**
	 * Times are kept as separate hour and minute ints, and checks turn them into minutes since
	 * midnight.
	 */
	int beginHour = 0; // 起始时间小时
	int beginMinute = 0; // 起始时间分钟
	int endHour = 0; // 截至时间小时
	int endMinute = 0; // 截至时间分钟
	
	private SharedPreferences prefs = null;
	/**
	 * Created on the first save and reused for later saves.
	 */
	private Editor editor = null;

	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.setting_default_page);
		
		prefs = getSharedPreferences("DefaultScreen", Context.MODE_PRIVATE);
		// With nothing stored, the rbSelf button is selected and the window is 9:00 to 16:00.
		pageSwitchTag = prefs.getInt("Page_Switch_Tag", 268435456);
		beginHour = prefs.getInt("Begin_Hour_Tag", 9);
		beginMinute = prefs.getInt("Begin_Minute_Tag", 0);
		endHour = prefs.getInt("End_Hour_Tag", 16);
		endMinute = prefs.getInt("End_Minute_Tag", 0);
		
		header = (DzhHeader) findViewById(R.id.customHeader);
		header.setListeners(this, this);
		
		screenGroup = (RadioGroup) findViewById(R.id.rgScreen);
		beginTimeLayout = (RelativeLayout)findViewById(R.id.rl_begintime);
		endTimeLayout = (RelativeLayout)findViewById(R.id.rl_endtime);
		beginTimeText = (TextView)findViewById(R.id.tv_begintime);
		endTimeText = (TextView)findViewById(R.id.tv_endtime);
		timePicker = new TimePicker(this);
		showTime(beginTimeText, beginHour, beginMinute);
		showTime(endTimeText, endHour, endMinute);
		
		// Registered before the switch below, so check() also runs this handler, which writes back
		// the same code. A stored code outside the five cases checks no button and leaves
		// pageSwitchTag as loaded.
		screenGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (checkedId == R.id.rbHome) {
					pageSwitchTag = 0;
				} else if (checkedId == R.id.rbSelf) {
					pageSwitchTag = 268435456;
				} else if (checkedId == R.id.rbMarket) {
					pageSwitchTag = 536870912;
				} else if (checkedId == R.id.rbInfo) {
					pageSwitchTag = 805306368;
				} else if (checkedId == R.id.rbTrade) {
					pageSwitchTag = 1073741824;
				}
			}
		});
		switch (pageSwitchTag) {
		case 0:
			screenGroup.check(R.id.rbHome);
			break;
		case 268435456:
			screenGroup.check(R.id.rbSelf);
			break;
		case 536870912:
			screenGroup.check(R.id.rbMarket);
			break;
		case 805306368:
			screenGroup.check(R.id.rbInfo);
			break;
		case 1073741824:
			screenGroup.check(R.id.rbTrade);
			break;
		}
		
		beginTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setTitle("起始时间");
				timePicker.setTime(beginHour, beginMinute);
				// The picker holds one listener, and each row click replaces it, so a picked time
				// goes to whichever row was tapped last.
				timePicker.listener = new OnTimeSetListener() {
					
					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						// Example: picking 17:30 against an end of 16:00 gives 1050 vs 960 and is
						// rejected; equal times are rejected too.
						int begintime = hourOfDay*60+minute;
						int endtime = endHour*60+endMinute;
						if (begintime<endtime) {
							beginHour = hourOfDay;
							beginMinute = minute;
							showTime(beginTimeText, beginHour, beginMinute);
						}else {
							showToast("起始时间必须在截止时间在之前");
						}
					}
				};
			}
		});
		
		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePicker.setTitle("截止时间");
				timePicker.setTime(endHour, endMinute);
				timePicker.listener = new OnTimeSetListener() {
					
					@Override
					public void onTimeSet(int hourOfDay, int minute) {
						// Same strict check from the other side: an end of 9:00 against a begin of
						// 9:00 gives 540 vs 540 and is refused.
						int begintime = beginHour*60+beginMinute;
						int endtime = hourOfDay*60+minute;
						if (begintime<endtime) {
							endHour = hourOfDay;
							endMinute = minute;
							showTime(endTimeText, endHour, endMinute);
						}else {
							
							showToast("截止时间必须在起始时间之后");
						}
					}
				};
			}
		});
	}
	
	final void showToast(String str) {
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	static void showTime(TextView textView,int hour,int minute){
		// Only minutes are padded: hour 9 and minute 5 show "9:05", and the hour is never padded.
		textView.setText(hour+":"+(minute<10 ? "0"+minute : minute));
	}
	
	@Override
	public void createTitleObj(Context context, TitleObject config) {
		config.style = 16680;
		config.rightText = "保存";
		config.title = getString(R.string.SystemSettingMenu_DefaultScreen);
		config.listener = (ChildClickListener)(new ChildClickListener() {

			@Override
			public boolean OnChildClick(View view) {
				// Tag 0 closes the screen without saving, tag 3 saves, and any other tag is
				// ignored; the click is always reported as handled.
				int tag = ((Integer)view.getTag()).intValue();
				switch(tag) {
				case 0:{
					SettingDefaultScreen.this.finish();
				}break;
				case 3:{
					if (editor == null) {
						editor = prefs.edit();
					}
					editor.putInt("Page_Switch_Tag", pageSwitchTag);
					editor.putInt("Begin_Hour_Tag", beginHour);
					editor.putInt("Begin_Minute_Tag", beginMinute);
					editor.putInt("End_Hour_Tag", endHour);
					editor.putInt("End_Minute_Tag", endMinute);
					// commit writes synchronously, and the screen stays open after saving.
					editor.commit();
					SettingDefaultScreen.this.showToast("保存成功");
				}break;
					default:
						break;
				}
				return true;
			}
		});
	}
	
	@Override
	public void getTitle(DzhHeader header) {
		
	}
	
	@Override
	protected void changeLookFace(LookFace skin) {
		super.changeLookFace(skin);
		// The header is refreshed after the base class applies the new skin.
		header.refreshLookFace();
	}
}
