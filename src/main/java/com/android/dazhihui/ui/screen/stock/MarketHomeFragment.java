/*
 * Hosts a tab strip and pager of market pages, built either from a menu the server supplies or
 * from a fixed default set. When the activity is created it loads the cached menu. A same-day menu
 * without errors builds the tabs at once; otherwise the default pages are shown and a fresh menu
 * is requested, and its response, failure or timeout rebuilds the tabs. populateTabs does each
 * rebuild: it removes the old child fragments, replaces the shared fragments and tabTitles arrays
 * that the inner adapter reads, wires page-change handling and tab tips, and selects
 * selectedIndex. setSubFragmentIndex may be called before the pager exists, so the requested index
 * is stored and applied by the next build.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.CacheManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketMenuVo;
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
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;

import java.util.List;

/**
 * Pages live in the child fragment manager, and this fragment forwards visibility, refresh and
 * reconnect events to the page currently shown.
 */
public class MarketHomeFragment extends BaseFragment implements NetworkManager.ConnectionListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	private DzhHeader header;

	private MyViewPager viewPager;
	private View searchButton;
	private TabPageIndicator tabIndicator;
	private MarketPagerAdapter pagerAdapter;
	/**
	 * Pages in pager order, kept index-aligned with tabTitles and, on the server-menu path, with
	 * menuItems; while it is null the adapter reports zero pages.
	 */
	private BaseFragment[] fragments;
	/**
	 * Callbacks compare against this reference by identity, so only the menu request's outcome
	 * triggers a rebuild.
	 */
	private SimpleRequest menuRequest;
	private MarketMenuVo menuVo;
	/**
	 * Assigned only when tabs are built from the server menu; page-change handling and tab tips
	 * look items up by pager position.
	 */
	private List<MarketMenuVo.MenuItem> menuItems;
	private DzhHeader parentHeader;
	/**
	 * Page to select at the end of the next build; the value 2457 means jump to the index page
	 * instead of a position.
	 */
	private int selectedIndex = 0;
	/**
	 * Page used when setSubFragmentIndex receives a negative index.
	 */
	private int defaultIndex = 0;
	private boolean ignoreServerMenu = false;
	/**
	 * True once a non-zero index was requested before the pager existed, so a later build keeps
	 * that request instead of choosing its own first page.
	 */
	private boolean indexRequested = false;
	private FragmentManager childFragmentManager;
	/**
	 * Replaced on every build before the adapter reads titles.
	 */
	private String[] tabTitles = new String[] { "自选", "板块", "沪深", "股指",
			"全球", "其他" };

	/**
	 * A failed menu request still builds tabs from menuVo, which at that point holds the cached
	 * menu; an outdated cached menu with error "0" and index data is therefore used, and otherwise
	 * the default pages are.
	 */
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		if (menuRequest == request) {
			populateTabs(false);
		}
	}

	/**
	 * A timeout is handled the same way as a network failure: the tabs are rebuilt from whatever
	 * menuVo currently holds.
	 */
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		if (menuRequest == request) {
			populateTabs(false);
		}
	}

	/**
	 * Decodes the menu as JSON. Only a menu whose header error is "0" is published to app state
	 * and to the cache; parse failures and error headers still rebuild the tabs, so the fallback
	 * pages replace the forced defaults.
	 */
	@Override
	public void handleResponse(Request request, Response response) {
		if (getActivity() != null && request == menuRequest) {
			ByteResponse resp = (ByteResponse) response;
			// Decoded with the platform default charset.
			String buffer = new String(resp.data);
			try {
				com.google.gson.Gson gson = new com.google.gson.Gson();
				MarketMenuVo tempMarketMenuVo = gson.fromJson(buffer, MarketMenuVo.class);
				if (tempMarketMenuVo != null) {
					// The fetch time is stored with the menu so the same-day check in
					// onActivityCreated can judge the cached copy on a later launch.
					tempMarketMenuVo.time = System.currentTimeMillis();
				}
				
				if (tempMarketMenuVo != null && tempMarketMenuVo.header != null
						&& "0".equals(tempMarketMenuVo.header.error)) {
					AppState.getInstance().marketMenu = tempMarketMenuVo;

					// 缓存行情菜单信息
					CacheManager manager = CacheManager.getInstance(DzhApplication.getInstance());
					manager.save("MarketMenu", null, tempMarketMenuVo);
					
					// Reads back the object that was just published, so menuVo and app state refer
					// to the same menu.
					menuVo = AppState.getInstance().marketMenu;
					populateTabs(false);
				} else {
					populateTabs(false);
				}
			} catch (Exception e) {
				// Any exception from parsing or caching falls back to a rebuild with whatever
				// menuVo already held.
				Functions.logError();
				populateTabs(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The argument lets a caller force the fixed default pages, skipping both the cache and
		// the network request.
		if (bundle != null) {
			ignoreServerMenu = bundle.getBoolean(
					"BUNDLE_KEY_MARKET_IGNORE_SERVER", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is cloned with a theme so that the tab indicator in the layout picks up its
		// style.
		LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MarketPageIndicator));
		View view = themedInflater.inflate(R.layout.market_layout, container, false);
		
		header = (DzhHeader) view.findViewById(R.id.main_header);
		viewPager = (MyViewPager) view.findViewById(R.id.market_pager);
		searchButton = view.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener);
		searchButton.setVisibility(View.VISIBLE);
		tabIndicator = (TabPageIndicator) view.findViewById(R.id.market_tab);
		tabIndicator.setTabDisplayNumber(5);
		header.setOnHeaderButtonClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance is retained across configuration changes, so fields such as fragments
		// survive and the null check below skips both the rebuild and the request.
		setRetainInstance(true);
		// Pages are nested fragments, so they go through the child manager, which the adapter and
		// destroyAllFragment both use.
		childFragmentManager = getChildFragmentManager();
		header.setListeners(getActivity(), this);
		pagerAdapter = new MarketPagerAdapter(childFragmentManager);
		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setViewPagerScrollSmooth(false);
		tabIndicator.setViewPager(viewPager);

		if (fragments == null) {
			if (ignoreServerMenu) {
				populateTabs(true);
			} else {
				// 缓存行情菜单信息
				CacheManager manager = CacheManager.getInstance(DzhApplication.getInstance());
				MarketMenuVo tempMarketMenuVo = manager.load("MarketMenu", null, new com.google.gson.reflect.TypeToken<MarketMenuVo>() {
				});
				
				AppState.getInstance().marketMenu = tempMarketMenuVo;
				menuVo = tempMarketMenuVo;
				
				// Cached tabs are used only if the menu exists, is from the same day and carries
				// error "0".
				if (tempMarketMenuVo != null
						&& tempMarketMenuVo.isSameDay()
						&& menuVo.header != null
						&& "0".equals(menuVo.header.error)) {
					//当天的缓存
					populateTabs(false);
					
				} else {
					//过期缓存，取新的
					menuRequest = new SimpleRequest();
					menuRequest.payload = AppUtil
							.getDefaultPayload();
					registRequestListener(menuRequest);
					sendRequest(menuRequest);
					
					// Forcing defaults here keeps a stale cached menu off screen while the request
					// is pending.
					populateTabs(true);
				}
			}
		}
		// About 5.5 seconds later the handler asks MarketManager to send the market type; this is
		// scheduled on every onActivityCreated.
		refreshHandler.sendEmptyMessageDelayed(0, 5500L);
	}

	/**
	 * Rebuilds every page. forceDefault true selects the fixed pages even when menuVo is valid.
	 * Nothing happens if the child manager was destroyed or the activity is gone or finishing.
	 */
	private void populateTabs(boolean forceDefault) {
		if (childFragmentManager == null || !childFragmentManager.isDestroyed()) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				
				if (fragments != null && childFragmentManager != null && pagerAdapter != null) {
					// The old pages are removed and the transaction is executed immediately, so
					// the manager holds none of them when the new array is handed to the adapter.
					pagerAdapter.destroyAllFragment();
				}
				
				// The server menu is used only when it is valid, has index data, and neither the
				// caller nor the argument forces the defaults.
				if (menuVo != null && menuVo.header != null && menuVo.data != null
						&& "0".equals(menuVo.header.error)
						&& menuVo.data.indexdb != null && !forceDefault && !ignoreServerMenu) {
					menuItems = menuVo.data.indexdb;
					int count = menuItems.size();
					tabTitles = new String[count];
					for (int i = 0; i < count; i++) {
						tabTitles[i] = menuItems.get(i).getName();
						// If several items have type "1" and id 1, the last one wins. It becomes
						// the initial page, unless a non-zero index was stored earlier, and the page used
						// for a negative index in setSubFragmentIndex.
						if ("1".equals(menuItems.get(i).getType()) 
								&& 1 == menuItems.get(i).getId()) {
							if (!indexRequested) selectedIndex = i;
							defaultIndex = i;
						}
					}
					fragments = new BaseFragment[tabTitles.length];
					for (int i = 0; i < fragments.length; i++) {
						if (fragments[i] == null) {
							// A missing menu item still yields a page, a plain list screen with no
							// arguments, so fragments has no null slots for the adapter.
							if (menuItems!=null && menuItems.size()>0 && i<menuItems.size() && menuItems.get(i) != null) {
								MarketMenuVo.MenuItem item = menuItems.get(i);
								fragments[i] = MarketManager.get().createFragmentByMarketType(item);
							} else {
								Functions.logError();
								fragments[i] = MarketListScreenFragment.newInstance(null);
							}
						}
					}
				} else {
					// Server menu unusable, forced, or ignored by argument: four fixed pages, with
					// the first one selected unless a non-zero index was stored earlier.
					tabTitles = new String[] { "综合", "沪深", "板块", "指数" };
					if (!indexRequested) selectedIndex = 0;
					defaultIndex = 0;
					fragments = new BaseFragment[tabTitles.length];
					fragments[0] = new MarketHSPlateFragment();
					fragments[1] = new MarketHSFragment();
					fragments[2] = new MarketPlateFragment();
					fragments[3] = new MarketIndexFragment();
				}
				
				// A header supplied earlier through getTitle is passed on: NewsListFragment pages
				// receive it as a field, and other pages that implement TitleListener receive it
				// through getTitle.
				if (parentHeader != null && fragments != null) {
					for (int i = 0; i < fragments.length; i++) {
						if (fragments[i] != null
								&& fragments[i] instanceof NewsListFragment) {
							((NewsListFragment) fragments[i]).parentHeader = parentHeader;
						} else if (fragments[i] != null
								&& fragments[i] instanceof DzhHeader.TitleListener) {
							((DzhHeader.TitleListener) fragments[i])
									.getTitle(parentHeader);
						}
					}
				}

				// Listeners are set again on every build, replacing those installed by the
				// previous one.
				if (pagerAdapter != null) {
					tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {

						@Override
						public void onTabReselected(int position) {
						}
					});
					tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int position) {
							tabIndicator.setCurrentItem(position);

							// The tip key joins header.vs, the item's countid and its name; for
							// menuflag "3" the key is marked as shown, so later builds hide that
							// tip through the isShown check below.
							if (menuVo != null && menuItems != null && menuVo.header != null && position < menuItems.size()) {
								String key = menuVo.header.vs
										+ menuItems.get(position).getCountid()
										+ menuItems.get(position).getName();
								if ("3"
										.equals(menuItems.get(position)
												.getMenuflag())) {
									AdManager.markShown(key);
									
									//退出红点
									tabIndicator.hideTabTip(position);
								}
							}
							// Each known page type records its own event. Any other page is
							// handled through its menu item's type.
							if (fragments[position] instanceof MarketHSFragment) {// 沪深行情
								Functions.recordEvent("", 1246);
							} else if (fragments[position] instanceof MarketPlateFragment) {// 板块
								Functions.recordEvent("", 1384);
							} else if (fragments[position] instanceof MarketMoreFragment) {// 其他
								Functions.recordEvent("", 1250);
							} else if (fragments[position] instanceof MarketGlobalFragment) {// 全球
								Functions.recordEvent("", 1249);
							} else if (fragments[position] instanceof MarketIndexFragment) {// 指数
								Functions.recordEvent("", 20000);
							} else if (fragments[position] instanceof MarketUSFragment) {// 美股
								Functions.recordEvent("", 1248);
							} else if (fragments[position] instanceof MarketHKFragment) {// 港股
								Functions.recordEvent("", 1247);
							} else if (fragments[position] instanceof MarketHSPlateFragment) {// 综合
								Functions.recordEvent("", 1246);
							} else {// 根据是否有类型以及链接决定运行逻辑
								if (menuItems != null && position < menuItems.size()
										&& menuItems.get(position) != null) {
									MarketMenuVo.MenuItem item = menuItems.get(position);
									// Type "3" items open their URL rather than refreshing the
									// page. Type "2" items open it only when the first part
									// returned by splitUrl is "0", and otherwise refresh the page
									// like any other type.
									if ("3".equals(item.getType())) {
										StockNavigator.openUrl(getActivity(),
												item.getUrlPath(), null);
										
									} else if ("2".equals(item.getType())) {
										String[] responses = StockNavigator
												.splitUrl(item.getUrlPath(),
														"");
										if (responses != null
												&& responses.length > 0
												&& "0".equals(responses[0])) {
											StockNavigator.openUrl(getActivity(),
													item.getUrlPath(), null);
										} else {
											fragments[position].refresh();
										}
									} else {
										fragments[position].refresh();
									}
									// The event recorded uses the item's countid.
									Functions.recordEvent("",
											item.getCountid());
								}
								
							}

							// 遍历设置其隐藏和显示标记
							for (int i = 0; i < fragments.length; i++) {
								if (i != position) {
									fragments[i].beforeHidden();
								} else {
									fragments[i].show();
								}
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}
					});

				}
				

				if (pagerAdapter != null) {
					// Since getItemPosition returns POSITION_NONE, this makes the pager drop and
					// re-instantiate every page from the new array.
					pagerAdapter.notifyDataSetChanged();
				}
				viewPager.requestLayout();
				viewPager.postInvalidate();

				if (tabIndicator != null) {
					tabIndicator.notifyDataSetChanged();
				}
				
				// menuflag "2" always shows a tip of style 2; menuflag "3" shows a tip of style 3
				// until its key has been marked as shown.
				if (menuItems != null && tabIndicator != null) {
					for (int i = 0; i < menuItems.size(); i++) {

						if ("2".equals(menuItems.get(i).getMenuflag())) {
							tabIndicator.showTabTip(i, 2);
						} else if ("3".equals(menuItems.get(i).getMenuflag())) {
							if (!AdManager.isShown(
									15,
									menuVo.header.vs + menuItems.get(i).getCountid()
											+ menuItems.get(i).getName())) {
								tabIndicator.showTabTip(i, 3);
							} else {
								tabIndicator.hideTabTip(i);
							}
						}
					}
				}
				
				// An in-range index switches pages without animation, and 2457 looks up the index
				// page; other out-of-range values are ignored. For example, selectedIndex 7 with
				// the four default pages leaves the current page in place.
				if (selectedIndex != viewPager.getCurrentItem() && fragments != null) {
					if (selectedIndex >= 0 && selectedIndex < fragments.length) {
						viewPager.setCurrentItem(selectedIndex, false);
					} else if (2457 == selectedIndex){
						showMarketIndex();
					}
				} 
			}
		}
	}

	/**
	 * Reconnect events are received only between onResume and onPause. Browser pages are not
	 * refreshed on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		NetworkManager.getInstance().addConnectionListener(this);
		if (isVisible() && viewPager!=null && fragments != null) {
			int position = viewPager.getCurrentItem();
			if (null != fragments[position]
					&& !(fragments[position] instanceof BrowserFragment)) {
				fragments[position].refresh();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		NetworkManager.getInstance().removeConnectionListener(this);
	}

	/**
	 * Refreshes only the current page, choosing the call by page type; an out-of-range current
	 * item does nothing.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if (viewPager != null && pagerAdapter != null && fragments != null) {
			int position = viewPager.getCurrentItem();
			if (position < 0 || position >= fragments.length) {
				return;
			}
			BaseFragment fragment = fragments[position];
			if (fragment instanceof SelfStockHomeFragment) {
				((SelfStockHomeFragment) fragment).refreshStocks();
			} else if (fragment instanceof MarketBaseFragment) {
				((MarketBaseFragment) fragment).refreshMarket();
			} else if (fragment instanceof BaseFragment) {
				fragment.refresh();
			}
		}
	}


	/**
	 * Before the pager and pages exist, the index is only stored. Afterwards 2457 jumps to the
	 * index page, an in-range index selects that page, a negative index selects defaultIndex, and
	 * an index past the end is ignored. Example: with a server menu whose type "1", id 1 item sits
	 * at position 2, an index of -1 selects page 2.
	 */
	@Override
	public void setSubFragmentIndex(int index) {
		if (viewPager == null || fragments == null) {
			selectedIndex = index;
			// An index of 0 is not treated as a request, so the build may still pick the menu's
			// default page.
			indexRequested = index != 0;
		} else {
			if (2457 == index){//2457显示指数
				showMarketIndex();
			} else if (index >= 0 && index < fragments.length) {
				selectedIndex = index;
				viewPager.setCurrentItem(selectedIndex, false);
			} else if (index < 0) {
				selectedIndex = defaultIndex;
				viewPager.setCurrentItem(selectedIndex, false);
			} 
		}
	}
	
	/**
	 * Selects the first MarketIndexFragment page. If no page is one, a separate list activity is
	 * opened with a MarketVo built for the index title instead.
	 */
	private void showMarketIndex(){
		if (viewPager != null && fragments != null && getActivity() != null) {
			boolean flag = false;
			for(int i = 0; i < fragments.length; i++){
				if (fragments[i] != null && fragments[i] instanceof MarketIndexFragment) {
					flag = true;
					selectedIndex = i;
					viewPager.setCurrentItem(selectedIndex, false);
					return;
				}
			}
			
			if (!flag) {
				//没有指数页
				Bundle bundle = new Bundle();
				bundle.putParcelable("market_vo", new MarketVo("股指", 
						false, false, -100));
				
				Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Reads pages and titles from the outer arrays, so every rebuild of those arrays must be
	 * followed by notifyDataSetChanged.
	 */
	private final class MarketPagerAdapter extends FragmentPagerAdapter implements PagerFragmentHost {
		
		FragmentManager fragmentManager;
		
		public MarketPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.length;
		}

		/**
		 * Pages other than SelfStockHomeFragment are detached in their own transaction, committed
		 * at once; SelfStockHomeFragment pages go through the base adapter's handling.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (fragmentManager != null && object != null
					&& !(object instanceof SelfStockHomeFragment)) {
				fragmentManager.beginTransaction().detach((Fragment) object)
						.commit();
			} else {
				super.destroyItem(container, position, object);
			}
		}

		/**
		 * A page that comes back hidden is attached again, except SelfStockHomeFragment, whose
		 * visibility is left unchanged.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment item = (Fragment) super.instantiateItem(container, position);
			String tag = item.getTag();
			if (item != null && fragmentManager != null) {
				if (item.isHidden() && !(item instanceof SelfStockHomeFragment)) {
					fragmentManager.beginTransaction().attach(item).commit();
				}
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(final int position) {
			return tabTitles[position];
		}

		/**
		 * The last tab gets the "more" icon unless its title is the index title; for example, the
		 * default four-tab set, whose last title is "指数", shows no icon.
		 */
		@Override
		public int getPageIconResId(int position) {
			if (fragments != null && position == fragments.length - 1
					&& (tabTitles == null || !"指数".equals(tabTitles[position]))) {
				return R.drawable.market_more;
			}
			return 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces the pager to rebuild all pages after a data
			// change.
			return POSITION_NONE;
		}

		/**
		 * Removes every current page in a single transaction and executes it immediately, so the
		 * next array starts from a clear manager.
		 */
		public void destroyAllFragment() {
			if (fragments == null || fragmentManager == null) {
				return;
			}
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();

			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null) {
					transaction.remove(fragments[i]);
				}
			}
			transaction.commit();
			fragmentManager.executePendingTransactions();

		}

	}

	private View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				Intent searchIntent = new Intent(getActivity(),
						SearchStockScreen.class);
				startActivity(searchIntent);
			}
		}
	};

	/**
	 * Sets up the parent header. Clicks are routed by tag: 5 opens the decision screen, 2
	 * refreshes the current page, and 3 opens search. The listener returns false when there is no
	 * activity or the tag is not handled.
	 */
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject headerObj) {
		headerObj.style = 272417;
		headerObj.title = "金石行情";
		headerObj.rightIcon = context.getResources().getDrawable(
				R.drawable.icon_refresh);
		headerObj.background = context.getResources().getDrawable(
				R.drawable.decision_bg);
		headerObj.listener = new DzhHeader.ChildClickListener() {

			@Override
			public boolean OnChildClick(View view) {
				boolean ret = false;

				if (((Integer) view.getTag()).intValue() == 5) {
					if (getActivity() == null) {
						ret = false;
					} else {
						Intent intent = new Intent(getActivity(),
								DecisionScreen.class);
						startActivity(intent);
						Functions.recordEvent("", 1237);
						ret = true;
					}
				} else if (((Integer) view.getTag()).intValue() == 2) {
					refresh();
					ret = true;
				} else if (((Integer) view.getTag()).intValue() == 3) {
					if (getActivity() == null) {
						ret = false;
					} else {
						Intent intent = new Intent(getActivity(),
								SearchStockScreen.class);
						startActivity(intent);
						Functions.recordEvent("", 1209);
						ret = true;
					}
				}
				return ret;
			}
		};
	}

	/**
	 * Stored here and forwarded to pages by populateTabs, so it reaches pages only if it arrives
	 * before a build.
	 */
	@Override
	public void getTitle(DzhHeader parentHeader) {
		this.parentHeader = parentHeader;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Hiding this fragment hides every page, not only the current one.
	 */
	@Override
	public void beforeHidden() {
		super.beforeHidden();
		if (viewPager != null && fragments != null) {
			for (int i = 0; i < fragments.length; i++) {
				if (fragments[i] != null)
					fragments[i].beforeHidden();
			}
		}
	}

	/**
	 * Only the current page is told it is shown, matching what page selection does.
	 */
	@Override
	public void show() {
		super.show();
		if (viewPager != null && fragments != null) {
			int position = viewPager.getCurrentItem();
			fragments[position].show();
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * creates this fragment; any message triggers sendMarketType.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			MarketManager.get().sendMarketType();
		}
	};

	/**
	 * Refreshes only the visible current page after the connection returns.
	 */
	@Override
	public final void onReconnect() {
		if (isVisible() && viewPager != null && fragments != null) {
			int position = viewPager.getCurrentItem();
			fragments[position].refresh();
		}
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only tag 3 opens search, yet every click is reported as handled.
		switch ((Integer) view.getTag()) {
		case 3:
			Intent searchIntent = new Intent(getActivity(),
					SearchStockScreen.class);
			startActivity(searchIntent);
			break;
		}
		return true;
	}

}
