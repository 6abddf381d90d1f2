/*
 * Hosts a tabbed market page whose tabs come either from a server-provided menu or from a fixed
 * set of four. On activity creation it loads a cached menu and uses it only if it is from the same
 * day and reports error "0". Otherwise it requests the menu and shows the fixed tabs until the
 * response, a timeout or a network error calls setupTabs(false) to rebuild. setupTabs fills the
 * shared tabNames and fragments arrays that the inner pager adapter reads directly, wires
 * page-change handling and restores the selected tab. Refresh, resume, reconnect and show calls go
 * to the current child fragment; hide calls go to every child.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.data.cache.CacheManager;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
import com.android.dazhihui.ui.model.stock.MarketMenuVo.MenuItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketBaseFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketGlobalFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHKFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketHSPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketIndexFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketPlateFragment;
import com.android.dazhihui.ui.screen.stock.market.MarketUSFragment;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.PagerFragmentHost;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdManager;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.util.List;

public class MarketFundFragment extends BaseFragment implements NetworkManager.ConnectionListener,
		DzhHeader.ChildClickListener, DzhHeader.TitleListener {
	/**
	 * Replaced on every setupTabs run; getPageTitle reads it by pager position, so it must stay in
	 * step with fragments.
	 */
	private String[] tabNames = new String[] { "自选", "板块", "沪深", "股指", "全球", "其他" };
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(),
						SearchStockScreen.class);
				startActivity(intent);
			}
		}
	};
	private FundPagerAdapter pagerAdapter;
	/**
	 * Child fragments in tab order, read directly by the adapter; null means tabs were never
	 * built, which onActivityCreated checks so a retained instance is not rebuilt.
	 */
	private BaseFragment[] fragments;
	private FragmentManager fragmentManager;
	private DzhHeader header;
	private DzhHeader titleHeader;
	private MyViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private View searchButton;
	/**
	 * The menu request; the network callbacks compare against it by identity so they ignore other
	 * requests.
	 */
	private SimpleRequest request;
	private MarketMenuVo menuVo;
	private List<MenuItem> menuItems;
	/**
	 * Tab to select after a build; 2457 is treated as a request to open the index tab through
	 * showIndexTab.
	 */
	private int currentIndex = 0;
	/**
	 * Tab chosen when setSubFragmentIndex receives a negative index.
	 */
	private int defaultIndex = 0;
	/**
	 * Read from the arguments; when true the menu is never requested and only the fixed tabs are
	 * built.
	 */
	private boolean ignoreServer = false;

	/**
	 * Any message, whatever its what, makes MarketManager send the market type.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MarketManager mm = MarketManager.get();
			mm.sendMarketType();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			ignoreServer = bundle.getBoolean(
					"BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating through a themed wrapper lets the layout's views pick up the
		// MarketPageIndicator style without changing the activity theme.
		int tabTheme = R.style.MarketPageIndicator;
		Context context = new ContextThemeWrapper(getActivity(), tabTheme);
		LayoutInflater mInflater = inflater.cloneInContext(context);
		View v = mInflater.inflate(R.layout.market_layout,
				container, false);

		header = (DzhHeader) v.findViewById(R.id.main_header);
		viewPager = (MyViewPager) v.findViewById(R.id.market_pager);
		searchButton = v.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener);
		searchButton.setVisibility(View.VISIBLE);
		tabIndicator = (TabPageIndicator) v.findViewById(R.id.market_tab);
		tabIndicator.setTabDisplayNumber(5);
		header.setOnHeaderButtonClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A retained fragment keeps its fields across configuration changes, so fragments survives
		// and the null check below skips the rebuild.
		this.setRetainInstance(true);

		// The child manager ties the tab fragments to this fragment's lifecycle rather than the
		// activity's.
		fragmentManager = getChildFragmentManager();

		header.setListeners(getActivity(), this);
		pagerAdapter = new FundPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPagerScrollSmooth(false);
		tabIndicator.setViewPager(viewPager);

		if (fragments == null) {
			if (ignoreServer) {
				setupTabs(true);
			} else {
				// Same cache key as the save in handleResponse.
				MarketMenuVo result = CacheManager.getInstance(
						DzhApplication.getAppContext()).load(
						"MarketFundMenu", null,
						new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
						});

				// Published to AppState even when the cache is empty (null).
				AppState.getInstance().marketMenu = result;
				menuVo = result;

				// Example: a menu cached yesterday fails isSameDay, so the request is sent and the
				// fixed tabs are shown until an answer arrives.
				if (result != null && result.isSameDay()
						&& result.header != null
						&& "0".equals(result.header.error)) {
					setupTabs(false);
				} else {
					request = new SimpleRequest();
					request.payload = getString(R.string.news_server_url) + "wap/data/mobileconfig/navigation/navigat_jj_820.json";
					registRequestListener(request);
					sendRequest(request);
					// Builds the fixed tabs at once so the pager is not empty while the request is
					// pending.
					setupTabs(true);
				}
			}
		}
	}

	/**
	 * With ready true the fixed tab set is always built; with false the menu in menuVo is used if
	 * it is valid. Returns early when the child manager is destroyed or the activity is gone,
	 * because fragment transactions would then fail.
	 */
	private void setupTabs(boolean ready) {
		if ((fragmentManager != null && fragmentManager.isDestroyed())
				|| getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		// 移除旧的子页面
		if (fragments != null && fragmentManager != null
				&& pagerAdapter != null) {
			// Old children are removed and the transaction executed synchronously;
			// FragmentPagerAdapter finds existing fragments by a tag built from the container id
			// and position, so leftovers would be reused instead of the new ones.
			FundPagerAdapter adapter = pagerAdapter;
			if (fragments != null && adapter.fragmentManager != null) {
				FragmentTransaction transaction = adapter.fragmentManager.beginTransaction();
				for (int i = 0; i < fragments.length; i++) {
					if (fragments[i] != null) {
						transaction.remove(fragments[i]);
					}
				}
				transaction.commit();
				adapter.fragmentManager.executePendingTransactions();
			}
		}

		// The menu path needs ready false, ignoreServer false, error "0" and a non-null indexdb
		// list; any failed check falls back to the fixed tabs.
		if (menuVo != null && menuVo.header != null && menuVo.data != null
				&& "0".equals(menuVo.header.error) && menuVo.data.indexdb != null
				&& !ready && !ignoreServer) {
			menuItems = menuVo.data.indexdb;
			int size = menuItems.size();
			tabNames = new String[size];
			// The item with type "1" and id 1 becomes the current and default tab; if several
			// match the last wins, and if none matches currentIndex keeps its earlier value, which
			// is range-checked at the end.
			for (int i = 0; i < size; i++) {
				tabNames[i] = menuItems.get(i).getName();
				if ("1".equals(menuItems.get(i).getType())
						&& 1 == menuItems.get(i).getId()) {
					currentIndex = i;
					defaultIndex = currentIndex;
				}
			}
			fragments = new BaseFragment[tabNames.length];
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] == null) {
					if (menuItems != null && menuItems.size() > 0
							&& i < menuItems.size() && menuItems.get(i) != null) {
						MenuItem menuItem = menuItems.get(i);
						// MarketManager picks the fragment class from the menu item.
						MarketManager mm = MarketManager.get();
						BaseFragment fragment = mm
								.createFragmentByMarketType(menuItem);
						fragments[i] = fragment;
					} else {
						Functions.logError();
						fragments[i] = MarketListScreenFragment.newInstance(null);
					}
				}// if (fragments[i] == null)
			}// for
		} else {
			// Fixed tabs: index 0 is a list fragment for the market looked up by name, followed by
			// the HS, plate and index fragments.
			tabNames = new String[] { "分级", "沪深", "板块", "指数" };
			currentIndex = 0;
			defaultIndex = currentIndex;
			fragments = new BaseFragment[tabNames.length];
			Bundle bundle = new Bundle();
			MarketVo marketVo = MarketManager.get().getMarketVoByName("分级基金");
			bundle.putParcelable("market_vo", marketVo);
			fragments[0] = MarketListScreenFragment.newInstance(bundle);
			fragments[1] = new MarketHSFragment();
			fragments[2] = new MarketPlateFragment();
			fragments[3] = new MarketIndexFragment();
		}

		// titleHeader is only known after getTitle has run; children built earlier do not receive
		// it.
		if (titleHeader != null && fragments != null) {
			// 索取标题
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null) {
					if (fragments[i] instanceof NewsListFragment) {
						((NewsListFragment) fragments[i]).parentHeader = this.titleHeader;
					} else if (fragments[i] instanceof DzhHeader.TitleListener) {
						((DzhHeader.TitleListener) fragments[i]).getTitle(this.titleHeader);
					}
				}
			}
		}

		if (pagerAdapter != null) {
			// tab 切换监听
			tabIndicator
					.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

						@Override
						public void onTabReselected(int position) {
						}
					});
			tabIndicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {
						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// Keeps the indicator in step when the page is changed by swiping.
							tabIndicator.setCurrentItem(position);
							if (menuVo != null && menuItems != null
									&& menuVo.header != null
									&& position < menuItems.size()) {
								// Tip key is header vs, countid and name concatenated, e.g. vs
								// "5", countid 1300, name "A" gives "51300A"; it must match the
								// key checked when the red dots are drawn.
								String key = menuVo.header.vs
										+ menuItems.get(position).getCountid()
										+ menuItems.get(position).getName();

								// Menuflag "3" tips are one-shot: marking the key shown hides the
								// tip now, and later builds see isShown and keep it hidden.
								if ("3".equals(menuItems.get(position)
										.getMenuflag())) {
									// 标示已展示
									AdManager.markShown(key);
									tabIndicator.hideTabTip(position);
								}
							}

							// Known fragment types record a fixed event id; MarketHSFragment and
							// MarketHSPlateFragment both use 1246. Any other type goes through its
							// menu item.
							if (fragments[position] instanceof MarketHSFragment) {
								Functions.recordEvent("", 1246);
							} else if (fragments[position] instanceof MarketPlateFragment) {
								Functions.recordEvent("", 1384);
							} else if (fragments[position] instanceof MarketMoreFragment) {
								Functions.recordEvent("", 1250);
							} else if (fragments[position] instanceof MarketGlobalFragment) {
								Functions.recordEvent("", 1249);
							} else if (fragments[position] instanceof MarketIndexFragment) {
								Functions.recordEvent("", 20000);
							} else if (fragments[position] instanceof MarketUSFragment) {
								Functions.recordEvent("", 1248);
							} else if (fragments[position] instanceof MarketHKFragment) {
								Functions.recordEvent("", 1247);
							} else if (fragments[position] instanceof MarketHSPlateFragment) {
								Functions.recordEvent("", 1246);
							} else if (menuItems != null
									&& position < menuItems.size()
									&& menuItems.get(position) != null) {
								MenuItem menuItem = menuItems.get(position);
								// Type "3" always opens the item's URL; type "2" opens it only
								// when the split URL's first part is "0" and otherwise refreshes
								// the tab; other types refresh. The item's countid is then
								// recorded as the event.
								if ("3".equals(menuItem.getType())) {
									StockNavigator
											.openUrl(getActivity(),
													menuItem.getUrlPath(),
													null);
								} else if ("2".equals(menuItem.getType())) {
									String[] protocols = StockNavigator
											.splitUrl(menuItem.getUrlPath(),
													"");
									if (protocols != null
											&& protocols.length > 0
											&& "0".equals(protocols[0])) {
										StockNavigator
												.openUrl(getActivity(),
														menuItem.getUrlPath(),
														null);
									} else {
										fragments[position].refresh();
									}
								} else {
									fragments[position].refresh();
								}
								Functions.recordEvent("",
										menuItem.getCountid());
							}

							// The selected tab gets show() and every other tab gets
							// beforeHidden().
							for (int i = 0; i < fragments.length; i++) {
								if (i != position) {
									fragments[i].beforeHidden();
								} else {
									fragments[i].show();
								}
							}

						}
					});
		}

		// Because getItemPosition returns POSITION_NONE, this makes the pager drop every page and
		// fetch all of them again from the new fragments array.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		viewPager.requestLayout();
		viewPager.postInvalidate();
		if (tabIndicator != null) {
			tabIndicator.notifyDataSetChanged();
		}
		// 红点
		if (menuItems != null && tabIndicator != null) {
			for (int i = 0; i < menuItems.size(); i++) {
				if ("2".equals(menuItems.get(i).getMenuflag())) {
					tabIndicator.showTabTip(i, 2);
				} else if ("3".equals(menuItems.get(i).getMenuflag())) {
					if (!AdManager.isShown(15, menuVo.header.vs
									+ menuItems.get(i).getCountid()
									+ menuItems.get(i).getName())) {
						tabIndicator.showTabTip(i, 3);
					} else {
						tabIndicator.hideTabTip(i);
					}
				}
			}
		}


		// Applies a currentIndex stored earlier, for example by setSubFragmentIndex before the
		// tabs existed.
		if (currentIndex != viewPager.getCurrentItem() && fragments != null) {
			if (currentIndex >= 0 && currentIndex < fragments.length) {
				viewPager.setCurrentItem(currentIndex, false);
			} else if (2457 == currentIndex) {
				showIndexTab();
			}
		}
	}

	/**
	 * Registration here is paired with removal in onPause, so reconnects are only heard while
	 * resumed. A BrowserFragment tab is not refreshed on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		NetworkManager.getInstance().addConnectionListener(this);
		if (isVisible()) {
			if (viewPager != null && fragments != null) {
				int position = viewPager.getCurrentItem();

				if (fragments[position] != null
						&& !(fragments[position] instanceof BrowserFragment)) {
					fragments[position].refresh();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		NetworkManager.getInstance().removeConnectionListener(this);

	}

	/**
	 * After a reconnect only the visible tab is refreshed.
	 */
	@Override
	public final void onReconnect() {
		if (isVisible()) {
			if (viewPager != null && fragments != null) {
				int position = viewPager.getCurrentItem();
				fragments[position].refresh();
			}
		}
	}

	/**
	 * Sends the refresh to the current tab by type: SelfStockHomeFragment gets refreshStocks,
	 * MarketBaseFragment gets refreshMarket, any other BaseFragment gets refresh; a null slot
	 * matches none and is skipped.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if (viewPager != null && pagerAdapter != null && fragments != null) {

			int position = viewPager.getCurrentItem();

			if (position >= 0 && position < fragments.length) {
				BaseFragment f = fragments[position];

				if (f instanceof SelfStockHomeFragment) {
					((SelfStockHomeFragment) f).refreshStocks();
				} else if (f instanceof MarketBaseFragment) {
					((MarketBaseFragment) f).refreshMarket();
				} else if (f instanceof BaseFragment) {
					f.refresh();
				}
			}
		}
	}

	/**
	 * Rebuilds from menuVo, which still holds the cached menu; setupTabs does not check isSameDay,
	 * so a valid menu from an earlier day is used, and a null one gives the fixed tabs.
	 */
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		if (this.request == request) {
			setupTabs(false);
		}
	}

	/**
	 * Same fallback as netException.
	 */
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (this.request == request) {
			setupTabs(false);
		}
	}

	/**
	 * Decodes the bytes with the platform default charset and parses them with Gson. The fetch
	 * time is stamped before caching. Only a result with error "0" replaces menuVo and is saved.
	 * Every path, including a parse exception, rebuilds the tabs, so the page never stays on the
	 * temporary set.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		if (getActivity() == null || request != this.request) {
			return;
		}
		ByteResponse byteResponse = (ByteResponse) response;
		String json = new String(byteResponse.data);

		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();
			MarketMenuVo result = gson.fromJson(json, MarketMenuVo.class);
			if (result != null) {
				result.time = System.currentTimeMillis();
			}

			if (result != null && result.header != null
					&& "0".equals(result.header.error)) {
				AppState.getInstance().marketMenu = result;
				CacheManager.getInstance(DzhApplication.getAppContext()).save(
						"MarketFundMenu", null, result);
				menuVo = AppState.getInstance().marketMenu;
				setupTabs(false);
			} else {
				setupTabs(false);
			}
		} catch (Exception e) {
			Functions.logError();
			setupTabs(false);
		}
	}

	/**
	 * Reads the outer tabNames and fragments arrays directly. Pages leaving the pager are hidden
	 * instead of destroyed, except SelfStockHomeFragment, so their views and state stay in the
	 * child manager; instantiateItem shows them again when they return.
	 */
	private final class FundPagerAdapter extends FragmentPagerAdapter implements
			PagerFragmentHost {

		FragmentManager fragmentManager;

		public FundPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments[pos];
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (fragmentManager == null || object == null
					|| object instanceof SelfStockHomeFragment) {
				super.destroyItem(container, position, object);
			} else {
				fragmentManager.beginTransaction().hide(((Fragment) object)).commitAllowingStateLoss();
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container,
					position);
			Object tag = fragment.getTag();

			if (fragment != null && fragmentManager != null
					&& fragment.isHidden()
					&& !(fragment instanceof SelfStockHomeFragment)) {
				fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return tabNames[pos];
		}

		/**
		 * Only the last tab gets the "more" icon, and not when it is named "指数"; the fixed set
		 * ends with "指数", so it shows no icon.
		 */
		@Override
		public int getPageIconResId(int pos) {
			if (fragments != null && pos == (fragments.length - 1)) {
				if (tabNames == null || !"指数".equals(tabNames[pos])) {
					return R.drawable.market_more;
				}
			}
			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, which makes notifyDataSetChanged treat every page
			// as removed.
			return -2;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hiding reaches every child, not only the visible one.
	 */
	@Override
	public void beforeHidden() {
		super.beforeHidden();
		if (viewPager != null && fragments != null) {
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null) {
					fragments[i].beforeHidden();
				}
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (viewPager != null && fragments != null) {
			int position = viewPager.getCurrentItem();
			fragments[position].show();
		}
	}

	/**
	 * Stores the header for setupTabs to hand to the children on its next run.
	 */
	@Override
	public void getTitle(DzhHeader titleHeader) {
		this.titleHeader = titleHeader;
	}

	/**
	 * Title-bar clicks: tag 5 opens DecisionScreen, tag 2 refreshes and tag 3 opens search. False
	 * is returned when the activity is gone or the tag is not handled.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject to) {
		to.style = 272417;
		to.title = "\u6837\u4f8b\u8d22\u7ecf";
		to.rightIcon = context.getResources().getDrawable(
				R.drawable.icon_refresh);
		to.background = context.getResources().getDrawable(
				R.drawable.decision_bg);
		to.listener = new DzhHeader.ChildClickListener() {

			@Override
			public boolean OnChildClick(View v) {
				int tag = (Integer) v.getTag();
				if (tag == 5) {
					if (getActivity() == null) {
						return false;
					}
					Intent intent = new Intent(getActivity(),
							DecisionScreen.class);
					startActivity(intent);
					Functions.recordEvent("", 1237);
					return true;
				}
				if (tag == 2) {
					refresh();
					return true;
				}
				if (tag == 3) {
					if (getActivity() == null) {
						return false;
					}
					Intent intent = new Intent(getActivity(),
							SearchStockScreen.class);
					startActivity(intent);
					Functions.recordEvent("", 1209);
					return true;
				}

				return false;
			}
		};
	}

	/**
	 * Main header: only tag 3 acts. Every click is reported as consumed.
	 */
	@Override
	public boolean OnChildClick(View v) {
		switch ((Integer) v.getTag()) {
		case 3:
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
			break;
		}
		return true;
	}

	/**
	 * Before the views and tabs exist, the index is only stored for setupTabs to apply. Afterwards
	 * 2457 opens the index tab, an index in range selects that tab, and a negative index selects
	 * the default. Any other index at or past the tab count is ignored.
	 */
	@Override
	public void setSubFragmentIndex(int index) {
		if (viewPager == null || fragments == null) {
			currentIndex = index;
			return;
		}
		if (2457 == index) {
			showIndexTab();
		} else if (index >= 0 && index < fragments.length) {
			currentIndex = index;
			viewPager.setCurrentItem(currentIndex, false);
		} else if (index < 0) {
			currentIndex = defaultIndex;
			viewPager.setCurrentItem(currentIndex, false);
		}
	}

	/**
	 * Selects the first MarketIndexFragment tab; with no such tab it opens a separate list screen
	 * for a "股指" market instead.
	 */
	private void showIndexTab() {
		if (viewPager == null || fragments == null || getActivity() == null) {
			return;
		}

		boolean isContainIndex = false;
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && fragments[i] instanceof MarketIndexFragment) {
				currentIndex = i;
				isContainIndex = true;
				break;
			}
		}
		if (isContainIndex) {
			viewPager.setCurrentItem(currentIndex, false);
		} else {
			Bundle bundle = new Bundle();
			MarketVo marketVo = new MarketVo("股指", false, false, -100);
			bundle.putParcelable("market_vo", marketVo);
			Intent intent = new Intent(getActivity(),
					MarketListScreenActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
