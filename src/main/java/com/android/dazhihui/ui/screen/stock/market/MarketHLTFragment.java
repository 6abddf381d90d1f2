/*
 * Shows a pull-to-refresh market list whose headers, sections and server queries depend on the
 * menu_type argument 0 to 3, with one label row and one list adapter per title, chained in a
 * MergeAdapter under a shared header view. refresh builds one BatchRequest through buildRequest
 * and sends it once, then builds a second one and hands it to the base class as the periodic auto
 * request. handleResponse accepts only those two request objects, decodes packets of type 2990,
 * 3213 or 3215 into row objects, and posts each list to uiHandler with its section slot as the
 * message what. uiHandler picks the adapter setter by menuType. Clicks on the three sortable
 * header columns update sortColumn and sortState, which menu 1 writes into its request, and then
 * trigger another refresh.
 */
package com.android.dazhihui.ui.screen.stock.market;

import android.content.Intent;
import android.content.res.Resources;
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

import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.ui.model.stock.MarketManager;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.Stock2955Vo;
import com.android.dazhihui.ui.model.stock.Stock3213Vo;
import com.android.dazhihui.ui.model.stock.Stock3215Vo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.adapter.MergeAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTBaseAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTHangqingAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketHLTbiduiAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketListAdapter;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.MarketListScreenActivity;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 沪伦通页面
 */
public class MarketHLTFragment extends MarketBaseFragment{
	/**
	 * Handed to setAutoRequest for repeated use; handleResponse, netException and handleTimeout
	 * match it by identity, so it is replaced on every refresh.
	 */
	private BatchRequest autoRequest;
	/**
	 * Read from the menu_type argument in onCreateView and used from then on to pick titles,
	 * header layout, adapter class, request packets and how uiHandler casts its message object.
	 */
	private int menuType;
	/**
	 * One-shot request sent at once by refresh; its tag starts as TRUE so that a first network
	 * failure can raise a toast.
	 */
	private BatchRequest onceRequest;
	DzhRefreshListView refreshListView;
	private ListView listView;
	/**
	 * Indexed by section slot, the same value uiHandler receives as msg.what.
	 */
	protected MarketListAdapter[] adapters;
	protected IndexClickListener labelClickListener;
	LinearLayout joinLayout;
	LinearLayout titleLayout;
	LinearLayout closeLayout;
	TextView descriptionText;
	TextView  joinText;
	TextView  titleName;
	TextView  zhesuanTitle;
	TextView  jichuTitle;
	TextView  yijiaTitle;
	
	/**
	 * The value 1 selects the head_zfpx_arrow drawable and any other value the default arrow; menu
	 * 1 sends it as the last byte of its request.
	 */
	public int sortState = 0;
	/**
	 * Menu 1 sends this as a byte just before sortState; picking a different column resets
	 * sortState to 0 first.
	 */
	public int sortColumn = 1; //1为折算价，4为基础价，6为溢价率
	
	
	/**
	 * Writes menu_type into the caller's bundle, which then becomes the fragment's arguments, so
	 * the bundle must not be null.
	 */
	public static MarketHLTFragment newInstance(Bundle bundle,int menuType) {
		MarketHLTFragment fm = new MarketHLTFragment();
		bundle.putInt("menu_type", menuType);
		fm.setArguments(bundle);
		return fm;
	}

