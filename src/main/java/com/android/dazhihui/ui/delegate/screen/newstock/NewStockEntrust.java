package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.util.NumberUtils;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.server.ServerManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class NewStockEntrust extends TradeTableBaseFragment {
    Hashtable<String, String> backupSignData;
    TextView maxAmountView;
    private TextView applyHintView;
    EditText codeInput;
    EditText priceInput;
    EditText countInput;
    private Button applyButton;
    private TextView analyseView;
    private TextView agreementView;
    private TextView tipView;
    /**
     * 计算得出的可申购上限 .
     */
    String maxApplyCount;
    RequestPacket queryRequest;
    RequestPacket codeQueryRequest;
    RequestPacket entrustRequest;
    KeyboardHelper keyboard;
    /**
     * 点击表格行填入代码时置位，用于跳过随后的一次代码查询 .
     */
    boolean fromRowClick = false;
    /**
     * 当前新股的市场类型（字段1021），默认为 "3" .
     */
    String marketType = "3";
    String shareholderAccount;
    private boolean newShareSubscription = false;
    Hashtable<String, String> signData;
    /**
     * 股票代码.
     */
    String stockCode;
    private ArrayList<CashBaoElectronSign.SignDocument> signDocuments;
    private RequestPacket signRequest;
    private RequestPacket signHintRequest = null, signQueryRequest = null, signCheckRequest = null;
    SelfPopwindow tipPopwin;
    TextView nameView;

    // region 初始化

    @Override
    public final void onInitExtraViews() {
        // 使用表格名称列布局
        useNameColumnLayout = true;
    }

    @Override
    public final void setOnTableReady(final TableLayoutGroup table) {
        table.setContentRowHeight(table.getContentHeight() / 5 * 4);
    }

    @Override
    public final TradeResult onCompileEntrust(final TradeResult result) {
        result.put("1036", "");
        result.put("1022", "");
        result.put("1023", "");
        result.put("1206", "");
        result.put("1277", "");
        result.put("2315", "4");
        result.put("1972", "");
        return result;
    }

    @Override
    public final void initViews() {
        newShareSubscription = this.getResources().getBoolean(R.bool.NEWSHARESUBSCRIPTION);
        LinearLayout mRootView = (LinearLayout) layoutInflater.inflate(R.layout.trade_new_stock_entrust, null);
        setContentView(mRootView);

        if (mRootView != null) {
            // 用户输入
            codeInput = (EditText) mRootView.findViewById(R.id.et_code);
            nameView = (TextView) mRootView.findViewById(R.id.tv_name);
            priceInput = (EditText) mRootView.findViewById(R.id.et_price);
            countInput = (EditText) mRootView.findViewById(R.id.et_count);

            // 计算结果
            maxAmountView = (TextView) mRootView.findViewById(R.id.tv_ava_count);

            // 申购按钮
            applyButton = (Button) mRootView.findViewById(R.id.btn);

            // 新股分析
            analyseView = (TextView) mRootView.findViewById(R.id.tv_analyse);
            applyHintView = (TextView) mRootView.findViewById(R.id.tv_sged);

            // 温馨提示
            tipView = (TextView) mRootView.findViewById(R.id.tv_tip);

            // 协议购买
            agreementView = (TextView) mRootView.findViewById(R.id.tv_agreement);
            if (newShareSubscription) {
                agreementView.setVisibility(View.VISIBLE);
            }
        }

        // 代码输入框不弹出系统键盘
        if (Build.VERSION.SDK_INT <= 10) {
            codeInput.setInputType(InputType.TYPE_NULL);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(codeInput, false);
            } catch (Exception e) {
                Functions.logError();
            }
        }

        // 输入框弹出自定义键盘
        keyboard = new KeyboardHelper(getActivity(), getActivity(), codeInput, null);
        // 隐藏自定义键盘
        keyboard.hide();
        codeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        keyboard.setEditText(codeInput);
                        keyboard.show();
                        keyboard.listener = new KeyboardHelper.KeyboardListener() {
                            @Override
                            public final void onClose() {
                                keyboard.hide();
                            }
                        };
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        keyboard.hide();
                        break;
                    default:
                }
                return true;
            }
        });

        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    keyboard.setEditText(codeInput);
                    keyboard.show();
                    keyboard.listener = new KeyboardHelper.KeyboardListener() {
                        @Override
                        public final void onClose() {
                            keyboard.hide();
                        }
                    };
                } else {
                    keyboard.hide();
                }
            }
        });

        // 新股分析
        analyseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                SharedPrefs prefs = SharedPrefs.getInstance(getActivity());
                String s = prefs.getString("NEW_STOCK_URL");
                if (TextUtils.isEmpty(s)) {
                    s = getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL);
                }

                Bundle bundle = new Bundle();
                bundle.putString("nexturl", s);
                bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(getActivity(), NewStockBrowerActivity.class);
                startActivity(intent);
            }
        });

        // 温馨提示
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (tipPopwin == null) {
                    tipPopwin = new SelfPopwindow(getActivity());
                    View layout = LayoutInflater.from(getActivity()).inflate(R.layout.newstock_tip_popwin, null);
                    tipPopwin.setContent(layout);
                    tipPopwin.setTitle("温馨提示");
                    tipPopwin.showPopup(rootView);
                } else {
                    tipPopwin.showPopup(rootView);
                }
            }
        });

        // 协议申购
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                requestSignStatus("2", 8);
            }
        });

        // 新股代码变化监听
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    stockCode = s.toString();
                    if (fromRowClick) {
                        fromRowClick = false;
                    } else {
                        if (TradeHelper.isLoggedIn()) {
                            if (stockCode == null || stockCode.length() < 6)
                                return;
                            TradeResult codeQueryResult = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12938" : "12924")
                                    .put("1036", stockCode)
                                    .put("1022", "")
                                    .put("1023", "")
                                    .put("1206", "0")
                                    .put("1277", "1")
                                    .put("2315", "4")
                                    .put("1972", "");

                            PacketData pd = new PacketData(codeQueryResult.build());
                            codeQueryRequest = new RequestPacket(new PacketData[]{pd});
                            registRequestListener(codeQueryRequest);
                            sendRequest(codeQueryRequest, true);
                        }
                    }
                } else {
                    // 清空结果
                    nameView.setText("");
                    priceInput.setText("");
                    countInput.setText("");
                    maxAmountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, "-"));
                    // 重置数据
                    marketType = "3";
                    shareholderAccount = null;
                    stockCode = null;
                    maxApplyCount = null;
                    fromRowClick = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 申购按钮
        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                confirmApply();
            }
        });

    }

    /**
     * 自定义键盘是否正在显示.
     */
    public final boolean applyPriceHeader() {
        if (keyboard != null && keyboard.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        if (rootView != null) {
            codeInput.setText("");
            applyHintView.setText("");
            tableLayout.resetPosition();
            tableLayout.postInvalidate();
            requestQuery();
        }
    }

    // endregion

    // region request

    private void requestQuery() {
        TradeResult queryResult = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12558" : "12556");

        PacketData pd = new PacketData(queryResult.build());
        queryRequest = new RequestPacket(new PacketData[]{pd});

        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
    }

    /**
     * 协议签署查询
     */
    private void requestSignStatus(String flag, int ruleType) {
        TradeResult signQueryResult = TradeHelper.newRequest("12376").put("1026", ruleType);
        PacketData pd = new PacketData(signQueryResult.build());
        signQueryRequest = new RequestPacket(new PacketData[]{pd});
        registRequestListener(signQueryRequest);
        signQueryRequest.tag = flag;
        sendRequest(signQueryRequest, true);
    }

    @Override
    public final void onVisibleLoad() {
        if (newShareSubscription) {
            // 协议业务情况查询
            TradeResult signCheckResult = TradeHelper.newRequest("12796").put("1026", 2);

            PacketData pd = new PacketData(signCheckResult.build());
            signCheckRequest = new RequestPacket(new PacketData[]{pd});
            registRequestListener(signCheckRequest);
            sendRequest(signCheckRequest, true);
        } else {
            requestQuery();
        }
    }

    // endregion

    /**
     * 校验输入并弹出申购确认框.
     */
    private void confirmApply() {
        if (stockCode == null || priceInput.getText().toString().equals("") || countInput.getText().toString().equals("")) {
            showShortToast("  申购代码、申购价格、申购数量都必须填写。");
            return;
        }

        // 寻找对应市场类型下股东账号
        for (int i = TradeHelper.accounts.length - 1; i >= 0; i--) {
            if (TradeHelper.accounts[i][0].equals(marketType)) {
                if ("1".equals(TradeHelper.accounts[i][2])) {
                    shareholderAccount = TradeHelper.accounts[i][1];
                    break;
                }
                shareholderAccount = TradeHelper.accounts[i][1];
            }
        }
        if (shareholderAccount == null) {
            showShortToast("  未匹配到对应的股东账号");
            return;
        }

        // 是否提示
        String info = "";
        if (maxApplyCount != null && !maxApplyCount.equals("") && !maxApplyCount.equals("-"))
            if (Functions.compare(countInput.getText().toString(), maxApplyCount).intValue() > 0)
                info = "申购数量大于可申购上限，申购可能不成功。\n";

        String entrustInfo = "股东账号: " + shareholderAccount + "\n申购代码: " + stockCode + "\n股票名称: "
                + nameView.getText().toString() + "\n委托数量: " + countInput.getText().toString()
                + "\n委托价格: " + priceInput.getText().toString() + "\n" + info + "是否交易？";

        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle("申购");
        dialog.message = entrustInfo;
        dialog.setPositiveButton("申购", new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                if (TradeHelper.isLoggedIn() && stockCode != null && stockCode.length() >= 6
                        && shareholderAccount != null) {
                    TradeResult entrustResult = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12512" : "12508")
                            .put("1021", marketType)
                            .put("1019", shareholderAccount)
                            .put("1036", stockCode)
                            .put("1041", priceInput.getText().toString())
                            .put("1040", countInput.getText().toString());

                    PacketData pd = new PacketData(entrustResult.build());
                    entrustRequest = new RequestPacket(new PacketData[]{pd});

                    // 注册请求监听器， 并发送请求到服务器
                    registRequestListener(entrustRequest);
                    sendRequest(entrustRequest, true);
                }
                codeInput.setText("");
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show(getActivity());
    }

    @Override
    public final void onResponseData(TradeResult result, Request request) {
        // 处理申购代码联动
        String s = ServerManager.getInstance().address;
        if (s != null) {
            codeInput.setText(s);
            ServerManager.getInstance().address = null;
        }

        // 显示名称
        s = ServerManager.getInstance().extra;
        if (s != null) {
            nameView.setText(s);
            ServerManager.getInstance().extra = null;
        }
        // 显示价格
        s = ServerManager.getInstance().serverUrl;
        if (s != null) {
            priceInput.setText(s);
            ServerManager.getInstance().serverUrl = null;
        }
    }

    @Override
    public final void onRowClicked(final TableLayoutGroup.RowData rowData, int index, final String[] v,
                                   final String[] fv) {
        String sCode = rowData.code;

        fromRowClick = true;

        shareholderAccount = null;

        codeInput.setText(sCode == null ? "" : sCode);

        Hashtable<String, String> rowResult = getmTradeData(index);

        // 计算最多申购上限
        String buyUpper = rowResult.get("2323");
        String sellUpper = rowResult.get("6138");
        marketType = rowResult.get("1021");

        nameView.setText(rowResult.get("1037") == null ? "" : rowResult.get("1037"));
        priceInput.setText(rowResult.get("1116") == null ? "" : rowResult.get("1116"));

        // 计算
        maxApplyCount = minValue(buyUpper, sellUpper);
        if (maxApplyCount == null) {
            maxApplyCount = "-";
            countInput.setText("0");
        } else {
            if (maxApplyCount.contains("."))
                maxApplyCount = maxApplyCount.split("\\.")[0];
            countInput.setText(maxApplyCount);
        }

        maxAmountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, maxApplyCount));
    }

    /**
     * 比较两个字符串表示的数字的大小，取最小的一个。
     */
    private static String minValue(String v1, String v2) {
        if (v1 == null || v1.equals("") || v2 == null || v2.equals(""))
            return null;
        try {
            return Double.parseDouble(v1) > Double.parseDouble(v2) ? v2 : v1;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                getActivity().finish();
                break;
            case 2:
                // 重新查询协议签署情况
                if (newShareSubscription) {
                    requestSignStatus("1", 8);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开协议签订界面.
     */
    private void openSignActivity(Hashtable<String, String> data) {
        if (Functions.nonNull(data.get("1863")).equals("1")) {
            promptTrade("\t\t已签署");
        } else if (Functions.nonNull(data.get("1871")).equals("0")) {
            promptTrade("不允许签约");
        } else {
            String accountType = Functions.nonNull(data.get("1021"));
            Functions.nonNull(data.get("1862"));
            Functions.nonNull(data.get("1043"));
            String signType = Functions.nonNull(data.get("1819"));
            String fundCode = Functions.nonNull(data.get("1090"));
            String fundCompany = Functions.nonNull(data.get("1115"));
            String agreementName = Functions.nonNull(data.get("1864"));
            String promptText = Functions.nonNull(data.get("1865"));
            Functions.nonNull(data.get("1866"));
            String signDocuments = Functions.nonNull(data.get("1867"));
            String extrainfo = Functions.nonNull(data.get("1800"));
            String ltsig = Functions.nonNull(data.get("6007"));
            String sspassword = Functions.nonNull(data.get("6008"));
            Bundle b = new Bundle();
            b.putInt("id_Mark", 12376);
            b.putString("id_fundcode", fundCode);
            b.putString("id_fundcompany", fundCompany);
            b.putString("id_document", signDocuments);
            b.putString("id_callARG", extrainfo);
            b.putString("id_protocol", agreementName);
            b.putString("id_prompttext", promptText);
            b.putString("id_signtype", signType);
            b.putString("id_accounttype", accountType);
            b.putString("id_limits", ltsig);
            b.putString("id_captial", sspassword);

            Intent intent = new Intent(getActivity(), CashBaoElectronSign.class);
            intent.putExtras(b);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void handleResponse(final Request request, Response response) {
        super.handleResponse(request, response);
        PacketData rd = ((ResponsePacket2) response).packetData;

        if (!PacketData.isValid(rd, getActivity()))
            return;

        if (request == queryRequest) {
            sendTradeRequest(true);
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                Toast t = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            } else {
                int count = result.getRowCount();
                // 按市场类型 "3" 与 "2" 取各自的申购额度
                String type3Limit = "";
                String type2Limit = "";
                for (int i = 0; i < count; i++) {
                    String type = result.getString(i, "1021") == null ? "" : result.getString(i, "1021").trim();
                    String limit = result.getString(i, "1060") == null ? "" : result.getString(i, "1060").trim();
                    if (type.equals("3")) {
                        type3Limit = limit;
                    } else if (type.equals("2")) {
                        type2Limit = limit;
                    }
                }
                applyHintView.setText(getResources().getString(R.string.new_stock_apply_max_hint,
                        TextUtils.isEmpty(type3Limit) ? "0" : type3Limit,
                        TextUtils.isEmpty(type2Limit) ? "0" : type2Limit));
            }
        } else if (request == this.codeQueryRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                Toast t = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
                return;
            }

            int count = result.getRowCount();
            if (count == 0) {
                maxAmountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, "-"));
            }

            if (count > 0) {
                // 计算最多申购上限
                String buyUpper = result.getString(0, "2323");
                String sellUpper = result.getString(0, "6138");
                marketType = result.getString(0, "1021");

                String name = result.getString(0, "1037");
                nameView.setText(name == null ? "" : name);
                String price = result.getString(0, "1116");
                priceInput.setText(price == null ? "" : price);
                String everyCount = Functions.nonNull(result.getString(0, "6281"));

                // 计算
                maxApplyCount = minValue(buyUpper, sellUpper);
                if (maxApplyCount == null) {
                    maxApplyCount = "-";
                    countInput.setText("0");
                } else {
                    if (maxApplyCount.contains("."))
                        maxApplyCount = maxApplyCount.split("\\.")[0];
                    // 按申购单位向下取整
                    if (NumberUtils.parseDouble(everyCount) > 0) {
                        int i = (int) (NumberUtils.parseDouble(maxApplyCount));
                        int j = (int) (NumberUtils.parseDouble(everyCount));
                        maxApplyCount = String.valueOf((i / j * j));
                    }
                    countInput.setText(maxApplyCount);
                }

                maxAmountView.setText(getResources().getString(R.string.new_stock_apply_max_amount, maxApplyCount));
            }
        } else if (request == entrustRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                TradeHelper.showError(result.getString("6274"),
                        getActivity(),
                        result);
                return;
            }
            if (result.getRowCount() > 0) {
                String EntrustReference = result.getString(0, "1042");
                promptTrade("申购成功，委托编号：" + EntrustReference);
            }
        } else if (request == signCheckRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                int signStatus = result.getInt(0, "1863");

                String tips = result.getString(0, "1208");
                if (signStatus == 0) {
                    ConfirmDialog2 d = new ConfirmDialog2();
                    d.setTitle(getString(R.string.warn));
                    d.message = tips;
                    d.setPositiveButton("马上签署", new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            requestSignStatus("0", 0);
                        }
                    });
                    d.setNegativeButton("稍后签署", new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public final void onListener() {
                            getActivity().finish();
                        }
                    });
                    d.setCancelable(false);
                    d.show(getActivity());
                } else if (signStatus == 1) {
                    requestQuery();
                }
            }
        } else if (request == signQueryRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                final String tag = (String) request.getTag();
                int count = result.getRowCount();
                if (tag.equals("1") || tag.equals("2")) {
                    if (count > 0) {
                        Hashtable[] rowsData = result.rows;
                        if (rowsData != null && rowsData.length > 0) {
                            signData = rowsData[0];
                        }
                    }
                    int signStatus = result.getInt(0, "1863");
                    result.getString(0, "1864");
                    result.getString(0, "1865");

                    if (tag.equals("1")) {
                        if (signStatus == 0)
                            openSignActivity(signData);
                    } else {
                        // 签署文档列表中首个文档需签署时发起协议签署请求
                        Hashtable<String, String> data = signData;
                        if (data == null) {
                            return;
                        }
                        String agreementName = Functions.nonNull(data.get("1864"));
                        String documents = Functions.nonNull(data.get("1867"));
                        String extraInfo = Functions.nonNull(data.get("1800"));
                        if (documents != null) {
                            signDocuments = parseSignDocuments(documents);
                        }
                        if (signDocuments == null || signDocuments.isEmpty()) {
                            return;
                        }
                        CashBaoElectronSign.SignDocument document = signDocuments.get(0);
                        if (document.flag.equals("0")) {
                            TradeResult signResult = TradeHelper.newRequest("12378")
                                    .put("1864", Functions.nonNull(agreementName))
                                    .put("1868", Functions.nonNull(document.code))
                                    .put("1800", Functions.nonNull(extraInfo));

                            PacketData pd = new PacketData(signResult.build());
                            signRequest = new RequestPacket(new PacketData[]{pd});

                            registRequestListener(signRequest);
                            sendRequest(signRequest, true);
                        }
                    }

                } else if (tag.equals("0")) {
                    if (count > 0) {
                        Hashtable[] rowsData = result.rows;
                        if (rowsData != null && rowsData.length > 0) {
                            backupSignData = rowsData[0];
                        }
                    }
                    int signStatus = result.getInt(0, "1863");
                    result.getString(0, "1864");
                    String tips = Functions.nonNull(result.getString(0, "1865"));

                    if (signStatus == 0) {
                        final String errorMessage = tips.length() > 0 ? tips
                                : "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                        ConfirmDialog2 d = new ConfirmDialog2();
                        d.setTitle(getString(R.string.warn));
                        d.message = errorMessage;
                        d.setPositiveButton("马上签署", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                if (tag.equals("8"))
                                    openSignActivity(signData);
                                else if (tag.equals("0"))
                                    openSignActivity(backupSignData);
                            }
                        });
                        d.setNegativeButton("稍后签署", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                getActivity().finish();
                            }
                        });
                        d.setCancelable(false);
                        d.show(getActivity());
                    } else if (signStatus == 1) {
                        requestSignStatus("1", 8);
                    }
                }
            }
        } else if (request == signHintRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                String tips = result.getString(0, "1208");
                ConfirmDialog2 d = new ConfirmDialog2();
                d.setTitle(getString(R.string.warn));
                d.message = tips;
                d.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                        confirmApply();
                    }
                });
                d.show(getActivity());
            }
        } else if (request == signRequest) {
            TradeResult result = TradeResult.parse(rd.data);
            if (!result.isSuccess()) {
                promptTrade(result.getString("21009"));
            } else {
                promptTrade(result.getString(0, "1208"));
            }
        }
    }

    /**
     * 解析以 \u0002 分隔、每四项为一组的签署文档列表.
     */
    private static ArrayList<CashBaoElectronSign.SignDocument> parseSignDocuments(String text) {
        ArrayList<CashBaoElectronSign.SignDocument> documents = new ArrayList<CashBaoElectronSign.SignDocument>();
        String[] parts = text.split(new StringBuilder("\\").append("\u0002").toString(), -1);

        CashBaoElectronSign.SignDocument signDocument;
        int i = parts.length / 4;

        for (int i1 = 0; i1 < i; i1++) {
            signDocument = new CashBaoElectronSign.SignDocument();
            signDocument.name = parts[i1 * 4 + 0];
            signDocument.code = parts[i1 * 4 + 1];
            signDocument.flag = parts[i1 * 4 + 2];
            signDocument.extra = parts[i1 * 4 + 3];
            documents.add(signDocument);
        }

        return documents;
    }
}
