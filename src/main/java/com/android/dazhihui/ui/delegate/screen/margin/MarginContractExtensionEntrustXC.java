/*
 * Lists margin contracts that can be extended within a chosen date range, lets the user tick some
 * of them, and sends one extension request for the ticked contracts. onCreateView loads the field
 * titles and keys, sets the default range from TradeHelper.getDate(0) and getDate(30), and sends
 * the first query. handleResponse fills contracts and rowValues side by side, and ContractAdapter
 * draws them. Pulling up at the list end requests the next page through requestOffset and pageEnd.
 * The popup's query button and a successful extension both reset paging to offset 0, which
 * replaces the list.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.TradeTextNew;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab fragment that sends its packets through the base class's registRequestListener and
 * sendRequest; the answers come back to handleResponse, handleTimeout or netException.
 */
public class MarginContractExtensionEntrustXC extends TradeTabViewBaseFragment {

	/**
	 * 选中的合约笔数
	 */
	int selectedCount = 0;

	/**
	 * Ids of the ticked contracts, in list order, rebuilt on each press of the extension button;
	 * the confirm listener reads entries 0 to selectedCount-1.
	 */
	List<String> selectedIds = new ArrayList<String>();

	/**
	 * 合约列表
	 */
	List<ContractItem> contracts = new ArrayList<ContractItem>();
	ContractAdapter contractAdapter;

	/**
	 * 一次查询请求时，查询笔数
	 */
	public int pageSize = 20;

	/**
	 * Start index sent with each query. A value of 0 means a fresh query whose rows replace the
	 * list; any other value means the rows are appended.
	 */
	int requestOffset = 0;
	/**
	 * 记录总数，-1 表示未返回该字段
	 */
	protected int totalCount = -1;
	/**
	 * 是否还有更多记录
	 */
	boolean hasMore;

	/**
	 * Index one past the last requested record. The first page asks for 20, so it starts at 20;
	 * the first pull-up then sends offset 20 and size 10 and moves it to 30.
	 */
	int pageEnd = 20;

	// //////////////////////////////////////////////
	//
	// 界面布局相关
	//
	// ///////////////////////////////////////////////

	private View rootView;
	private TextView dateShowText;

	/**
	 * 显示合约列表
	 */
	DzhRefreshListView refreshListView;
	
	/**
	 * ListView
	 */
	private ListView listView;

	/**
	 * 无记录图片
	 */
	private ImageView noRecordImage;

	/**
	 * 展期提示信息
	 */
	private TextView tipsText;

	/**
	 * Changed only by the all-select icon; ticking single rows leaves it as it is.
	 */
	boolean allSelected;

	ImageView allSelectIcon;

	/**
	 * 展期按钮
	 */
	private Button contractButton;

	// //////////////////////////////////////////////
	//
	// 时间选择相关
	//
	// ///////////////////////////////////////////////

	/**
	 * 时间选择框
	 */
	private PopupWindow timePopup;

	/**
	 * 开始时间选择按钮
	 */
	private LinearLayout startDateLayout;

	/**
	 * 结束时间选择按钮
	 */
	private LinearLayout endDateLayout;

	/**
	 * 查询按钮
	 */
	private Button queryButton;

	private TextView startDateText;

	private TextView endDateText;

	private int startYear;

	/**
	 * Month kept 1-based; it is converted to and from DatePickerDialog's 0-based month when the
	 * pickers open and report.
	 */
	private int startMonth;

	private int startDay;

	private int endYear;

	private int endMonth;

	private int endDay;

	/**
	 * Eight-character yyyyMMdd string; the substring(0,4)/(4,6)/(6,8) parsing and the string
	 * comparison in the query button both depend on this shape.
	 */
	private String startDate;

	private String endDate;

	// //////////////////////////////////////////////
	//
	// 列表字段相关
	//
	// ///////////////////////////////////////////////

	private String filterValue;

	/**
	 * Parallel to fieldKeys: the title at index j labels the value read with key j, both in
	 * rowValues and in the detail text.
	 */
	private String[] fieldTitles;

