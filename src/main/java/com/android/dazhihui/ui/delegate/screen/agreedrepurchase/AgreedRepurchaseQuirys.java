/*
 * Shows a paged, read-only table of trade query results whose columns and request type are chosen
 * by the mark_id extra, optionally limited to a start and end date. init reads the extras, picks
 * header titles and field ids, sets up the TableLayoutGroup and, in history mode, the date fields,
 * pickers and query button, then calls loadData(true). loadData builds one TradeHelper request
 * from markId, the dates, pageOffset and pageSize. handleResponse turns each returned record into
 * a row and adds it at pageOffset. Scrolling to the end asks for pages of 10, and reload restarts
 * at offset 0 only after a reply has set pendingRefresh.
 */
package com.android.dazhihui.ui.delegate.screen.agreedrepurchase;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeText;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AgreedRepurchaseQuirys extends DelegateBaseActivity implements DzhHeader.TitleListener,
		DzhHeader.ChildClickListener {
	private RequestPacket request;
	private RequestPacket historyRequest;

	TableLayoutGroup table;
	/**
	 * loadData reads pageSize and pageOffset. The first load asks for 20 rows from offset 0, and
	 * later pages ask for 10 rows from the row index the table reports.
	 */
	int pageSize = 20;
	int pageOffset = 0;
	String[] headerTitles = null;
	private String[] headerFields = null;
	protected boolean autoLoad = true;
	protected int recordCount = 0;
	protected int lastCount = 0;
	// 分页加载处理
	boolean hasMore;
	/**
	 * -1 means no total is known yet. Each successful reply overwrites this value with the count
	 * it carries.
	 */
	protected int totalCount = -1;

	protected int markId;
	private String title;

	/** 所选行的行号 */
	int selectedRowIndex;
	/** 根据行号得到的一行数据 */
	TableLayoutGroup.RowData selectedRow;
	/** 所有数据记录 */
	public String[][] rowValues = null;
	/** 数据记录背景色 */
	public int[][] rowColors = null;

	/**
	 * Each accepted query press increments this count. init fills in default dates only while it
	 * is 0.
	 */
	int queryCount = 0;
	protected boolean historyMode = false;

	protected boolean showBottom = false;
	protected boolean dateEditable = false;
	protected boolean cancellable = false;
	private DzhHeader header;
	private LinearLayout historyLayout;
	EditText startDateEdit;
	EditText endDateEdit;
	private Button queryButton;
	/**
	 * Picker state. Months are 0-based, as in Calendar and DatePickerDialog, so January is 0.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;

	private int endYear;
	private int endMonth;
	private int endDay;

	protected String startDate;
	protected String endDate;
	protected int tradeType;

	@Override
	public void init(Bundle bundle) {
		setContentView(R.layout.trade_tianfufund_query);
		// 获取Intent传递过来的参数
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			markId = extras.getInt("mark_id");
			title = extras.getString("mark_name");
			historyMode = extras.getBoolean("mark_history", false);
			showBottom = extras.getBoolean("mark_has_bottom", false);
			dateEditable = extras.getBoolean("mark_date_edit", false);
			cancellable = extras.getBoolean("mark_Cancel", false);
			tradeType = extras.getInt("mark_trade");
		}

		// Initialize headerTitles
		String[] text_array = null;
		// Each known markId takes its column titles from row 0 of TradeDictionary.loadFieldNames.
		// An unknown id, including 0 when no extras were passed, leaves text_array null, and the
		// table falls back to one blank column.
		switch (markId) {
		case 12388:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		case 12390:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		case 12394:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		case 12396:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		case 12398:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		case 12400:
			text_array = TradeDictionary.loadFieldNames("")[0];
			break;
		}
		headerTitles = text_array != null ? text_array : new String[] { "" };

		// 表头对应的字段ID
		String[] id_array = null;
		// Row 1 of the same lookup gives the field ids that handleResponse reads for each column.
		// It must have at least as many entries as headerTitles, because rows are sized by
		// headerTitles and index into headerFields.
		switch (markId) {
		case 12388:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		case 12390:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		case 12394:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		case 12396:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		case 12398:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		case 12400:
			id_array = TradeDictionary.loadFieldNames("")[1];
			break;
		}
		headerFields = id_array != null ? id_array : new String[] { "" };

		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setListeners(this, this);

		// Initialize TableLayout
		table = (TableLayoutGroup) findViewById(R.id.entrustable_tableLayout_h);
		table.setHeaderColumn(headerTitles);
		// 关闭下拉刷新
		table.setPullDownLoading(false);
		table.setColumnClickable(null);
		// 支持分页加载
		table.setContinuousLoading(true);
		// 设置表格头部
		table.setHeaderBackgroundColor(getResources().getColor(R.color.white));
		table.setDrawHeaderSeparateLine(false);
		table.setHeaderTextColor(getResources().getColor(R.color.gray));
		table.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
		table.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
		table.setLeftPadding(25);
		// 设置背景高亮色
		table.setRowHighLightBackgroudDrawable(getResources().getDrawable(
				R.drawable.highlight_pressed_trade));
		table.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		table.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
		// 设置名称书写颜色
		int color = getResources().getColor(R.color.list_header_text_color);
		table.setStockNameColor(color);

		// With no known total, loading continues only while the last reply filled its page. With a
		// total, it stops once row reaches it: for totalCount 35, row 30 requests 10 rows from
		// offset 30, and row 35 ends loading.
		table.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {
			@Override
			public void onLoadMore(int row) {
				if (totalCount == -1) {
					if (hasMore == true) {
						pageSize = 10;
						pageOffset = row;
						loadData(false);
					} else {
						table.finishLoading();
					}
				} else {
					if (row >= totalCount) {
						table.finishLoading();
						return;
					}
					pageSize = 10;
					pageOffset = row;
					loadData(false);
				}
			}

			@Override
			public void onRefresh() {
				// Restarts at offset 0 with the initial page size of 20.
				pageSize = 20;
				pageOffset = 0;
				loadData(false);
			}
		});

		table.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {
			@Override
			public void onColumnClick(int column) {
			}

			@Override
			public void onRowClick(TableLayoutGroup.RowData row, int index) {
				// 修改selectedRowIndex
				selectedRowIndex = index;
				selectedRow = row;
				// Indexes outside the loaded data model are ignored, so no missing row is read.
				if ((selectedRowIndex < 0)
						|| (selectedRowIndex > table.getDataModel().size() - 1))
					return;

				String[] entrust = selectedRow.values;
				final StringBuffer buffer = new StringBuffer();
				// Builds one line per column, the header title followed by the value, with null
				// shown as empty. Rows are built with headerTitles.length values, so the indexes
				// line up.
				for (int i = 0; i < entrust.length; i++) {
					String value = entrust[i];
					buffer.append("\n").append(headerTitles[i]).append("")
							.append(value != null ? value : "");
				}
				Bundle bundle = new Bundle();
				bundle.putString("str", buffer.toString());
				startActivity(TradeText.class, bundle);
			}

			@Override
			public void onRowSelected(TableLayoutGroup.RowData row) {
			}
		});

		historyLayout = (LinearLayout) findViewById(R.id.historysearch_layout01);
		startDateEdit = (EditText) findViewById(R.id.historysearch_et1);
		endDateEdit = (EditText) findViewById(R.id.historysearch_et2);

		queryButton = (Button) findViewById(R.id.historysearch_button1);

		// Default range: for markId 12390 it runs from TradeHelper.getDate(0) to getDate(7); for
		// other ids it runs from getDefaultStartDate to getDate(0).
		if (historyMode) {
			historyLayout.setVisibility(View.VISIBLE);
			if (queryCount == 0) {
				if (markId == 12390) {
					startDate = TradeHelper.getDate(0);
					endDate = TradeHelper.getDate(7);
				} else {
					startDate = TradeHelper.getDefaultStartDate();
					endDate = TradeHelper.getDate(0);
				}
				startDateEdit.setText(startDate);
				endDateEdit.setText(endDate);
			} else {
				startDate = startDateEdit.getText().toString();
				endDate = endDateEdit.getText().toString();
			}

			startDateEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(0);
				}
			});

			endDateEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(1);
				}
			});

			queryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Checks run in order. An empty field gives error 0, a field not exactly 8
					// characters gives error 1, and a start later than the end gives error 2. The
					// string compare matches date order because both fields hold fixed-width digit
					// text.
					if (startDateEdit.getText().toString().length() == 0
							|| endDateEdit.getText().toString().length() == 0) {
						showDateError(0);
					} else if (startDateEdit.getText().toString().length() != 8
							|| endDateEdit.getText().toString().length() != 8) {
						showDateError(1);
					} else if (startDateEdit.getText().toString()
							.compareTo(endDateEdit.getText().toString()) > 0) {
						showDateError(2);
					} else {
						// reload queries only if a reply has arrived since the last reload, but
						// queryCount goes up on every accepted press.
						reload();
						queryCount++;
					}
				}
			});
			// Parses the start field as four digits of year, two of month and two of day, and
			// makes the month 0-based for the picker. This throws if the text is shorter than 8
			// characters or not numeric.
			startYear = Integer.valueOf(startDateEdit.getText().toString().substring(0, 4));
			startMonth = Integer.valueOf(startDateEdit.getText().toString().substring(4, 6)) - 1;
			startDay = Integer.valueOf(startDateEdit.getText().toString().substring(6, 8));

			// Only markId 12390 seeds the end picker from the end field. Other ids seed it with
			// the current date from Calendar.
			if (markId == 12390) {
				endYear = Integer.valueOf(endDateEdit.getText().toString().substring(0, 4));
				endMonth = Integer.valueOf(endDateEdit.getText().toString().substring(4, 6)) - 1;
				endDay = Integer.valueOf(endDateEdit.getText().toString().substring(6, 8));
			} else {
				Calendar c = Calendar.getInstance();
				endYear = c.get(Calendar.YEAR);
				endMonth = c.get(Calendar.MONTH);
				endDay = c.get(Calendar.DAY_OF_MONTH);
			}
		} else {
			historyLayout.setVisibility(View.GONE);
		}
		// The first fetch runs in both modes with offset 0 and page size 20.
		loadData(true);
	}

	/**
	 * Builds a request named by markId. History mode first adds the start and end dates, read
	 * fresh from the fields, and both modes then add offset and size. The packet is kept in
	 * request or historyRequest so that handleResponse accepts only its reply. Nothing is sent
	 * when TradeHelper.isLoggedIn is false.
	 */
	public final void loadData(boolean reset) {
		if (historyMode) {
			if (TradeHelper.isLoggedIn()) {
				startDate = startDateEdit.getText().toString();
				endDate = endDateEdit.getText().toString();

				TradeResult result = TradeHelper
						.newRequest(String.valueOf(markId))
						.put("", startDate)
						.put("", endDate)
						.put("", pageOffset)
						.put("", pageSize);
				historyRequest = new RequestPacket(
						new PacketData[] { new PacketData(result.build()) });
				registRequestListener(historyRequest);
				sendRequest(historyRequest, reset);
			}
		} else {
			if (TradeHelper.isLoggedIn()) {
				TradeResult result = TradeHelper
						.newRequest(String.valueOf(markId))
						.put("", pageOffset)
						.put("", pageSize);
				request = new RequestPacket(
						new PacketData[] { new PacketData(result.build()) });
				registRequestListener(request);
				sendRequest(request, reset);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			DatePickerDialog startDatePicker = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT, this.startDateListener, this.startYear,
					this.startMonth, this.startDay);
			startDatePicker.setTitle("请选择开始日期");
			return startDatePicker;

		case 1:
			DatePickerDialog endDatePicker = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT, this.endDateListener, this.endYear,
					this.endMonth, this.endDay);
			endDatePicker.setTitle("请选择结束日期");
			return endDatePicker;
		}
		return null;
	}

	/**
	 * Stores the chosen date and writes it into startDateEdit as year, month plus one and day,
	 * each passed through padDate, turning the picker's 0-based month back into a calendar month.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			startMonth = month;
			startDay = day;
			startDateEdit.setText(new StringBuilder().append(padDate(startYear))
					.append((padDate(startMonth + 1))).append(padDate(startDay)));
		}
	};

	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			endDateEdit.setText(new StringBuilder().append(padDate(endYear))
					.append((padDate(endMonth + 1))).append(padDate(endDay)));
		}
	};

	/**
	 * Values of 10 or more come back as plain digits; smaller values get the prefix string placed
	 * in front.
	 */
	private static String padDate(int c) {
		return c >= 10 ? String.valueOf(c) : new StringBuilder().append("")
				.append(String.valueOf(c)).toString();
	}

	/**
	 * Every valid reply to this screen's requests sets this flag, and reload clears it. A query
	 * press made before the next reply arrives therefore does nothing.
	 */
	private boolean pendingRefresh;

	public final void reload() {
		if (pendingRefresh) {
			pageOffset = 0;
			// The table is cleared before loadData(true) so rows from the old range do not mix
			// with the new first page at offset 0.
			table.clearData();
			startDate = startDateEdit.getText().toString();
			endDate = endDateEdit.getText().toString();

			loadData(true);

			pendingRefresh = false;
		}
	}

	// 返回数据处理
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData recv = ((ResponsePacket2) response).packetData;

		// Handles only replies that pass PacketData.isValid and belong to the latest request or
		// historyRequest packet; replies to older packets fail this identity check.
		if (PacketData.isValid(recv, this) && (request == this.request || request == historyRequest)) {
			TradeResult result = TradeResult.parse(recv.data);
			pendingRefresh = true;
			if (!result.isSuccess()) {
				// On failure the server's message is shown and the table is left as it was.
				promptTrade(result.getString(""));
			} else {
				// 总条数
				totalCount = result.getInt("");
				// 共查询到记录条数
				recordCount = result.getRowCount();
				// The no-record background appears only when this reply has no records and the
				// table is still empty. An empty later page keeps the rows already shown.
				if ((recordCount == 0) && (table.getDataModel().size() <= 0)) {
					table.setBackgroundResource(R.drawable.norecord);
				} else {
					table.setBackgroundResource(R.drawable.white_shadow_bg);

					if (totalCount == -1) {
						// Without a total, a reply that exactly fills pageSize sets hasMore. For
						// example, 10 records on a page of 10 set it, and 7 records clear it.
						if (recordCount == pageSize)
							hasMore = true;
						else
							hasMore = false;
					}

					List<TableLayoutGroup.RowData> list = new ArrayList<TableLayoutGroup.RowData>();
					if (recordCount > 0) {
						for (int i = 0; i < recordCount; i++) {
							TableLayoutGroup.RowData rd = new TableLayoutGroup.RowData();
							String[] rowData = new String[headerTitles.length];
							int[] rowColor = new int[headerTitles.length];
							for (int j = 0; j < headerTitles.length; j++) {
								// 通过字段ID获取字段值
								try {
									// A missing field or any exception from getString leaves an
									// empty cell instead of dropping the row; every cell then goes
									// through TradeHelper.formatValue.
									rowData[j] = result.getString(i, headerFields[j]).trim();
								} catch (Exception e) {
									rowData[j] = "";
								}

								rowData[j] = TradeHelper.formatValue(headerFields[j], rowData[j]);

								rowColor[j] = getResources().getColor(R.color.list_header_text_color);
							}

							rd.values = rowData;
							rd.colors = rowColor;
							list.add(rd);
						}
						// refreshDataHolder records the parsed result at pageOffset, and then the
						// table gets the rows at the same offset. When recordCount is 0 nothing is
						// passed on.
						refreshDataHolder(result, pageOffset);
						table.refreshData(list, pageOffset);
					}
				}
			}
		}
	}

	// 日期错误
	public final void showDateError(int flag) {
		// Flag 0 means a field is empty, 1 means a field has the wrong length, and any other value
		// means the start is after the end.
		if (flag == 0) {
			promptTrade("　　起始日期和结束日期都必须填写。");
		} else if (flag == 1) {
			promptTrade("　　起始日期、结束日期未填写完整。");
		} else {
			promptTrade("　　起始日期,不能比结束日期晚。");
		}
	}

	// 设置LookFace
	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}

	@Override
	public boolean OnChildClick(View v) {
		// Only tag 0 is handled, and this handler returns true in every case.
		int id = (Integer) v.getTag();
		switch (id) {
		// 返回
		case 0:
			finish();
			break;
		}
		return true;
	}

	// 中间标题
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject config) {
		config.style = 40;
		// The title comes from the mark_name extra, so the header shows the tapped menu label
		// without its number prefix. It is null when no extras were passed.
		config.title = title;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader title) {
		header = title;
	}
}