	/**
	 * These defaults stay in effect only if menu_type is outside 0 to 3, because onCreateView
	 * replaces them for each known menu.
	 */
	public MarketHLTFragment() {
		titles = new String[]{"沪伦通CDR"};
		moreVisible = new boolean[]{true,true};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.market_hlt_layout, null);
		// Read before the switch below because the title count it selects sizes labelViews and
		// adapters.
		menuType = getArguments().getInt("menu_type");
		// Only menu 3 sets jumpVisible and jumpTexts here, with equal lengths as createLabelView
		// requires before it shows a jump bar.
		switch(menuType){
		case 0:
			titles = new String[] { "沪伦通CDR" };
			moreVisible = new boolean[]{true, true};
			break;
		case 1:
			titles = new String[]{"CDR比对", "GDR比对"};
			moreVisible = new boolean[]{true, true};
			break;
		case 2:
			titles = new String[]{"CDR关联证券", "GDR关联证券"};
			moreVisible = new boolean[]{true,true};
			break;
		case 3:
			titles = new String[]{"沪市股", "伦敦股"};
			moreVisible = new boolean[]{false,false};
			
			jumpVisible = new boolean[]{true,true};
			jumpTexts = new String[]{"立即开户", "立即开户"};
			break;
		}
		// All three containers are sized by titles.length, so slot i of labelViews, adapters and
		// the uiHandler what value refer to the same section.
		labelViews = new RelativeLayout[titles.length];
		mergeAdapter = new MergeAdapter();
		adapters = new MarketListAdapter[titles.length];
		refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.dzh_listview);
		// Lets the list keep scrolling while a pull refresh is pending; the refresh finishes when
		// handleResponse calls completeRefresh.
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
				
			}
		});
		listView = refreshListView.getRefreshableView();
		View view = inflater.inflate(R.layout.market_hlt_layout_header, null);
		/**头部视图*/
		joinLayout = (LinearLayout) view.findViewById(R.id.market_top_canyu);
		titleLayout = (LinearLayout) view.findViewById(R.id.market_top_title);
		closeLayout = (LinearLayout) view.findViewById(R.id.market_close);
		descriptionText = (TextView) view.findViewById(R.id.market_top_shuoming);
		joinText = (TextView) view.findViewById(R.id.market_top_canyu_text);
		titleName = (TextView) view.findViewById(R.id.title_name);
		zhesuanTitle = (TextView) view.findViewById(R.id.title_zhesuan);
		jichuTitle = (TextView) view.findViewById(R.id.title_jichu);
		yijiaTitle = (TextView) view.findViewById(R.id.title_yijia);
		
		
		closeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinLayout.setVisibility(View.GONE);
				
			}
		});
		
		zhesuanTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Repeated clicks on the same column toggle the order, while switching columns
				// restarts it. Example: from sortState 0, a click passes state 1 (ascending
				// arrow), the next click passes 0 (default arrow), and clicking another column
				// resets to 0 and so passes 1 again.
				if (sortColumn != 1) {
					sortState = 0;
				}
				sortColumn = 1;
				setSortArrow(zhesuanTitle, sortState == 1 ? 0 : 1);
				
			}
		});
		jichuTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sortColumn != 4) {
					sortState = 0;
				}
				sortColumn = 4;
				setSortArrow(jichuTitle, sortState == 1 ? 0 : 1);
				
			}
		});
		yijiaTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (sortColumn != 6) {
					sortState = 0;
				}
				sortColumn = 6;
				setSortArrow(yijiaTitle, sortState == 1 ? 0 : 1);
				
			}
		});
		
		
		//参与和说明按钮
		joinLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StockNavigator.openUrl(MarketHLTFragment.this.getActivity(), "https://mnews.example/wap/style/hlt/qs-info.html", null);
				
			}
		});
		// Menus 0 and 3 hide the column titles and description, menu 1 hides the join banner and
		// renames the first column, and menu 2 keeps the titles and banner but hides the
		// description.
		if (menuType == 0 || menuType == 3) {
			titleLayout.setVisibility(View.GONE);
			descriptionText.setVisibility(View.GONE);
		} else if (menuType == 1) {
			joinLayout.setVisibility(View.GONE);
			descriptionText.setVisibility(View.VISIBLE);
			zhesuanTitle.setText("DR报价");
			
		}else {
			descriptionText.setVisibility(View.GONE);
		}
		
		// Added before setAdapter, which ListView requires on older platform versions.
		listView.addHeaderView(view);
		
		// Each section is its label view followed by its adapter, so the merged list shows them in
		// title order.
		for (int i = 0; i <= titles.length - 1; i++) {
			labelViews[i] = createLabelView(i, inflater);
			mergeAdapter.addView(labelViews[i]);
			MarketListAdapter adapter = createListAdapter(i);
			adapters[i] = adapter;
			mergeAdapter.addAdapter(adapter);
		}
		
		listView.setAdapter(mergeAdapter);
		listView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

			}
		});
		// Starts loading as soon as the view exists, without waiting for show.
		refresh();
		return rootView;
	}
	
	 //设置升序和降序
    public void setSortArrow(TextView textview, int state) {
        // Stores the new state, picks the default arrow for any state other than 1 and the
        // head_zfpx_arrow drawable for 1, and sizes it to its minimum bounds, which
        // setCompoundDrawables requires.
        Resources resource = getResources();
        this.sortState = state;
        boolean defaultSort = false;
        if (state != 1) {
            defaultSort = true;
        }
        if (defaultSort) {
        	Drawable left = resource.getDrawable(R.drawable.head_dfpx_arrow);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        	textview.setCompoundDrawables(null, null, left, null);
        	
        }
       
        else {
        	Drawable left = resource.getDrawable(R.drawable.head_zfpx_arrow);
        	left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        	textview.setCompoundDrawables(null, null, left, null);
        }
        // Clears the arrows on the other two columns so that only the active sort column shows
        // one; a view with an id other than these three clears nothing.
        int id = textview.getId();
        if (id == R.id.title_jichu) {
        	zhesuanTitle.setCompoundDrawables(null, null, null, null);
        	yijiaTitle.setCompoundDrawables(null, null, null, null);
        } else if (id == R.id.title_zhesuan) {
        	jichuTitle.setCompoundDrawables(null, null, null, null);
        	yijiaTitle.setCompoundDrawables(null, null, null, null);
        } else if (id == R.id.title_yijia) {
        	zhesuanTitle.setCompoundDrawables(null, null, null, null);
        	jichuTitle.setCompoundDrawables(null, null, null, null);
        }
        // Resends with the new sortColumn and sortState, which only the menu 1 request carries.
        refresh();
    }
	
	@Override
	protected RelativeLayout createLabelView(int i,
			LayoutInflater inflater) {
		RelativeLayout layout = (RelativeLayout) inflater
				.inflate(R.layout.market_hlt_label_layout, null);
		TextView indexName = (TextView) layout.findViewById(R.id.indexName);
		ImageView imageTextView = (ImageView) layout.findViewById(R.id.moreTv);
		TextView jumpbar = (TextView) layout.findViewById(R.id.jump_bar);
		// A new listener is made for each label, so this field ends up holding the one for the
		// last label.
		labelClickListener = new IndexClickListener(i);
		indexName.setOnClickListener(labelClickListener);
		imageTextView.setOnClickListener(labelClickListener);
		jumpbar.setOnClickListener(labelClickListener);
		if (moreVisible != null && moreVisible.length > i) {
			imageTextView.setVisibility(moreVisible[i] ? View.VISIBLE
					: View.INVISIBLE);
		}
		// The jump bar is configured only when both arrays exist, cover index i and have equal
		// lengths; otherwise it keeps its layout defaults.
		if (jumpVisible != null && jumpVisible.length > i
				&& jumpTexts != null && jumpTexts.length == jumpVisible.length) {
			jumpbar.setText(jumpTexts[i]);
			jumpbar.setVisibility(jumpVisible[i] ? View.VISIBLE : View.GONE);
		}
		indexName.setText(titles[i]);
		return layout;
	}
	
	
	
	@Override
	public void onMoreClick(int position) {
		Bundle bundle = new Bundle();
		// Only section 0 under menu 0 opens the full list screen; every other section or menu does
		// nothing on its more button.
		switch (position) {
		case 0://沪伦通
			if(menuType == 0){
				MarketVo marketVo = MarketManager.get().getMarketVoByName("沪伦通");
				marketVo.setCurrentChild(0);
				bundle.putParcelable("market_vo", marketVo);	
				bundle.putInt("sequenceID", 1);
				Intent intent = new Intent(getActivity(), MarketListScreenActivity.class);
				MarketManager.get().setStatisticsUserAction("", "沪伦通CDR更多");
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected MarketListAdapter createListAdapter(int index) {
		MarketListAdapter adapter = null;
		// The adapter class depends only on menuType, so every section of one menu uses the same
		// class; each adapter starts with null data until uiHandler fills it.
		switch (menuType) {
		case 0:
			adapter = new MarketHLTListAdapter(null,getActivity(), adapterCallback);
			break;
		case 1:{
			adapter = new MarketHLTbiduiAdapter(null, getActivity(), adapterCallback);
		}
			break;
		case 2:
			adapter = new MarketHLTHangqingAdapter(null, getActivity(), adapterCallback);
			break;
		case 3:
			adapter = new MarketHLTBaseAdapter(null, getActivity(), adapterCallback);
			break;
		default:
			adapter = new MarketHLTListAdapter(null,getActivity(), adapterCallback);
		break;
		}
		return adapter;
	}
	
	@Override
	public void show() {
		super.show();
		refresh();
	}
	
	@Override
	public void reload() {
		refresh();
	}
	
	@Override
	public void refresh() {
		// Both requests are rebuilt on each call, so the current sortColumn and sortState go out
		// with them.
		super.refresh();
		onceRequest = buildRequest();
		// TRUE marks the request as not yet answered; netException toasts only while the tag is
		// still TRUE.
		onceRequest.tag = Boolean.TRUE;
		onceRequest.label = "CDR----单次包 NioRequest";
		registRequestListener(onceRequest);
		sendRequest(onceRequest);
		
		int timeout = AppState.getInstance().refreshInterval;
		// refreshInterval is in seconds, and 0 falls back to 5, giving a 5000 ms period.
		setAutoRequestPeriod((timeout == 0 ? 5 : timeout) * 1000);
		autoRequest = buildRequest();
		autoRequest.label = "CDR-----自动包  NioRequest";
		autoRequest.tag = Boolean.TRUE;
		registRequestListener(autoRequest);
		setAutoRequest(autoRequest);
		startAutoRequestPeriod();
		afterRefresh();
		
	}
	
	 /**
	  * Returns null for any menuType outside 0 to 3. Each case writes the packet fields in the
	  * order the server reads them; menus 2 and 3 send two packets, while menus 0 and 1 send only
	  * the first one they build.
	  */
	 private BatchRequest buildRequest() {
		 BatchRequest  batchRequest = null;
		 switch (menuType) {
		case 0:
			RequestPacket2[] requestPacket2s = new RequestPacket2[2];
			requestPacket2s[0] = new RequestPacket2(2990);
			// Queries the list for stockTypes[0], which handleResponse later maps to section 0.
			requestPacket2s[0].writeShort(stockTypes[0]);
			requestPacket2s[0].writeInt(0);
			requestPacket2s[0].writeByte(1);
			requestPacket2s[0].writeByte(0);
			requestPacket2s[0].writeShort(0);
			requestPacket2s[0].writeShort(20);
			requestPacket2s[0].name = "CDR系列";
			batchRequest = new BatchRequest(requestPacket2s[0]);
			break;
		case 1:
			RequestPacket2[] requestPacket2s3 = new RequestPacket2[2];
			requestPacket2s3[0] = new RequestPacket2(3213);
			requestPacket2s3[0].writeShort(71);
			requestPacket2s3[0].writeShort(0);
			requestPacket2s3[0].writeShort(20);
			// The column and order bytes follow the fixed fields, so the header clicks change the
			// server's sort for this menu.
			requestPacket2s3[0].writeByte(sortColumn);
			requestPacket2s3[0].writeByte(sortState);
			requestPacket2s3[0].name = "CDR比对系列";
			requestPacket2s3[1] = new RequestPacket2(2990);
			requestPacket2s3[1].name = "沪伦通";
			// Only the first packet goes into the batch, so the 3213 response is the only reply
			// this menu expects.
			batchRequest = new BatchRequest(requestPacket2s3[0]);
			break;
		case 2:
			RequestPacket2[] requestPacket2s2 = new RequestPacket2[2];
			requestPacket2s2[0] = new RequestPacket2(3214);
			requestPacket2s2[0].writeShort(stockTypes[0]);
			requestPacket2s2[0].writeInt(0);
			requestPacket2s2[0].writeByte(0);
			requestPacket2s2[0].writeByte(0);
			requestPacket2s2[0].writeShort(0);
			requestPacket2s2[0].writeShort(20);
			requestPacket2s2[0].name = "CDR系列";
			requestPacket2s2[1] = new RequestPacket2(2990);
			requestPacket2s2[1].name = "GDR系列";
			// Both packets go into the batch; the second is sent with no payload written.
			batchRequest = new BatchRequest(requestPacket2s2);
			break;
		case 3:
			RequestPacket2[] requestPacket2s4 = new RequestPacket2[2];
			requestPacket2s4[0] = new RequestPacket2(3215);
			// One 3215 packet per entry of marketCodes, so the two replies land in sections 0 and
			// 1.
			requestPacket2s4[0].writeShort(marketCodes[0]);
			requestPacket2s4[0].writeShort(0);
			requestPacket2s4[0].writeShort(20);
			requestPacket2s4[0].writeByte(0);
			requestPacket2s4[0].writeByte(1);
			requestPacket2s4[0].name = "CDR基础券--沪市";
			requestPacket2s4[1] = new RequestPacket2(3215);
			requestPacket2s4[1].writeShort(marketCodes[1]);
			requestPacket2s4[1].writeShort(0);
			requestPacket2s4[1].writeShort(20);
			requestPacket2s4[1].writeByte(0);
			requestPacket2s4[1].writeByte(1);
			requestPacket2s4[1].name = "CDR基础券--伦敦";
			batchRequest = new BatchRequest(requestPacket2s4);
			break;
		}
		 
		 return batchRequest;
		
	}
	 
	 
	 @Override
	 public void handleResponse(Request request, Response response) {
		 // Ends the pull-to-refresh animation 100 ms after any response arrives, even one for a
		 // request this fragment did not build.
		 new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshListView.completeRefresh(true);
				}
			}, 100L);
		 try {
			// Replies to requests other than these two are ignored apart from ending the refresh
			// animation.
			if (request == autoRequest || request == onceRequest) {
				// Marks the request as answered so later network errors on it raise no toast.
				request.setTag(Boolean.FALSE);
				ResponsePacket responsePacket;
				ResponsePacket.ResponseBody responseBody;
				responsePacket = (ResponsePacket)response;
				if (responsePacket == null) {
				} else if ((responseBody = responsePacket.body) != null) {
					new StringBuilder("返回--").append(responseBody.type);
					if (responseBody.type == 2990) {
						PacketReader packetReader = new PacketReader(
								responseBody.data);
						// The reply header is a market short, a time int, one skipped short and a
						// row count short; the count bounds the decode loop below.
						int marketID = packetReader.readShort();
						int time = packetReader.readInt();
						packetReader.readShort();
						//总条数
						int count = packetReader.readShort();
						ArrayList<MarketStockVo> arrayList = new ArrayList<MarketStockVo>();
						if (marketID == stockTypes[0] || marketID == stockTypes[1]) {
							// One decoder object is reused for every row, while each row gets its
							// own MarketStockVo, so nothing kept from modle2955Vo must outlive the
							// loop.
							Stock2955Vo modle2955Vo = new Stock2955Vo();
							for (int i = 0; i < count; i++) {
								MarketStockVo modleVo = new MarketStockVo();
								modle2955Vo.decode(packetReader, marketID, time);
								
								modleVo.setStockCode(modle2955Vo.code);
								modleVo.setStockName(modle2955Vo.name);
								modleVo.setDecl(modle2955Vo.decLen);
								modleVo.setZs(modle2955Vo.zshou);
								modleVo.setZxData(modle2955Vo.zx);
								modleVo.setCje(modle2955Vo.cje);
								modleVo.setType(modle2955Vo.type);
								modleVo.ggss = modle2955Vo.ggsm;
								
								// A rate formatted as "1.23" becomes "+1.23%", "-0.50" stays
								// signed as "-0.50%", and "--" is kept unchanged for missing data.
								String strFivezf =  ColorUtils.formatRate(modle2955Vo.zsu,
										 ColorUtils.formatPrice(modle2955Vo.zx, modle2955Vo.decLen));
								if (strFivezf.trim().equals("--")) {
									modleVo.setFiveZf(strFivezf);
								} else {
									if (strFivezf.contains("-")) {
										modleVo.setFiveZf(strFivezf + "%");
									} else {
										modleVo.setFiveZf("+" + strFivezf + "%");
									}
									
								}
								modleVo.setLoanable(modle2955Vo.isLoanable);
								
								// The color helper receives the rate offset by 10000 rather than
								// the raw value.
								modleVo.setFiveColor(ColorUtils.getRateColor(
										modle2955Vo.zsu + 10000));
								
								// The net amount is inflow minus outflow; a result without a minus
								// sign gets a leading plus, so 1200 in and 200 out shows as a plus
								// amount, and its color follows the same difference.
								String je = Functions.formatAmount(modle2955Vo.drzjlr - modle2955Vo.drzjlc);
								if (!je.contains("-")) {
									je = "+" + je;
									
								}
								modleVo.setJe(je);
								modleVo.setJeColor(ColorUtils.getDiffColor(
									modle2955Vo.drzjlr - modle2955Vo.drzjlc));
								String strhslData = ColorUtils.formatTurnover(modle2955Vo.hs);
								if (strhslData.trim().equals("--")) {
									modleVo.setHsl(strhslData);
								} else {
									modleVo.setHsl(strhslData + "%");
								}
								modleVo.setHslColor(-857518);
								arrayList.add(modleVo);
							}
							packetReader.close();
							// Market stockTypes[0] fills section 0 and stockTypes[1] section 1;
							// any other market is dropped after the reader is closed.
							if (marketID == stockTypes[0]) {
								postStockList(0, arrayList);
							} 
							if (marketID == stockTypes[1]) {
								postStockList(1, arrayList);
							}
							
						} else {
							packetReader.close();
						}
					} else if (responseBody.type == 3213) {
						PacketReader packetReader = new PacketReader(responseBody.data);
						int dataType = packetReader.readShort();
						packetReader.readShort();
						packetReader.readShort();
						int iRefCount = packetReader.readShort(); // 结果个数
						ArrayList<Stock3213Vo> result = new ArrayList<Stock3213Vo>();
						for (int i = 0; i < iRefCount; i++) {
							Stock3213Vo modleVo = new Stock3213Vo();
							modleVo.decode(packetReader);
							result.add(modleVo);
						}
						packetReader.close();
						// Only data type 71, the value menu 1 requests, is posted, and always to
						// section 0.
						if (dataType == 71) {
							Message message = uiHandler.obtainMessage(0, result);
							uiHandler.sendMessage(message);
						} 
						
					} else if (responseBody.type == 3215) {
						PacketReader packetReader = new PacketReader(responseBody.data);
						int dataType = packetReader.readShort();
						packetReader.readShort();
						packetReader.readShort();
						int iRefCount = packetReader.readShort(); // 结果个数
						// Rows are decoded only for the two requested market codes; code
						// marketCodes[0] fills section 0 and marketCodes[1] section 1.
						if (dataType == marketCodes[0] || dataType == marketCodes[1]) {
							ArrayList<Stock3215Vo> result = new ArrayList<Stock3215Vo>();
							for (int i = 0; i < iRefCount; i++) {
								Stock3215Vo modleVo = new Stock3215Vo();
								modleVo.decode(packetReader);
								result.add(modleVo);
							}
							packetReader.close();
							if (dataType == marketCodes[0]) {
								postBlockList(0, result);
							} 
							if (dataType == marketCodes[1]) {
								postBlockList(1, result);
							}
						} else {
							packetReader.close();
						}
					}
						
					
					
				}
				
			}
			
		} catch (Exception e) {
		}
		
	 }

	 
	 @Override
	 public void netException(Request request, Exception e) {
	 	super.netException(request, e);
	 	if (request == autoRequest || request == onceRequest) {
	 		// The toast appears only if no response, exception or timeout has yet been handled for
	 		// this request object.
	 		if (request.getTag() == Boolean.TRUE) {
	 			showShortToast(R.string.request_data_exception);
	 		}
	 		request.setTag(Boolean.FALSE);
	 	}
	 }
	 
	 @Override
	 public void handleTimeout(Request request) {
		 super.handleTimeout(request);
		 if (request == autoRequest || request == onceRequest) {
			 Boolean timedOut = true;
			 // Clears the tag so a later exception on the same request raises no toast.
			 request.setTag(Boolean.FALSE);
		 }
	 }
	
		/**
		 * 显示股票数据
		 */
		protected Handler uiHandler = new Handler() {
			@SuppressWarnings("rawtypes")
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what is the section slot set by the posting code, and the list type in msg.obj
				// must match the cast chosen by menuType below.
				int what = msg.what;
				switch (menuType) {
				case 0:
					ArrayList<MarketStockVo> result = (ArrayList<MarketStockVo>) msg.obj;
					// Only menus 0 and 2 record their list in stockLists, which openStockDetail
					// reads.
					stockLists.put(what, result);
					// Skips any slot equal to titles.length or beyond the adapter array, so a
					// reply for a section this menu lacks is dropped.
					if (what != titles.length && adapters != null && what < adapters.length) {
						adapters[what].setData(result, adapters[what]);
					}
					break;
				case 1:
					ArrayList<Stock3213Vo> result2 = (ArrayList<Stock3213Vo>) msg.obj;
					if (what != titles.length && adapters != null && what < adapters.length) {
						((MarketHLTbiduiAdapter)adapters[what]).setData3213(result2, adapters[what]);
					}
					break;
				case 2:
					ArrayList<MarketStockVo> result3 = (ArrayList<MarketStockVo>) msg.obj;
					stockLists.put(what, result3);
					if (what != titles.length && adapters != null && what < adapters.length) {
						adapters[what].setData(result3, adapters[what]);
					}
					break;
				case 3:
					ArrayList<Stock3215Vo> result4 = (ArrayList<Stock3215Vo>) msg.obj;
					if (what != titles.length && adapters != null && what < adapters.length) {
						((MarketHLTBaseAdapter)adapters[what]).setData3215(result4, adapters[what]);
					}
					break;
				}
				
				
			}
		};
		
		/**
		 * Sends through uiHandler so adapters are updated on the handler's looper instead of the
		 * network callback thread.
		 */
		private void postStockList(int what, ArrayList<MarketStockVo> list) {
			Message msg = uiHandler.obtainMessage(what, list);
			uiHandler.sendMessage(msg);
		}
		
		/**
		 * Same hand-off as postStockList, for the 3215 rows of menu 3.
		 */
		private void postBlockList(int what, ArrayList<Stock3215Vo> list) {
			Message msg = uiHandler.obtainMessage(what, list);
			uiHandler.sendMessage(msg);
		}
		
		/**
		 * Market ids compared with the 2990 reply to choose section 0 or 1; the first one is also
		 * written into the menu 0 and menu 2 requests.
		 */
		protected int[] stockTypes = new int[] {71, 100};
		
		/**
		 * Codes written into the two menu 3 requests and matched against the 3215 reply's data
		 * type to choose its section.
		 */
		protected int[] marketCodes = new int[] {4, 3};
		
		
		@Override
		public void onOpenTg(int pos) {
			// After the base handling, opens a fixed web page through StockNavigator.
			super.onOpenTg(pos);
			StockNavigator.openUrl(getActivity(), "http://tg.example/qudaotb.php?type=393&DZHSPECIAL=61", null);
			
		}
		
		@Override
		public void changeLookFace(LookFace face) {
			super.changeLookFace(face);
			// Runs only with a face and an attached activity, since the colors are read from the
			// activity's resources.
			if (face != null && getActivity() != null) {
				if (adapters != null) {
					for (int i = 0; i < adapters.length; i++) {
						adapters[i].changeLookFace(face);
					}
				}
				if (labelViews != null) {
					for (RelativeLayout layout : labelViews) {
						// Every label view hides its divider in both themes; only the label text
						// color depends on the face.
						layout.findViewById(R.id.divider).setVisibility(View.GONE);
						TextView indexName = (TextView) layout.findViewById(R.id.indexName);
						if (face == LookFace.WHITE) {
							indexName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_self_stock_label_name));
						} else {
							indexName.setTextColor(getActivity().getResources().getColor(R.color.theme_black_market_list_label_name));
						}
					}
				}
				switch (face) {
				case WHITE:
					// The header views are set in onCreateView, so the rootView check skips
					// recoloring before the view exists.
					if (rootView != null) {
						
						joinLayout.setBackgroundColor(0xfff0f0f5);
						descriptionText.setBackgroundColor(0xfff0f0f5);
						joinText.setTextColor(0xff7c8794);
						descriptionText.setTextColor(0xff7c8794);
						titleName.setTextColor(0xff7c8794);
						zhesuanTitle.setTextColor(0xff7c8794);
						jichuTitle.setTextColor(0xff7c8794);
						yijiaTitle.setTextColor(0xff7c8794);
						
						if (refreshListView != null) {
							refreshListView.setBackgroundColor(getActivity()
									.getResources().getColor(R.color.theme_white_market_bg));
						}
						if (listView != null) {
							listView.setDivider(getActivity().getResources().getDrawable(R.drawable.theme_white_list_divider_line));
							listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_white_market_bg));
						}
					}
					break;
				case BLACK:
					if (rootView != null) {
						joinLayout.setBackgroundColor(0xff11141a);
						descriptionText.setBackgroundColor(0xff11141a);
						joinText.setTextColor(0xff666666);
						descriptionText.setTextColor(0xff666666);
						titleName.setTextColor(0xff666666);
						zhesuanTitle.setTextColor(0xff666666);
						jichuTitle.setTextColor(0xff666666);
						yijiaTitle.setTextColor(0xff666666);
						if (refreshListView != null) {
							refreshListView.setBackgroundColor(getActivity()
									.getResources().getColor(R.color.theme_black_market_bg_color));
						}
						if (listView != null) {
							listView.setDivider(getActivity().getResources().getDrawable(R.drawable.theme_black_list_divider_line));
							listView.setBackgroundColor(getActivity().getResources().getColor(R.color.theme_black_market_bg_color));
						}
					}
					break;
				default:
					break;
			
				}
			}
		}
		
		
		
		
		@Override
		public void openStockDetail(int viewId, int labelPosition, int stockPosition) {		
			// stockLists is filled only for menus 0 and 2, so for the other menus the lookup finds
			// nothing and no screen opens.
			if (labelPosition >= 0 && labelPosition < stockLists.size()) {
				ArrayList<MarketStockVo> list = stockLists.get(labelPosition);
				if (list != null && stockPosition < list.size()) {
					Vector<StockVo> mStocks = new Vector<StockVo>();	
					// Every row of the section is converted, so the detail screen receives the
					// whole list together with the tapped position.
					for (int i = 0; i < list.size(); i++) {
						mStocks.add(new StockVo(list.get(i).getStockName(), list.get(i).getStockCode(), list.get(i).getType(), list.get(i).isLoanable(), list.get(i).getZx(), list.get(i).getZf(), list.get(i).getZd()));
					}
					final Bundle option = new Bundle();
					StockVo stockVo = mStocks.get(stockPosition);
					option.putParcelable("stock_vo", stockVo);			
					
					// stockPosition indexes mStocks, which has the same order as the section's
					// rows.
					StockNavigator.openStock(getActivity(), mStocks, stockPosition, option);
				}
			}	
		}
}
