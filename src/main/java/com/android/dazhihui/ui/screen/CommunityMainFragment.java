/*
 * Embeds the community web page as a child BrowserFragment of this tab and passes refresh and look
 * changes down to it once it is added. showSettingMenu lets the page switch the hosting main
 * screen to its first page.
 */
package com.android.dazhihui.ui.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.stock.MainScreen;

/**
 * 社区: the community web page (arguments as for BrowserFragment) in a child BrowserFragment,
 * whose settings button opens the settings drawer of the main screen.
 */
public class CommunityMainFragment extends BaseFragment {
	private BrowserFragment browserFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setId(R.id.community_content);
		// A child restored after recreation sits in the same container id and is reused; otherwise
		// a new one is created and added.
		if (getChildFragmentManager().findFragmentById(root.getId()) instanceof BrowserFragment) {
			browserFragment = (BrowserFragment) getChildFragmentManager().findFragmentById(root.getId());
		} else {
			// The arguments are copied into a new Bundle, so the child gets its own bundle rather
			// than sharing this fragment's.
			browserFragment = BrowserFragment.getInstance(getArguments() == null ? new Bundle() : new Bundle(getArguments()));
			getChildFragmentManager().beginTransaction().add(root.getId(), browserFragment).commit();
		}
		return root;
	}

	/** 打开设置菜单(主界面左侧抽屉) */
	public void showSettingMenu() {
		// This has an effect only when the host is MainScreen; in any other activity the call does
		// nothing.
		if (getActivity() instanceof MainScreen) {
			((MainScreen) getActivity()).setCurrentPage(0);
		}
	}

	@Override
	public void refresh() {
		if (browserFragment != null && browserFragment.isAdded()) {
			browserFragment.refresh();
		}
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (browserFragment != null && browserFragment.isAdded()) {
			browserFragment.changeLookFace(lookFace);
		}
	}
}
