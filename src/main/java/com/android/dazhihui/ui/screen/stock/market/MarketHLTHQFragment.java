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
  public static MarketHLTHQFragment newInstance(Bundle paramBundle)
  {
    MarketHLTHQFragment localMarketHLTHQFragment = new MarketHLTHQFragment();
    // Writes menu_type 1 into the caller's bundle, so this fragment always opens as the single CDR
    // list. The bundle must not be null.
    paramBundle.putInt("menu_type", 1);
    localMarketHLTHQFragment.setArguments(paramBundle);
    return localMarketHLTHQFragment;
  }

  private int menuType;
  private BatchRequest autoRequest;
  private BatchRequest singleRequest;
  private BatchRequest cdrRelatedRequest;
  private BatchRequest gdrRelatedRequest;
  private int requestCount;
  protected MergeAdapter mergeAdapter = null;
  public int sortOrder = 0;
  public int sortField = 1;
  protected MarketBaseFragment.IndexClickListener indexClickListener;
  protected MarketListAdapter[] listAdapters;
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
  private ArrayList<MarketStockVo> stockList = new ArrayList();
  private HashMap<String, Integer> codeIndexMap = new HashMap();
  protected Handler uiHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message paramMessage)
    {
      super.handleMessage(paramMessage);
      switch (paramMessage.what)
      {
      case 0:
        ArrayList localArrayList2 = (ArrayList)paramMessage.obj;
        // Stores the list under key 0, where openStockDetail reads it.
        MarketHLTHQFragment.this.stockLists.put(Integer.valueOf(0), localArrayList2);
        // Adapters exist only after onCreateView, so the list is still stored while they are
        // missing.
        if ((MarketHLTHQFragment.this.titles.length != 0) && (MarketHLTHQFragment.this.listAdapters != null) && (MarketHLTHQFragment.this.listAdapters.length > 0))
          MarketHLTHQFragment.this.listAdapters[0].setData(localArrayList2, MarketHLTHQFragment.this.listAdapters[0]);
        // Request the related securities of every listed stock
        if ((localArrayList2 != null) && (localArrayList2.size() != 0))
        {
          // One 3214 request per listed stock, asking from offset 0 for 50 related rows in the
          // current sort column and order. A null or empty list sends nothing. cdrRelatedRequest
          // is replaced each time the list arrives.
          RequestPacket2[] arrayOfRequestPacket2 = new RequestPacket2[localArrayList2.size()];
          for (int j = 0; j < localArrayList2.size(); j++)
          {
            arrayOfRequestPacket2[j] = new RequestPacket2(3214);
            arrayOfRequestPacket2[j].writeString(((MarketStockVo)localArrayList2.get(j)).stockCode);
            arrayOfRequestPacket2[j].writeShort(0);
            arrayOfRequestPacket2[j].writeShort(50);
            arrayOfRequestPacket2[j].writeByte(MarketHLTHQFragment.this.sortField);
            arrayOfRequestPacket2[j].writeByte(MarketHLTHQFragment.this.sortOrder);
            arrayOfRequestPacket2[j].label ="CDR关联证券";
          }
          MarketHLTHQFragment.this.cdrRelatedRequest = new BatchRequest(arrayOfRequestPacket2);
          MarketHLTHQFragment.this.cdrRelatedRequest.tag = Boolean.valueOf(true);
          MarketHLTHQFragment.this.cdrRelatedRequest.label = "CDR行情----单次包 NioRequest";
          MarketHLTHQFragment.this.registRequestListener(MarketHLTHQFragment.this.cdrRelatedRequest);
          MarketHLTHQFragment.this.sendRequest(MarketHLTHQFragment.this.cdrRelatedRequest);
        }
        break;
      case 100:
        // Related securities arrived: redraw the list
        ArrayList localArrayList1 = (ArrayList)paramMessage.obj;
        MarketHLTHQFragment.this.listAdapters[0].setData(localArrayList1, MarketHLTHQFragment.this.listAdapters[0]);
        break;
      default:
        break;
      }
    }
  };

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    getArguments();
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    this.rootView = paramLayoutInflater.inflate(R.layout.market_hlt_layout, null);
    this.menuType = getArguments().getInt("menu_type");
    // Menu type 0 shows both series as six-row blocks, each with a label header and a "more"
    // arrow. Types 1 and 2 show one 50-row series, with its name in the header title and no label
    // views.
    if (this.menuType == 0)
    {
      this.titles = new String[] { "CDR关联证券", "GDR关联证券" };
      this.moreVisible = new boolean[] { true, true };
      // labelViews exists only for type 0. changeLookFace skips the label loop when it is null.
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
    this.refreshListView.setScrollingWhileRefreshingEnabled(true);
    this.refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public final void onRefresh(PullToRefreshBase<ListView> paramPullToRefreshBase)
      {
        MarketHLTHQFragment.this.refresh();
      }
    });
    this.listView = ((ListView)this.refreshListView.getRefreshableView());
    View localView = paramLayoutInflater.inflate(R.layout.market_hlt_hq_layout_header, null);
    this.joinLayout = ((LinearLayout)localView.findViewById(R.id.market_top_canyu));
    this.joinLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        StockNavigator.openUrl(MarketHLTHQFragment.this.getActivity(), "https://news.example/wap/style/hlt/qs-info.html", null);
      }
    });
    this.closeLayout = ((LinearLayout)localView.findViewById(R.id.market_close));
    this.closeLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        // Hides the join banner until the view is created again.
        MarketHLTHQFragment.this.joinLayout.setVisibility(View.GONE);
      }
    });
    this.titleLayout = ((LinearLayout)localView.findViewById(R.id.market_top_title));
    this.descText = ((TextView)localView.findViewById(R.id.market_top_shuoming));
    this.joinText = ((TextView)localView.findViewById(R.id.market_top_canyu_text));
    this.titleName = ((TextView)localView.findViewById(R.id.title_name));
    this.latestTitle = ((TextView)localView.findViewById(R.id.title_zhesuan));
    this.latestTitle.setText("最新");
    this.changeTitle = ((TextView)localView.findViewById(R.id.title_jichu));
    this.changeTitle.setText("涨幅");
    this.linkageTitle = ((TextView)localView.findViewById(R.id.title_yijia));
    this.linkageTitle.setText("联动系数");
    this.latestTitle.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        // Switching to this column sets sortOrder to 1, which becomes indicator 0, so a new column
        // always starts at order 0. Clicking the same column again flips 0 to 1 and 1 to 0.
        // setSortIndicator stores the result in sortOrder.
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
      public final void onClick(View paramView)
      {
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
    // Sets the initial sort to column 2, order 0, and sends a first request. It must follow the
    // lookups of latestTitle and linkageTitle, because setSortIndicator clears their arrows.
    this.changeTitle.performClick();
    this.descText.setVisibility(View.GONE);
    this.listView.addHeaderView(localView);
    if (this.menuType == 0)
    {
      for (int j = 0; j <= -1 + this.titles.length; j++)
      {
        this.labelViews[j] = createLabelView(j, paramLayoutInflater);
        this.mergeAdapter.addView(this.labelViews[j]);
        MarketListAdapter localMarketListAdapter1 = createListAdapter(j);
        this.listAdapters[j] = localMarketListAdapter1;
        this.mergeAdapter.addAdapter(localMarketListAdapter1);
      }
    }
    else
    {
      // The single-series views hide the join banner and show the series name in the column header
      // instead of a label row.
      this.joinLayout.setVisibility(View.GONE);
      this.titleName.setText(this.titles[0]);
      for (int m = 0; m <= -1 + this.titles.length; m++)
      {
        MarketListAdapter localMarketListAdapter2 = createListAdapter(m);
        this.listAdapters[m] = localMarketListAdapter2;
        this.mergeAdapter.addAdapter(localMarketListAdapter2);
      }
    }
    this.listView.setAdapter(this.mergeAdapter);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
      {
      }
    });
    this.refresh();
    return this.rootView;
  }

  public final void setSortIndicator(TextView paramTextView, int order)
  {
    this.sortOrder = order;
    Drawable localDrawable1 = getResources().getDrawable(R.drawable.head_dfpx_arrow);
    Drawable localDrawable2 = getResources().getDrawable(R.drawable.head_zfpx_arrow);
    if (order == 0)
    {
      // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set to
      // its minimum size first.
      localDrawable1.setBounds(0, 0, localDrawable1.getMinimumWidth(), localDrawable1.getMinimumHeight());
      paramTextView.setCompoundDrawables(null, null, localDrawable1, null);
      paramTextView.setCompoundDrawablePadding(6);
    }
    else
    {
      localDrawable2.setBounds(0, 0, localDrawable2.getMinimumWidth(), localDrawable2.getMinimumHeight());
      paramTextView.setCompoundDrawables(null, null, localDrawable2, null);
      paramTextView.setCompoundDrawablePadding(6);
    }
    // Clear the arrow on the other column titles
    int sortField = paramTextView.getId();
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

  @Override
  protected final RelativeLayout createLabelView(int paramInt, LayoutInflater paramLayoutInflater)
  {
    RelativeLayout localRelativeLayout = (RelativeLayout)paramLayoutInflater.inflate(R.layout.market_hlt_label_layout, null);
    TextView localTextView1 = (TextView)localRelativeLayout.findViewById(R.id.indexName);
    ImageView localImageView = (ImageView)localRelativeLayout.findViewById(R.id.moreTv);
    TextView localTextView2 = (TextView)localRelativeLayout.findViewById(R.id.jump_bar);
    // indexClickListener is overwritten for each label. Each label's own views still keep the
    // listener built for its index.
    this.indexClickListener = new MarketBaseFragment.IndexClickListener(paramInt);
    localTextView1.setOnClickListener(this.indexClickListener);
    localImageView.setOnClickListener(this.indexClickListener);
    localTextView2.setOnClickListener(this.indexClickListener);
    // A false moreVisible hides the arrow with INVISIBLE, so the label keeps its width. A false jump
    // bar uses GONE.
    if ((this.moreVisible != null) && (this.moreVisible.length > paramInt))
    {
      localImageView.setVisibility(this.moreVisible[paramInt] ? 0 : 4);
    }
    // The jump bar is set up only when its text and flag arrays have the same length.
    if ((this.jumpVisible != null) && (this.jumpVisible.length > paramInt) && (this.jumpTexts != null) && (this.jumpTexts.length == this.jumpVisible.length))
    {
      localTextView2.setText(this.jumpTexts[paramInt]);
      localTextView2.setVisibility(this.jumpVisible[paramInt] ? 0 : 8);
    }
    localTextView1.setText(this.titles[paramInt]);
    return localRelativeLayout;
  }

  @Override
  public final void onMoreClick(int paramInt)
  {
    new Bundle();
  }

  @Override
  public final void openStockDetail(int paramInt1, int paramInt2, int paramInt3)
  {
    if ((paramInt2 >= 0) && (paramInt2 < this.stockLists.size()))
    {
      // Builds the whole list so the detail screen can move between neighbours, starting at the
      // tapped row.
      ArrayList<MarketStockVo> localArrayList = this.stockLists.get(paramInt2);
      if ((localArrayList != null) && (paramInt3 < localArrayList.size()))
      {
        Vector<StockVo> localVector = new Vector<StockVo>();
        for (int i = 0; i < localArrayList.size(); i++)
          localVector.add(new StockVo(localArrayList.get(i).getStockName(), localArrayList.get(i).getStockCode(), localArrayList.get(i).getType(), localArrayList.get(i).isLoanable(), localArrayList.get(i).getZx(), localArrayList.get(i).getZf(), localArrayList.get(i).getZd()));
        Bundle localBundle = new Bundle();
        localBundle.putParcelable("stock_vo", localVector.get(paramInt3));
        StockNavigator.openStock(getActivity(), localVector, paramInt3, localBundle);
      }
    }
  }

  @Override
  protected final MarketListAdapter createListAdapter(int paramInt)
  {
    // Every series uses the same adapter type; the index is not used.
    return new MarketHLTHangqingAdapter(null, getActivity(), this.adapterCallback);
  }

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

  @Override
  public void refresh()
  {
    super.refresh();
    this.singleRequest = buildRequest(this.sortField, this.sortOrder);
    this.singleRequest.tag = Boolean.valueOf(true);
    this.singleRequest.label = "CDR----单次包 NioRequest";
    registRequestListener(this.singleRequest);
    sendRequest(this.singleRequest);
    // A period of 0 seconds falls back to 5, so the period is never 0 ms. For example, 3 seconds
    // gives 3000 ms.
    int j = AppState.getInstance().refreshInterval;
    // Fall back to a 5 second period when none is configured
    if (j == 0)
      j = 5;
    setAutoRequestPeriod(1000 * j);
    // The auto request is rebuilt with the current sort on every refresh, so a column click also
    // changes what the periodic poll asks for.
    this.autoRequest = buildRequest(this.sortField, this.sortOrder);
    this.autoRequest.label = "CDR-----自动包  NioRequest";
    this.autoRequest.tag = Boolean.valueOf(true);
    registRequestListener(this.autoRequest);
    setAutoRequest(this.autoRequest);
    startAutoRequestPeriod();
    afterRefresh();
  }

  private BatchRequest buildRequest(int sortField, int sortOrder)
  {
    // Both series ask from offset 0 for requestCount rows: 6 in the combined view and 50 in the
    // single views.
    RequestPacket2[] arrayOfRequestPacket2 = new RequestPacket2[2];
    arrayOfRequestPacket2[0] = new RequestPacket2(2990);
    arrayOfRequestPacket2[0].writeShort(this.requestCodes[0]);
    arrayOfRequestPacket2[0].writeInt(0);
    arrayOfRequestPacket2[0].writeByte(sortField);
    // Only the first series follows the chosen sort column and order. The second is always sent
    // with 0 and 0, so the column titles do not reorder it.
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
      // Only answers to the four current request objects are handled. Each refresh replaces
      // autoRequest and singleRequest, so answers to older requests fail this identity check and
      // are dropped.
      if ((request == this.autoRequest) || (request == this.singleRequest) || (request == this.gdrRelatedRequest) || (request == this.cdrRelatedRequest))
      {
        // The tag is true until the first answer arrives. Clearing it here, before parsing, means
        // netException shows no toast once any answer has come back, even a malformed one.
        request.setTag(Boolean.valueOf(false));
        ResponsePacket localResponsePacket = (ResponsePacket)response;
        if (localResponsePacket != null)
        {
          ResponsePacket.ResponseBody localResponseMessage = localResponsePacket.body;
          if (localResponseMessage != null)
          {
            new StringBuilder("返回--").append(localResponseMessage.type);
            if (localResponseMessage.type == 2990)
            {
              PacketReader localPacketReader2 = new PacketReader(localResponseMessage.data);
              // The first short echoes the series code sent in the request. A code matching
              // neither requestCodes entry is discarded.
              int firstSortType = localPacketReader2.readShort();
              int requestFiledCount = localPacketReader2.readInt();
              localPacketReader2.readShort();
              int length = localPacketReader2.readShort();
              ArrayList<MarketStockVo> localArrayList2 = new ArrayList<MarketStockVo>();
              if ((firstSortType != this.requestCodes[0]) && (firstSortType != this.requestCodes[1]))
              {
                localPacketReader2.close();
              }
              else
              {
                // stockList is emptied for the first series only. It is refilled at the end of
                // this branch in the order of k, so codeIndexMap positions point at the same rows
                // in stockList.
                if (firstSortType == this.requestCodes[0])
                  this.stockList.clear();
                Stock2955Vo localStock2955Vo = new Stock2955Vo();
                for (int k = 0; k < length; k++)
                {
                  MarketStockVo localMarketStockVo = new MarketStockVo();
                  localStock2955Vo.decode(localPacketReader2, firstSortType, requestFiledCount);
                  localMarketStockVo.setStockCode(localStock2955Vo.code);
                  localMarketStockVo.setStockName(localStock2955Vo.name);
                  localMarketStockVo.setDecl(localStock2955Vo.decLen);
                  localMarketStockVo.setZs(localStock2955Vo.zshou);
                  localMarketStockVo.setZxData(localStock2955Vo.zx);
                  localMarketStockVo.setCje(localStock2955Vo.cje);
                  localMarketStockVo.setType(localStock2955Vo.type);
                  localMarketStockVo.ggss = localStock2955Vo.ggsm;
                  String str2 = ColorUtils.formatRate(localStock2955Vo.zsu, ColorUtils.formatPrice(localStock2955Vo.zx, localStock2955Vo.decLen));
                  // "--" is kept as is. A negative rate already carries its sign; a positive one
                  // gets "+". For example, "1.23" becomes "+1.23%" and "-0.50" becomes "-0.50%".
                  if (str2.trim().equals("--"))
                    localMarketStockVo.setFiveZf(str2);
                  else if (str2.contains("-"))
                    localMarketStockVo.setFiveZf(str2 + "%");
                  else
                    localMarketStockVo.setFiveZf("+" + str2 + "%");
                  localMarketStockVo.setLoanable(localStock2955Vo.isLoanable);
                  localMarketStockVo.setFiveColor(ColorUtils.getRateColor(localStock2955Vo.zsu + 10000));
                  // Net amount is inflow minus outflow, cast to long. For example, 300 in and 100
                  // out gives 200, shown with a leading "+". A negative result keeps its own "-".
                  String str3 = Functions.formatAmount((long)(localStock2955Vo.drzjlr - localStock2955Vo.drzjlc));
                  if (!str3.contains("-"))
                    str3 = "+" + str3;
                  localMarketStockVo.setJe(str3);
                  localMarketStockVo.setJeColor(ColorUtils.getDiffColor(localStock2955Vo.drzjlr - localStock2955Vo.drzjlc));
                  String str4 = ColorUtils.formatTurnover(localStock2955Vo.hs);
                  // "--" means no turnover value, so no "%" is added.
                  if (str4.trim().equals("--"))
                    localMarketStockVo.setHsl(str4);
                  else
                    localMarketStockVo.setHsl(str4 + "%");
                  localMarketStockVo.setHslColor(-857518);
                  localArrayList2.add(localMarketStockVo);
                  // Maps each code to its row position k, so a 3214 answer can find its row in
                  // stockList by the code it echoes back.
                  this.codeIndexMap.put(localMarketStockVo.stockCode, k);
                }
                localPacketReader2.close();
                if (firstSortType == this.requestCodes[0])
                {
                  postStockList(0, localArrayList2);
                  if (localArrayList2.size() > 0)
                    this.stockList.addAll(localArrayList2);
                }
                if (firstSortType == this.requestCodes[1])
                  postStockList(1, localArrayList2);
              }
            }
            else if (localResponseMessage.type == 3214)
            {
              PacketReader localPacketReader1 = new PacketReader(localResponseMessage.data);
              String str1 = localPacketReader1.readString();
              localPacketReader1.readShort();
              localPacketReader1.readShort();
              int i = localPacketReader1.readShort();
              ArrayList<Stock3214Vo> localArrayList1 = new ArrayList<Stock3214Vo>();
              for (; j < i; j++)
              {
                Stock3214Vo localStock3214Vo = new Stock3214Vo();
                localStock3214Vo.decode(localPacketReader1);
                localArrayList1.add(localStock3214Vo);
              }
              localPacketReader1.close();
              // An empty related list leaves the row's earlier list in place and triggers no
              // redraw.
              if (localArrayList1.size() > 0)
              {
                // Unboxing throws for a code not in codeIndexMap. The outer catch then drops this
                // answer.
                int intValue = this.codeIndexMap.get(str1).intValue();
                this.stockList.get(intValue).get3214List().clear();
                this.stockList.get(intValue).get3214List().addAll(localArrayList1);
                // Posts the shared stockList, whose rows are the same objects sent in the what-0
                // message, so the list is redrawn with the related securities attached.
                Message localMessage = this.uiHandler.obtainMessage(100, this.stockList);
                this.uiHandler.sendMessage(localMessage);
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

  @Override
  public void netException(Request request, Exception exception)
  {
    super.netException(request, exception);
    if ((request == this.autoRequest) || (request == this.singleRequest))
    {
      // A toast is shown only while no answer has yet arrived for this request. Clearing the tag
      // afterwards keeps repeated failures from showing more toasts.
      if (request.getTag() == Boolean.TRUE)
        showShortToast(R.string.request_data_exception);
      request.setTag(Boolean.valueOf(false));
    }
  }

  @Override
  public void handleTimeout(Request request)
  {
    super.handleTimeout(request);
    // Clearing the tag on timeout stops a later network error on the same request from showing a
    // toast.
    if ((request == this.autoRequest) || (request == this.singleRequest))
      request.setTag(Boolean.valueOf(false));
  }

  /**
   * what 0 carries the first series and what 1 the second.
   */
  private void postStockList(int what, ArrayList<MarketStockVo> list)
  {
    Message localMessage = this.uiHandler.obtainMessage(what, list);
    this.uiHandler.sendMessage(localMessage);
  }

  @Override
  public void changeLookFace(LookFace paramLookFace)
  {
    super.changeLookFace(paramLookFace);
    if ((paramLookFace != null) && (getActivity() != null))
    {
      if (this.listAdapters != null)
        for (int k = 0; k < this.listAdapters.length; k++)
          this.listAdapters[k].changeLookFace(paramLookFace);
      if (this.labelViews != null)
      {
        RelativeLayout[] arrayOfRelativeLayout = this.labelViews;
        int m = arrayOfRelativeLayout.length;
        for (int n = 0; n < m; n++)
        {
          RelativeLayout localRelativeLayout = arrayOfRelativeLayout[n];
          localRelativeLayout.findViewById(R.id.divider).setVisibility(View.GONE);
          TextView localTextView = (TextView)localRelativeLayout.findViewById(R.id.indexName);
          if (paramLookFace == LookFace.WHITE)
            localTextView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_self_stock_label_name));
          else
            localTextView.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
        }
      }
      switch (paramLookFace)
      {
      case BLACK:
        // The header fields are set in onCreateView, so theme colours are applied only once the
        // view exists.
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
        // Any other LookFace value changes only the adapters and labels above.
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
