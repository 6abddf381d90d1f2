/*
 * Shows one topic: its title and star rating come from the intent, and the title text, summary and
 * related stock list come from a request to the url extra. init binds the views and calls
 * loadTopic, which installs a fresh TopicAdapter and sends the request. handleResponse decodes the
 * UTF-8 reply into topic and feeds its data list to that adapter. The header's refresh button
 * calls loadTopic again, and tapping a stock row opens that stock.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponseListener;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.JpMornPostTopicVo;
import com.android.dazhihui.ui.model.stock.MorningPostTopicVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomScrollView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 异动主题详情页面，根据url请求主题数据，显示主题的标题、概述及相关股票列表
 */
public class MorningPostDetailScreen extends BaseActivity implements
		ResponseListener, DzhHeader.TitleListener {
	private DzhHeader header;
	private String url;// 异动主题url地址
	private String title;// 异动主题题目
	private String starNum;// 明星评级
	private TextView titleView;// 题目标签
	private RatingBar ratingBar;// 明星评级标签
	private TextView summaryView;// 主题概述
	private TextView themeTitleView;// 相关主题
	private NoScrollListView themeList;// 主题列表
	private CustomScrollView scrollView;
	private SimpleRequest request;
	private TopicAdapter adapter;
	private JpMornPostTopicVo topic;

	@Override
	public void init(Bundle savedInstanceState) {
		setContentView(R.layout.morningpostdetail_layout0);
		Intent intent = getIntent();
		// Without an intent, the three fields stay null.
		if (intent != null) {
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			starNum = intent.getStringExtra("starnum");
		}
		// 滚动控件
		scrollView = (CustomScrollView) findViewById(R.id.scroll_container);
		scrollView.setFillViewport(true);
		titleView = (TextView) findViewById(R.id.morningpostdetail_title);
		ratingBar = (RatingBar) findViewById(R.id.morningpostdetail_ratingbar);
		summaryView = (TextView) findViewById(R.id.morningpostdetail_content);
		themeTitleView = (TextView) findViewById(R.id.theme_title);
		themeTitleView.setText("");
		themeTitleView.setText(title);
		// Float.parseFloat throws on a null or non-numeric starnum, so the extra must hold a
		// number string such as "3.5".
		ratingBar.setRating(Float.parseFloat(starNum));
		themeList = (NoScrollListView) findViewById(R.id.theme_list);
		header = (DzhHeader) findViewById(R.id.morningdetail_upbar);
		header.setListeners(this, this);
		loadTopic();
	}

	private void loadTopic() {
		// A new adapter with no topics is set before each request, so a refresh empties the list
		// until the reply is decoded.
		adapter = new TopicAdapter();
		themeList.setAdapter(adapter);
		request = new SimpleRequest();
		request.payload = url;
		request.setListener(this);
		sendRequest(request);
	}

	/**
	 * 相关主题的股票代码和股票名
	 * 
	 */
	private final class TopicAdapter extends BaseAdapter {
		List<MorningPostTopicVo> topics;

		@Override
		public final int getCount() {
			return topics == null ? 0 : topics.size();
		}

		@Override
		public final Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MorningPostDetailScreen.this)
						.inflate(R.layout.ui_morningposttopic_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.codeView = (TextView) convertView
						.findViewById(R.id.item_code);
				viewHolder.summaryView = (TextView) convertView
						.findViewById(R.id.item_summary);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final String name = topics.get(position).getSname();
			final String code = topics.get(position).getScode();
			viewHolder.nameView.setText(name);
			viewHolder.codeView.setText(code);
			viewHolder.summaryView.setText(topics.get(position).getSummary());
			// Each row's listener captures that row's name and code, so a recycled view gets a new
			// listener every time it is bound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle extras = new Bundle();
					extras.putString("code", code);
					extras.putString("name", name);
					// The stock is opened with the row's name and code both in the StockVo and in
					// the extras bundle.
					StockVo stockVo = new StockVo(name, code, -1, false);
					StockNavigator.openStock(MorningPostDetailScreen.this, stockVo,
							extras);
				}
			});
			return convertView;
		}

		final class ViewHolder {
			TextView nameView;
			TextView codeView;
			TextView summaryView;
		}
	}

	@Override
	public void handleResponse(Request request, Response response) {
		if (response instanceof ByteResponse) {
			ByteResponse r = (ByteResponse) response;
			// Replies to a request that a later loadTopic call has replaced no longer match
			// this.request and are dropped.
			if (request == null || request != this.request) {
				return;
			}
			byte[] data = r.data;
			try {
				String result = new String(data, "utf-8");
				// One topic object is reused, so later replies are decoded into the same instance.
				if (topic == null) {
					topic = new JpMornPostTopicVo();
				}
				topic.decode(result);
				// The leading spaces indent the title by two characters and the summary by eight.
				titleView.setText("  " + topic.getTitle());
				summaryView.setText("        " + topic.getSummary());
				adapter.topics = topic.getDataList();
				adapter.notifyDataSetChanged();
				// Returns to the top so the new content is read from its start.
				scrollView.scrollTo(0, 0);
			} catch (UnsupportedEncodingException e) {
				Functions.logError();
			}
		}
	}

	@Override
	public void netException(Request request, Exception ex) {
	}

	@Override
	public void handleTimeout(Request request) {
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject title) {
		title.style = 8744;
		title.title = "异动主题";
		title.titleClickable = false;
		title.listener = new DzhHeader.ChildClickListener() {
			@Override
			public boolean OnChildClick(View v) {
				boolean isFinish = false;
				// Tag 0 closes the screen, 3 opens stock search and 2 reloads the topic; only
				// closing returns true.
				if ((Integer) v.getTag() == 0) {
					finish();
					isFinish = true;
				} else if ((Integer) v.getTag() == 3) {
					Intent intent = new Intent(MorningPostDetailScreen.this,
							SearchStockScreen.class);
					startActivity(intent);
				} else if ((Integer) v.getTag() == 2) {
					loadTopic();
				}
				return isFinish;
			}
		};
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
}
