/*
 * Fragment that asks the trade server for new-stock records between two chosen dates and shows
 * them in a list that loads more rows when pulled up from the bottom. Each query goes through
 * queryData, which sends the date range plus a row offset (previousLoaded) and a row count
 * (pageSize). handleResponse appends the returned rows to queryResults, a list the adapter shares.
 * The first page asks for 20 rows and each later pull asks for 10. doRefresh and the query button
 * clear the list and reset these paging fields before sending a new first-page query.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.newstocktwo.NewStockZqcx;
import com.android.dazhihui.ui.model.NewStockQueryModel;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class NewStockZqcxNew extends DelegateBaseFragment {
  private ImageView noRecordImage;
  private TextView dealPriceNumText;
  private LinearLayout startDateLayout;
  private LinearLayout endDateLayout;
  private Button queryButton;
  private TextView startDateText;
  private TextView endDateText;
  private QueryResultAdapter adapter;
  private TextView stockNameCodeText;
  private TextView zqDateText;
  private View bottomBar;
  private NewStockZqcx.DateRange dateRange = null;
  private String startDate = "";
  private String endDate = "";
  private int startYear;
  private int startMonth;
  private int startDay;
  private int endYear;
  private int endMonth;
  private int endDay;
  private View rootView;
  private DzhHeader header;
  private ListView listView;
  DzhRefreshListView refreshListView;
  
  private TextView tipText;

  private List<NewStockQueryModel> queryResults = new ArrayList<NewStockQueryModel>();

  /**
   * Rows asked for per request, sent as field "1277"; it is 20 for a first page and set to 10
   * before each later page.
   */
  public int pageSize = 20; // 每页条数

  /**
   * Row offset where the next request starts, sent as field "1206"; it takes loadedCount's old
   * value before each later page.
   */
  int previousLoaded = 0;
  /**
   * Total row count read from field "1289" of each successful response; -1 is the value before any
   * response, and while it stays -1 paging relies on hasMoreData instead.
   */
  protected int totalCount = -1;

  /**
   * Rows requested so far, previousLoaded plus pageSize; it is checked against totalCount to
   * decide whether another page exists.
   */
  int loadedCount = 20;

  /**
   * Only updated while totalCount is -1; true when the last page came back with exactly pageSize
   * rows.
   */
  boolean hasMoreData;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.trade_stock_xgzq, null);

    header = (DzhHeader) rootView.findViewById(R.id.header);
    if (header != null)
      header.setVisibility(View.GONE);

    refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
    refreshListView.setScrollingWhileRefreshingEnabled(true);
    // Pulling from the end fires onRefresh, which loads the next page instead of reloading the
    // list.
    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example with a known total: after the first page loadedCount is 20; if totalCount is 35,
        // a pull sets previousLoaded 20 and loadedCount 30 and fetches rows from 20, the next pull
        // fetches from 30, and a third pull finds 40 not below 35 and only closes the indicator.
        if (totalCount == -1) {
          if (hasMoreData) {
            pageSize = 10;
            previousLoaded = loadedCount;
            loadedCount = loadedCount + pageSize;
            queryData();
          } else {
            // With nothing left to load, the indicator is closed through a 100 ms delayed post
            // instead of directly inside this callback.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                refreshListView.completeRefresh(true);
              }
            }, 100);
          }
        } else {
          if (loadedCount < totalCount) {
            pageSize = 10;
            previousLoaded = loadedCount;
            loadedCount = loadedCount + pageSize;
            queryData();
          } else {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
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
    tipText = (TextView) rootView.findViewById(R.id.phTip);

    // The default range is built from offsets -6 and 0, which are passed to TradeHelper.getDate.
    dateRange = new NewStockZqcx.DateRange();
    dateRange.startOffset = -6;
    dateRange.endOffset = 0;

    startDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_start_date);
    endDateLayout = (LinearLayout) rootView.findViewById(R.id.ll_end_date);
    queryButton = (Button) rootView.findViewById(R.id.btn_query);
    startDateText = (TextView) rootView.findViewById(R.id.tv_start_date);
    endDateText = (TextView) rootView.findViewById(R.id.tv_end_date);
    noRecordImage = (ImageView) rootView.findViewById(R.id.norecord);

    // The substrings assume getDate returns eight digits as year, month, day; parseInt drops
    // leading zeros, so a month part of "03" is displayed as 3.
    startDate = TradeHelper.getDate(dateRange.startOffset);
    startYear = Integer.parseInt(startDate.substring(0, 4));
    startMonth = Integer.parseInt(startDate.substring(4, 6));
    startDay = Integer.parseInt(startDate.substring(6, 8));
    startDateText.setText(startYear + "-" + startMonth + "-" + startDay);

    endDate = TradeHelper.getDate(dateRange.endOffset);
    endYear = Integer.parseInt(endDate.substring(0, 4));
    endMonth = Integer.parseInt(endDate.substring(4, 6));
    endDay = Integer.parseInt(endDate.substring(6, 8));
    endDateText.setText(endYear + "-" + endMonth + "-" + endDay);

    zqDateText = (TextView) rootView.findViewById(R.id.zqDate);
    stockNameCodeText = (TextView) rootView.findViewById(R.id.stockNameAndCode);
    dealPriceNumText = (TextView) rootView.findViewById(R.id.dealPriceAndNum);
    noRecordImage = (ImageView) rootView.findViewById(R.id.norecord);
    bottomBar = rootView.findViewById(R.id.bottomLinear);

    queryButton.setOnClickListener(queryClickListener);
    startDateLayout.setOnClickListener(queryClickListener);
    endDateLayout.setOnClickListener(queryClickListener);

    String[][] displaysAndFields = null ;
    
    if (TradeHelper.accountType == 1) {
    	displaysAndFields = TradeDictionary
    	  .loadFieldNames("");
      }else {
    	displaysAndFields = TradeDictionary
          .loadFieldNames("");
	}
    
    // Row 0 holds column labels and row 1 the response field keys; indexes 0 to 4 are used for
    // date, name, code, number and price both here and in handleResponse, so each row needs at
    // least five entries.
    displayValues = displaysAndFields[0];
    fieldKeys = displaysAndFields[1];

    zqDateText.setText(displayValues[0]);
    stockNameCodeText.setText(displayValues[1] + "/" + displayValues[2]);
    dealPriceNumText.setText(displayValues[3] + "/" + displayValues[4]);

    adapter = new QueryResultAdapter();
    listView.setAdapter(adapter);
    String s = "温馨提示：\n对于中签新股,如果12个月累计出现3次中签后未足缴款,\n6个月内将不允许参与新股申购。";
    SpannableStringBuilder b = new SpannableStringBuilder(s);
    ForegroundColorSpan fcs = null;  
    String b2 = "6个月内将不允许参与新股申购。";
    fcs = new ForegroundColorSpan(Color.RED);  
    // indexOf finds the last sentence inside s so that only that part is colored red.
    int start = s.indexOf(b2);
    b.setSpan(fcs, start, start + b2.length(),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    tipText.setText(b);
    bottomBar.setVisibility(View.GONE);
    // The first page is requested as soon as the view is built, using the default range.
    queryData();
    return rootView;
  }

  @Override
  public void show() {
    super.show();

    // Each time the fragment is shown, the list is reloaded from the first page.
    doRefresh();
  }

  @Override
  public void doRefresh() {
    super.doRefresh();

    // show can run before onCreateView has built the views and the adapter, so the reload is
    // skipped until rootView exists.
    if (rootView != null) {
      queryResults.clear();
      // The adapter is notified right after clearing, so old rows vanish before the new response
      // arrives.
      adapter.notifyDataSetChanged();
      pageSize = 20;
      previousLoaded = 0;
      loadedCount = 20;
      queryData();
    }
  }

  private View.OnClickListener queryClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.btn_query) {
        // A string comparison gives date order here because both values are eight-digit
        // year-month-day numbers of equal length.
        if (startDate.compareTo(endDate) > 0) {
          promptTrade("　　起始日期不能比结束日期晚。");
        } else {
          // A new query starts again from offset 0 with a 20-row page and drops the rows already
          // shown.
          queryResults.clear();
          pageSize = 20;
          previousLoaded = 0;
          loadedCount = 20;
          queryData();
        }
      } else if (id == R.id.ll_start_date) {
        // DatePickerDialog uses zero-based months, so the stored month is reduced by one.
        new DatePickerDialog(getActivity(), 3, startDateSetListener, startYear,
            startMonth - 1, startDay).show();
      } else if (id == R.id.ll_end_date) {
        new DatePickerDialog(getActivity(), 3, endDateSetListener, endYear,
            endMonth - 1, endDay).show();
      }
    }
  };

  private android.app.DatePickerDialog.OnDateSetListener startDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
        int dayOfMonth) {
      startYear = year;
      // monthOfYear is zero-based, so 1 is added; startDate is then rebuilt as year*10000 +
      // month*100 + day, so month 7 and day 9 add 709, matching the eight-digit format getDate
      // gives.
      startMonth = monthOfYear + 1;
      startDay = dayOfMonth;
      startDateText.setText(startYear + "-" + startMonth + "-" + startDay);
      startDate = ""
          + (startYear * 10000 + startMonth * 100 + startDay);
    }
  };
  private android.app.DatePickerDialog.OnDateSetListener endDateSetListener = new android.app.DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
        int dayOfMonth) {
      endYear = year;
      endMonth = monthOfYear + 1;
      endDay = dayOfMonth;
      endDateText.setText(endYear + "-" + endMonth + "-" + endDay);
      // Same encoding as the start date, which keeps the string comparison in the query button
      // handler valid.
      endDate = "" + (endYear * 10000 + endMonth * 100 + endDay);
    }
  };

  /**
   * Caches the row's text views in the row's tag so that recycled rows skip findViewById.
   */
  private final class ViewHolder {
    TextView dateText;
    TextView nameText;
    TextView codeText;
    TextView numText;
    TextView priceText;
  }

  /**
   * items starts as its own empty list and is replaced by a reference to queryResults on the first
   * non-empty response, so later appends to queryResults show up after notifyDataSetChanged.
   */
  final class QueryResultAdapter extends BaseAdapter {
    List<NewStockQueryModel> items = new ArrayList<NewStockQueryModel>();

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int i) {
      return items.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      LayoutInflater inflater = getActivity().getLayoutInflater();
      // A null convertView means no row is being recycled, so a new row is inflated and its holder
      // is stored as the tag.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.stock_xgph_item, null);
        holder = new ViewHolder();
        holder.dateText = (TextView) convertView.findViewById(R.id.finishDate);
        holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
        holder.numText = (TextView) convertView.findViewById(R.id.beginPh);
        holder.priceText = (TextView) convertView.findViewById(R.id.num);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Guards against a position past the end of the list, leaving the recycled row's old text in
      // place.
      if (items != null && items.size() > position) {
        NewStockQueryModel stock = items.get(position);
        holder.dateText.setText(stock.getZqDate());
        holder.nameText.setText(stock.getStockName());
        holder.codeText.setText(stock.getStockCode());
        holder.numText.setText(stock.getZqNum());
        holder.priceText.setText(stock.getZqPrice());
      }
      return convertView;
    }
  }

  String[] displayValues;
  String[] fieldKeys;
  private RequestPacket queryRequest = null;

  /**
   * Nothing is sent unless the user is logged in; the function code depends on
   * TradeHelper.accountType, and fields "1022" and "1023" carry the yyyyMMdd start and end dates.
   */
  final void queryData() {
    if (TradeHelper.isLoggedIn()) {
      String functionCode = TradeHelper.accountType == 1 ? "12522": "12024";
      TradeResult tradeResult = TradeHelper.newRequest(functionCode);
      tradeResult.put("1022", startDate);
      tradeResult.put("1023", endDate);
      tradeResult.put("1206", previousLoaded);
      tradeResult.put("1277", pageSize);
      tradeResult.put("1026", "2");
      PacketData[] packetDatas = { new PacketData(tradeResult.build()) };
      RequestPacket requestPacket = new RequestPacket(packetDatas);
      // The packet is kept so that handleResponse can match by identity; sending a newer query
      // replaces it, so a reply to an older query is ignored.
      queryRequest = requestPacket;
      registRequestListener(queryRequest);
      sendRequest(queryRequest, true);
    }
  }

  @Override
  public void handleResponse(Request request, Response response) {
    super.handleResponse(request, response);
    // The indicator is closed before any checks, so it also closes for null responses and for
    // replies to other requests.
    refreshListView.completeRefresh(true);
    if (response == null)
      return;
    if (request == queryRequest) {
      // The cast assumes every response routed here is a ResponsePacket2.
      PacketData responseData = ((ResponsePacket2) response).packetData;
      if (PacketData.isValid(responseData, getActivity())) {
        TradeResult tradeResult = TradeResult
            .parse(responseData.data);
        if (tradeResult.isSuccess()) {
          totalCount = tradeResult.getInt("1289");
          int count = tradeResult.getRowCount();

          if (totalCount == -1) {
            // Example: with pageSize 10, 10 returned rows set hasMoreData to true and 7 rows set
            // it to false.
            if (count == pageSize) {
              hasMoreData = true;
            } else
              hasMoreData = false;
          }

          // When no rows are returned, the no-record image is shown while rows already in
          // queryResults stay as they are.
          if (count == 0) {
            // 无数据
            noRecordImage.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
          } else {
            noRecordImage.setVisibility(View.GONE);
            for (int i = 0; i < count; i++) {
              NewStockQueryModel stock = new NewStockQueryModel();
              stock.setZqDate(
                  tradeResult.getString(i, fieldKeys[0]));
              stock.setStockName(
                  tradeResult.getString(i, fieldKeys[1]));
              stock.setStockCode(
                  tradeResult.getString(i, fieldKeys[2]));
              stock.setZqNum(
                  tradeResult.getString(i, fieldKeys[3]));
              stock.setZqPrice(
                  tradeResult.getString(i, fieldKeys[4]));
              queryResults.add(stock);

            }
            // Pointing the adapter at the shared list is needed the first time; after that it
            // re-assigns the same reference.
            adapter.items = queryResults;
            adapter.notifyDataSetChanged();
          }
        } else {

          noRecordImage.setVisibility(View.VISIBLE);
          adapter.notifyDataSetChanged();

          // Field "21009" carries the server's error text for the failed query.
          showShortToast(tradeResult.getString("21009"));
        }
      }
    }
  }

  @Override
  public void handleTimeout(Request request) {
    super.handleTimeout(request);
    // On timeout the pull indicator is closed so the list can be pulled again.
    refreshListView.completeRefresh(true);
  }
}
