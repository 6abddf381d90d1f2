/*
 * Base for trade query pages that show server rows in a paged TableLayoutGroup. onCreateView loads
 * column names for the category, runs the subclass hooks, may merge code and name columns into
 * one, styles the table and wires its load-more and row-click listeners. sendTradeRequest builds a
 * TradeResult carrying page offset, page size, the paging position and an optional date range, and
 * keeps it as tradeRequest. handleResponse applies only the response to that latest request,
 * turning its rows into cell text, colors, a code and an optional sort before handing them to the
 * table at pageOffset. Subclasses customise it through overridable hooks such as mapCategory,
 * configureQuery, onCompileEntrust, getCustomCellText, filterRows and onRowAction.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.stockoptions.PriceScaleUtils;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TradeTableBaseFragment extends DelegateBaseFragment
{
  /**
   * Set from the "category" argument in initCategory; mapCategory turns it into requestCategory,
   * which names the request and, plus one, picks the field-name set.
   */
  public int category = 0;
  /**
   * The latest request sent; responses, timeouts and network errors for any other request are not
   * applied to the table.
   */
  private RequestPacket tradeRequest = null;
  public View rootView = null;
  public LayoutInflater layoutInflater = null;
  /**
   * Rows asked for per request: 20 on first load and refresh, 10 for each load-more, and 10000
   * when onCompileEntrust leaves "1277" empty.
   */
  public int pageSize = 20;
  /**
   * Row position the current page starts at, sent as "1206" and passed to refreshData so the rows
   * land at that position.
   */
  int pageOffset = 0;
  protected int startIndex = 0;
  /**
   * Read from "1289" in each successful response; -1 means the total is unknown, and paging then
   * relies on hasNextPage.
   */
  protected int totalCount = -1;
  public String[][] tableData = null;
  public int[][] cellColors = null;
  /**
   * Used only while totalCount is -1: true when the last page came back exactly pageSize rows
   * long.
   */
  boolean hasNextPage = false;
  private FrameLayout contentContainer = null;
  private FrameLayout topContainer = null;
  private FrameLayout bottomContainer = null;
  FrameLayout parentBottomContainer = null;
  public TableLayoutGroup tableLayout = null;
  /**
   * Last tapped row and its position, stored by onRowClick for subclasses.
   */
  TableLayoutGroup.RowData selectedItem = null;
  int selectedRow;
  protected FrameLayout customTableContainer = null;
  String[] headerNames = null;
  String[] columnIds = null;
  protected boolean useNameColumnLayout = false;
  protected boolean usePriceColumnLayout = false;
  protected boolean useOptionsLayout = false;
  /**
   * Column id to sort by; when it matches one of columnIds, sortColumnIndex points at that column
   * and rows are sorted with rowComparator.
   */
  protected String sortColumnKey = "";
  protected String filterKey = "";
  /**
   * Cleared when a request is sent and set once a successful response arrives.
   */
  private boolean responseReceived;
  // Paging position ("1972") sent back with the next request
  private String positionKey;
  private int requestCategory;
  /**
   * Index into each row's values used by rowComparator; -1 turns sorting off, and resetTable puts
   * it back to -1.
   */
  private int sortColumnIndex = -1;
  /**
   * Orders rows descending by the string in sortColumnIndex, since second is compared to first;
   * the comparison is by characters, so "9" comes before "10".
   */
  public Comparator<TableLayoutGroup.RowData> rowComparator = new Comparator<TableLayoutGroup.RowData>(){
    @Override
    public final int compare(TableLayoutGroup.RowData first, TableLayoutGroup.RowData second)
    {
      // A row without values is placed before the other row.
      if ((first.values == null) || (first.values.length < sortColumnIndex))
        return -1;
      if ((second.values == null) || (second.values.length < sortColumnIndex))
        return 1;
      return second.values[sortColumnIndex].compareTo(first.values[sortColumnIndex]);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.rootView = inflater.inflate(R.layout.trade_base_table_layout, container, false);
    this.layoutInflater = inflater;
    // mapCategory must run before the field-name lookup, whose key is requestCategory plus one;
    // e.g. requestCategory 12 loads set "13", row 0 giving header names and row 1 column ids.
    this.requestCategory = mapCategory(this.category);
    String[][] columns = TradeDictionary.loadFieldNames(String.valueOf(this.requestCategory + 1));
    this.headerNames = columns[0];
    this.columnIds = columns[1];
    this.contentContainer = ((FrameLayout)this.rootView.findViewById(R.id.flContent));
    this.topContainer = ((FrameLayout)this.rootView.findViewById(R.id.flTop));
    this.bottomContainer = ((FrameLayout)this.rootView.findViewById(R.id.flBottom));
    this.parentBottomContainer = ((FrameLayout)this.rootView.findViewById(R.id.flParentBottom));
    // Hooks run in a fixed order: initData fills queryConfig and startIndex, initSubmitButton may
    // set showSubmit before it is checked, then the view hooks. tableLayout is looked up only
    // afterwards, so on first creation it is still null inside these hooks.
    initData();
    initSubmitButton();
    if (this.showSubmit)
      addSubmitButton();
    initViews();
    onInitAfterViews();
    onInitExtraViews();
    onInitFinished();
    this.tableLayout = ((TableLayoutGroup)this.rootView.findViewById(R.id.tableLayout));
    if (this.useNameColumnLayout)
    {
      // Replace the code and name columns with a single leading name column
      if ((this.headerNames != null) && (this.columnIds != null))
      {
        // Both indexes must be found; with only one of the ids present the columns stay as they
        // are.
        int codeIndex = -1;
        int nameIndex = -1;
        for (int i = 0; i < this.columnIds.length; i++)
        {
          if (this.columnIds[i].equals("1036"))
            codeIndex = i;
          if (this.columnIds[i].equals("1037"))
            nameIndex = i;
        }
        if ((nameIndex != -1) && (codeIndex != -1))
        {
          List<String> headerList = new ArrayList<>();
          for (String header : this.headerNames)
            headerList.add(header);
          List<String> idList = new ArrayList<>();
          for (String id : this.columnIds)
            idList.add(id);
          // The higher index is removed first so the lower one still points at the right element;
          // e.g. code at 1 and name at 3 removes 3 then 1, whereas removing 1 first would shift
          // the name to 2.
          if (nameIndex > codeIndex)
          {
            headerList.remove(nameIndex);
            idList.remove(nameIndex);
            headerList.remove(codeIndex);
            idList.remove(codeIndex);
          }
          else
          {
            headerList.remove(codeIndex);
            idList.remove(codeIndex);
            headerList.remove(nameIndex);
            idList.remove(nameIndex);
          }
          headerList.add(0, "名称");
          // The merged column keeps the name id, so its cells show the name while the code goes to
          // rowData.code.
          idList.add(0, "1037");
          this.headerNames = headerList.toArray(new String[headerList.size()]);
          this.columnIds = idList.toArray(new String[idList.size()]);
        }
      }
    }
    else if (this.usePriceColumnLayout)
      rearrangePriceColumns();
    else if (this.useOptionsLayout)
      PriceScaleUtils.adjustColumns(this.headerNames, this.columnIds);
    // setOnTableReady runs before the default styling below, so anything it sets through the same
    // setters is overwritten.
    setOnTableReady(this.tableLayout);
    // The header is set after any rearrangement, keeping it aligned with the columnIds used to
    // read cells.
    this.tableLayout.setHeaderColumn(this.headerNames);
    this.tableLayout.setPullDownLoading(false);
    this.tableLayout.setColumnClickable(null);
    this.tableLayout.setContinuousLoading(true);
    this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    this.tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.tableLayout.setDrawHeaderSeparateLine(false);
    this.tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
    this.tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
    this.tableLayout.setHeaderHeight((int)getResources().getDimension(R.dimen.dip30));
    this.tableLayout.setLeftPadding(25);
    this.tableLayout.setListDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
    this.tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
    this.tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
    this.tableLayout.setFirstColumnColorDifferent(true);
    this.tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener(){
      @Override
      public final void onLoadMore(int position)
      {
        // With an unknown total, hasNextPage decides; with a known total, loading stops once
        // position reaches it, e.g. totalCount 25 stops at position 25, while position 20 asks for
        // 10 more rows from offset 20.
        if (TradeTableBaseFragment.this.totalCount == -1)
        {
          if (TradeTableBaseFragment.this.hasNextPage)
          {
            TradeTableBaseFragment.this.pageSize = 10;
            TradeTableBaseFragment.this.pageOffset = position;
            TradeTableBaseFragment.this.sendTradeRequest(false);
          }
          else
          {
            TradeTableBaseFragment.this.tableLayout.finishLoading();
          }
        }
        else if (position >= TradeTableBaseFragment.this.totalCount)
        {
          TradeTableBaseFragment.this.tableLayout.finishLoading();
        }
        else
        {
          TradeTableBaseFragment.this.pageSize = 10;
          TradeTableBaseFragment.this.pageOffset = position;
          TradeTableBaseFragment.this.sendTradeRequest(false);
        }
      }

      @Override
      public final void onRefresh()
      {
        // A pull refresh restarts at offset 0 with 20 rows but, unlike refresh, does not clear the
        // table data, positionKey or sort index.
        TradeTableBaseFragment.this.pageSize = 20;
        TradeTableBaseFragment.this.pageOffset = 0;
        TradeTableBaseFragment.this.sendTradeRequest(false);
      }
    });
    this.tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener(){
      @Override
      public final void onColumnClick(int column)
      {
      }

      @Override
      public final void onRowLongClick(TableLayoutGroup.RowData row)
      {
      }

      @Override
      public final void onRowClick(TableLayoutGroup.RowData row, int position)
      {
        TradeTableBaseFragment.this.selectedRow = position;
        TradeTableBaseFragment.this.selectedItem = row;
        // Only positions inside the current data model reach onRowClicked; the tapped row is
        // stored either way.
        if ((TradeTableBaseFragment.this.selectedRow >= 0) && (TradeTableBaseFragment.this.selectedRow <= -1 + TradeTableBaseFragment.this.tableLayout.getDataModel().size()))
          TradeTableBaseFragment.this.onRowClicked(TradeTableBaseFragment.this.selectedItem, position, TradeTableBaseFragment.this.headerNames, TradeTableBaseFragment.this.columnIds);
      }
    });
    // A page not visible at creation does not load here.
    if (getUserVisibleHint())
      onVisibleLoad();
    return this.rootView;
  }

  @Override
  public void initCategory()
  {
    Bundle arguments = getArguments();
    if (arguments != null)
      this.category = arguments.getInt("category", 0);
  }

  public void onInitAfterViews()
  {
  }

  public void onInitExtraViews()
  {
  }

  public void onInitFinished()
  {
  }

  public final void setContentView(View view)
  {
    if (view != null)
    {
      // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; any earlier content is replaced.
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
      if (view != null)
      {
        this.contentContainer.removeAllViews();
        this.contentContainer.addView(view, layoutParams);
      }
    }
  }

  public final void setTopView(View view)
  {
    if (view != null)
    {
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
      this.topContainer.removeAllViews();
      this.topContainer.addView(view, layoutParams);
    }
  }

  public final void setCustomView(View view)
  {
    if (view != null)
    {
      // The container is looked up on each call and its contents replaced.
      this.customTableContainer = ((FrameLayout)this.rootView.findViewById(R.id.customtableLayout));
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
      this.customTableContainer.removeAllViews();
      this.customTableContainer.addView(view, layoutParams);
    }
  }

  public void setOnTableReady(TableLayoutGroup table)
  {
  }

  public int mapCategory(int category)
  {
    // Identity by default; a subclass overrides it to query a different category than it was
    // given.
    return category;
  }

  @Override
  public void handleResponse(Request request, Response response)
  {
    super.handleResponse(request, response);
    if (request instanceof RequestPacket)
    {
      // The response is cast to ResponsePacket2 for any RequestPacket; a null packetData only
      // shows a centered toast.
      PacketData packetData = ((ResponsePacket2)response).packetData;
      if (packetData == null)
      {
        Toast toast = Toast.makeText(getActivity(), "　　连接失败，请重试!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
      else if ((PacketData.isValid(packetData, getActivity())) && (request == this.tradeRequest))
      {
        TradeResult parsed = TradeResult.parse(packetData.data);
        // onResponseData sees the parsed result before preprocessResponse may replace it.
        onResponseData(parsed, request);
        TradeResult result = preprocessResponse(parsed);
        if (!result.isSuccess())
        {
          // On failure the "21009" text is shown and the loading indicator stops.
          promptTrade(result.getString("21009"));
          this.tableLayout.finishLoading();
        }
        else
        {
          this.responseReceived = true;
          this.totalCount = result.getInt("1289");
          int rowCount = result.getRowCount();
          // An empty reply shows the no-record background only while the table has no rows; an
          // empty later page just stops loading.
          if ((rowCount == 0) && (this.tableLayout.getDataModel().size() <= 0))
          {
            this.tableLayout.setBackgroundResource(R.drawable.norecord);
          }
          else
          {
            if (isAdded())
              this.tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
            if (this.totalCount == -1)
            {
              // E.g. pageSize 10 with 10 rows back sets hasNextPage; 7 rows clears it.
              if (rowCount == this.pageSize)
                this.hasNextPage = true;
              else
                this.hasNextPage = false;
            }
            List<TableLayoutGroup.RowData> rows = new ArrayList<>();
            if (rowCount > 0)
            {
              // The position comes from the last or first row depending on AppUtil, and is sent
              // back as "1972" with the next request.
              if (AppUtil.isPositionFromLastRow())
                this.positionKey = result.getString(rowCount - 1, "1972");
              else
                this.positionKey = result.getString(0, "1972");
              onRowsParsed(result, this.columnIds, rowCount);
              for (int i1 = 0; i1 < rowCount; i1++)
              {
                TableLayoutGroup.RowData rowData = new TableLayoutGroup.RowData();
                String[] cells = new String[this.headerNames.length];
                int[] colors = new int[this.headerNames.length];
                // Cells are indexed by header, so headerNames and columnIds must have the same
                // length, which the column merges keep.
                for (int i2 = 0; i2 < this.headerNames.length; i2++)
                {
                  try
                  {
                    cells[i2] = Functions.nonNull(result.getString(i1, this.columnIds[i2])).trim();
                  }
                  catch (Exception exception)
                  {
                    // A cell that cannot be read shows "-".
                    cells[i2] = "-";
                  }
                  // Subclass text wins; otherwise TradeHelper.formatValue formats the value by its
                  // column id.
                  if (getCustomCellText(this.columnIds[i2], cells[i2]) != null)
                    cells[i2] = getCustomCellText(this.columnIds[i2], cells[i2]);
                  else
                    cells[i2] = TradeHelper.formatValue(this.columnIds[i2], cells[i2]);
                  // getRowColor reads resources, so colors are filled only while attached and stay
                  // 0 otherwise; every cell in a row gets the same color.
                  if (isAdded())
                    colors[i2] = getRowColor(result, i1);
                  // Once matched, sortColumnIndex stays until resetTable.
                  if ((!this.sortColumnKey.equals("")) && (this.sortColumnKey.equals(this.columnIds[i2])))
                    this.sortColumnIndex = i2;
                }
                String code;
                // The row code depends on the layout mode; in the default mode it is not set here.
                if (this.useNameColumnLayout)
                {
                  code = result.getString(i1, "1036");
                  rowData.code = code;
                }
                else if (this.usePriceColumnLayout)
                {
                  code = result.getString(i1, "1090");
                  rowData.code = code;
                }
                else if (this.useOptionsLayout)
                {
                  // Option rows use "2285", falling back to "2287" when it is empty.
                  code = result.getString(i1, "2285");
                  if (TextUtils.isEmpty(code))
                    code = result.getString(i1, "2287");
                  rowData.code = code;
                }
                rowData.values = cells;
                rowData.colors = colors;
                rows.add(rowData);
              }
              // Sorting covers only this page's rows, not rows already in the table.
              if (this.sortColumnIndex != -1)
                Collections.sort(rows, this.rowComparator);
              // filterRows sees the sorted rows, and refreshDataHolder runs with the same
              // pageOffset before the table is updated.
              List<TableLayoutGroup.RowData> shownRows = filterRows(rows, result);
              refreshDataHolder(result, this.pageOffset);
              this.tableLayout.refreshData(shownRows, this.pageOffset);
            }
            else
              this.tableLayout.finishLoading();
          }
        }
      }
    }
  }

  public List<TableLayoutGroup.RowData> filterRows(List<TableLayoutGroup.RowData> rows, TradeResult result)
  {
    // Keeps every row by default.
    return rows;
  }

  public void onResponseData(TradeResult result, Request request)
  {
  }

  public String getCustomCellText(String columnId, String value)
  {
    // null means the cell falls back to TradeHelper.formatValue.
    return null;
  }

  public void onRowsParsed(TradeResult result, String[] columnIds, int rowCount)
  {
  }

  public TradeResult preprocessResponse(TradeResult result)
  {
    // Returned unchanged by default; isSuccess on the returned result decides between error prompt
    // and rows.
    return result;
  }

  public int getRowColor(TradeResult result, int row)
  {
    // "0" in "1026" gives opaque red (-65536 is 0xFFFF0000), "1" the bule_color resource, and any
    // other or missing value opaque black (-16777216 is 0xFF000000).
    String str = result.getString(row, "1026");
    if (str != null)
    {
      if (str.equals("0"))
        return -65536;
      if (str.equals("1"))
        return getResources().getColor(R.color.bule_color);
    }
    return -16777216;
  }

  // Replace the price code and name columns with a single leading name column
  private void rearrangePriceColumns()
  {
    // Leaves the columns unchanged when names are missing or either id is absent.
    if ((this.headerNames == null) || (this.columnIds == null))
      return;
    int codeIndex = -1;
    int nameIndex = -1;
    for (int i = 0; i < this.columnIds.length; i++)
    {
      if (this.columnIds[i].equals("1090"))
        codeIndex = i;
      if (this.columnIds[i].equals("1091"))
        nameIndex = i;
    }
    if ((nameIndex == -1) || (codeIndex == -1))
      return;
    List<String> headerList = new ArrayList<>();
    for (String header : this.headerNames)
      headerList.add(header);
    List<String> idList = new ArrayList<>();
    for (String id : this.columnIds)
      idList.add(id);
    // Removes the higher index first, as in onCreateView, so the lower index stays valid.
    if (nameIndex > codeIndex)
    {
      headerList.remove(nameIndex);
      idList.remove(nameIndex);
      headerList.remove(codeIndex);
      idList.remove(codeIndex);
    }
    else
    {
      headerList.remove(codeIndex);
      idList.remove(codeIndex);
      headerList.remove(nameIndex);
      idList.remove(nameIndex);
    }
    headerList.add(0, "名称");
    // Keeps "1091" so the merged column shows the name, while "1090" is read into rowData.code.
    idList.add(0, "1091");
    this.headerNames = headerList.toArray(new String[headerList.size()]);
    this.columnIds = idList.toArray(new String[idList.size()]);
  }

  public final void refresh()
  {
    // Runs the hook, clears the table and paging state, then sends a forced request.
    onBeforeRefresh();
    resetTable();
    sendTradeRequest(true);
  }

  public final void resetTable()
  {
    this.tableLayout.clearData();
    this.pageOffset = 0;
    this.pageSize = 20;
    // Clearing positionKey sends "1972" empty, so server paging starts over.
    this.positionKey = null;
    this.tableLayout.resetPosition();
    this.sortColumnIndex = -1;
  }

  public void onBeforeRefresh()
  {
  }

  public final void sendTradeRequest(boolean force)
  {
    // Nothing is sent when not logged in.
    if (!TradeHelper.isLoggedIn())
      return;
    this.responseReceived = false;
    // The request names requestCategory and carries offset as "1206" and size as "1277".
    TradeResult request = TradeHelper.newRequest(String.valueOf(this.requestCategory)).put("1206", this.pageOffset).put("1277", this.pageSize);
    request.put("1972", this.positionKey == null ? "" : this.positionKey);
    // A date range is sent only for a negative startOffset, as "1022" from startOffset and "1023"
    // from endOffset.
    if (this.queryConfig.startOffset < 0)
      request.put("1022", TradeHelper.getDate(this.queryConfig.startOffset)).put("1023", TradeHelper.getDate(this.queryConfig.endOffset));
    TradeResult compiled = onCompileEntrust(request);
    if (TextUtils.isEmpty(compiled.getString("1277")))
      this.pageSize = 10000;
    PacketData[] packets = { new PacketData(compiled.build()) };
    // Replacing tradeRequest makes any earlier request still in flight stale for handleResponse.
    this.tradeRequest = new RequestPacket(packets);
    this.tradeRequest.data = getRequestExtra();
    registRequestListener(this.tradeRequest);
    sendRequest(this.tradeRequest, force);
  }

  public Object getRequestExtra()
  {
    return null;
  }

  public TradeResult onCompileEntrust(TradeResult request)
  {
    return request;
  }

  @Override
  public void handleTimeout(Request request)
  {
    // The loading indicator stops only for the current request, and the toast shows only while
    // this fragment's activity is the current one.
    super.handleTimeout(request);
    if (request == this.tradeRequest)
      this.tableLayout.finishLoading();
    if (getActivity() == AppState.getInstance().currentActivity)
      showToast(1);
  }

  @Override
  public void netException(Request request, Exception exception)
  {
    // Same rule as handleTimeout, with toast code 9 instead of 1.
    super.netException(request, exception);
    if (request == this.tradeRequest)
      this.tableLayout.finishLoading();
    if (getActivity() == AppState.getInstance().currentActivity)
      showToast(9);
  }

  public void initViews()
  {
  }

  // A row tap: onRowClicked, whose default hands it on to onRowAction.
  public void onRowClicked(TableLayoutGroup.RowData row, int position, String[] headerNames, String[] columnIds)
  {
    onRowAction(row, position, headerNames, columnIds);
  }

  public void onRowAction(TableLayoutGroup.RowData row, int position, String[] headerNames, String[] columnIds)
  {
  }

  // A query page (TradeNormalQueryFragment) loads its table once it is visible.
  public void onVisibleLoad()
  {
    refresh();
  }

  /**
   * What a query page asks for in configureQuery: the page kind, a date range from startOffset to
   * endOffset days from today (sent as "1022"/"1023" when startOffset is below 0) and the first row.
   */
  public static class QueryConfig
  {
    public int queryType;
    public int startOffset;
    public int endOffset;
    public int startIndex;
  }

  protected QueryConfig queryConfig = new QueryConfig();
  // A page sets showSubmit in initSubmitButton to get a submit button that calls submitSelection.
  protected boolean showSubmit;
  // Set by markPending while hidden; the page reloads when shown again.
  protected boolean needRefresh;

  public QueryConfig configureQuery(QueryConfig config)
  {
    // Returned unchanged by default, so startOffset stays 0 and no date range is sent.
    return config;
  }

  public void initData()
  {
    // initData runs before the views are built, so queryConfig and startIndex are ready for every
    // later hook.
    this.queryConfig = configureQuery(new QueryConfig());
    this.startIndex = this.queryConfig.startIndex;
  }

  public void initSubmitButton()
  {
  }

  public void submitSelection()
  {
  }

  public void markPending()
  {
  }

  @Override
  public void beforeHidden()
  {
    super.beforeHidden();
    // markPending is called on each hide; by default it does nothing, leaving needRefresh as the
    // subclass set it.
    markPending();
  }

  @Override
  public void show()
  {
    super.show();
    // The tableLayout check skips a reload before the view exists; needRefresh is cleared before
    // refresh runs.
    if (this.needRefresh && this.tableLayout != null)
    {
      this.needRefresh = false;
      refresh();
    }
  }

  private void addSubmitButton()
  {
    // A new button is added to bottomContainer at full width on each call.
    Button submit = new Button(getActivity());
    submit.setText("\u63d0\u4ea4");
    submit.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        submitSelection();
      }
    });
    this.bottomContainer.addView(submit, new ViewGroup.LayoutParams(-1, -2));
  }
}
