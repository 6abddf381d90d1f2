/*
 * Shows one news item either in a WebView or as three text views that start from the extras and
 * are then overwritten by the fetched JSON. open packs the arguments into extras. init picks the
 * layout and sends the request, and handleResponse fills the text views. The field request and the
 * three views are set only on the text path.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.screen.BaseActivity;

import org.json.JSONObject;

/**
 * One news item. A ".json" url is fetched and shown as title, source, time and text
 * ({"data":{"title","source","otime","content"}}); any other url is shown as a web page.
 * Extras: url, id, title, column, source, time, code.
 */
public class NewsDetailInfo extends BaseActivity {
	private SimpleRequest request;
	private TextView titleView;
	private TextView infoView;
	private TextView contentView;

	/**
	 * Every argument is stored as a string, null included. The receiver reads only url, title,
	 * source and time.
	 */
	public static void open(Context context, String url, String id, String title, String column, String source,
			String time, String stockCode) {
		Intent intent = new Intent(context, NewsDetailInfo.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("id", id);
		bundle.putString("title", title);
		bundle.putString("column", column);
		bundle.putString("source", source);
		bundle.putString("time", time);
		bundle.putString("code", stockCode);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// A launch without extras is treated like one with an empty bundle, which gives a text
		// page that sends no request.
		if (extras == null) {
			extras = new Bundle();
		}
		String url = extras.getString("url");
		// Only a url ending in "json" takes the text path. A null url also lands there, but the
		// request below is skipped.
		if (url != null && !url.endsWith("json")) {
			WebView webView = new WebView(this);
			setContentView(webView);
			webView.loadUrl(url);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(24, 24, 24, 24);
		titleView = new TextView(this);
		titleView.setTextSize(18);
		titleView.setText(extras.getString("title"));
		infoView = new TextView(this);
		// join drops blank parts, so a missing source or time leaves no stray separator.
		infoView.setText(join(extras.getString("source"), extras.getString("time")));
		contentView = new TextView(this);
		root.addView(titleView);
		root.addView(infoView);
		root.addView(contentView);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(root);
		setContentView(scroll);
		if (url != null) {
			request = new SimpleRequest();
			request.payload = url;
			registRequestListener(request);
			sendRequest(request);
		}
	}

	/**
	 * Trims both parts and puts two spaces between them only when both are non-blank. For example,
	 * ("A ", " 10:30") gives "A  10:30" and (null, "10:30") gives "10:30".
	 */
	private static String join(String a, String b) {
		StringBuilder sb = new StringBuilder();
		if (a != null && a.trim().length() > 0) {
			sb.append(a.trim());
		}
		if (b != null && b.trim().length() > 0) {
			sb.append(sb.length() > 0 ? "  " : "").append(b.trim());
		}
		return sb.toString();
	}

	@Override
	public void handleResponse(Request req, Response response) {
		super.handleResponse(req, response);
		// Replies to other requests, and replies without bytes, are ignored.
		if (req != request || !(response instanceof ByteResponse) || ((ByteResponse) response).data == null) {
			return;
		}
		try {
			JSONObject root = new JSONObject(new String(((ByteResponse) response).data, "UTF-8"));
			// Accepts both a wrapped {"data":{...}} body and a bare object that holds the fields
			// itself.
			JSONObject data = root.optJSONObject("data");
			if (data == null) {
				data = root;
			}
			String title = data.optString("title");
			// An empty title in the reply keeps the title passed in the extras.
			if (title.length() > 0) {
				titleView.setText(title);
			}
			infoView.setText(join(data.optString("source"), data.optString("otime")));
			// content is HTML and is rendered through Html.fromHtml. A missing content field gives
			// empty text.
			contentView.setText(Html.fromHtml(data.optString("content")));
		} catch (Exception e) {
			// Unparsable JSON leaves the title and info lines as they were and puts the error text
			// in place of the body.
			contentView.setText("数据异常");
		}
	}
}
