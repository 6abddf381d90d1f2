/*
 * Shows a row of news tabs, each backed by a child page, and keeps tab badges and investor-state
 * tips up to date. Tab definitions come from a cached or freshly fetched NewsTitleVo, or from
 * resource arrays when that list is empty. setupTabs turns them into the parallel lists titles,
 * linkUrls and navTypes, which every later step reads by the same index. NewsPagerAdapter builds
 * or reuses one child fragment per index. pageChangeListener records events, clears badges and
 * either opens a link outside the pager or keeps the page. Any path that builds tabs needs the
 * views made in onCreateView.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.data.cache.CacheManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.NewsTitleVo;
import com.android.dazhihui.ui.model.stock.NewsTitleVo.NewsTitleItem;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.WisdomInvestVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.BrowserFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.IndicatorAdapter;
import com.android.dazhihui.ui.widget.MyViewPager;
import com.android.dazhihui.ui.widget.PageLoadTip;
import com.android.dazhihui.ui.widget.TabPageIndicator;
import com.android.dazhihui.ui.widget.adv.AdManager;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewsListRight extends BaseFragment implements DzhHeader.ChildClickListener,DzhHeader.TitleListener{
	/**
	 * Static, so every instance shares it. setupTabs sets it to the number of titles plus one, so
	 * 4 titles give 5. Badge logic and onPageSelected compare tab indexes against it.
	 */
	public static int pageCount = 3;
	
	private List<NewsTitleItem> newsTitleItems = new ArrayList<NewsTitleItem>();
	TabPageIndicator tabIndicator;
	private MyViewPager viewPager;

	private List<String> titles;
	private List<String> linkUrls;
	private NewsTitleVo newsTitleVo;

	private View rootView;
	private LinearLayout titleUpGroup;
	private PageLoadTip loadTip;
	private View searchButton;
	
	private DzhHeader header;

	/**
	 * Last tab kept inside the pager, or an index asked for before the pager existed. The delayed
	 * runnables in onPageSelected move the indicator back to it after a link opens outside.
	 */
	private int currentIndex = 0;
	private SimpleRequest newsTitleRequest;
	private SimpleRequest investUserRequest;
	private SimpleRequest touguRequest;
	/**
	 * Counts unread ad entries whose index is not below pageCount, which updateTabBadges shows as
	 * one badge on tab pageCount.
	 */
	private int pendingAdTabs = 0;
	private boolean hasSpecialTab = false;
	/**
	 * Index of the last title with navigation type 5. showSpecialTabBadge and the badge-clearing
	 * paths use it.
	 */
	int specialIndex = 0;
	List<Integer> navTypes;
	private AdManager.AdListener advListener;
	/**
	 * 构造函数
	 */
	public NewsListRight() {
		// Cached titles are used at once, so tabs can be built as soon as the view exists. A fresh
		// request goes out only when nothing is cached or isSameDay is false.
		NewsTitleVo storeVo = CacheManager.getInstance(DzhApplication.getInstance())
				.load("NewsTitleJson", null,
						new TypeToken<NewsTitleVo>() {
						});
		if (storeVo != null) {
			this.newsTitleVo = storeVo;
			registerAdItems();
		}
		if (storeVo == null || !storeVo.isSameDay()) {
			requestNewsTitles();
		}
	}

	final void requestNewsTitles(){
			newsTitleRequest = new SimpleRequest();
			// A true tag makes handleResponse hide the load tip and rebuild the tabs once the
			// titles arrive.
			newsTitleRequest.tag = true;
			newsTitleRequest.payload = AppUtil.getNewsTitleUrl();
			registRequestListener(newsTitleRequest);
			sendRequest(newsTitleRequest);
	}
	
	/**
	 * Registers an ad flag of kind 11 for each entry with menu flag 3. Its id joins version, count
	 * id and name, so version "v2", count id 101 and name "A" give "v2101A". updateTabBadges and
	 * onPageSelected rebuild the same id to test and mark it read.
	 */
	private void registerAdItems() {
		if (newsTitleVo != null) {
			List<NewsTitleItem> list = newsTitleVo.getNewsTitleList();
			for (NewsTitleItem item : list) {
				if (item.getMenuflag() == 3) {
					String name = item.getNavigationname();
					String id = newsTitleVo.getVersion() + item.getCountid()
							+ name;
					AdManager.getInstance().putFlag(11, id);
				}
			}
		}
	}
	@Override
	public void setSubFragmentIndex(int index) {
		if (viewPager != null) {
			try {
				// Choosing the tab that is already selected fires no page change, so the event for
				// that tab is recorded here instead. Any exception from the indicator is
				// swallowed.
				if (index == viewPager.getCurrentItem()) {
					if (newsTitleItems != null && newsTitleItems.size() != 0) {
						Functions.recordEvent("", newsTitleItems.get(index).getCountid());
					}
				}
				tabIndicator.setCurrentItem(index);
			} catch (Exception e) {
			}
		} else {
			// The pager is not made yet; onCreateView applies this index once the indicator is
			// wired.
			this.currentIndex = index;
		}
	}
	
	@Override
	public void handleResponse(final Request request, final Response response) {
		if (request == newsTitleRequest) {
			ByteResponse resp = (ByteResponse) response;
			// Reads the request's tag back as a boolean through its string form.
			boolean flag = Boolean
					.valueOf(String.valueOf(((SimpleRequest) request).tag));
			String json = new String(resp.data);
			try {
				NewsTitleVo vo = new NewsTitleVo();
				// The decoded titles are cached before use, so the next constructor call can skip
				// the network on the same day. Any decode failure is only logged and keeps the
				// previous newsTitleVo.
				vo.decode(json, true);
				CacheManager.getInstance(DzhApplication.getInstance()).save("NewsTitleJson", null,
						vo);
				newsTitleVo = vo;
				saveNewStockUrl(vo);
				registerAdItems();
				if (flag) {
					// loadTip and the pager come from onCreateView, so this branch expects the
					// view to exist.
					loadTip.setVisibility(View.GONE);
					setupTabs();
				}
			} catch (Exception e) {
				Functions.logError();
			}
		}else if(request == touguRequest){
			ByteResponse resp = (ByteResponse) response;
			String json = new String(resp.data);
			handleTouguList(json);
		}else if(request == investUserRequest){
			ByteResponse resp = (ByteResponse) response;
			String json = new String(resp.data);
			 Gson gson = new Gson();
			 WisdomInvestVo.InvestUser vo = gson.fromJson(json, new TypeToken<WisdomInvestVo.InvestUser>() {}.getType());
			 // A badge appears when the first state value is new or changed, when there was no
			 // cached user and states exist, or when the cached user had no states but the new one
			 // has some. In every other case the tip list is fetched, and handleTouguList decides.
			 // Example: cached first value "a" and new "b" give a badge; both "a" fetch the list.
			 if(vo!=null){
				if(investUser!=null){
					if(vo.data.state!=null&&vo.data.state.size()>0){
						if(investUser.data.state!=null&&investUser.data.state.size()>0){
							String temp = vo.data.state.get(0).value;
							String temp2 = investUser.data.state.get(0).value;
							if(!temp.equals(temp2)){
								showSpecialTabBadge();
							}else{
								requestTouguJson();
							}
						 }else{
							 showSpecialTabBadge();
						 }
					}else{
						requestTouguJson();
					}
				}else{
					if(vo.data.state!=null&&vo.data.state.size()>0){
						showSpecialTabBadge();
					}else{
						requestTouguJson();
					}
				}
				// Replaced and cached under a key per user name after the comparison, so the next
				// response is compared with this one.
				investUser = vo;
				CacheManager.getInstance(DzhApplication.getInstance())
				.save("InvestUser--"+UserManager.getInstance().getUserName(), null,
						investUser);
			 }
		}
	}

	private void saveNewStockUrl(NewsTitleVo vo) {
		if (vo.getNewsTitleList().size() > 0) {
			List<NewsTitleItem> list = vo.getNewsTitleList();
			for (NewsTitleItem item : list) {
				// Only an entry with navigation type 4 and count id 20113 is saved. When several
				// match, the last one wins.
				if (item.getNavigationtype() == 4
						&& item.getCountid() == 20113) {
					String url = item.getLinkurl();
					SharedPrefs.getInstance(getActivity()).put(
							"NEW_STOCK_URL", url);
				}
			}
		}
	}
	@Override
	public void netException(Request request, Exception exception) {
		new StringBuilder("netException--->").append(exception.getMessage());
		Functions.logError();
		if (request == newsTitleRequest) {
			boolean flag = Boolean
					.valueOf(String.valueOf(((SimpleRequest) request).tag));
		}
	}
	@Override
	public void handleTimeout(Request request) {
		Functions.logError();
		if (request == newsTitleRequest) {
			boolean flag = Boolean
					.valueOf(String.valueOf(((SimpleRequest) request).tag));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates through a theme wrapper, so the indicator in the layout picks up the
		// MarketPageIndicator style.
		Context context = new ContextThemeWrapper(getActivity(),
				R.style.MarketPageIndicator);
		
		inflater = inflater.cloneInContext(context);
		rootView = inflater.inflate(R.layout.layout_news_list, container, false);
		titleUpGroup=(LinearLayout)rootView.findViewById(R.id.title_up_group);
		loadTip=(PageLoadTip)rootView.findViewById(R.id.pageLoadTip);
		searchButton = (View)rootView.findViewById(R.id.search_button);
		searchButton.setOnClickListener(searchClickListener);
		searchButton.setVisibility(View.VISIBLE);
		tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.browser_tab);
		
		tabIndicator.setTabDisplayNumber(5);
		
		viewPager = (MyViewPager) rootView.findViewById(R.id.browser_pager);
		NewsPagerAdapter adapter = new NewsPagerAdapter(
				getChildFragmentManager());
		viewPager.setAdapter(adapter);

		tabIndicator.setViewPager(viewPager);
		tabIndicator.setChangeSelectedTextSize(false);
		tabIndicator.setOnPageChangeListener(pageChangeListener);
		// Tapping the selected tab again refreshes its page. On the type 5 tab it also clears the
		// special badge and marks kind 12 read, as onPageSelected does.
		tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				refreshCurrent();
				int type = navTypes.get(position);
				if (type == 5) {
					tabIndicator.hideTabTip(specialIndex);
					AdManager.getInstance().markTypeRead(12);
				}
			}
		});
		// Applies an index stored by setSubFragmentIndex before the view existed.
		if (currentIndex != viewPager.getCurrentItem()) {
			tabIndicator.setCurrentItem(currentIndex);
		}
		
		// With cached titles the tabs are built now. Otherwise the retry tip stays until a title
		// request succeeds.
		if (newsTitleVo != null) {
			setupTabs();
		} else {
			loadTip.showRetry("数据异常,点击重试!", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestNewsTitles();
				}
			});
		}

		/**
		 * 广告事件
		 */
		if (advListener != null) {
			AdManager.getInstance().removeListener(advListener);
		}
		advListener = new AdManager.AdListener(60004) {
			@Override
			public void onClear() {
				// Only the first tab with navigation type 3 gets the tip, and only when its index
				// is 0 to 3.
				int index = navTypes.indexOf(3);
				if (index >= 0 && index <= 3) {
					tabIndicator.hideTabTip(index);
				}
			}

			@Override
			public void onShow() {
				int index = navTypes.indexOf(3);
				if (index >= 0 && index <= 3) {
					tabIndicator.showTabTip(index, 1);
				}
			}

		};
		AdManager.getInstance().addListener(advListener);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener that onCreateView added, so AdManager stops calling back into this
		// fragment.
		AdManager.getInstance().removeListener(advListener);
	}

	private void setupTabs() {
		newsTitleItems = newsTitleVo.getNewsTitleList();
		if(newsTitleItems==null||newsTitleItems.size()==0){
			titles = new ArrayList<String>();
			linkUrls = new ArrayList<String>();
			navTypes = new ArrayList<Integer>();
	
			newsTitleItems = new ArrayList<NewsTitleItem>();
			String[] nav = getResources().getStringArray(R.array.news_title_name);
			String[] names = getResources().getStringArray(R.array.news_title_url);
			int types[] = getResources().getIntArray(R.array.news_title_type);
	
			for (int i = 0; i < nav.length; i++) {
				titles.add(nav[i]);
				String url;
				if(names[i].indexOf("https://mnews.example")==-1){
					url = "https://mnews.example/"+names[i];
				}else{
					url = names[i];
				}
				linkUrls.add(url);
				navTypes.add(types[i]);
	
				NewsTitleItem item = new NewsTitleItem();
				item.setNavigationname(nav[i]);
				item.setLinkurl(url);
				item.setNavigationtype(-1);
				newsTitleItems.add(item);
			}
		}else{
			titles = new ArrayList<String>();
			linkUrls = new ArrayList<String>();
			navTypes = new ArrayList<Integer>();

			for (int i = 0; i < newsTitleItems.size(); i++) {
				titles.add(newsTitleItems.get(i).getNavigationname());
				linkUrls.add(newsTitleItems.get(i).getLinkurl());
				int type = newsTitleItems.get(i).getNavigationtype();
				navTypes.add(type);
				// A later type 5 entry overwrites an earlier one, so specialIndex ends on the
				// last.
				if (type == 5) {
					hasSpecialTab = true;
					specialIndex = i;
				}
			}
		}
		
		pageCount = titles.size() + 1;
		// Both the adapter and the indicator must be told, or the pager and tab row would show
		// different counts.
		viewPager.getAdapter().notifyDataSetChanged();
		tabIndicator.notifyDataSetChanged();

		if (newsTitleItems != null && newsTitleItems.size() != 0) {
			Functions.recordEvent("", newsTitleItems.get(viewPager.getCurrentItem()).getCountid());
		}

		updateTabBadges();
	}

	private void updateTabBadges() {
		// Reads newsTitleVo's list, which is empty in the resource fallback, so that case gets no
		// badges. Menu flag 2 always shows a type 2 tip. Flag 3 shows a tip only while its kind 11
		// id is unread.
		List<NewsTitleItem> list = newsTitleVo.getNewsTitleList();
		for (int i = 0; i < list.size(); i++) {
			NewsTitleItem item = list.get(i);
			String name = item.getNavigationname();
			String id = newsTitleVo.getVersion() + item.getCountid() + name;
			int flag = item.getMenuflag();
			if (flag == 2) {
				if (i < pageCount) {
					tabIndicator.showTabTip(i, 2);
				}
			} else if (flag == 3) {
				if (!AdManager.isRead(11, id)) {
					if (i < pageCount) {
						tabIndicator.showTabTip(i, 3);
					} else {
						tabIndicator.showTabTip(pageCount, 1);
						pendingAdTabs++;
					}

				}
			}
		}
	}

	/**
	 * 页卡切换监听
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int index) {
			// The index one past the last title records a fixed event and does nothing else.
			if (index == pageCount) {
				Functions.recordEvent("", 1311);
				return;
			}
			String typeName = titles.get(index);
			int newsType = navTypes.get(index);
			// Without server items, events are chosen by type and by the tab's title string.
			// Otherwise the item's count id is recorded.
			if (newsTitleItems == null || newsTitleItems.size() == 0) {
				if (newsType == 1) {
					if (typeName.equals("头条")) {
						Functions.recordEvent("", 1210);
					} else if (typeName.equals("披露"))
							Functions.recordEvent("", 1212);
				} else if (newsType == 2) {
					Functions.recordEvent("", 1211);
				} else if (newsType == 3) {
					Functions.recordEvent("", 1213);
				}
			} else {
				Functions.recordEvent("", newsTitleItems.get(index).getCountid());
			}

			if (newsType == 3) {
				AdManager.getInstance().markTypeRead(60004);
			}

			if (newsType == 5) {
				tabIndicator.hideTabTip(specialIndex);
				AdManager.getInstance().markTypeRead(12);
			}
			NewsTitleItem item = newsTitleItems.get(index);
			String id = item.getNavigationname();
			String newsId = newsTitleVo.getVersion() + item.getCountid() + id;

			// The first visit to an unread flag-3 tab clears its tip and marks its id read, so
			// updateTabBadges will not show it again.
			if (item.getMenuflag() == 3) {
				if (!AdManager.isRead(11, newsId)) {
					tabIndicator.hideTabTip(index);
					AdManager.getInstance().markRead(11, newsId);
				}
			}
			/**
			 * 若是是嵌入链接,直接访问链接
			 */
			if (newsType == 4 || newsType == 5) {
				// splitUrl returns the route in slot 0 and the address in slot 1. Route "0" opens
				// the in-app browser and route "1" the system viewer. Any other route keeps the
				// page inside the pager.
				String[] info = StockNavigator.splitUrl(linkUrls.get(index), "");
				String linkUrl = info[1];
				String route = info[0];
				if (newsType == 5) {
					linkUrl = SelfSelectedStockManager.getInstance()
							.appendSpecialBrowseStockVector(linkUrl);
				} else if (newsType == 4 && typeName.equals("新股")) {
					// When SUPPORT_NEW_MARKET is false, adds kjsg=1 with the right separator:
					// "a/b" becomes "a/b?kjsg=1" and "a?x=1" becomes "a?x=1&kjsg=1".
					// instantiateItem repeats this so both paths build the same address.
					if (!getActivity().getResources().getBoolean(
							R.bool.SUPPORT_NEW_MARKET)) {
						if (linkUrl.contains("?")) {
							linkUrl += "&kjsg=1";
						} else {
							linkUrl += "?kjsg=1";
						}
					}
				}
				if (route.equals("0")) {
					Intent intent = new Intent(getActivity(),
							BrowserActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("nexturl", linkUrl);
					intent.putExtras(bundle);
					NewsListRight.this.startActivity(intent);
					// currentIndex has not changed yet, so after 500 ms the indicator goes back to
					// the tab shown before the link opened.
					tabIndicator.postDelayed(new Runnable() {
						@Override
						public void run() {
							tabIndicator.setCurrentItem(currentIndex);
						}
					}, 500);
					return;
				} else if (route.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkUrl));
					startActivity(intent);
					tabIndicator.postDelayed(new Runnable() {
						@Override
						public void run() {
							tabIndicator.setCurrentItem(currentIndex);
						}
					}, 500);
					return;
				} else {
					currentIndex = index;
					if (newsType == 4 && typeName.equals("新股")) {
						NewsPagerAdapter adapter = (NewsPagerAdapter) viewPager
								.getAdapter();
						// This tab's page stays in the pager, so a visible browser page here is
						// given the current global theme.
						Fragment fragment = adapter.primaryFragment;
						if (fragment != null &&fragment instanceof BrowserFragment) {
							if(fragment.isVisible()){
								((BrowserFragment)fragment).changeLookFace(Dazhihui.Holder.getInstance().theme);
							}
						}
					}
				}
			} else {
				currentIndex = index;
			}
		}

	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = getActivity();
			if (activity != null) {
				Intent intent = new Intent(activity, SearchStockScreen.class);
				startActivity(intent);
			}
		}
	};

	public final class NewsPagerAdapter extends PagerAdapter implements IndicatorAdapter{
		/**
		 * One transaction is shared by instantiateItem and destroyItem during a pager update and
		 * committed in finishUpdate, which starts a new one next time.
		 */
		private FragmentTransaction transaction = null;
		/**
		 * The page set by setPrimaryItem; refreshCurrent, changeLookFace and onPageSelected act on
		 * it.
		 */
		Fragment primaryFragment = null;
		FragmentManager fragmentManager;

		public NewsPagerAdapter(FragmentManager manager) {
			fragmentManager = manager;
		}

		@Override
		   public int getCount()
		   {
		         return titles == null ? 0 : titles.size();
		   }
		
		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public void startUpdate(ViewGroup container) {

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.
		 * view.ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are found by a tag made from the position. A page already added is only shown
			// again, so its state lasts while the pager moves away and back.
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			String name = makeFragmentTag(position);
			Fragment fragment = fragmentManager.findFragmentByTag(name);
			if (fragment != null) {
				transaction.show(fragment);
			} else {
				int newsType = navTypes.get(position);
				String typeName = titles.get(position);

				if (newsType == 4 || newsType == 5) {
					String[] info = StockNavigator.splitUrl(linkUrls.get(position), "");
					String linkUrl = info[1];
					String route = info[0];
					if (newsType == 5) {
						linkUrl = SelfSelectedStockManager.getInstance()
								.appendSpecialBrowseStockVector(linkUrl);
					} else if (newsType == 4 && typeName.equals("新股")) {
						if (!getActivity().getResources().getBoolean(
								R.bool.SUPPORT_NEW_MARKET)) {
							if (linkUrl.contains("?")) {
								linkUrl += "&kjsg=1";
							} else {
								linkUrl += "?kjsg=1";
							}
						}
					}
					// Routes "0" and "1" open outside the pager, so their slot gets an empty
					// Fragment as a placeholder.
					fragment = new Fragment();
					if (route.equals("0")) {

					} else if (route.equals("1")) {

					} else {
						fragment = BrowserFragment.getInstanceByNextUrl(linkUrl,
								titles.get(position));
					}
				} else {
					NewsListFragment f = NewsListFragment.newInstance(newsType,
							linkUrls.get(position), titles.get(position), true);
					// Passes whatever header getTitle has stored by now, which may still be null.
					f.header = header;
					fragment = f;
				}
				transaction.add(container.getId(), fragment, name);
			}
			// Pages start hidden from the menu and the user; setPrimaryItem turns the current one
			// on.
			if (fragment != primaryFragment) {
				fragment.setMenuVisibility(false);
				fragment.setUserVisibleHint(false);
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (transaction == null) {
				transaction = fragmentManager.beginTransaction();
			}
			// Pages are hidden, never removed, so their tag stays and instantiateItem can reuse
			// them.
			transaction.hide((Fragment) object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;
			if (fragment != primaryFragment) {
				if (primaryFragment != null) {
					primaryFragment.setMenuVisibility(false);
					primaryFragment.setUserVisibleHint(false);
				}
				if (fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}
				primaryFragment = fragment;
			}

		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (transaction != null) {
				// Allows commit after state is saved and runs the transaction at once, so pages
				// exist before the pager measures them.
				transaction.commitAllowingStateLoss();
				transaction = null;
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment) object).getView() == view;
		}

		static String makeFragmentTag(int position) {
			return "dzh:zhixun:" + position;
		}
	}

	@Override
	public void createTitleObj(Context c, DzhHeader.TitleObject titleObject) {
		String title = c.getResources().getString(R.string.zixun);
		titleObject.style = 10273;
		titleObject.rightIcon = c.getResources().getDrawable(R.drawable.icon_refresh);
		titleObject.title = title;
		titleObject.listener = this;
	}
	@Override
	public boolean OnChildClick(View v) {
		// The tag must be an Integer or the cast fails. Only tag 2, the refresh action, is
		// handled, and it returns true.
		switch ((Integer) v.getTag()) {
		case 2://更多操作_刷新
			header.startRefresh();
			refreshCurrent();
			return true;
		}
		return false;
	}
	
	@Override
	public void getTitle(DzhHeader header) {
		this.header=header;
	}
	
	public final void refreshCurrent() {
		NewsPagerAdapter adapter = (NewsPagerAdapter) viewPager.getAdapter();
		Fragment primaryFragment=adapter.primaryFragment;
		// Only a BaseFragment page can refresh; placeholder pages are skipped.
		if (primaryFragment != null && primaryFragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) primaryFragment;
			baseFragment.refresh();
		}
	}
	
	@Override
	public void show() {
		if (viewPager != null) {
			NewsPagerAdapter adapter = (NewsPagerAdapter) viewPager
					.getAdapter();
			int pagerCount = adapter.getCount();
			// Marks every page made so far to refresh the next time it is shown, before the base
			// show runs.
			for (int i = 0; i < pagerCount; ++i) {
				String name = NewsPagerAdapter.makeFragmentTag(i);
				Fragment fragment = adapter.fragmentManager
						.findFragmentByTag(name);
				if (fragment != null) {
					if (fragment instanceof NewsListFragment) {
						((NewsListFragment) fragment).needsRefresh = true;
					} else if (fragment instanceof BrowserFragment) {
						((BrowserFragment) fragment).needsRefresh = true;
					}
				}
			}
		}
		super.show();
	}
	
	private void handleTouguList(String json) {
		Gson gson = new Gson();
		// Keeps tips whose id i matches one of the user's tgid values, taking the first match for
		// each user entry. A badge appears when there is no cached list, when the cached list is
		// empty, or when a kept tip is missing from it or has a changed s. Reads investUser.data,
		// so investUser must already be set.
		WisdomInvestVo.InvestList vo = gson.fromJson(json,new TypeToken<WisdomInvestVo.InvestList>() {}.getType());
	     if(vo!=null&&vo.data.tougu!=null&&vo.data.tougu.size()>0){
	    	if(investUser.data.tgArr!=null&&investUser.data.tgArr.size()>0){
				List<WisdomInvestVo.ListItem> updateItem = new ArrayList<WisdomInvestVo.ListItem>();
				for(WisdomInvestVo.TouguItem userTg:investUser.data.tgArr){
					for(WisdomInvestVo.ListItem listTg:vo.data.tougu){
						if(listTg.i.equals(userTg.tgid)){
							updateItem.add(listTg);
							break;
						}
					}
				}
				if(updateItem.size()>0){
					if(investList!=null){
						if(investList.data.tougu==null||investList.data.tougu.size()==0){
							showSpecialTabBadge();
						}else{
							for(WisdomInvestVo.ListItem tempItem:updateItem){
								WisdomInvestVo.ListItem cached = null;
								for(WisdomInvestVo.ListItem cacheItem:investList.data.tougu){
									if(cacheItem.i.equals(tempItem.i)){
										cached = cacheItem;
										break;
									}
								}
								// 缓存中没有或状态有变化时提示
								if(cached==null||!cached.s.equals(tempItem.s)){
									showSpecialTabBadge();
									break;
								}
							}
						}
					}else{
						showSpecialTabBadge();
					}
				}
			}
			// Any list with entries replaces the cached one, even when nothing matched, so the
			// next comparison uses this response.
			investList = vo;
			CacheManager.getInstance(DzhApplication.getInstance())
			.save("InvestList--"+UserManager.getInstance().getUserName(), null,
					investList);
		}
	}
	
	private void showSpecialTabBadge() {
		tabIndicator.showTabTip(specialIndex, 1);
		// Stores a flag of kind 12 with the current time as its id; the reselect and page-select
		// paths mark kind 12 read.
		AdManager.getInstance().putFlag(12, String.valueOf(System.currentTimeMillis()));
	}

	private void requestTouguJson() {
		touguRequest = new SimpleRequest();
		touguRequest.payload = "http://tfile.example/cdn/back_jptg/tougu.json";
		this.registRequestListener(touguRequest);
		this.sendRequest(touguRequest);
	}
	public WisdomInvestVo.InvestUser investUser;
	public WisdomInvestVo.InvestList investList;
	@Override
	public void changeLookFace(LookFace look) {
		super.changeLookFace(look);
		if(isAdded()){
			if(look!=null){
				// 指示器背景跟随全局主题
				if (tabIndicator.lookFace != Dazhihui.Holder.getInstance().theme) {
					tabIndicator.lookFace = Dazhihui.Holder.getInstance().theme;
					if (tabIndicator.lookFace == LookFace.BLACK) {
						tabIndicator.setBackgroundResource(R.drawable.top_menu_bg);
						tabIndicator.invalidate();
					} else if (tabIndicator.lookFace == LookFace.WHITE) {
						tabIndicator.setBackgroundResource(R.drawable.top_menu_white_bg);
						tabIndicator.invalidate();
					}
				}
				switch (look) {
				case BLACK:
					titleUpGroup.setBackgroundColor(0xFF2E3036);
					break;
				case WHITE:
					titleUpGroup.setBackgroundColor(0xFF294683);
					break;
				default:
					break;
				}
				if(viewPager!=null&&viewPager.getAdapter()!=null&&viewPager.getAdapter() instanceof NewsPagerAdapter){
					NewsPagerAdapter adapter = (NewsPagerAdapter) viewPager.getAdapter();
					Fragment fragment=adapter.primaryFragment;
					// Only a visible browser page is given the new look.
					if (fragment != null && fragment instanceof BrowserFragment) {
						if(fragment.isVisible()){
							((BrowserFragment)fragment).changeLookFace(look);
						}
					}
				}
			}
		}
	}
}
