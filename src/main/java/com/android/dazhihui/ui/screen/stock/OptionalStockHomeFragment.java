/*
 * Shows the user's own stocks and recently browsed stocks in a pull-to-refresh list, with an index
 * panel and a sort menu above it, and keeps their quotes current while the screen is visible.
 * Quotes arrive on two paths, both driven by RequestHandler. Message 0 builds a batched 2955
 * snapshot request for the rows and hands it to the base class to repeat. Message 2 registers a
 * 2978 push for the codes the adapter wants refreshed, then reschedules itself. handleResponse
 * decodes each reply into the shared SelfSelectedStockManager, and the adapter then re-reads from
 * that manager. onResume and show start these loops; onPause and beforeHidden unregister the push
 * and stop index polling, and lifecycleState lets a late push reply trigger one more unregister.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.push.PushManager;
import com.android.dazhihui.data.store.SettingsStore;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.model.stock.JsonHDItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.OptionalHomeViewAdapter;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.AlertFragmentDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.HomeListView;
import com.android.dazhihui.ui.widget.IndexBoard;
import com.android.dazhihui.ui.widget.IndexTopLayout;
import com.android.dazhihui.ui.widget.RemindAddSelfStockView;
import com.android.dazhihui.ui.widget.SelfStockSortMenuLayout;
import com.android.dazhihui.ui.widget.refreshView.HomeView;
import com.android.dazhihui.ui.widget.refreshView.HomeViewRefreshLayout;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.DrawableTint;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OptionalStockHomeFragment extends AdvertBaseFragment implements View.OnClickListener,
		NetworkManager.NetStatusListener, AppState.RefreshListener, AlertFragmentDialog.DialogClickListener,
		DzhHeader.TitleListener, DzhHeader.ChildClickListener, HomeListView.ItemClickListener,
		PullToRefreshBase.OnRefreshListener<HomeView> {

	/**
	 * Codes rise in lifecycle order, so handleResponse and handleTimeout can compare states by
	 * their code values instead of testing each constant.
	 */
	private enum LifecycleState {
		ONCREATEVIEW(0), ONACTIVITYCREATED(1), ONRESUME(2), ONPAUSE(3), ONSTOP(4), ONDESTORY(5);
		int code;

		LifecycleState(int code) {
			this.code = code;
		}
	}

	private View rootView = null;

	private HomeViewRefreshLayout refreshLayout;
	private HomeListView listView;
	private IndexTopLayout topLayout;
	private SelfStockSortMenuLayout sortLayout;
	private RemindAddSelfStockView remindLayout;
	private boolean refreshing = false;
	private boolean firstShow = true;
	OptionalHomeViewAdapter adapter;
	DzhHeader header;

	private NetworkManager.ConnectionListener netStatusListener;

	private Map<Request, Boolean[]> requestFlags = new HashMap<Request, Boolean[]>();

	@Deprecated
	private Vector<JsonHDItem> hdItems = new Vector<JsonHDItem>();
	SelfSelectedStockManager selfStockManager = SelfSelectedStockManager.getInstance();

	/**
	 * Rebuilt on every message 0 and passed to setAutoRequest so the base class can resend it each
	 * period; set to null when there are no own or browse codes to ask for.
	 */
	private BatchRequest autoRequest;
	/**
	 * Created on the first message 2 that has codes, then reused by swapping in a new packet; the
	 * same object is also published through PushManager.
	 */
	private BatchRequest pushRequest;
	private StockPageListener pageListener;
	private AppState appState = AppState.getInstance();
	/**
	 * Tracks onHiddenChanged; it gates the requests in onResume, the reconnect handling and the
	 * timeout retry.
	 */
	private boolean visibleFlag = true;
	/**
	 * RequestHandler is a static nested class that holds the fragment only through a
	 * WeakReference, so delayed messages left in the queue do not keep the fragment reachable.
	 */
	RequestHandler handler = new RequestHandler(this);

	private SystemSetingScreen.OnLookFaceChangeListener settingsCallback = null;

	private LifecycleState lifecycleState = LifecycleState.ONCREATEVIEW;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list, index panel, sort menu and remind view all live inside the refresh layout's
		// HomeView, so they are fetched from it rather than from rootView.
		rootView = inflater.inflate(R.layout.optional_stock_home_fragment, container, false);
		refreshLayout = (HomeViewRefreshLayout) rootView.findViewById(R.id.home_view_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setScrollingWhileRefreshingEnabled(true);

		topLayout = refreshLayout.getHomeView().getTopLayout();
		// For broker id 7010 the index panel is only hidden. topLayout stays non-null, so
		// startIndexRequest, handleResponse and changeLookFace still reach it.
		if (AppUtil.getBrokerId() == 7010)
			topLayout.setVisibility(View.GONE);
		sortLayout = refreshLayout.getHomeView().getSortLayout();

		remindLayout = refreshLayout.getHomeView().getRemindAddSelfStockLayout();
		// A click on the remind view goes to onClick, which opens the stock search screen.
		remindLayout.setOnClickListener(this);

		listView = refreshLayout.getHomeView().getHomeListView();

		header = (DzhHeader) rootView.findViewById(R.id.selfstock_home_header);
		header.setListeners(getActivity(), this);

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setVerticalFadingEdgeEnabled(false);

		lifecycleState = LifecycleState.ONCREATEVIEW;

		return rootView;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host is kept as the theme-change callback only if it implements the listener.
		// Otherwise the field stays null, and the theme toggle in OnChildClick checks for that.
		// onDestroy clears it.
		if (activity instanceof SystemSetingScreen.OnLookFaceChangeListener) {
			settingsCallback = (SystemSetingScreen.OnLookFaceChangeListener) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lifecycleState = LifecycleState.ONACTIVITYCREATED;

		// Rotation is allowed while the fragment is shown; onConfigurationChanged then turns a
		// switch to landscape into a separate landscape screen.
		updateOrientation(true);

		// The adapter is created here, not in onCreateView, so onResume, show and changeLookFace
		// depend on onActivityCreated having already run.
		adapter = new OptionalHomeViewAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.itemClickListener = this;
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View childView, int position,
					long id) {
				// The row's tag is looked up by identity (==) in the manager's own or browse list,
				// chosen by selfType. That gives the stock's real index in the manager's vector,
				// which the delete and move actions need. If no match is found, no popup is shown.
				final Object tag = childView.getTag();
				if (tag != null && tag instanceof SelfStock) {
					List<SelfStock> stocks = null;
					if (((SelfStock) tag).getSelfType() == 0) {
						stocks = selfStockManager.getSelfStockVector();
					} else {
						stocks = selfStockManager.getBrowseStockVector();
					}
					for (int i = 0; i < stocks.size(); i++) {
						if (stocks.get(i) == tag) {
							final PopupWindow popup = new PopupWindow(getActivity());
							LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
									R.layout.selfstock_edit_popup, null);
							TextView tradeBuyView = (TextView) layout.findViewById(R.id.trade_buy_view);
							TextView tradeSellView = (TextView) layout.findViewById(R.id.trade_sell_view);

							tradeBuyView.setText("买入");
							tradeSellView.setText("卖出");
							View divideLine1 = layout.findViewById(R.id.divide_line1);
							View divideLine2 = layout.findViewById(R.id.divide_line2);
							View divideLine3 = layout.findViewById(R.id.divide_line3);
							final TextView deleteView = (TextView) layout.findViewById(R.id.del_view);
							final TextView moveView = (TextView) layout.findViewById(R.id.move_view);
							if (AppUtil.getBrokerId() == 7010) {
								tradeBuyView.setVisibility(View.GONE);
								tradeSellView.setVisibility(View.GONE);
								divideLine1.setVisibility(View.GONE);
								divideLine2.setVisibility(View.GONE);
							}
							// Colours the popup frame, text and dividers for the current theme.
							if (mLookFace == LookFace.WHITE) {
								layout.setBackgroundResource(R.drawable.kuang_white);
								deleteView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_name));
								moveView.setTextColor(getActivity().getResources().getColor(R.color.theme_white_stock_name));

								divideLine1.setBackgroundColor(0xFFC8C8C8);
								divideLine2.setBackgroundColor(0xFFC8C8C8);
								divideLine3.setBackgroundColor(0xFFC8C8C8);

							} else {
								layout.setBackgroundResource(R.drawable.kuang);
								deleteView.setTextColor(0xFFFFFFFF);
								moveView.setTextColor(0xFFFFFFFF);

								divideLine1.setBackgroundColor(0xFF4C4C4C);
								divideLine2.setBackgroundColor(0xFF4C4C4C);
								divideLine3.setBackgroundColor(0xFF4C4C4C);
							}
							final SelfStock stock = (SelfStock) tag;
							// List index with flags: 0x80000000 marks an own stock, 0x10000000 a pinned one.
							final int index = i;
							// Worked values: an own unpinned stock at index 5 becomes 0x80000005,
							// a pinned one 0x90000005, and a browse stock stays 5. Masking with
							// 0x0FFFFFFF recovers 5 from either flagged form, so indexes must stay
							// below 0x10000000 for the flags not to collide.
							int type = index | 0x80000000;
							// For a browse stock the move button adds it to the own list. For an
							// own stock it removes the pin if the stock is pinned and adds one if
							// not.
							if (stock.getSelfType() == 1) {
								moveView.setText("加自选");
								type = index;
							} else if (stock.getPingTop()) {
								moveView.setText("取消置顶");
								type = type | 0x10000000;
							} else if (!stock.getPingTop()) {
								moveView.setText("置顶");
							}
						// The flagged index is copied into a final local so the click listener
						// below can capture it.
						final int b = type;
						View.OnClickListener clickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								SelfStock selfStock = (SelfStock) tag;
								if (v.getId() == R.id.del_view) {
									// Delete asks for confirmation first. The message is chosen
									// from the own-stock flag. On confirm, the stock is removed by
									// index, the adapter re-reads the manager, and message 0
									// re-requests quotes for the changed list.
									promptTrade(getString(R.string.confirm_tips), getDeleteMessage(b),
											getString(R.string.confirm),
											getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
												@Override
												public void onListener() {
													// The own-stock path masks out both flag bits before
													// using the index; the browse path uses the value as
													// is, since it carries no flags.
													if ((b & 0x80000000) == 0x80000000) {
														selfStockManager.removeSelfStockByIndex(b & 0x0FFFFFFF);
														adapter.updateFromSelfStockManager();
														handler.sendEmptyMessage(0);
													} else {
														selfStockManager.removeBrowseStockByIndex(b);
														adapter.updateFromSelfStockManager();
														handler.sendEmptyMessage(0);
													}
												}
											}, null, null);
									Functions.recordEvent(selfStock.getCode(), 1406);
								} else if (v.getId() == R.id.move_view) {
									// An own stock toggles its pin, and a browse stock is copied
									// into the own list under its code and name.
									if ((b & 0x80000000) == 0x80000000) {
										int realIndex = b & 0x0FFFFFFF;
										if (realIndex >= 0) {
											// Works on a shallow copy: the stock is removed and
											// reinserted at the first unpinned slot, then the copy
											// is written back. Pinned stocks therefore stay
											// together at the top. Example: with [P1,P2,A,B],
											// pinning B (index 3) gives [P1,P2,A], then j=2,
											// giving [P1,P2,B,A]. Unpinning P1 (flags 0x90000000)
											// gives [P2,A,B], then j=1, giving [P2,P1,A,B].
											Vector<SelfStock> selfStockVector = selfStockManager.getSelfStockVectorByShallowCopy();
											SelfStock temp = selfStockVector.remove(realIndex);

											if ((b & 0x10000000) == 0x10000000) {
												temp.setPingTop(false);
												int j = 0;
												for(; j < selfStockVector.size(); j++) {
													SelfStock e = selfStockVector.get(j);
													if(e != null && e.getPingTop()) continue;
													else break;
												}
												selfStockVector.insertElementAt(temp, j);
											} else {
												temp.setPingTop(true);
												int j = 0;
												for(; j < selfStockVector.size(); j++) {
													SelfStock e = selfStockVector.get(j);
													if(e != null && e.getPingTop()) continue;
													else break;
												}
												selfStockVector.insertElementAt(temp, j);
											}
											selfStockManager.setLocalSelfStockVector(selfStockVector);
											// When union sync is on, the reordered list is also
											// passed to syncSelectedStks3003.
											if (AppUtil.useUnionSync()) {
												selfStockManager.syncSelectedStks3003(1, true);
											}
											adapter.updateFromSelfStockManager();
											handler.sendEmptyMessage(0);
										}
									}
									else {
										selfStockManager.addSelfStock(selfStock.getCode(), selfStock.getName());
										adapter.updateFromSelfStockManager();
										handler.sendEmptyMessage(0);
										Functions.recordEvent(selfStock.getCode(), 1408);
									}
								} else if (v.getId() == R.id.trade_buy_view) {

									// The last argument picks the trade side: 0 here for the buy
									// view and 1 below for the sell view.
									TradeHelper.startTrade(getActivity(), selfStock.getType(),
											selfStock.getCode(), null, 0);
									Functions.recordEvent(selfStock.getCode(), 1404);
								} else if (v.getId() == R.id.trade_sell_view) {
									TradeHelper.startTrade(getActivity(), selfStock.getType(),
											selfStock.getCode(), null, 1);
									Functions.recordEvent(selfStock.getCode(), 1405);
								}
								// Every action closes the popup. For delete, this happens while
								// the confirmation dialog is still open.
								popup.dismiss();
							}
						};
						// The popup is 150x50 dip when the trade buttons are hidden and widens to
						// 250 dip when they are shown.
						int width = getResources().getDimensionPixelSize(R.dimen.dip150);
						int height = getResources().getDimensionPixelSize(R.dimen.dip50);
						// When this flag is true, the trade buttons and their dividers are hidden.
						// That is the case for type 0, and for types 1 and 16 when the market type
						// is 2, 10, 15 or 16. Every other stock gets buy and sell listeners.
						boolean isSellorBuy = true;
						int youxuan = Functions.getMarketType(stock.getCode());
						if (stock.getType() == 0) {
							isSellorBuy = true;
						} else if (stock.getType() == 1 && (youxuan == 2
								|| youxuan == 16 || youxuan == 15 || youxuan == 10)) {
							isSellorBuy = true;
						} else if (stock.getType() == 16 && (youxuan == 2
								|| youxuan == 16 || youxuan == 15 || youxuan == 10)) {
							isSellorBuy = true;
						} else {
							isSellorBuy = false;
						}

						if (isSellorBuy) {
							tradeBuyView.setVisibility(View.GONE);
							tradeSellView.setVisibility(View.GONE);
							divideLine1.setVisibility(View.GONE);
							divideLine2.setVisibility(View.GONE);
						} else {
							tradeBuyView.setOnClickListener(clickListener);
							tradeSellView.setOnClickListener(clickListener);
							width = getResources().getDimensionPixelSize(R.dimen.dip250);
							height = getResources().getDimensionPixelSize(R.dimen.dip50);

						}
						deleteView.setOnClickListener(clickListener);
						moveView.setOnClickListener(clickListener);

						// A non-null background together with outside-touchable and focusable lets
						// a touch outside the popup or the back key dismiss it.
						popup.setBackgroundDrawable(new BitmapDrawable());
						popup.setWidth(width);
						popup.setHeight(height);
						popup.setOutsideTouchable(true);
						popup.setFocusable(true);
						popup.setContentView(layout);
						int[] xy = new int[2];
						childView.getLocationOnScreen(xy);
						// The x offset centres the popup on the row: a 1080 px row with a 450 px
						// popup gives (1080-450)/2 = 315. The y offset moves it from below the row
						// to the row's top and then up by half its own height.
						popup.showAsDropDown(childView, (childView.getWidth() - width) / 2,
								-childView.getHeight() - height / 2);
						adapter.checkFirstLongClick(stock);
						return true;
					}

				}
				}
				// Returning false leaves the long press to default handling when the tag is not a
				// SelfStock or is not in the manager's list.
				return false;
			}
		});
		// Own rows are indexed in the adapter's list, which is the order shown on screen; browse
		// rows in the manager's list. childPosition picks the stock from that list.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {

				Object tag = v.getTag();
				if (tag != null && tag instanceof SelfStock) {
					SelfStock self = (SelfStock) tag;
					// The shared chart list is cleared before a detail screen is opened from this
					// list.
					appState.chartStocks.clear();
					List<SelfStock> selfStockVector = null;
					if (self.getSelfType() == 0) {
						selfStockVector = adapter.getSelfStockVector();
					} else {
						selfStockVector = selfStockManager.getBrowseStockVector();
					}
					SelfStock selfStock = null;
					if (selfStockVector != null && selfStockVector.size() > 0) {
						selfStock = selfStockVector.get(childPosition);
					}
					if (selfStock != null) {
						String code = selfStock.getCode();
						// Codes containing "BI" open a market list screen instead of a single
						// stock.
						if (code.contains("BI")) {
							MarketVo vo = new MarketVo(selfStock.getName(), false, false, -1);
							Bundle bundle = new Bundle();
							bundle.putString("code", code);
							bundle.putParcelable("market_vo", vo);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getActivity(), MarketListScreenActivity.class);
							startActivity(intent);
						} else {
							// Every row is converted to a StockVo so the detail screen gets the
							// whole list, starting at the tapped position.
							Vector<StockVo> stockArray = new Vector<StockVo>();
							for (int i = 0; i < selfStockVector.size(); i++) {
								SelfStock e = selfStockVector.get(i);
								StockVo stock = new StockVo(e.getName(), e.getCode(), e.getType(), e.isLoan(),
										e.getSelfLatestPrice(), e.getSelfGrowthRate(), e.getSelfUpDown());
								stockArray.add(stock);
							}
							Bundle bundle = new Bundle();
							bundle.putParcelable("stock_vo", stockArray.get(childPosition));
							StockNavigator.openStock(getActivity(), stockArray, childPosition, bundle);
						}
					}
				}

				// Returns true even when nothing was opened, so the tap is always consumed.
				return true;
			}
		});


		adapter.setHolder(listView);
		adapter.setSelfStockSortMenuLayout(sortLayout);
		sortLayout.setOptionalStockHomeFragment(this);


		// refreshInterval is in seconds, and 0 falls back to 3. The base class takes milliseconds,
		// so 5 becomes 5000.
		int interval = AppState.getInstance().refreshInterval;
		if (interval == 0) {
			interval = 3;
		}
		setAutoRequestPeriod(interval * 1000);
		// Registered so onRefreshRequested can trigger message 2; onDestroy removes it.
		AppState.getInstance().addRefreshListener(this);

		// Added in onResume and removed in onPause, so reconnects are handled only while resumed.
		netStatusListener = new NetworkManager.ConnectionListener() {
			@Override
			public void onReconnect() {
				onNetStatusChange(true);
			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape is handed to a separate screen. It can only occur while
		// updateOrientation(true) is in effect.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(getActivity(), SelfStockLandScapeScreen.class);
			startActivity(intent);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			visibleFlag = false;
		} else {
			visibleFlag = true;
		}
		if (pageListener != null) {
			if (hidden) {
				pageListener.hidden();
			} else {
				pageListener.shown();
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		// Stops the refresh callbacks and index polling before the base class tears down.
		AppState.getInstance().removeRefreshListener(this);

		stopIndexRequest();
		super.onDestroy();
		if (pageListener != null) {
			pageListener.destroyed();
		}
		settingsCallback = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Network listener and adapter are refreshed on every resume, even when the fragment is
		// hidden.
		NetworkManager.getInstance().addConnectionListener(netStatusListener);

		lifecycleState = LifecycleState.ONRESUME;

		adapter.updateFromSelfStockManager();
		if (visibleFlag) {
			if (handler != null) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// Pending message 0 is dropped first, so only one snapshot is queued (200 ms).
					// The push registration follows at 100 ms.
					handler.removeMessages(0);
					handler.sendEmptyMessageDelayed(0, 200);
				}

				handler.sendEmptyMessageDelayed(2, 100);

			}
			// With union sync, a pending sync is checked and its parameter stored in shared prefs.
			// Without it, and unless local sync is in use, the manager's automatic sync runs
			// instead.
			if (AppUtil.useUnionSync()) {
				if (selfStockManager.getIsNeedSynSelfStock()) {
					Dazhihui.getInstance().checkAndSyncPass();
					SharedPrefs.getInstance(getActivity()).putString("XC_NEED_SYN_SELFSTOCK",
							TradeHelper.buildSelfStockSyncParam(0));
				}
			} else if (!AppUtil.usesLocalSync()) {
				AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
			}
			startIndexRequest();
		}
		if (pageListener != null) {
			pageListener.shown();
		}

		// The remind-to-add view is shown only when the own list is empty.
		if (selfStockManager.getSelfStockVectorSize() == 0)
			refreshLayout.getHomeView().setRemindAddSelfStockViewVisibility(View.VISIBLE);
		else
			refreshLayout.getHomeView().setRemindAddSelfStockViewVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		lifecycleState = LifecycleState.ONSTOP;
		if (selfStockManager != null) {
			// Writes the manager's lists to the database when the fragment stops.
			selfStockManager.synchronizeSelfStockToDB();
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		// The state is set before the push is unregistered, so a 2978 reply that still arrives can
		// be matched against it in handleResponse.
		lifecycleState = LifecycleState.ONPAUSE;

		// Locks portrait while the fragment is not in front.
		updateOrientation(false);

		NetworkManager.getInstance().removeConnectionListener(netStatusListener);
		unregisterPush();
		stopIndexRequest();

		super.onPause();
		if (pageListener != null) {
			pageListener.hidden();
		}
	}

	@Override
	public void beforeHidden() {

		// Same cleanup as onPause for a fragment that is being hidden but not paused. The network
		// listener stays registered.
		updateOrientation(false);

		unregisterPush();
		stopIndexRequest();
		super.beforeHidden();
	}

	@Override
	public void show() {
		// Mirrors onResume for a fragment that is shown again, but registers the push after 500 ms
		// instead of 100 ms.
		updateOrientation(true);

		if (selfStockManager.getSelfStockVectorSize() == 0)
			refreshLayout.getHomeView().setRemindAddSelfStockViewVisibility(View.VISIBLE);
		else
			refreshLayout.getHomeView().setRemindAddSelfStockViewVisibility(View.GONE);
		if (adapter != null) {
			adapter.updateFromSelfStockManager();
		}
		if (handler != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 200);
			}

			handler.sendEmptyMessageDelayed(2, 500);
		}
		startIndexRequest();
		super.show();
		if (AppUtil.useUnionSync()) {
			if (selfStockManager.getIsNeedSynSelfStock()) {
				Dazhihui.getInstance().checkAndSyncPass();
				SharedPrefs.getInstance(getActivity()).putString("XC_NEED_SYN_SELFSTOCK",
						TradeHelper.buildSelfStockSyncParam(0));
			}
		} else if (!AppUtil.usesLocalSync()) {
			AppState.getInstance().selfStockManager.autoSyncSelectedStks_3003_Union();
		}
	}

	@Override
	public void refresh() {
		// A refresh request simply redoes the show sequence.
		show();
	}

	/**
	 * Pending message 2 is removed first so the push loop does not re-register. A 2978 packet with
	 * first byte 0 is then sent, where registration uses 2, and the published push request is
	 * cleared. The fragment's own pushRequest is kept and reused on the next registration.
	 */
	private void unregisterPush() {

		if (handler != null) {
			handler.removeMessages(2);
		}
		RequestPacket2 packet = new RequestPacket2(2978);
		packet.label = "自选解除注册2978";
		packet.writeByte(0);
		BatchRequest request = new BatchRequest(packet);
		request.setSendType(BatchRequest.SendType.TYPE_LOGIN);
		request.tracked = false;

		NetworkManager.getInstance().sendRequest(request);
		PushManager.getInstance().pushRequest = null;

	}

	/**
	 * The header spinner is always stopped; the pull indicator is closed only if a pull started
	 * the refresh.
	 */
	private void finishRefresh(boolean success) {
		if (header != null) {
			header.stopRefresh();
		}
		if (refreshing) {
			if (refreshLayout != null)
				refreshLayout.finishRefresh(success);
			refreshing = false;
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (getActivity() == null) {
			return;
		}
		if (response != null && response instanceof ResponsePacket) {
			ResponsePacket.ResponseBody body = ((ResponsePacket) response).body;
			if (body != null) {

				// Reads the 2955 reply header as function id, two skipped ints and a record count.
				// Function 107 records update the own list and 106 records the browse list, and
				// each one also updates the index panel.
				if (body.type == 2955) {
					finishRefresh(true);
					byte[] data = body.data;
					if (data != null) {
						PacketReader packet = new PacketReader(data);
						final int func = packet.readInt();
						packet.readInt();
						packet.readInt();
						final int count = packet.readInt();
						if (func == 107) {
							if (Dazhihui.getInstance().isDebug) {
								new StringBuilder("自选 我的自选-处理返回的2955_107 hashCode=").append(this);
								Functions.logError();
							}

							for (int i = 0; i < count; i++) {
								SelfStock code = new SelfStock();
								code.decode(packet);
								selfStockManager.updateSelfStock(code);
								if (topLayout != null) {
									topLayout.updateStock(code);
								}
							}
						} else if (func == 106) {
							if (Dazhihui.getInstance().isDebug) {
								Functions.logError();
							}
							for (int i = 0; i < count; i++) {
								SelfStock code = new SelfStock();
								code.decode(packet);
								selfStockManager.updateBrowseStock(code);
								if (topLayout != null) {
									topLayout.updateStock(code);
								}
							}
							// After a browse update, invalid browse entries are pruned before the
							// adapter re-reads the manager.
							selfStockManager.deleteInvalidBrowserStock();
						}
						adapter.updateFromSelfStockManager();
						packet.close();
					}
				} else if (body.type == 2978) {
					if (Dazhihui.getInstance().isDebug) {
						new StringBuilder("自选 处理返回的2978 hashCode=").append(this);
						Functions.logError();
					}

					// Only ONSTOP and ONDESTORY have codes above ONPAUSE. A push reply that
					// arrives in those states sends another unregister, while one arriving in
					// ONPAUSE does not.
					if (lifecycleState != null) {
						if (lifecycleState.code > LifecycleState.ONPAUSE.code) {
							this.unregisterPush();
						}
					}

					byte[] data = body.data;
					if (data != null) {
						PacketReader buffer = new PacketReader(data);

						// Each 88070 record has a code string, two shorts, an update time, two
						// skipped varints, then price, change and change-rate varints. Those
						// fields must be read in exactly this order for the next record to line
						// up.
						int command = buffer.readVarInt();
						if (command == 88070) {
							buffer.readInt();
							int count = buffer.readInt();
							for (int i = 0; i < count; i++) {
								String code = buffer.readString();
								int setCode = buffer.readShort();
								int status = buffer.readShort();
								int updateTime = buffer.readInt();
								buffer.readVarInt();
								buffer.readVarInt();
								int latestPrice = buffer.readVarInt();
								int change = buffer.readVarInt();
								int changeRate = buffer.readVarInt();

								if (topLayout != null) {
									topLayout.updateQuote(code, setCode, status, latestPrice, changeRate);
								}

								// The own list is tried first; the browse list is updated only
								// when updateSelfStock returns false.
								if (!selfStockManager.updateSelfStock(code, setCode, status, updateTime,
										latestPrice, change, changeRate)) {
									selfStockManager.updateBrowseStock(code, setCode, status, updateTime,
											latestPrice, change, changeRate);
								}
							}
							buffer.close();
							// Rows are re-sorted only when at least one record arrived and a sort
							// mode is active; the list is redrawn for every 88070 reply.
							if (count > 0) {
								if (adapter != null) {
									if (adapter.getSortMode() != OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE) {
										adapter.requestSort();

									}
								}
							}
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	public void netException(Request request, Exception e) {
		// Any failure ends a pending refresh as unsuccessful; the toast appears only in debug
		// builds.
		finishRefresh(false);

		if (isVisible() && Dazhihui.getInstance().isDebug) {
			showShortToast(R.string.request_data_exception);
		}
	}

	@Override
	public void handleTimeout(Request request) {
		finishRefresh(false);
		if (isVisible() && Dazhihui.getInstance().isDebug) {
			showShortToast(R.string.request_data_timeout);
		}

		if (lifecycleState != null) {
			if (lifecycleState.code == LifecycleState.ONRESUME.code) {
				if (handler != null && isVisible() && visibleFlag && request instanceof BatchRequest) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}

	@Override
	public final void onRefresh(PullToRefreshBase<HomeView> refreshView) {
		// Marks the pull so finishRefresh closes the indicator when the reply or a failure
		// arrives. The snapshot is debounced to a single message after 200 ms.
		refreshing = true;
		if (handler != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 200);
			}
		}

	}

	@Override
	public boolean OnChildClick(View v) {
		int id = (Integer) v.getTag();
		boolean isConsumed = false;
		switch (id) {
		case 0:
			((MainScreen) getActivity()).setCurrentPage(0);

			isConsumed = true;
			break;
		case 2:

			// The theme is stored as 1 for white and 0 for black, set on the global instance,
			// applied here, and then reported to the settings callback.
			SettingsStore prefs = SettingsStore.getInstance();
			if (mLookFace == LookFace.BLACK) {
				Dazhihui.getInstance().theme = LookFace.WHITE;
				prefs.putInt("dzh_look_face", 1);
				prefs.commit();
				mLookFace = LookFace.WHITE;
			} else {
				Dazhihui.getInstance().theme = LookFace.BLACK;
				prefs.putInt("dzh_look_face", 0);
				prefs.commit();
				mLookFace = LookFace.BLACK;
			}
			setLookFace();
			changeLookFace(mLookFace);


			if(settingsCallback != null) {
				settingsCallback.onLookFaceChange();
			}

			break;
		case 3:
			Intent intent2 = new Intent(getActivity(), SearchStockScreen.class);
			startActivity(intent2);

			Functions.recordEvent("", 1178);

			isConsumed = true;
			break;
		default:
			break;
		}
		return isConsumed;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		// The header style and background depend on the header_ChangeLook bool resource; title and
		// search icon are the same in both cases.
		if (getResources().getBoolean(R.bool.header_ChangeLook)) {
			config.style = 10340;
			config.background = context.getResources().getDrawable(
					R.drawable.header_skin_bg_black);
		} else {
			config.style = 8292;
		}
		config.title = "自选";

		config.rightIcon = context.getResources().getDrawable(R.drawable.icon_search);

		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		// Keeps the header instance handed back, which finishRefresh and changeLookFace use.
		header = dzhHeader;
	}

	@Override
	public final String getDeleteMessage(int index) {
		if ((index & 0x80000000) == 0x80000000)
			return getResources().getString(R.string.delete_minestock);

		return getResources().getString(R.string.delete_browsestock);
	}

	@Override
	public final void removeStock(int index) {
		if ((index & 0x80000000) == 0x80000000) {
			selfStockManager.removeSelfStockByIndex(index & 0x7FFFFFFF);
			adapter.updateFromSelfStockManager();
			handler.sendEmptyMessage(0);
		} else {
			selfStockManager.removeBrowseStockByIndex(index);
		}
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		if (getActivity() == null || lookFace == null) {
			return;
		}
		IndexTopLayout indexTopLayout = refreshLayout.homeView.getTopLayout();
		switch (lookFace) {
		case BLACK:
			if (indexTopLayout.indexPanel != null) {
				indexTopLayout.indexPanel.changeLookFace(lookFace);
			}
			if (indexTopLayout.indexAdapter != null) {
				indexTopLayout.indexAdapter.notifyDataSetChanged();
			}
			if (indexTopLayout.divider1 != null) {
				indexTopLayout.divider1.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				indexTopLayout.divider2.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				indexTopLayout.divider3.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				int color = indexTopLayout.getResources().getColor(R.color.theme_black_stock_name);
				indexTopLayout.suggestLabel.setTextColor(color);
				indexTopLayout.moneyLabel.setTextColor(color);
				indexTopLayout.suggestIcon.setImageDrawable(DrawableTint.getTintedDrawable(indexTopLayout.context,
						R.drawable.selfstock_menu_suggest, color));
				indexTopLayout.moneyIcon.setImageDrawable(DrawableTint.getTintedDrawable(indexTopLayout.context,
						R.drawable.selfstock_menu_money, color));
				indexTopLayout.suggestButton.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				indexTopLayout.moneyButton.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
			}
			break;
		case WHITE:
			if (indexTopLayout.indexPanel != null) {
				indexTopLayout.indexPanel.changeLookFace(lookFace);
			}
			if (indexTopLayout.indexAdapter != null) {
				indexTopLayout.indexAdapter.notifyDataSetChanged();
			}
			if (indexTopLayout.divider1 != null) {
				indexTopLayout.divider1.setBackgroundColor(indexTopLayout.getResources()
						.getColor(R.color.theme_white_market_list_head_divider));
				indexTopLayout.divider2.setBackgroundColor(indexTopLayout.getResources()
						.getColor(R.color.theme_white_market_list_head_divider));
				indexTopLayout.divider3.setBackgroundColor(indexTopLayout.getResources()
						.getColor(R.color.theme_white_market_list_head_divider));
				indexTopLayout.suggestLabel.setTextColor(indexTopLayout.getResources()
						.getColor(R.color.theme_white_stock_name));
				indexTopLayout.moneyLabel.setTextColor(indexTopLayout.getResources()
						.getColor(R.color.theme_white_stock_name));
				indexTopLayout.suggestIcon.setImageDrawable(DrawableTint.getDrawable(indexTopLayout.context,
						R.drawable.selfstock_menu_suggest));
				indexTopLayout.moneyIcon.setImageDrawable(DrawableTint.getDrawable(indexTopLayout.context,
						R.drawable.selfstock_menu_money));
				indexTopLayout.suggestButton.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				indexTopLayout.moneyButton.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
			}
			break;
		default:
			break;
		}
		SelfStockSortMenuLayout sortMenuLayout = refreshLayout.homeView.getSortLayout();
		switch (lookFace) {
		case BLACK:
			if (sortMenuLayout.divider != null) {
				sortMenuLayout.divider.setBackgroundResource(R.drawable.theme_black_gridview_divider_bg);
				sortMenuLayout.textColor = sortMenuLayout.getResources().getColor(R.color.theme_black_stock_name);
				sortMenuLayout.sortLabel1.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel2.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel3.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel4.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.newsIcon.setImageDrawable(DrawableTint.getTintedDrawable(sortMenuLayout.context,
						R.drawable.self_news_image, sortMenuLayout.textColor));
				sortMenuLayout.editIcon.setImageDrawable(DrawableTint.getTintedDrawable(sortMenuLayout.context,
						R.drawable.selfstock_menu_edit_image, sortMenuLayout.textColor));
				sortMenuLayout.newsButton.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				sortMenuLayout.editButton.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				sortMenuLayout.sortButton1.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				sortMenuLayout.sortButton2.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				sortMenuLayout.sortButton3.setBackgroundResource(R.drawable.theme_black_gridview_selected_bg);
				sortMenuLayout.updateSortViews();
			}
			break;
		case WHITE:
			if (sortMenuLayout.divider != null) {
				sortMenuLayout.divider.setBackgroundColor(sortMenuLayout.getResources()
						.getColor(R.color.theme_white_market_list_head_divider));
				sortMenuLayout.textColor = sortMenuLayout.getResources().getColor(R.color.theme_white_stock_name);
				sortMenuLayout.sortLabel1.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel2.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel3.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.sortLabel4.setTextColor(sortMenuLayout.textColor);
				sortMenuLayout.newsIcon.setImageDrawable(DrawableTint.getDrawable(sortMenuLayout.context,
						R.drawable.self_news_image));
				sortMenuLayout.editIcon.setImageDrawable(DrawableTint.getDrawable(sortMenuLayout.context,
						R.drawable.selfstock_menu_edit_image));
				sortMenuLayout.newsButton.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				sortMenuLayout.editButton.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				sortMenuLayout.sortButton1.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				sortMenuLayout.sortButton2.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				sortMenuLayout.sortButton3.setBackgroundResource(R.drawable.theme_white_gridview_selected_bg);
				sortMenuLayout.updateSortViews();
			}
			break;
		default:
			break;
		}
		adapter.changeLookFace(lookFace);
		header.refreshLookFace();
		switch (lookFace) {
		case WHITE: {
			mLookFace = LookFace.WHITE;
			rootView.setBackgroundColor(getResources().getColor(R.color.theme_white_market_bg));
			refreshLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_self_stock_bg));
			listView.setBackgroundColor(getResources().getColor(R.color.theme_white_self_stock_bg));
			break;
		}
		case BLACK: {
			mLookFace = LookFace.BLACK;
			rootView.setBackgroundColor(getResources().getColor(R.color.theme_black_market_bg));
			refreshLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_self_stock_bg));
			listView.setBackgroundColor(getResources().getColor(R.color.theme_black_self_stock_bg));
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Forwards to the adapter, and does nothing before onActivityCreated has created it.
	 */
	public final void setSortMode(OptionalHomeViewAdapter.SortMode type) {
		if (adapter != null) {
			adapter.setSortMode(type);
		}
	}

	/**
	 * Without an adapter, the answer is "no sorting".
	 */
	public final OptionalHomeViewAdapter.SortMode getSortMode() {
		if (adapter != null) {
			return adapter.getSortMode();
		}
		return OptionalHomeViewAdapter.SortMode.SORT_MODE_NONE;
	}

	/**
	 * Returns 0 when no adapter exists yet.
	 */
	public final int getType2() {
		if (adapter != null) {
			return adapter.getType();
		}
		return 0;
	}

	@Override
	public final void onRefreshRequested() {
		handler.sendEmptyMessage(2);
	}

	/**
	 * Handles message 0, which builds and sends the quote snapshot, and message 2, which registers
	 * the quote push and reschedules itself.
	 */
	static final class RequestHandler extends Handler {

		private WeakReference<OptionalStockHomeFragment> fragmentRef;

		public RequestHandler(OptionalStockHomeFragment fragment) {
			super();
			fragmentRef = new WeakReference<OptionalStockHomeFragment>(fragment);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				// Each message checks the weak reference first, because it can fire after the
				// fragment is gone.
				if (fragmentRef.get() == null || fragmentRef.get().handler == null) {
					return;
				}
				// Drops any further queued snapshot messages, so a burst of triggers produces one
				// request.
				fragmentRef.get().handler.removeMessages(0);
				OptionalStockHomeFragment fragment = fragmentRef.get();
				if (fragment.adapter == null) {
					return;
				}
				// Browse codes are taken from the range 0 to 4 of the manager's browse list.
				Vector<String> browseCodes = fragment.selfStockManager.getBrowseStockCodeVector(0, 4);

				int selfSize = fragment.selfStockManager.getSelfStockVectorSize();

				if (selfSize > 0 || (browseCodes != null && browseCodes.size() > 0)) {
					int index = 0;
					final List<RequestPacket2> list = new ArrayList<RequestPacket2>();
					if (selfSize > 0) {
						// Own stocks are requested in chunks of 50 codes.
						do {
							RequestPacket2 packet = new RequestPacket2(2955);
							packet.writeInt(107);
							packet.writeInt(0x00008081);
							packet.setCodes(fragment.selfStockManager.getSelfStockCodeVector(index,
									index + 50 - 1));
							packet.label = "2955-107-自选-我的自选-" + "index=" + index + " total=" + selfSize;
							list.add(packet);
							index += 50;
						} while (index < selfSize);
					}

					if (browseCodes != null && browseCodes.size() > 0) {
						RequestPacket2 packet;
						packet = new RequestPacket2(2955);
						packet.writeInt(106);
						packet.writeInt(0x00008081);
						packet.setCodes(browseCodes);
						packet.label = "2955-106-自选-最新浏览-" + browseCodes;
						list.add(packet);
					}

					// A fresh batch is built each time. Registering it routes replies to
					// handleResponse, and setAutoRequest with startAutoRequestPeriod lets the base
					// class resend it at the period set in onActivityCreated.
					fragment.autoRequest = new BatchRequest();
					fragment.autoRequest.label = "2955--自选--自动包 NioRequest";
					fragment.autoRequest.setSendType(BatchRequest.SendType.TYPE_RAW);
					fragment.registRequestListener(fragment.autoRequest);
					fragment.autoRequest.setPacketList(list);
					fragment.setAutoRequest(fragment.autoRequest);
					fragment.sendRequest(fragment.autoRequest);

					fragment.startAutoRequestPeriod();
				} else {
					// With no codes at all, the auto request is cleared instead.
					fragment.autoRequest = null;
					fragment.setAutoRequest(null);
				}
				break;
			}
			case 2: {
				if (fragmentRef.get() == null || fragmentRef.get().handler == null) {
					return;
				}
				OptionalStockHomeFragment fragment = fragmentRef.get();
				if(fragment.adapter != null) {
					// Registers only the codes the adapter reports for refreshing; with none,
					// nothing is sent but the loop is still rescheduled.
					Vector<String> codes = fragment.adapter.getRefreshStock();
					if (codes.size() > 0) {
						RequestPacket2 packet = new RequestPacket2(2978);
						packet.writeByte(2);
						packet.writeInt(88070);
						packet.writeInt(88070);
						packet.setCodes(codes);
						packet.label = "2978-自选-个股推送-"+codes;
						if (fragment.pushRequest == null) {
							fragment.pushRequest = new BatchRequest(packet);
							fragment.registRequestListener(fragment.pushRequest);
						}else {
							fragment.pushRequest.setSinglePacket(packet);
						}
						fragment.pushRequest.setSendType(BatchRequest.SendType.TYPE_LOGIN);
						PushManager.getInstance().pushRequest = fragment.pushRequest;
						fragment.sendRequest(fragment.pushRequest);
					}
				}
				// Reschedules itself every refreshInterval seconds. This uses the value as is,
				// without the 0-to-3 fallback from onActivityCreated.
				fragmentRef.get().handler.removeMessages(2);
				fragmentRef.get().handler.sendEmptyMessageDelayed(2, AppState.getInstance().refreshInterval
							* 1000);
				break;
			}
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v instanceof IndexBoard) {
			IndexBoard board = (IndexBoard) v;
			if (board.getTag() == null) {
				if (v.getId() == R.id.home_left_index) {
					Functions.recordEvent("", 1244);
				} else if (v.getId() == R.id.home_right_index) {
					Functions.recordEvent("", 1245);
				}
				SelfStock selfStock = board.getSelfStock();
				if (selfStock != null) {
					StockVo stock = new StockVo(selfStock.getName(), selfStock.getCode(),
							selfStock.getType(), selfStock.isLoan());
					Bundle bundle = new Bundle();
					bundle.putParcelable("stock_vo", stock);
					StockNavigator.openStock(OptionalStockHomeFragment.this.getActivity(), stock, bundle);
				}
			}
		} else if (v.getId() == R.id.nullView || v.getId() == R.id.homeview_remindaddselfstock_layout) {
			startActivity(new Intent(getActivity(), SearchStockScreen.class));
		} else if (v.getId() == R.id.self_stock_edit_view) {
			startActivity(new Intent(getActivity(), SelfStockEditScreen.class));
		} else if (v.getId() == R.id.self_news_btn) {
			Intent intent = new Intent(getActivity(), MoreNewsListScreen.class);
			Bundle bundl = new Bundle();
			bundl.putString("url", "1");
			bundl.putInt("type", 2);
			bundl.putString("name", getResources().getString(R.string.stock_self_news));
			intent.putExtras(bundl);
			startActivity(intent);
		} else if (v.getId() == R.id.search_button) {
			Intent intent2 = new Intent(getActivity(), SearchStockScreen.class);
			startActivity(intent2);

			Functions.recordEvent("", 1178);

		}
	}

	@Override
	public void onNetStatusChange(boolean netSuccess) {
		if(netSuccess) {
			if(isVisible() && visibleFlag) {

				handler.sendEmptyMessage(1);
				handler.sendEmptyMessageDelayed(2, 3000);
			}
		}
	}

	/**
	 * Does nothing when detached or for broker id 8606. Otherwise true lets the system choose the
	 * orientation and false locks portrait.
	 */
	private void updateOrientation(boolean rotatable) {
		if (getActivity() != null) {
			if (AppUtil.getBrokerId() != 8606) {
				if (rotatable) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * The index panel's request is built and registered only once, with keepPackets set. Its
	 * runnable is removed before being posted, so only one copy is ever queued.
	 */
	private void startIndexRequest() {
		if (this.topLayout != null) {
			IndexTopLayout topLayout = this.topLayout;
			if (topLayout.indexRequest == null) {
				topLayout.indexRequest = topLayout.getRequest();
				topLayout.indexRequest.setSendType(BatchRequest.SendType.TYPE_RAW);
				topLayout.indexRequest.keepPackets = true;
				topLayout.registRequestListener(topLayout.indexRequest);
			}
			topLayout.handler.removeCallbacks(topLayout.requestRunnable);
			topLayout.handler.post(topLayout.requestRunnable);
		}
	}

	/**
	 * Removing the runnable stops index polling; the built request stays in place for the next
	 * start.
	 */
	private void stopIndexRequest() {
		if (this.topLayout != null) {
			IndexTopLayout topLayout = this.topLayout;
			topLayout.handler.removeCallbacks(topLayout.requestRunnable);
		}
	}


}
