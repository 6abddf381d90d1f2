/*
 * Shows a ranked quote list of depositary-receipt series under a sortable header, fed by a binary
 * quote protocol. refresh sends a one-shot and a periodic batch of two type 2990 ranking packets
 * built from the current sort field and order. handleResponse decodes each ranking into
 * MarketStockVo rows and posts them to uiHandler. For the first series, the handler shows the rows
 * and then sends one type 3214 packet per row; the replies fill that row's related-security list
 * through codeIndexMap and stockList and trigger a redraw. Request tags mark sent requests that
 * have no reply yet, which decides whether a network error shows a toast.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock3214Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTHangqingAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class MarketHLTHQFragment extends MarketBaseFragment
{
  /**
   * Overwrites any menu_type already in args with 1, so a fragment made here shows the single CDR
   * list with up to 50 rows; args must not be null.
   */
  public static MarketHLTHQFragment newInstance(Bundle args)
  {
    MarketHLTHQFragment instance = new MarketHLTHQFragment();
    args.putInt("menu_type", 1);
    instance.setArguments(args);
    return instance;
  }

  private int menuType;
  /**
   * The periodic and one-shot ranking batches. handleResponse and the error callbacks compare
   * requests to these by identity, so once refresh replaces them, replies to the older objects are
   * ignored.
   */
  private BatchRequest autoRequest;
  private BatchRequest singleRequest;
  /**
   * Last batch of type 3214 related-security requests, rebuilt each time a reply for the first
   * series reaches uiHandler.
   */
  private BatchRequest cdrRelatedRequest;
  private BatchRequest gdrRelatedRequest;
  /**
   * Row count written into each 2990 packet: 6 when both series are shown, 50 for a single series.
   */
  private int requestCount;
  protected MergeAdapter mergeAdapter = null;
  /**
   * Sort state written into the first ranking packet and into each 3214 packet. Field 1 is set by
   * the latest-price title and 2 by the change title; the setup click on the change title turns
   * the starting 1/0 into 2/0 before the first request.
   */
  public int sortOrder = 0;
  public int sortField = 1;
  protected MarketBaseFragment.IndexClickListener indexClickListener;
  protected MarketListAdapter[] listAdapters;
  /**
   * Series codes sent in the two ranking packets and read back as the first short of each reply;
   * the code in a reply decides whether its rows go to list 0 or list 1.
   */
  protected int[] requestCodes = {71, 5};
  protected int[] defaultCodes = { 4, 3 };
  private DzhRefreshListView refreshListView;
  private ListView listView;
  LinearLayout joinLayout;
  LinearLayout titleLayout;
  LinearLayout closeLayout;
  TextView descText;
  TextView joinText;
  TextView titleName;
  TextView latestTitle;
  TextView changeTitle;
  TextView linkageTitle;
  /**
   * Rows of the first series as last decoded. They are the same objects handed to the list
   * adapter, so writing a row's related list here is what the redraw in case 100 shows.
   */
  private ArrayList<MarketStockVo> stockList = new ArrayList();
  /**
   * Maps a stock code to its row index in the last decoded ranking, so a 3214 reply, which carries
   * only the code, finds the row it belongs to.
   */
  private HashMap<String, Integer> codeIndexMap = new HashMap();
  /**
   * msg.what is the series index given by postStockList, or 100 for a related-list update; msg.obj
   * is the list to show.
   */
  protected Handler uiHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      // First series: stored under key 0 of stockLists so openStockDetail can find it, shown in
      // adapter 0, then used to ask for each row's related securities.
      case 0:
        ArrayList stocks = (ArrayList)msg.obj;
        MarketHLTHQFragment.this.stockLists.put(Integer.valueOf(0), stocks);
        if ((MarketHLTHQFragment.this.titles.length != 0) && (MarketHLTHQFragment.this.listAdapters != null) && (MarketHLTHQFragment.this.listAdapters.length > 0))
          MarketHLTHQFragment.this.listAdapters[0].setData(stocks, MarketHLTHQFragment.this.listAdapters[0]);
        // Request the related securities of every listed stock
        if ((stocks != null) && (stocks.size() != 0))
        {
          // One 3214 packet per row: the stock code, start 0, up to 50 entries, then the current
          // sort field and order. With 50 rows this puts 50 packets into one batch.
          RequestPacket2[] arrayOfRequestPacket2 = new RequestPacket2[stocks.size()];
          for (int j = 0; j < stocks.size(); j++)
          {
            arrayOfRequestPacket2[j] = new RequestPacket2(3214);
            arrayOfRequestPacket2[j].writeString(((MarketStockVo)stocks.get(j)).stockCode);
            arrayOfRequestPacket2[j].writeShort(0);
            arrayOfRequestPacket2[j].writeShort(50);
            arrayOfRequestPacket2[j].writeByte(MarketHLTHQFragment.this.sortField);
            arrayOfRequestPacket2[j].writeByte(MarketHLTHQFragment.this.sortOrder);
            arrayOfRequestPacket2[j].label ="CDR关联证券";
          }
          MarketHLTHQFragment.this.cdrRelatedRequest = new BatchRequest(arrayOfRequestPacket2);
          // Tag true marks the batch as sent and not yet answered; handleResponse sets it back to
          // false.
          MarketHLTHQFragment.this.cdrRelatedRequest.tag = Boolean.valueOf(true);
          MarketHLTHQFragment.this.cdrRelatedRequest.label = "CDR行情----单次包 NioRequest";
          MarketHLTHQFragment.this.registRequestListener(MarketHLTHQFragment.this.cdrRelatedRequest);
          MarketHLTHQFragment.this.sendRequest(MarketHLTHQFragment.this.cdrRelatedRequest);
        }
        break;
      case 100:
        // Related securities arrived: redraw the list
        ArrayList updatedStocks = (ArrayList)msg.obj;
        // msg.obj is stockList itself, whose rows now carry their new 3214 lists.
        MarketHLTHQFragment.this.listAdapters[0].setData(updatedStocks, MarketHLTHQFragment.this.listAdapters[0]);
        break;
      default:
        break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Inflated with a null parent, so the layout's root params are not resolved against the
    // container.
    this.rootView = inflater.inflate(R.layout.market_hlt_layout, null);
    this.menuType = getArguments().getInt("menu_type");
    // menuType 0 shows both series, each under a label view with a more arrow, and asks for 6 rows
    // each; 1 and 2 show one series and ask for 50.
    if (this.menuType == 0)
    {
      this.titles = new String[] { "CDR关联证券", "GDR关联证券" };
      this.moreVisible = new boolean[] { true, true };
      this.labelViews = new RelativeLayout[this.titles.length];
      this.requestCount = 6;
    }
    if (1 == this.menuType)
    {
      this.titles = new String[] { "CDR关联证券" };
      this.moreVisible = new boolean[] { false };
      this.requestCount = 50;
    }
    if (2 == this.menuType)
    {
      this.titles = new String[] { "GDR关联证券" };
      this.moreVisible = new boolean[] { false };
      this.requestCount = 50;
    }
    this.mergeAdapter = new MergeAdapter();
    this.listAdapters = new MarketListAdapter[this.titles.length];
    this.refreshListView = ((DzhRefreshListView)this.rootView.findViewById(R.id.dzh_listview));
    // Pull-to-refresh reruns refresh, which resends both ranking batches and restarts the periodic
    // request.
    this.refreshListView.setScrollingWhileRefreshingEnabled(true);
    this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public final void onRefresh(PullToRefreshBase<ListView> pullView)
      {
        MarketHLTHQFragment.this.refresh();
      }
    });
    this.listView = ((ListView)this.refreshListView.getRefreshableView());
    View headerView = inflater.inflate(R.layout.market_hlt_hq_layout_header, null);
    this.joinLayout = ((LinearLayout)headerView.findViewById(R.id.market_top_canyu));
    this.joinLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clickedView)
      {
        StockNavigator.openUrl(MarketHLTHQFragment.this.getActivity(), "https://news.example/wap/style/hlt/qs-info.html", null);
      }
    });
    this.closeLayout = ((LinearLayout)headerView.findViewById(R.id.market_close));
    this.closeLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clickedView)
      {
        // Hides only the banner; nothing is stored, so it shows again when the view is rebuilt.
        MarketHLTHQFragment.this.joinLayout.setVisibility(View.GONE);
      }
    });
    this.titleLayout = ((LinearLayout)headerView.findViewById(R.id.market_top_title));
    this.descText = ((TextView)headerView.findViewById(R.id.market_top_shuoming));
    this.joinText = ((TextView)headerView.findViewById(R.id.market_top_canyu_text));
    this.titleName = ((TextView)headerView.findViewById(R.id.title_name));
    this.latestTitle = ((TextView)headerView.findViewById(R.id.title_zhesuan));
    this.latestTitle.setText("最新");
    this.changeTitle = ((TextView)headerView.findViewById(R.id.title_jichu));
    this.changeTitle.setText("涨幅");
    this.linkageTitle = ((TextView)headerView.findViewById(R.id.title_yijia));
    this.linkageTitle.setText("联动系数");
    this.latestTitle.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clickedView)
      {
        // Switching from another column sets sortOrder to 1, so i becomes 0 and the new column
        // starts in order 0 with the down arrow. Clicking the same column again flips the order: 0
        // gives i=1, 1 gives i=0. setSortIndicator stores i as sortOrder before refresh reads it.
        int i = 1;
        if (MarketHLTHQFragment.this.sortField != 1)
          MarketHLTHQFragment.this.sortOrder = 1;
        MarketHLTHQFragment.this.sortField = 1;
        if (MarketHLTHQFragment.this.sortOrder == 1)
          i = 0;
        MarketHLTHQFragment.this.setSortIndicator(MarketHLTHQFragment.this.latestTitle, i);
        MarketHLTHQFragment.this.refresh();
      }
    });
    this.changeTitle.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View clickedView)
      {
        // Same toggle as the latest-price title, for field 2.
        int i = 1;
        if (MarketHLTHQFragment.this.sortField != 2)
          MarketHLTHQFragment.this.sortOrder = 1;
        MarketHLTHQFragment.this.sortField = 2;
        if (MarketHLTHQFragment.this.sortOrder == 1)
          i = 0;
        MarketHLTHQFragment.this.setSortIndicator(MarketHLTHQFragment.this.changeTitle, i);
        MarketHLTHQFragment.this.refresh();
      }
    });
    // Runs the change-title handler once, so the header starts on field 2, order 0, with its
    // arrow; this also calls refresh, so a ranking request goes out before the list adapters are
    // created.
    this.changeTitle.performClick();
    this.descText.setVisibility(View.GONE);
    // The header is added before setAdapter, which older Android versions require.
    this.listView.addHeaderView(headerView);
    if (this.menuType == 0)
    {
      // Label views and adapters are added in turn to mergeAdapter, so each series' rows follow
      // its own label.
      for (int j = 0; j <= -1 + this.titles.length; j++)
      {
        this.labelViews[j] = createLabelView(j, inflater);
        this.mergeAdapter.addView(this.labelViews[j]);
        MarketListAdapter labelAdapter = createListAdapter(j);
        this.listAdapters[j] = labelAdapter;
        this.mergeAdapter.addAdapter(labelAdapter);
      }
    }
    else
    {
      // Single-series mode: the banner is hidden, the header title shows the series name, and
      // adapters are added without label views, so labelViews is not assigned here.
      this.joinLayout.setVisibility(View.GONE);
      this.titleName.setText(this.titles[0]);
      for (int m = 0; m <= -1 + this.titles.length; m++)
      {
        MarketListAdapter seriesAdapter = createListAdapter(m);
        this.listAdapters[m] = seriesAdapter;
        this.mergeAdapter.addAdapter(seriesAdapter);
      }
    }
    this.listView.setAdapter(this.mergeAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> parentView, View clickedView, int clickedRow, long rowId)
      {
      }
    });
    // Replaces the requests sent by the setup click with new objects, so any reply to the earlier
    // ones fails the identity check in handleResponse.
    this.refresh();
    return this.rootView;
  }

  /**
   * Stores order as sortOrder, so callers pass the order the next request must use. Order 0 draws
   * the down arrow and any other value the up arrow, at the end of the title with 6 px padding;
   * bounds are set because setCompoundDrawables draws nothing without them.
   */
  public final void setSortIndicator(TextView sortTitle, int order)
  {
    this.sortOrder = order;
    Drawable downArrow = getResources().getDrawable(R.drawable.head_dfpx_arrow);
    Drawable upArrow = getResources().getDrawable(R.drawable.head_zfpx_arrow);
    if (order == 0)
    {
      downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
      sortTitle.setCompoundDrawables(null, null, downArrow, null);
      sortTitle.setCompoundDrawablePadding(6);
    }
    else
    {
      upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
      sortTitle.setCompoundDrawables(null, null, upArrow, null);
      sortTitle.setCompoundDrawablePadding(6);
    }
    // Clear the arrow on the other column titles
    int sortField = sortTitle.getId();
    if (sortField == R.id.title_jichu)
    {
      this.latestTitle.setCompoundDrawables(null, null, null, null);
      this.linkageTitle.setCompoundDrawables(null, null, null, null);
    }
    else if (sortField == R.id.title_zhesuan)
    {
      this.changeTitle.setCompoundDrawables(null, null, null, null);
      this.linkageTitle.setCompoundDrawables(null, null, null, null);
    }
    else if (sortField == R.id.title_yijia)
    {
      this.latestTitle.setCompoundDrawables(null, null, null, null);
      this.changeTitle.setCompoundDrawables(null, null, null, null);
    }
  }

  /**
   * Each call replaces indexClickListener, so the field ends up holding the last label's listener,
   * while each label's views keep the one made for their index.
   */
  @Override
  protected final RelativeLayout createLabelView(int labelIndex, LayoutInflater inflater)
  {
    RelativeLayout labelLayout = (RelativeLayout)inflater.inflate(R.layout.market_hlt_label_layout, null);
    TextView nameText = (TextView)labelLayout.findViewById(R.id.indexName);
    ImageView moreImage = (ImageView)labelLayout.findViewById(R.id.moreTv);
    TextView jumpText = (TextView)labelLayout.findViewById(R.id.jump_bar);
    this.indexClickListener = new MarketBaseFragment.IndexClickListener(labelIndex);
    nameText.setOnClickListener(this.indexClickListener);
    moreImage.setOnClickListener(this.indexClickListener);
    jumpText.setOnClickListener(this.indexClickListener);
    // A false moreVisible hides the arrow with INVISIBLE, so the label keeps its width. A false jump
    // bar uses GONE.
    if ((this.moreVisible != null) && (this.moreVisible.length > labelIndex))
    {
      moreImage.setVisibility(this.moreVisible[labelIndex] ? 0 : 4);
    }
    // Jump text is applied only when jumpTexts and jumpVisible have the same length and reach
    // labelIndex; otherwise the layout's default stays.
    if ((this.jumpVisible != null) && (this.jumpVisible.length > labelIndex) && (this.jumpTexts != null) && (this.jumpTexts.length == this.jumpVisible.length))
    {
      jumpText.setText(this.jumpTexts[labelIndex]);
      jumpText.setVisibility(this.jumpVisible[labelIndex] ? 0 : 8);
    }
    nameText.setText(this.titles[labelIndex]);
    return labelLayout;
  }

  @Override
  public final void onMoreClick(int labelIndex)
  {
    new Bundle();
  }

  /**
   * Turns every row of the chosen list into a StockVo, so the detail screen gets the whole list
   * and the start position. For example, tapping row 3 of 10 passes all 10 with index 3, and row 3
   * also goes in as stock_vo. A null list or a rowIndex at or past its size does nothing.
   */
  @Override
  public final void openStockDetail(int viewId, int listIndex, int rowIndex)
  {
    if ((listIndex >= 0) && (listIndex < this.stockLists.size()))
    {
      ArrayList<MarketStockVo> labelStocks = this.stockLists.get(listIndex);
      if ((labelStocks != null) && (rowIndex < labelStocks.size()))
      {
        Vector<StockVo> stockVos = new Vector<StockVo>();
        for (int i = 0; i < labelStocks.size(); i++)
          stockVos.add(new StockVo(labelStocks.get(i).getStockName(), labelStocks.get(i).getStockCode(), labelStocks.get(i).getType(), labelStocks.get(i).isLoanable(), labelStocks.get(i).getZx(), labelStocks.get(i).getZf(), labelStocks.get(i).getZd()));
        Bundle extras = new Bundle();
        extras.putParcelable("stock_vo", stockVos.get(rowIndex));
        StockNavigator.openStock(getActivity(), stockVos, rowIndex, extras);
      }
    }
  }

  /**
   * labelIndex is not used; each call returns a new adapter with no data that shares
   * adapterCallback.
   */
  @Override
  protected final MarketListAdapter createListAdapter(int labelIndex)
  {
    return new MarketHLTHangqingAdapter(null, getActivity(), this.adapterCallback);
  }

  /**
   * Each time the fragment is shown, both batches are resent and the periodic request restarts.
   */
  @Override
  public void show()
  {
    super.show();
    refresh();
  }

  @Override
  public final void reload()
  {
    refresh();
  }

  /**
   * Builds two identical batches from the current sort: singleRequest is answered once and
   * autoRequest repeats. The period is refreshInterval seconds times 1000, so 3 gives 3000 ms and
   * 0 gives 5000 ms. Each call makes new request objects, so replies to the earlier ones no longer
   * match in handleResponse.
   */
  @Override
  public void refresh()
  {
    super.refresh();
    this.singleRequest = buildRequest(this.sortField, this.sortOrder);
    this.singleRequest.tag = Boolean.valueOf(true);
    this.singleRequest.label = "CDR----单次包 NioRequest";
    registRequestListener(this.singleRequest);
    sendRequest(this.singleRequest);
    int j = AppState.getInstance().refreshInterval;
    // Fall back to a 5 second period when none is configured
    if (j == 0)
      j = 5;
    setAutoRequestPeriod(1000 * j);
    this.autoRequest = buildRequest(this.sortField, this.sortOrder);
    this.autoRequest.label = "CDR-----自动包  NioRequest";
    this.autoRequest.tag = Boolean.valueOf(true);
    registRequestListener(this.autoRequest);
    setAutoRequest(this.autoRequest);
    startAutoRequestPeriod();
    afterRefresh();
  }

  /**
   * The first type 2990 packet asks for series requestCodes[0] sorted by the given field and
   * order; the second asks for requestCodes[1] with field and order both 0. Both start at row 0
   * and ask for requestCount rows. The parameters hide the fields of the same names, so the values
   * passed in are the ones written.
   */
  private BatchRequest buildRequest(int sortField, int sortOrder)
  {
    RequestPacket2[] arrayOfRequestPacket2 = new RequestPacket2[2];
    arrayOfRequestPacket2[0] = new RequestPacket2(2990);
    arrayOfRequestPacket2[0].writeShort(this.requestCodes[0]);
    arrayOfRequestPacket2[0].writeInt(0);
    arrayOfRequestPacket2[0].writeByte(sortField);
    arrayOfRequestPacket2[0].writeByte(sortOrder);
    arrayOfRequestPacket2[0].writeShort(0);
    arrayOfRequestPacket2[0].writeShort(this.requestCount);
    arrayOfRequestPacket2[0].label = "CDR系列";
    arrayOfRequestPacket2[1] = new RequestPacket2(2990);
    arrayOfRequestPacket2[1].writeShort(this.requestCodes[1]);
    arrayOfRequestPacket2[1].writeInt(0);
    arrayOfRequestPacket2[1].writeByte(0);
    arrayOfRequestPacket2[1].writeByte(0);
    arrayOfRequestPacket2[1].writeShort(0);
    arrayOfRequestPacket2[1].writeShort(this.requestCount);
    arrayOfRequestPacket2[1].label = "GDR系列";
    return new BatchRequest(arrayOfRequestPacket2);
  }

  @Override
  public void handleResponse(Request request, Response response)
  {
    try
    {
      int j = 0;
      if ((request == this.autoRequest) || (request == this.singleRequest) || (request == this.gdrRelatedRequest) || (request == this.cdrRelatedRequest))
      {
        // Any reply sets the tag to false, so a later network error on the same request shows no
        // toast.
        request.setTag(Boolean.valueOf(false));
        ResponsePacket responsePacket = (ResponsePacket)response;
        if (responsePacket != null)
        {
          ResponsePacket.ResponseBody responseBody = responsePacket.body;
          if (responseBody != null)
          {
            new StringBuilder("返回--").append(responseBody.type);
            if (responseBody.type == 2990)
            {
              // A 2990 reply opens with the series code, the field count that decode needs, a
              // skipped short, and the row count.
              PacketReader rankReader = new PacketReader(responseBody.data);
              int firstSortType = rankReader.readShort();
              int requestFiledCount = rankReader.readInt();
              rankReader.readShort();
              int length = rankReader.readShort();
              ArrayList<MarketStockVo> stocks = new ArrayList<MarketStockVo>();
              // A reply for a series not in requestCodes is closed and dropped.
              if ((firstSortType != this.requestCodes[0]) && (firstSortType != this.requestCodes[1]))
              {
                rankReader.close();
              }
              else
              {
                // stockList is cleared only for the first series, so replies for the second series
                // never change it; the new rows are appended after they are posted.
                if (firstSortType == this.requestCodes[0])
                  this.stockList.clear();
                // One decoder object is reused for every row; its values are copied into a new
                // MarketStockVo each time.
                Stock2955Vo stock2955Vo = new Stock2955Vo();
                for (int k = 0; k < length; k++)
                {
                  MarketStockVo marketStockVo = new MarketStockVo();
                  stock2955Vo.decode(rankReader, firstSortType, requestFiledCount);
                  marketStockVo.setStockCode(stock2955Vo.code);
                  marketStockVo.setStockName(stock2955Vo.name);
                  marketStockVo.setDecl(stock2955Vo.decLen);
                  marketStockVo.setZs(stock2955Vo.zshou);
                  marketStockVo.setZxData(stock2955Vo.zx);
                  marketStockVo.setCje(stock2955Vo.cje);
                  marketStockVo.setType(stock2955Vo.type);
                  marketStockVo.ggss = stock2955Vo.ggsm;
                  // Change text: "--" stays as it is, a value with a minus sign gets "%", and any
                  // other gets "+" and "%". For example "1.25" becomes "+1.25%" and "-0.80"
                  // becomes "-0.80%".
                  String str2 = ColorUtils.formatRate(stock2955Vo.zsu, ColorUtils.formatPrice(stock2955Vo.zx, stock2955Vo.decLen));
                  if (str2.trim().equals("--"))
                    marketStockVo.setFiveZf(str2);
                  else if (str2.contains("-"))
                    marketStockVo.setFiveZf(str2 + "%");
                  else
                    marketStockVo.setFiveZf("+" + str2 + "%");
                  marketStockVo.setLoanable(stock2955Vo.isLoanable);
                  marketStockVo.setFiveColor(ColorUtils.getRateColor(stock2955Vo.zsu + 10000));
                  // Net amount is inflow minus outflow, cast to long. A result without a minus
                  // sign gets a leading "+", and its color comes from the same difference.
                  String str3 = Functions.formatAmount((long)(stock2955Vo.drzjlr - stock2955Vo.drzjlc));
                  if (!str3.contains("-"))
                    str3 = "+" + str3;
                  marketStockVo.setJe(str3);
                  marketStockVo.setJeColor(ColorUtils.getDiffColor(stock2955Vo.drzjlr - stock2955Vo.drzjlc));
                  // Turnover gets "%" unless it is "--".
                  String str4 = ColorUtils.formatTurnover(stock2955Vo.hs);
                  if (str4.trim().equals("--"))
                    marketStockVo.setHsl(str4);
                  else
                    marketStockVo.setHsl(str4 + "%");
                  marketStockVo.setHslColor(-857518);
                  stocks.add(marketStockVo);
                  // Stores the row index k within this reply, for rows of both series.
                  this.codeIndexMap.put(marketStockVo.stockCode, k);
                }
                rankReader.close();
                // Posting what 0 makes uiHandler send a new 3214 batch, so every ranking reply for
                // the first series, periodic ones included, asks again for all related lists.
                if (firstSortType == this.requestCodes[0])
                {
                  postStockList(0, stocks);
                  if (stocks.size() > 0)
                    this.stockList.addAll(stocks);
                }
                if (firstSortType == this.requestCodes[1])
                  postStockList(1, stocks);
              }
            }
            else if (responseBody.type == 3214)
            {
              // A 3214 reply carries the stock code it belongs to, two skipped shorts, then the
              // entry count.
              PacketReader relatedReader = new PacketReader(responseBody.data);
              String str1 = relatedReader.readString();
              relatedReader.readShort();
              relatedReader.readShort();
              int i = relatedReader.readShort();
              ArrayList<Stock3214Vo> relatedStocks = new ArrayList<Stock3214Vo>();
              for (; j < i; j++)
              {
                Stock3214Vo stock3214Vo = new Stock3214Vo();
                stock3214Vo.decode(relatedReader);
                relatedStocks.add(stock3214Vo);
              }
              relatedReader.close();
              // An empty reply leaves that row's old related list in place.
              if (relatedStocks.size() > 0)
              {
                // A code missing from codeIndexMap makes intValue throw, and the outer catch drops
                // the reply.
                int intValue = this.codeIndexMap.get(str1).intValue();
                this.stockList.get(intValue).get3214List().clear();
                this.stockList.get(intValue).get3214List().addAll(relatedStocks);
                // The redraw goes through uiHandler with the whole stockList, followed by
                // afterDataUpdate.
                Message uiMessage = this.uiHandler.obtainMessage(100, this.stockList);
                this.uiHandler.sendMessage(uiMessage);
                afterDataUpdate();
              }
            }
          }
        }
      }
    }
    catch (Exception e1)
    {
      // Malformed responses are ignored
    }
  }

  /**
   * The toast shows only while the tag is still Boolean.TRUE, meaning the request was sent and no
   * reply has come since. valueOf(true) returns the cached TRUE instance, so the identity test
   * holds. Setting the tag to false keeps later failures of the same periodic request silent until
   * refresh builds a new one. Related batches are not checked here.
   */
  @Override
  public void netException(Request request, Exception exception)
  {
    super.netException(request, exception);
    if ((request == this.autoRequest) || (request == this.singleRequest))
    {
      if (request.getTag() == Boolean.TRUE)
        showShortToast(R.string.request_data_exception);
      request.setTag(Boolean.valueOf(false));
    }
  }

  /**
   * A timeout clears the tag without a toast, so a later error on the same request is silent too.
   */
  @Override
  public void handleTimeout(Request request)
  {
    super.handleTimeout(request);
    if ((request == this.autoRequest) || (request == this.singleRequest))
      request.setTag(Boolean.valueOf(false));
  }

  /**
   * what carries the series index: 0 for the first series, 1 for the second.
   */
  private void postStockList(int what, ArrayList<MarketStockVo> list)
  {
    Message uiMessage = this.uiHandler.obtainMessage(what, list);
    this.uiHandler.sendMessage(uiMessage);
  }

  /**
   * Recolors adapters and labels whenever a lookFace is given and the fragment is attached. Each
   * label's divider is hidden and its name color follows the theme. Header colors need the views
   * made in onCreateView, hence the rootView check. BLACK returns and WHITE breaks; both end the
   * method.
   */
  @Override
  public void changeLookFace(LookFace lookFace)
  {
    super.changeLookFace(lookFace);
    if ((lookFace != null) && (getActivity() != null))
    {
      if (this.listAdapters != null)
        for (int k = 0; k < this.listAdapters.length; k++)
          this.listAdapters[k].changeLookFace(lookFace);
      if (this.labelViews != null)
      {
        RelativeLayout[] arrayOfRelativeLayout = this.labelViews;
        int m = arrayOfRelativeLayout.length;
        for (int n = 0; n < m; n++)
        {
          RelativeLayout labelLayout = arrayOfRelativeLayout[n];
          labelLayout.findViewById(R.id.divider).setVisibility(View.GONE);
          TextView labelName = (TextView)labelLayout.findViewById(R.id.indexName);
          if (lookFace == LookFace.WHITE)
            labelName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_self_stock_label_name));
          else
            labelName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
        }
      }
      switch (lookFace)
      {
      case BLACK:
        if (this.rootView != null)
        {
          this.joinLayout.setBackgroundColor(-15657958);
          this.descText.setBackgroundColor(-15657958);
          this.joinText.setTextColor(-10066330);
          this.descText.setTextColor(-10066330);
          this.titleName.setTextColor(-10066330);
          this.latestTitle.setTextColor(-10066330);
          this.changeTitle.setTextColor(-10066330);
          this.linkageTitle.setTextColor(-10066330);
          if (this.refreshListView != null)
            this.refreshListView.setBackgroundColor(getActivity().getResources().getColor( R.color.theme_black_market_bg_color));
          if (this.listView != null)
          {
            this.listView.setDivider(getActivity().getResources().getDrawable( R.drawable.theme_black_list_divider_line));
            this.listView.setBackgroundColor(getActivity().getResources().getColor( R.color.theme_black_market_bg_color));
          }
        }
        return;
      case WHITE:
        if (this.rootView != null)
        {
          this.joinLayout.setBackgroundColor(-986891);
          this.descText.setBackgroundColor(-986891);
          this.joinText.setTextColor(-8616044);
          this.descText.setTextColor(-8616044);
          this.titleName.setTextColor(-8616044);
          this.latestTitle.setTextColor(-8616044);
          this.changeTitle.setTextColor(-8616044);
          this.linkageTitle.setTextColor(-8616044);
          if (this.refreshListView != null)
            this.refreshListView.setBackgroundColor(getActivity().getResources().getColor( R.color.theme_white_market_bg));
          if (this.listView != null)
          {
            this.listView.setDivider(getActivity().getResources().getDrawable( R.drawable.theme_white_list_divider_line));
            this.listView.setBackgroundColor(getActivity().getResources().getColor( R.color.theme_white_market_bg));
          }
        }
        break;
      default:
        break;
      }
    }
  }
}
