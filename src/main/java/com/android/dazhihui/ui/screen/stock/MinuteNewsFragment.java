/*
 * Shows the news headlines for one stock and opens a detail screen when a headline is tapped. The
 * stock code and URL suffix come from the fragment's bundle. When the network is online, a request
 * for the news JSON is sent. When it is offline, the saved list is loaded from the cache instead.
 * A reply is used only if it belongs to the latest request: it is decoded into a StockNewsVo,
 * saved to the cache on success, and the list's full height is measured so a hosting ViewPager can
 * be resized. NewsAdapter reads the shared newsList field directly, and setLimited is the call
 * that notifies the list of a change.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.data.cache.CacheManager;
import com.android.dazhihui.data.cache.StockDiskCallback;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.StockNewItem;
import com.android.dazhihui.ui.model.stock.StockNewsVo;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MinuteNewsFragment extends BaseFragment {
    /**
     * Height computed in onNewsResponse, kept so setUserVisibleHint can apply it to the ViewPager
     * again later.
     */
    private LinearLayout.LayoutParams layoutParams;
    private View rootView;
    /**
     * Index of this fragment's page in viewPager; the height is applied only when the pager's
     * current item equals it, so while it is -1 no page matches.
     */
    private int pagerPosition = -1;
    private ViewPager viewPager;
    private boolean loaded;
    /**
     * Last part of the news URL; onCreateView replaces it with the bundle's "url_suffix", falling
     * back to defaultSuffix when that key is absent.
     */
    private String urlSuffix = "";
    private int marketType;
    private ListView listView;
    private NewsAdapter adapter;
    /**
     * Read directly by NewsAdapter in getCount, getItem and getView; null means the adapter
     * reports 0 rows.
     */
    ArrayList<StockNewItem> newsList;
    private StockNewsVo newsVo;
    /**
     * Latest request sent; handleResponse compares replies against it by identity, so replies to
     * earlier requests are dropped.
     */
    private SimpleRequest request;
    String stockCode;
    private String defaultSuffix = "list/1.json";
    private Context context;

    public MinuteNewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context stays null until this point, and setUserVisibleHint uses that to tell whether
        // the view has been created.
        context = getActivity();
        rootView = inflater.inflate(R.layout.minute_new_layout, null);

        // The code comes from the "stock_vo" parcelable when present, else from the plain "code"
        // string; with no bundle stockCode stays null and requestNews sends nothing.
        if (getBundle() != null) {
            StockVo stockVo = getBundle().getParcelable("stock_vo");
            if (stockVo != null) {
                stockCode = stockVo.getCode();
            } else {
                stockCode = getBundle().getString("code");
            }
            urlSuffix = getBundle().getString("url_suffix", defaultSuffix);
        }

        listView = (ListView) rootView.findViewById(R.id.minutelist);

        adapter = new NewsAdapter();
        listView.setAdapter(adapter);
        adapter.setLimited(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With a null list or a position past its end the tap is ignored.
                if (newsList != null && position <= newsList.size() - 1) {
                    String url = newsList.get(position).getUrl();
                    String type = String.valueOf(newsList.get(position).getType());

                    // The rebuilt URL is used only for types outside 1 to 5; a url without "wap"
                    // is kept as it is.
                    String u = url.indexOf("wap") < 0 ? url : getString(R.string.news_server_url) + url.substring(url.indexOf("wap"), url.length());
                    String newstype = "";
                    // Types 1 to 5 get a section label for the detail screen and keep their
                    // original url; any other type gets an empty label.
                    if (type.equals("1")) {
                        newstype = getResources().getString(R.string.news_xxdl);
                    } else if (type.equals("2")) {
                        newstype = getResources().getString(R.string.news_yjbg);
                    } else if (type.equals("3")) {
                        newstype = getResources().getString(R.string.news_gsxw);
                    } else if (type.equals("4")) {
                        newstype = getResources().getString(R.string.news_gsgg);
                    } else if (type.equals("5")) {
                        newstype = getResources().getString(R.string.news_zxyq);
                    } else {
                        url = u;
                    }

                    NewsDetailInfo.open(getActivity(), url, newsList.get(position).getId(), newsList.get(position).getTitle(), newstype, "", "", stockCode);
                }
            }
        });

        // Offline path: both the object returned by loadNews and the listener's onLoad set newsVo
        // and newsList, decoding the same way as onNewsResponse.
        if (!NetworkManager.getInstance().online) {
            StockDiskCallback listener = new StockDiskCallback() {
                @Override
                public final void onFail(String key) {

                }

                @Override
                public final void onLoad(String key, String value) {
                    if (newsVo == null) {
                        newsVo = new StockNewsVo();
                    }
                    // Here the current page is the bare suffix, whereas onNewsResponse receives
                    // the full request URL.
                    newsVo.setCurPage(urlSuffix);
                    if (adapter != null) {
                        newsVo.decode(value);
                        if (newsVo.getError() == 0) {
                            newsList = newsVo.getNews();
                        }
                    }
                }
            };
            newsVo = CacheManager.getInstance(DzhApplication.getInstance()).loadNews(stockCode, "dzhcahe", listener);
            if (newsVo != null) {
                newsList = newsVo.getNews();
            }
            // When the cache holds items, the adapter is capped at the first 10 entries;
            // setLimited also refreshes the list.
            if (newsList != null && newsList.size() > 0 && adapter != null) {
                adapter.setLimited(true);
            } else {
                boolean online = NetworkManager.getInstance().online;
            }
            loaded = true;
        } else if (newsVo == null) {
            requestNews();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestNews() {
        // Clearing newsVo makes onNewsResponse build a fresh StockNewsVo for the reply instead of
        // decoding into the old one.
        newsVo = null;
        if (getBundle() != null) {
            StockVo stockVo = getBundle().getParcelable("stock_vo");
            if (stockVo != null) {
                stockCode = stockVo.getCode();
            } else {
                stockCode = getBundle().getString("code");
            }
        }

        if (!TextUtils.isEmpty(stockCode)) {
            marketType = Functions.getMarketType(stockCode);
            // && binds tighter than ||, so this reads (not a fund and market 1) or market 0:
            // market-0 codes are requested even when isFundsCode is true, and other markets never
            // are.
            if (!Functions.isFundsCode(stockCode) && marketType == 1 || marketType == 0) {
                StringBuilder stringBuffer = new StringBuilder();
                stringBuffer.append(context.getString(R.string.news_server_url) + "wap/data/ipad/stock/");
                // path: first two code chars / last two code chars / code without its market prefix / suffix
                stringBuffer.append(stockCode.substring(0, 2)).append("/")
                        .append(stockCode.substring(stockCode.length() - 2)).append("/")
                        .append(stockCode.substring(2)).append("/");
                // Example: code SH600000 with the default suffix gives news_server_url +
                // "wap/data/ipad/stock/SH/00/600000/list/1.json".
                final StringBuilder url = stringBuffer.append(urlSuffix);
                request = new SimpleRequest();
                // The full URL is the payload; handleResponse later hands it to onNewsResponse as
                // the current-page value.
                request.payload = url.toString();
                // With this fragment as listener, replies reach handleResponse and timeouts or
                // failures reach the two empty handlers below.
                request.setListener(this);
                sendRequest(request);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /**
     * str is the request URL, recorded as the current page; str2 is the JSON body to decode.
     */
    private void onNewsResponse(String str, String str2) {
        if (newsVo == null) {
            newsVo = new StockNewsVo();
        }
        newsVo.setCurPage(str);
        if (adapter != null) {
            newsVo.decode(str2);
            // Only an error code of 0 replaces newsList and overwrites the cache entry under
            // stockCode; on an error the previous list stays.
            if (newsVo.getError() == 0) {
                newsList = newsVo.getNews();
                CacheManager cacheManager = CacheManager.getInstance(DzhApplication.getInstance());
                StockNewsVo stockNewsVo = newsVo;
                cacheManager.saveNews(stockCode, "dzhcahe", stockNewsVo);
            }
            // Removes the 10-row cap so every decoded item is shown, and notifies the list.
            adapter.setLimited(false);
            // The height is the sum of every row's measured height plus one divider per row.
            // measure(0, 0) passes UNSPECIFIED specs, so each row takes its natural size. Example:
            // 3 rows of 60px with 1px dividers give 183.
            int totalHeight = 0;
            int itemCount = adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                View itemView = adapter.getView(i, null, listView);
                itemView.measure(0, 0);
                totalHeight = (totalHeight + itemView.getMeasuredHeight()) + listView.getDividerHeight();
            }
            // Built even when the pager is not resized now, so setUserVisibleHint can apply the
            // height later.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = totalHeight;
            // Only the pager's own layout params are changed, and only while this page is the one
            // showing.
            if (viewPager != null && viewPager.getCurrentItem() == pagerPosition) {
                layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                layoutParams.height = totalHeight;
                viewPager.setLayoutParams(layoutParams);
            }
            Functions.logError();
            if (newsList == null || newsList.size() == 0) {
                return;
            }
            if (newsVo.getLastPage() != null) {
                boolean equals = newsVo.getLastPage().equals(newsVo.getCurPage());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        // Before onCreateView the context is unset; onCreateView sends the first request itself.
        if (z && context != null) {
            requestNews();
            if (layoutParams != null && viewPager != null && viewPager.getCurrentItem() == pagerPosition) {
                viewPager.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if (response instanceof ByteResponse) {
            ByteResponse simpleResponse = (ByteResponse) response;
            // The identity check drops replies for any request other than the one most recently
            // sent.
            if (request != null && request == this.request) {
                // The body bytes are decoded with the platform default charset.
                String str = new String(simpleResponse.data);
                String d = this.request.payload;
                onNewsResponse(d, str);
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
    }

    @Override
    public void netException(Request request, Exception exception) {
    }

    private final class NewsAdapter extends BaseAdapter {
        /**
         * When true, getCount caps the list at 10 rows; getItem and getView are not capped.
         */
        private boolean limited;
        private String goldTag;
        private String endTag;
        private String whiteTag;
        private String today;
        private StockNewItem item;
        private String title;
        private String time;

        public NewsAdapter() {
            goldTag = "<font color=\"#DAA520\">";
            endTag = "</font>";
            whiteTag = "<font color=\"white\">";
            // today is fixed when the adapter is built; getView compares each item's time prefix
            // against it to choose between time-only and date-and-time display.
            today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        }

        public final void setLimited(boolean z) {
            this.limited = z;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            // Example: with 25 items this returns 10 when limited and 25 otherwise.
            return newsList == null ? 0
                    : limited ? Math.min(10, newsList.size()) : newsList.size();
        }

        @Override
        public final Object getItem(int position) {
            return newsList == null ? null : newsList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View convertView3;
            ViewHolder listHolder;
            // A new row is inflated and its two text views are kept in a ViewHolder tag; recycled
            // rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                listHolder = new ViewHolder();
                convertView3 = LayoutInflater.from(context).inflate(
                        R.layout.ui_stock_newitem, null);
                listHolder.titleView = (TextView) convertView3.findViewById(
                        R.id.stocknew_title);
                listHolder.timeView = (TextView) convertView3.findViewById(
                        R.id.stocknew_time);
                convertView3.setTag(listHolder);
            } else {
                convertView3 = convertView;
                listHolder = (ViewHolder) convertView.getTag();
            }
            item = newsList.get(position);
            if (item != null) {
                // The title is prefixed with an unclosed white font tag and parsed as HTML, so any
                // markup in the title is rendered too.
                title = whiteTag + item.getTitle();
                listHolder.titleView.setText(Html.fromHtml(title));
                time = item.getOtime();
                // The slices expect otime in the form yyyy-MM-dd HH:mm: indices 5 to 10 give
                // MM-dd, 11 to 16 give HH:mm, and 5 to 16 give MM-dd HH:mm. A shorter string
                // throws StringIndexOutOfBoundsException.
                if (item.getType() == 2) {
                    listHolder.timeView.setText(item.getSource() + "   " + time.subSequence(5, 10));
                } else if (item.getType() == 4) {
                    String str = time;
                    // Items from the same day show only the time; older items show month, day and
                    // time.
                    if (str.startsWith(today)) {
                        // The time is wrapped in a white font span, preceded by an empty gold span
                        // and four spaces.
                        listHolder.timeView.setText(Html.fromHtml(goldTag + endTag + whiteTag + "    " + str.subSequence(11, 16) + endTag));
                    } else {
                        listHolder.timeView.setText(Html.fromHtml(goldTag + endTag + whiteTag + "    " + str.subSequence(5, 16) + endTag));
                    }
                } else {
                    String str = time;
                    if (str.startsWith(today)) {
                        listHolder.timeView.setText(str.subSequence(11, 16));
                    } else {
                        listHolder.timeView.setText(str.subSequence(5, 16));
                    }
                }
            } else {
                // A null item blanks both views so a recycled row does not keep the text of an
                // earlier item.
                listHolder.titleView.setText("");
                listHolder.timeView.setText("");
            }
            return convertView3;
        }

        final class ViewHolder {
            TextView titleView;
            TextView timeView;

            ViewHolder() {
            }
        }
    }
}