	private String[] fieldKeys;
	
	/**
	 * One formatted value array per contract, at the same index as contracts, so the detail click
	 * can look it up by adapter position.
	 */
	private List<String[]> rowValues = new ArrayList<String[]>();

	// ///////////////////////////////////////////////
	//
	// 请求相关
	//
	// ///////////////////////////////////////////////

	/**
	 * 请求展期合约列表
	 */
	private RequestPacket queryRequest;

	/**
	 * 展期操作
	 */
	RequestPacket cancelRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.margin_contractextension_xiangcai, null);

		initLayout();

		// loadFieldNames returns titles in slot 0 and keys in slot 1. If either is missing, both
		// become one-element arrays so later loops over fieldTitles.length can index fieldKeys.
		String[][] fieldInfo = TradeDictionary.loadFieldNames("");
		fieldTitles = fieldInfo[0];
		fieldKeys = fieldInfo[1];
		if (fieldTitles == null || fieldKeys == null) {
			fieldTitles = new String[] { "" };
			fieldKeys = new String[] { "" };
		}

		// Must run before refreshDateText, which parses startDate and endDate, and before the
		// first query, which sends them.
		initDate();
		
		refreshDateText();

		contractAdapter = new ContractAdapter();
		listView.setAdapter(contractAdapter);

		// First query uses the initial offset 0 and page size 20.
		queryContracts();

		super.afterCreateView();
		return rootView;
	}

	private void initLayout() {
		dateShowText = (TextView) rootView.findViewById(R.id.date_show_tv);
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
		noRecordImage = (ImageView) rootView.findViewById(R.id.norecordIv);
		tipsText = (TextView) rootView.findViewById(R.id.tipsTv);
		allSelectIcon = (ImageView) rootView.findViewById(R.id.allSelectIv);
		contractButton = (Button) rootView.findViewById(R.id.contractBtn);

		refreshListView.setScrollingWhileRefreshingEnabled(true);
		// Pulling only at the list end starts a refresh, so the refresh listener means "load
		// more".
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A totalCount of -1 means the server sent no total, so whether more rows exist is
				// judged by hasMore, set from whether the last page came back full.
				if (totalCount == -1) { // 初次请求
					if (hasMore) {
						pageSize = 10;
						requestOffset = pageEnd;
						pageEnd += pageSize;
						queryContracts();
					} else {
						// Nothing more to load: the pull indicator is still closed, 100 ms later,
						// through a posted runnable.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshListView.completeRefresh(true);
							}
						}, 100);
					}
				} else { // 再次请求
					// With a known total, paging continues while pageEnd is below it. Example:
					// total 35, pageEnd 20 requests offset 20 and moves pageEnd to 30; the next
					// pull requests offset 30 and moves it to 40; the pull after that stops.
					if (pageEnd < totalCount) {
						pageSize = 10;
						requestOffset = pageEnd;
						pageEnd += pageSize;
						queryContracts();
					} else {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshListView.completeRefresh(true);
							}
						}, 100);
					}
				}

			}
		});

		listView = refreshListView.getRefreshableView();

		tipsText.setText(getResources().getString(R.string.extension_tips_xiangcai));
		allSelectIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets every loaded contract to the new state and redraws. Rows loaded later are
				// still created unchecked.
				if (!allSelected) {
					allSelected = true;
					allSelectIcon.setImageResource(R.drawable.check_select);
					for (int i = 0; i < contracts.size(); i++) {
						ContractItem item = contracts.get(i);
						item.checked = true;
					}
				} else {
					allSelected = false;
					allSelectIcon.setImageResource(R.drawable.check_unselect);
					for (int i = 0; i < contracts.size(); i++) {
						ContractItem item = contracts.get(i);
						item.checked = false;
					}
				}
				contractAdapter.notifyDataSetChanged();
			}
		});

		contractButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection is rebuilt from the checked flags on every press. The confirm text has
				// three lines per contract, with a blank line between contracts.
				selectedCount = 0;
				selectedIds.clear();
				StringBuilder contractData = new StringBuilder();
				for (int i = 0; i < contracts.size(); i++) {
					ContractItem item = contracts.get(i);
					if (item.checked) {
						contractData.append("").append(item.name).append("\n");
						contractData.append("归还截止日期: ").append(item.endDate).append("\n");
						contractData.append("").append(item.contractNum).append("\n\n");
						selectedIds.add(item.contractId);
						selectedCount++;
					}
				}
				String confirmMsg = contractData.toString() + "";
				// With nothing ticked, only a toast is shown and no dialog opens.
				if (selectedCount == 0) {
					showShortToast("请选择您要展期的合约");
				} else {
					ConfirmDialog2 dialog;
					dialog = new ConfirmDialog2();
					dialog.setTitle("");
					dialog.message = confirmMsg;
					dialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {

						@Override
						public void onListener() {
							// Builds one packet row per selected id. selectedCount and selectedIds
							// were filled in the same click, so indices up to selectedCount-1
							// exist.
							TradeResult tr = TradeHelper.newRequest("");
							tr.beginRows(selectedCount);

							for (int i = 0; i < selectedCount; i++) {
								tr.beginRow(i);
								tr.putRowValue("", selectedIds.get(i)).putRowValue("", "").putRowValue("", "");
								tr.endRow(i);
							}

							tr.endRows(selectedCount);

							PacketData pd = new PacketData(tr.build());
							PacketData[] pds = { pd };
							new StringBuilder("").append(tr.toString());
							Functions.logError();
							// Kept in a field so handleResponse can tell the extension reply apart
							// by reference.
							cancelRequest = new RequestPacket(pds);
							registRequestListener(cancelRequest);
							sendRequest(cancelRequest, true);
							dialog.dismiss();
						}
					});
					dialog.setNegativeButton(getString(R.string.cancel), null);
					dialog.show(getActivity());
				}
			}
		});
	}

	private void initDate() {
		startDate = TradeHelper.getDate(0);
		endDate = TradeHelper.getDate(30);

		// Builds the popup now, without showing it, so its date fields are parsed from the default
		// range.
		showTimePopup(false);
	}

	/**
	 * The popup is built once; later calls only show it. Showing dims the window to 0.7 alpha, and
	 * the dismiss listener restores 1.0.
	 */
	public void showTimePopup(boolean show) {
		if (timePopup == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			LinearLayout timePopupLayout = (LinearLayout) inflater.inflate(R.layout.margin_extension_selecttime, null);

			startDateLayout = (LinearLayout) timePopupLayout.findViewById(R.id.ll_start_date);
			endDateLayout = (LinearLayout) timePopupLayout.findViewById(R.id.ll_end_date);
			queryButton = (Button) timePopupLayout.findViewById(R.id.btn_query);

			startDateText = (TextView) timePopupLayout.findViewById(R.id.tv_start_date);
			endDateText = (TextView) timePopupLayout.findViewById(R.id.tv_end_date);

			startYear = Integer.parseInt(startDate.substring(0, 4));
			startMonth = Integer.parseInt(startDate.substring(4, 6));
			startDay = Integer.parseInt(startDate.substring(6, 8));
			// Parts are joined unpadded, so month and day appear without leading zeros.
			startDateText.setText(startYear + "" + startMonth + "" + startDay);

			endYear = Integer.parseInt(endDate.substring(0, 4));
			endMonth = Integer.parseInt(endDate.substring(4, 6));
			endDay = Integer.parseInt(endDate.substring(6, 8));
			endDateText.setText(endYear + "" + endMonth + "" + endDay);

			queryButton.setOnClickListener(clickListener);
			startDateLayout.setOnClickListener(clickListener);
			endDateLayout.setOnClickListener(clickListener);

			Dazhihui.Holder.getInstance();
			Dazhihui.Holder.getInstance();

			timePopup = new PopupWindow(getActivity());
			timePopup.setContentView(timePopupLayout);
			timePopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			timePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

			timePopup.setFocusable(true);
			// Focusable and outside-touchable, together with the background drawable set below,
			// let a touch outside close the popup and trigger the alpha reset.
			timePopup.setOutsideTouchable(true);
			timePopup.update();
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
			timePopup.setBackgroundDrawable(dw);
			timePopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					setWindowAlpha(1.0f);
				}
			});
		}
		if (show) {
			setWindowAlpha(0.7f);
			timePopup.showAtLocation(rootView, Gravity.TOP, 0, 210);
		}
	}
	
	/**
	 * Changes the alpha of the whole activity window. FLAG_DIM_BEHIND is added on every call and
	 * is never cleared here.
	 */
	public void setWindowAlpha(float value) {
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = value;
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getActivity().getWindow().setAttributes(params);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_query) {
				// String comparison matches date order because both strings are eight-digit
				// yyyyMMdd. If the start is after the end, a prompt appears and the popup stays
				// open.
				if (startDate.compareTo(endDate) > 0) {
					promptTrade("");
				} else {
					timePopup.dismiss();
					refreshDateText();
					// A new range restarts paging so the response replaces the current list.
					pageSize = 20;
					requestOffset = 0;
					pageEnd = 20;
					queryContracts();
				}
			} else if (v.getId() == R.id.ll_start_date) {
				// DatePickerDialog months are 0-based, hence the -1.
				new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, startDateListener, startYear, startMonth - 1, startDay).show();
			} else if (v.getId() == R.id.ll_end_date) {
				new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth - 1, endDay).show();
			}
		}
	};

	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear + 1;
			startDay = dayOfMonth;
			startDateText.setText(new StringBuilder().append(startYear).append("").append(startMonth).append("").append(startDay));
			// year*10000 + month*100 + day zero-pads month and day; for example, month 3 day 5
			// ends in 0305. This keeps the eight-character layout that the substring parsing
			// expects.
			startDate = "" + (startYear * 10000 + startMonth * 100 + startDay);
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear + 1;
			endDay = dayOfMonth;
			endDateText.setText(new StringBuilder().append(endYear).append("").append(endMonth).append("").append(endDay));
			endDate = "" + (endYear * 10000 + endMonth * 100 + endDay);
		}
	};

	/**
	 * 刷新展示日期
	 */
	private void refreshDateText() {
		// Locals shadow the fields and are re-parsed from the strings, so the label follows the
		// last applied range.
		int startYear = Integer.parseInt(startDate.substring(0, 4));
		int startMonth = Integer.parseInt(startDate.substring(4, 6));
		int startDay = Integer.parseInt(startDate.substring(6, 8));
		int endYear = Integer.parseInt(endDate.substring(0, 4));
		int endMonth = Integer.parseInt(endDate.substring(4, 6));
		int endDay = Integer.parseInt(endDate.substring(6, 8));
		dateShowText.setText(startYear + "" + startMonth + "" + startDay + "" + endYear + "" + endMonth + "" + endDay);
	}
	
	@Override
	public void beforeHidden() {
		super.beforeHidden();
		// Closes the date popup when the tab is hidden so it does not stay over another tab.
		if(timePopup != null) {
			timePopup.dismiss();
		}
	}

	/**
	 * 查询可以展期的合约
	 */
	final void queryContracts() {
		// Sends nothing unless a trading session is logged in.
		if (TradeHelper.isLoggedIn()) {
			// Query carries the date range, the offset, the page size and the filter, with a null
			// filter sent as an empty string.
			TradeResult tr = TradeHelper.newRequest("")//
					.put("", startDate)//
					.put("", endDate)//
					.put("", requestOffset)//
					.put("", pageSize);
			tr.put("", (filterValue == null ? "" : filterValue));

			PacketData pd = new PacketData(tr.build());
			PacketData[] pds = { pd };

			// Replaced on every query. handleResponse matches by reference, so only the reply to
			// the latest query is parsed as a list.
			queryRequest = new RequestPacket(pds);
			registRequestListener(queryRequest);
			sendRequest(queryRequest, true);
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);

		// Runs for every reply, including a null one, so the pull indicator always stops.
		refreshListView.completeRefresh(true);

		if (response == null) {
			return;
		}

		if (request == queryRequest) {
			PacketData pd = ((ResponsePacket2) response).packetData;
			if (PacketData.isValid(pd, getActivity())) {
				TradeResult tr = TradeResult.parse(pd.data);
				// On a server error the message is shown as a toast and the no-record image
				// replaces the list; the loaded contracts themselves stay in memory.
				if (!tr.isSuccess()) {
					Toast toast = Toast.makeText(getActivity(), tr.getString(""), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					noRecordImage.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					int count = tr.getRowCount();
					// Overwritten by every successful reply; -1 when the field is absent.
					totalCount = tr.getInt("");
					new StringBuilder("").append(totalCount);
					Functions.logError();
					new StringBuilder("").append(tr.toString());
					Functions.logError();
					if (count > 0) {
						// With no total, a full page means more may follow. With pageSize 20, 20
						// rows set hasMore true and 13 rows set it false. During paging, pageSize
						// is 10 at this point.
						if (totalCount == -1) {// 说明:1.请求成功,2.是第一次请求(totalCount这个字段没有值)
							// 服务器返回的记录条数等于请求的条数(pageSize),说明还有更多的数据,否则说明后面更多的数据为空
							if (count == pageSize) {
								hasMore = true;
							} else {
								hasMore = false;
							}
						}
						// Both lists are cleared together so their indices stay aligned.
						if (requestOffset == 0) { // 加载更多时追加在已有合约之后
							contracts.clear();
							rowValues.clear();
						}
						noRecordImage.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for (int i = 0; i < count; i++) {
							ContractItem item = new ContractItem();
							item.checked = false;
							item.name = tr.getString(i, "").trim();
							item.code = tr.getString(i, "").trim();
							item.contractNum = tr.getString(i, "").trim();
							item.endDate = tr.getString(i, "").trim();
							item.openDate = tr.getString(i, "").trim();
							item.notPayMoney = tr.getString(i, "").trim();
							item.notPayInterest = tr.getString(i, "").trim();
							item.contractId = tr.getString(i, "").trim();
							contracts.add(item);

							String[] fieldValues = new String[fieldTitles.length];
							for (int j = 0; j < fieldTitles.length; j++) {
								// If a lookup throws, including on a null value, an empty string
								// is stored; every value then passes through
								// TradeHelper.formatValue with its key.
								try {
									fieldValues[j] = tr.getString(i, fieldKeys[j]).trim();
									if (fieldValues[j] == null) {
										fieldValues[j] = "";
									}
								} catch (Exception e) {
									fieldValues[j] = "";
								}
								fieldValues[j] = TradeHelper.formatValue(fieldKeys[j], fieldValues[j]);
							}
							rowValues.add(fieldValues);
						}
						contractAdapter.notifyDataSetChanged();
					} else {
						// Any empty page, a load-more page included, hides the list and shows the
						// no-record image.
						noRecordImage.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}
		}

		// 展期回调处理
		else if (request == cancelRequest) {
			PacketData pd = ((ResponsePacket2) response).packetData;
			TradeResult tr = TradeResult.parse(pd.data);
			if (!tr.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), tr.getString(""), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// Success text starts with the first row's message, then adds the message of each
				// row whose status field equals 0.
				String totalInfo = tr.getString(0, "") + "\n";
				for (int i = 0; i < tr.getRowCount(); i++) {
					if (tr.getInt(i, "") == 0) {
						totalInfo = totalInfo + tr.getString(i, "") + "\n";
					}
				}
				promptTrade(totalInfo);
				// Reloads from the first page so the extended contracts are refreshed, then drops
				// the stored ids.
				pageSize = 20;
				requestOffset = 0;
				pageEnd = 20;
				queryContracts();
				selectedIds.clear();
			}
		}
	}

	@Override
	public void handleTimeout(Request request) {
		// Stops the pull indicator when a request times out.
		super.handleTimeout(request);

		refreshListView.completeRefresh(true);
	}

	@Override
	public void netException(Request request, Exception e) {
		// Stops the pull indicator when the network fails.
		super.netException(request, e);

		refreshListView.completeRefresh(true);
	}

	/**
	 * Draws contracts by position; getItemId is simply the position.
	 */
	final class ContractAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contracts.size();
		}

		@Override
		public Object getItem(int position) {
			return contracts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their child views in a ViewHolder tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.magincontract_item, null);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.titleRL);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIv);
				holder.nameText = (TextView) convertView.findViewById(R.id.nameTv);
				holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.detailsRL);
				holder.contractNumText = (TextView) convertView.findViewById(R.id.contract_num_tv2);
				holder.endDateText = (TextView) convertView.findViewById(R.id.end_date_tv2);
				holder.openDateText = (TextView) convertView.findViewById(R.id.open_date_tv2);
				holder.notPayMoneyText = (TextView) convertView.findViewById(R.id.not_pay_money_tv2);
				holder.notPayInterestText = (TextView) convertView.findViewById(R.id.not_pay_interest_tv2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ContractItem item = contracts.get(position);
			final ViewHolder finalHolder = holder;
			// Listeners are bound again on each getView, so they capture the item and position now
			// shown by this recycled row.
			holder.titleLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips only this item's flag and icon, with no adapter refresh. The button
					// later reads the flag from contracts.
					item.checked = !item.checked;
					if (item.checked) {
						finalHolder.selectIcon.setImageResource(R.drawable.check_select);
					} else {
						finalHolder.selectIcon.setImageResource(R.drawable.check_unselect);
					}
				}
			});

			holder.detailsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads rowValues at the same position as contracts, joins the lines as
					// newline + title + value, and opens TradeTextNew with the text under the
					// "str" key.
					String[] fieldValues = rowValues.get(position);
					String[] fieldTitles = MarginContractExtensionEntrustXC.this.fieldTitles;
					String[] fieldKeys = MarginContractExtensionEntrustXC.this.fieldKeys;
					StringBuffer sb = new StringBuffer();
					String content;
					for (int i = 0; i < fieldValues.length; i++) {
						content = fieldValues[i];
						if (content == null) {
							content = "";
						}
						sb.append("\n").append(fieldTitles[i]).append("").append(content);
					}
					Bundle bundle = new Bundle();
					bundle.putString("str", sb.toString());
					startActivity(TradeTextNew.class, bundle);
				}
			});

			// Redraws the tick from the item's state, since a recycled row may still show a
			// previous item's icon.
			if (item.checked) {
				holder.selectIcon.setImageResource(R.drawable.check_select);
			} else {
				holder.selectIcon.setImageResource(R.drawable.check_unselect);
			}
			holder.nameText.setText(item.name + "" + item.code + "");
			holder.contractNumText.setText(item.contractNum);
			holder.endDateText.setText(item.endDate);
			holder.openDateText.setText(item.openDate);
			holder.notPayMoneyText.setText(item.notPayMoney);
			holder.notPayInterestText.setText(item.notPayInterest);
			return convertView;
		}
	}

	/**
	 * Caches one row's child views; it is stored as the row's tag.
	 */
	final class ViewHolder {
		RelativeLayout titleLayout;
		ImageView selectIcon;
		TextView nameText;
		RelativeLayout detailsLayout;
		TextView contractNumText;
		TextView endDateText;
		TextView openDateText;
		TextView notPayMoneyText;
		TextView notPayInterestText;
	}

	/**
	 * One parsed contract row. contractId is the value sent in the extension request, and checked
	 * holds the row's tick state.
	 */
	final class ContractItem {
		boolean checked;
		String name;
		String code;
		String contractNum;
		String endDate;
		String openDate;
		String notPayMoney;
		String notPayInterest;
		String contractId;
	}


}
