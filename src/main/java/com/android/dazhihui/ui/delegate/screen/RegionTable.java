/*
 * Lets the user pick a branch in two levels within one list view. currentZone decides what the
 * list shows: when it is null the list shows the zones of regions, otherwise the branches of that
 * zone. A click on a zone sets currentZone and redraws; a click on a branch calls selectBranch.
 * The region list comes from the "Regions" extra or, when that is absent, is loaded through a
 * TaskChain before the same drawing runs. Back from a branch list, system or header, returns to
 * the zone list instead of closing.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.task.RequestDispatcher;
import com.android.dazhihui.ui.delegate.model.task.ResultListener;
import com.android.dazhihui.ui.delegate.model.task.TaskChain;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionConfig;
import com.android.dazhihui.ui.delegate.screen.newTrade.RegionLoader;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.BranchInfo;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.ZoneInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择营业部: 先列区域, 点区域列出其营业部, 点营业部带着 depart / depart_hz / entrust_mode 回到交易登录页。
 * 营业部列表由 "Regions" 传入, 没有时用 RegionLoader 读取。
 */
public class RegionTable extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private ListView listView;
	private int entrustMode;
	/**
	 * This is null until it is passed in or loaded. Until then the list has no adapter, so no
	 * click reaches the listener.
	 */
	private RegionList regions;
	/** 正在列营业部的区域, 为 null 时列区域 */
	private ZoneInfo currentZone;

	@Override
	protected void init(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Defaults to 0 and is handed back unchanged in selectBranch.
			entrustMode = extras.getInt("entrust_mode", 0);
			regions = (RegionList) extras.getParcelable("Regions");
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(-1, -1));
		setContentView(root);
		header.setListeners(this, this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes zones or branches in the same order in which showList added
				// their names.
				if (currentZone == null) {
					currentZone = regions.zones.get(position);
					showList();
				} else {
					selectBranch(currentZone.branches.get(position));
				}
			}
		});
		if (regions != null) {
			showList();
		} else {
			loadRegions();
		}
	}

	private void loadRegions() {
		RegionLoader loader = new RegionLoader();
		final TaskChain chain;
		// With empty region text in RegionConfig, a DownloadTask runs and its result goes to
		// SaveAndParseStep. Otherwise the chain is the single ParseSavedTask.
		if (TextUtils.isEmpty(RegionConfig.Holder.getInstance().region)) {
			chain = TaskChain.create(new RegionLoader.DownloadTask(loader, this)).then(new RegionLoader.SaveAndParseStep(loader, this));
		} else {
			chain = TaskChain.create(new RegionLoader.ParseSavedTask(loader));
		}
		// The dialog is shown before subscribe, since the chain does nothing until subscribe
		// starts it.
		getLoadingDialog().show();
		chain.subscribe(new ResultListener() {
			@Override
			public void onResult(Object result) {
				getLoadingDialog().dismiss();
				regions = (RegionList) result;
				// A null result counts as a failure: the toast is shown and the list stays without
				// an adapter.
				if (regions == null) {
					showShortToast("\u8bfb\u53d6\u8425\u4e1a\u90e8\u5217\u8868\u5931\u8d25\uff01");
				} else {
					showList();
				}
				// Releasing after the result is handled stops the chain from reporting anything
				// further.
				RequestDispatcher.release(chain);
			}

			@Override
			public void handleResponse(Request request, Response response) {
			}

			@Override
			public void handleTimeout(Request request) {
				// A timeout takes the same failure path as a network error.
				netException(request, null);
			}

			@Override
			public void netException(Request request, Exception e) {
				getLoadingDialog().dismiss();
				showShortToast("\u8bfb\u53d6\u8425\u4e1a\u90e8\u5217\u8868\u5931\u8d25\uff01");
				RequestDispatcher.release(chain);
			}
		});
	}

	private void showList() {
		List<String> names = new ArrayList<String>();
		if (currentZone == null) {
			// Null zones give an empty list.
			if (regions.zones != null) {
				for (ZoneInfo zone : regions.zones) {
					names.add(zone.name);
				}
			}
			header.setTitle("\u9009\u62e9\u533a\u57df");
		} else {
			// A zone without branches gets an empty list stored on it, so this loop and the later
			// click lookup do not meet null.
			if (currentZone.branches == null) {
				currentZone.branches = new ArrayList<BranchInfo>();
			}
			for (BranchInfo branch : currentZone.branches) {
				names.add(branch.name);
			}
			header.setTitle(currentZone.name);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** 带着选中的营业部回到交易页的登录页, 未处理的交易请求 (gotoExtras) 随之带回, 登录后照样转去 */
	final void selectBranch(BranchInfo branch) {
		// Built as a copy of TradeHelper.gotoExtras, so the keys added here do not change that
		// shared bundle.
		Bundle extras = new Bundle(TradeHelper.gotoExtras);
		extras.putInt(TradeHelper.EXTRA_TRADE_PAGE, 0);
		extras.putString("depart", branch.code);
		extras.putString("depart_hz", branch.name);
		extras.putInt("entrust_mode", entrustMode);
		Intent intent = new Intent(this, MainScreen.class);
		intent.putExtras(extras);
		// CLEAR_TOP with SINGLE_TOP brings back the existing MainScreen and closes the screens
		// above it, instead of stacking a new one. finish then closes this screen too.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// From a branch list, back returns to the zone list. Only from the zone list does it close
		// the screen.
		if (currentZone != null) {
			currentZone = null;
			showList();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
		titleObject.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		titleObject.title = "\u9009\u62e9\u8425\u4e1a\u90e8";
		titleObject.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	public boolean OnChildClick(View view) {
		// The header's back button goes through onBackPressed, so it also steps back one level
		// first.
		if ((Integer) view.getTag() == 0) {
			onBackPressed();
			return true;
		}
		return false;
	}
}
