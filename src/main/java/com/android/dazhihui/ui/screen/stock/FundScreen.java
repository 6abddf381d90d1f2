/*
 * Shows the detail screen for one fund. It takes the code, name, starting title values and a
 * currency flag from the launching intent, then sets up the header, title strip, tab menu and
 * chart. One of five fragments is placed in a shared frame as the menu tab changes. Each resume
 * sends a batched request and refreshes the title strip from the replies. The 2310 reply stores a
 * value in requestType that the 2311 reply also formats with, so 2311 data is ignored until a 2310
 * reply has been read. The title strip's switch callback walks AppState's shared stock list and
 * relaunches this screen for the neighbouring entry.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.dazhihui.network.packet.BatchRequest;
import com.android.dazhihui.network.packet.PacketReader;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket;
import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.ui.delegate.event.FundNavigator;
import com.android.dazhihui.ui.model.stock.adapter.MinuteTitleGridAdpter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.FundTitle;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.ColorUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class FundScreen extends BaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener, FundLineView.LineDataListener {
    /**
     * Comes from the "is_currency" extra and selects several things: chart type 2 or 1, menu type
     * 14, and whether onResume sends one packet or two. It is passed on to every tab fragment and
     * to the relaunched screen when switching funds.
     */
    boolean isCurrency;
    private View deliverView1;
    private View deliverView2;
    /**
     * Set only through getTitle. It is separate from headerView, which is looked up in the layout.
     * showFragment, init and changeLookFace all use this reference.
     */
    private DzhHeader header;
    /**
     * Starting title values from the "values" extra, shown until a 2310 or 2311 reply replaces
     * them.
     */
    private String[] fundValues;
    private MenuItemView menuView;
    private MinuteDetailCtrl minuteChart;
    private FundTitle fundTitle;
    private DzhHeader headerView;
    private String stockCode;
    private String stockName;
    /**
     * Holds -1 until a 2310 reply has been parsed. The 2311 branch of handleResponse runs only
     * once this is 0 or more, and both branches pass it to the ColorUtils formatters.
     */
    private int requestType = -1;
    /**
     * The fragment most recently built by showFragment. Header button tag 2 calls refresh on it.
     */
    private BaseFragment currentFragment;
    /**
     * Pop menu images shown in trade mode, paired by position with the stock_popwin_array_fund
     * strings. Positions 0 and 1 are the two cases handled by itemClickListener.
     */
    public static final int[] popMenuIds={
        R.drawable.popmenu_buy,
        R.drawable.popmenu_sell
    };
    /**
     * Built in init and copied into the header's title object by createTitleObj when trading is
     * enabled.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void init(Bundle bundle) {
        // The extras are read without a null check, and "name" must be present because
        // createTitleObj calls trim on it.
        Bundle ext = getIntent().getExtras();
        stockCode = ext.getString("code");
        stockName = ext.getString("name");
        fundValues = ext.getStringArray("values");
        isCurrency = ext.getBoolean("is_currency");
        setContentView(R.layout.fund_layout);
        headerView = (DzhHeader) findViewById(R.id.fund_header);
        fundTitle = (FundTitle) findViewById(R.id.fund_title);
        menuView = (MenuItemView) findViewById(R.id.fund_menu);
        deliverView1 = findViewById(R.id.deliver1);
        deliverView2 = findViewById(R.id.deliver2);
        minuteChart = (MinuteDetailCtrl) findViewById(R.id.funddetail);
        minuteChart.setBackgroundResource(R.drawable.menu_main_bg1);

        // Currency funds use chart type 2 and the currency layout of the title strip; all other
        // funds use chart type 1.
        if (isCurrency) {
            minuteChart.setType(2);
            fundTitle.setCurrency(true);
        } else {
            minuteChart.setType(1);
        }

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 starts function 31202 and position 1 starts 31203, each with the code
                // run through Functions.formatCode. Any other position is ignored.
                switch (position) {
                    case 0: {
                        FundNavigator.startFunction(FundScreen.this, new FundNavigator(31202, Functions.formatCode(FundScreen.this.stockCode)), true);
                    }
                    break;
                    case 1: {
                        FundNavigator.startFunction(FundScreen.this, new FundNavigator(31203, Functions.formatCode(FundScreen.this.stockCode)), true);
                    }
                    break;
                }
            }
        };

        headerView.setListeners(this, this);
        // Only currency funds change the menu type; other funds keep the menu's default.
        if (isCurrency) {
            menuView.setType(14);
        }
        header.setOnHeaderButtonClickListener(this);
        fundTitle.setFundData(fundValues);
        fundTitle.setCallback(new FundTitle.Callback() {
            @Override
            public final void onSwitch(int direction) {
                FundScreen screen = FundScreen.this;
                AppState appState = AppState.getInstance();
                Vector stockList = appState.stockList;
                // A null or empty list leaves the screen unchanged.
                if (stockList != null) {
                    if (stockList.size() != 0) {
                        if (direction == 0) {
                            appState.selectedIndex = (appState.selectedIndex + 1) % stockList.size();
                        } else {
                            appState.selectedIndex = (appState.selectedIndex + stockList.size() - 1) % stockList.size();
                        }
                        // Each entry is a String[] holding the name at index 0, four values at
                        // indexes 1 to 4 and the code in the last slot. The arraycopy therefore
                        // needs at least five elements.
                        String[] data = (String[]) stockList.elementAt(appState.selectedIndex);
                        String code = data[data.length - 1];
                        String name = data[0];
                        String[] values = new String[4];
                        Arrays.fill(values, "");
                        System.arraycopy(data, 1, values, 0, 4);
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        bundle.putString("name", name);
                        bundle.putStringArray("values", values);
                        bundle.putBoolean("is_currency", screen.isCurrency);
                        // Starts a new instance for the selected entry, then finishes this one, so
                        // a switch replaces the screen instead of stacking on top of it.
                        FundScreen.startScreen(screen, FundScreen.class, bundle);
                        screen.finish();
                    }
                }
            }
        });

        menuView.setOnChangeListener(new MenuItemView.OnChangeListener() {
            @Override
            public final void onChange(int position) {
                // Every tab receives name, code and the currency flag. Positions 0 to 4 pick the
                // trend, text, hold, share and struct fragments; any other position does nothing.
                Bundle bundle = new Bundle();
                bundle.putString("name", FundScreen.this.stockName);
                bundle.putString("code", FundScreen.this.stockCode);
                bundle.putBoolean("is_currency", FundScreen.this.isCurrency);
                switch (position) {
                    case 0: {
                        FundScreen.this.showFragment(FundTrendFragment.class, bundle);
                    }
                    break;
                    case 1: {
                        FundScreen.this.showFragment(FundTextFragment.class, bundle);
                    }
                    break;
                    case 2: {
                        FundScreen.this.showFragment(FundHoldFragment.class, bundle);
                    }
                    break;
                    case 3: {
                        FundScreen.this.showFragment(FundShareFragment.class, bundle);
                    }
                    break;
                    case 4: {
                        FundScreen.this.showFragment(FundStructFragment.class, bundle);
                    }
                    break;
                }
            }
        });
        // The first fragment gets the intent extras as they arrived, so it also sees the "values"
        // array that later tabs do not get.
        showFragment(FundTrendFragment.class, ext);
    }

    /**
     * Builds the fragment through its no-arg constructor. If that fails, the error is logged and
     * currentFragment still points at the previous fragment. Every class passed here must
     * implement DzhHeader.ChildClickListener, or the cast below throws and is not caught.
     */
    private void showFragment(Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
        try {
            BaseFragment fragment = fragmentClass.newInstance();
            // currentFragment is replaced only once newInstance succeeds, so an instantiation
            // failure keeps the old reference.
            currentFragment = fragment;
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            getSupportFragmentManager().findFragmentById(R.id.fund_frame);
            ((DzhHeader.TitleListener) currentFragment).getTitle(header);
            // Replace removes whatever fragment the fund_frame container held, so only one tab's
            // fragment is attached at a time.
            transaction.replace(R.id.fund_frame, currentFragment);
            transaction.commit();
        } catch (InstantiationException e) {
            // The caught exception is not passed to the log call.
            Functions.logError();
        } catch (IllegalAccessException e2) {
            Functions.logError();
        }
    }

    @Override
    public final void setLineData(ArrayList<String> timeLabels, ArrayList<Integer> indexValues) {
        if (timeLabels != null) {
            MinuteDetailCtrl minuteChart = this.minuteChart;
            minuteChart.labels = timeLabels;
            minuteChart.values = indexValues;
            this.minuteChart.setVisibility(View.VISIBLE);
            this.minuteChart.postInvalidate();
            return;
        }
        this.minuteChart.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                startScreen(this, SearchStockScreen.class, null);
                break;
        }
        return false;
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleObject header) {
        if (AppUtil.isTradeEnabled()) {
            header.style = 8744;
            header.popMenuAdapter = new MinuteTitleGridAdpter(ctx, null, popMenuIds,
                    ctx.getResources().getStringArray(R.array.stock_popwin_array_fund));
            header.rightIcon = ctx.getResources().getDrawable(R.drawable.icon_xiadan);
            headerView.setRightTextTag("查询");
            headerView.setMoreText("下单");

            header.itemClickListener = this.itemClickListener;
        } else {
            header.style = 8232;
        }

        // A blank name shows the code alone. Otherwise the title is two lines: name "ABC" with
        // code "000001" becomes "ABC\n000001".
        if (stockName.trim().equals("")) {
            header.title = stockCode;
        } else {
            header.title = stockName + "\n" + stockCode;
        }
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
            case 2:
                if (currentFragment != null) {
                    currentFragment.refresh();
                }
                break;
            case 3:
                startActivity(new Intent(this, SearchStockScreen.class));
                break;
        }
        return true;
    }

    /**
     * Both branches set the target class and start the activity; extras are copied into the intent
     * only when a bundle is given.
     */
    public static void startScreen(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle == null) {
            intent.setClass(activity, activityClass);
            activity.startActivity(intent);
            return;
        }
        intent.putExtras(bundle);
        intent.setClass(activity, activityClass);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The request is sent on every resume, so coming back to the screen reloads the title
        // values.
        if (this.isCurrency) {
            new RequestPacket2();
            RequestPacket2 request = new RequestPacket2(2310);
            request.writeString(stockCode);

            BatchRequest batch = new BatchRequest(request);
            registRequestListener(batch);
            sendRequest(batch);
        } else {
            // Non-currency funds batch 2310 and 2311 together. If the 2310 reply is read first,
            // the 2311 reply can then be formatted with its requestType.
            RequestPacket2 request = new RequestPacket2(2310);
            request.writeString(stockCode);
            RequestPacket2 request2 = new RequestPacket2(2311);
            request2.writeString(stockCode);

            BatchRequest batch = new BatchRequest(new RequestPacket2[]{request, request2});
            registRequestListener(batch);
            sendRequest(batch);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        ResponsePacket packet = (ResponsePacket) response;
        if (packet != null && packet.body != null) {
            ResponsePacket.ResponseBody body = packet.body;
            if (body.type == 2310) {
                // The 2310 body starts with two shorts that are skipped. Next come a type short
                // and a short stored in requestType. Only type 5 is followed by four ints, which
                // are formatted into the title; other types still update requestType but leave the
                // title unchanged.
                PacketReader reader = new PacketReader(body.data);
                reader.readShort();
                reader.readShort();
                int type = reader.readShort();
                requestType = reader.readShort();
                if (type == 5) {
                    String[] values = new String[4];
                    int col1 = reader.readInt();
                    int col2 = reader.readInt();
                    int col3 = reader.readInt();
                    int col4 = reader.readInt();
                    values[0] = ColorUtils.formatPrice(col1, requestType);
                    values[1] = ColorUtils.formatPrice(col2, requestType);
                    values[2] = ColorUtils.formatPrice(col3, requestType);
                    values[3] = ColorUtils.formatPrice(col4, requestType);
                    fundTitle.setFundData(values);
                }
                reader.close();
            } else if (body.type == 2311 && body.data != null && requestType >= 0) {
                PacketReader r = new PacketReader(body.data);
                // The body is a row count followed by three ints per row. Only the last row is
                // shown, with the row before it used for the difference. For example, with count
                // 3, values[1] compares data[2][1] against data[1][1].
                int count = r.readShort();
                if (count > 0) {
                    int[][] data = new int[count][3];
                    int i = 0;
                    while (i < count) {
                        data[i][0] = r.readInt();
                        data[i][1] = r.readInt();
                        data[i][2] = r.readInt();
                        i++;
                    }
                    r.close();
                    String[] values = new String[4];
                    values[0] = ColorUtils.formatPrice(data[count - 1][1], requestType);
                    // With a single row there is no earlier row to compare, so values[1] stays
                    // null when handed to the title.
                    if (count > 1) {
                        values[1] = ColorUtils.formatDiff(data[count - 1][1], data[count - 2][1], requestType);
                    }
                    values[2] = ColorUtils.formatPrice(data[count - 1][2], requestType);
                    // Column 0 of the last row is shown as its plain integer text, not
                    // price-formatted.
                    values[3] = String.valueOf(data[count - 1][0]);
                    fundTitle.setFundData(values);
                } else {
                    r.close();
                }
            }
        }
    }

    @Override
    public void netException(Request request, Exception exception) {
        super.netException(request, exception);
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        if (face != null) {
            if (this.header != null) {
                this.header.refreshLookFace();
            }
            if (this.fundTitle != null) {
                FundTitle fundTitle = this.fundTitle;
                if (fundTitle.lookFace != Dazhihui.getInstance().theme) {
                    fundTitle.lookFace = Dazhihui.getInstance().theme;
                    fundTitle.applyLookFace();
                }
            }
            if (this.menuView != null) {
                MenuItemView menuView = this.menuView;
                if (menuView.lookFace != Dazhihui.getInstance().theme) {
                    menuView.lookFace = Dazhihui.getInstance().theme;
                    menuView.applyLookFace();
                }
            }
            if (this.minuteChart != null) {
                MinuteDetailCtrl minuteChart = this.minuteChart;
                if (minuteChart.lookFace != Dazhihui.getInstance().theme) {
                    minuteChart.lookFace = Dazhihui.getInstance().theme;
                    // WHITE gives the chart a fixed background colour and text colour. BLACK
                    // restores the same menu_main_bg1 drawable that init sets.
                    switch (minuteChart.lookFace) {
                        case WHITE:
                            minuteChart.setBackgroundColor(-6250336);
                            minuteChart.textColor = -14540254;
                            break;
                        case BLACK:
                            minuteChart.setBackground(minuteChart.getResources().getDrawable(R.drawable.menu_main_bg1));
                            minuteChart.textColor = -1;
                            break;
                        default:
                            break;
                    }
                }
            }
            // The two divider views are shown only for WHITE and hidden for BLACK; any other face
            // leaves them as they were.
            switch (face) {
                case WHITE:
                    this.deliverView1.setVisibility(View.VISIBLE);
                    this.deliverView2.setVisibility(View.VISIBLE);
                    return;
                case BLACK:
                    this.deliverView1.setVisibility(View.GONE);
                    this.deliverView2.setVisibility(View.GONE);
                    return;
                default:
                    return;
            }
        }
    }
}
