/*
 * Lists the new stocks the trading account can subscribe to and sends the checked rows as one
 * batch entrust. Becoming visible sends a quota query, and its response fills the sh/sz quota
 * labels and maxQuotaHint. When the user is logged in, that same response also sends the list
 * query. The list response rebuilds entrustList, which StockAdapter shows and which NumTextWatcher
 * and CheckChangeListener edit in place. Submitting records the checked positions in
 * selectedIndexes, asks for confirmation and sends the batch. Its response rows are matched back
 * to list rows through those positions and shown as colored result lines.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.data.store.AppConfig;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

public class OneKeyStock extends TradeTabViewBaseFragment implements View.OnClickListener {
    private TextView shStockText;
    private TextView szStockText;
    private ListView stockList;
    private Button sendButton;
    private TextView buyHelpText;
    private ImageView questionIcon;
    private LinearLayout noDataLayout;
    private TextView checkText;
    private TextView entrustTimeText;
    private TextView remindText;
    /**
     * One entry per subscribable stock, rebuilt from scratch on every successful list response;
     * its positions are what the adapter, the listeners and selectedIndexes all refer to.
     */
    private ArrayList<StockBatchEntrust> entrustList;
    private StockAdapter adapter;
    /**
     * Holds the most recent list response that had rows; each StockBatchEntrust index points at
     * its row here, so field 1021 can be read back when the batch request is built.
     */
    private TradeResult queryResult;
    /**
     * Stays null until a successful quota response, then prefixes every entrust result message.
     */
    private String maxQuotaHint;
    /**
     * The three request packets are compared by identity in handleResponse to decide which
     * response arrived, so each must be reassigned before it is sent.
     */
    RequestPacket quotaRequest;
    private RequestPacket checkRequest;
    private RequestPacket entrustRequest;
    /**
     * Written by the result dialog's scan and read later by the tip dialog's confirm button, so it
     * is a field rather than a local.
     */
    String cdrCode = null;
    /**
     * entrustList positions of the checked rows in submission order; result row i is taken to
     * belong to entrustList.get(selectedIndexes[i]).
     */
    private int[] selectedIndexes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Bundle args = getArguments();

        View view = inflater.inflate(R.layout.trade_new_stock_onekey, null);
        shStockText = (TextView) view.findViewById(R.id.shStockValue);
        szStockText = (TextView) view.findViewById(R.id.szStockValue);
        stockList = (ListView) view.findViewById(R.id.listview);
        sendButton = (Button) view.findViewById(R.id.sendEntrust);
        buyHelpText = (TextView) view.findViewById(R.id.buyHelp);
        questionIcon = (ImageView) view.findViewById(R.id.question);
        noDataLayout = (LinearLayout) view.findViewById(R.id.linear_no);
        checkText = (TextView) view.findViewById(R.id.check);
        entrustTimeText = (TextView) view.findViewById(R.id.entrustTimeTip);
        remindText = (TextView) view.findViewById(R.id.tv_remind);
        //新股申购显示
        buyHelpText.setOnClickListener(this);
        //问号
        questionIcon.setOnClickListener(this);
        //申购
        sendButton.setOnClickListener(this);
        checkText.setOnClickListener(this);
        // For broker ids 8624 and 8610 the entrust time tip is hidden; 8627 additionally shows the
        // remind text.
        if(AppUtil.getBrokerId() == 8624 || AppUtil.getBrokerId() == 8610){
            entrustTimeText.setVisibility(View.GONE);
        }
        if(AppUtil.getBrokerId() == 8627){
            remindText.setVisibility(View.VISIBLE);
        }

        // The base fragment's post-creation hook runs only after every view field above is bound.
        super.afterCreateView();
        return view;
    }

    /**
     * Every time the tab becomes visible the quota query is resent, and that query chains into the
     * list query.
     */
    @Override
    public void onVisible() {
        // accountType 1 selects function 12558, any other value 12556; the same split chooses
        // 12938/12924 for the list query and 18402/18400 for the batch entrust.
        TradeResult tradeResult = TradeHelper.newRequest(TradeHelper.accountType == 1 ? "12558" : "12556");
        PacketData[] data = new PacketData[]{new PacketData(tradeResult.build())};
        quotaRequest = new RequestPacket(data);
        registRequestListener(quotaRequest);
        sendRequest(quotaRequest, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The buyHelp and check views open the same browser page with the same title.
        if (id == R.id.buyHelp) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // A URL stored under NEW_STOCK_URL takes priority; an empty or missing value falls
            // back to the URL in resources.
            String str = SharedPrefs.getInstance(getActivity()).getString(
                    "NEW_STOCK_URL");
            bundle.putString(
                    "nexturl",
                    TextUtils.isEmpty(str) ? getResources().getString(
                            R.string.TRADE_NEW_STOCK_ANALYSE_URL)
                            : str);
            bundle.putString("names", getResources().getString(
                    R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        } else if (id == R.id.question) {
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
            confirmDialog2
                    .message= ("申购额度由您同一个身份证名下的账户在申购前第22个交易日至申购前第2个交易日的平均持仓市值计算所得:\n1万元市值=沪市一个申购单位=深市2个申购单位=1000股");
            confirmDialog2.setPositiveButton("确定", null);
            confirmDialog2.show(getActivity());
        }else if(id == R.id.sendEntrust){
            submitEntrust();
        }else if(id == R.id.check){
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            String str = SharedPrefs.getInstance(getActivity()).getString(
                    "NEW_STOCK_URL");
            bundle.putString(
                    "nexturl",
                    TextUtils.isEmpty(str) ? getResources().getString(
                            R.string.TRADE_NEW_STOCK_ANALYSE_URL)
                            : str);
            bundle.putString("names", getResources().getString(
                    R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Caches the row's child views plus the flag NumTextWatcher uses to skip the text change
     * caused by binding.
     */
    private static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView codeView;
        TextView priceView;
        TextView avanumView;
        EditText numEdit;
        //为false时跳过下一次文本框改变事件的处理
        boolean suppressWatch;
    }
    /**
     * Binds entrustList rows and restores the focus and cursor of the row last tapped, because
     * notifyDataSetChanged rebinds every visible row.
     */
    final class StockAdapter extends BaseAdapter {
        //点击的位置
        private int selectedPosition = -1;
        /**
         * selectedPosition and touchX are set from the last ACTION_UP on a quantity field and are
         * never reset, so that row regains focus on every rebind.
         */
        private float touchX = -1;

        @Override
        public int getCount() {
            return entrustList.size();
        }

        @Override
        public Object getItem(int position) {
            return entrustList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = getLayoutInflater(null);
            CheckChangeListener checkChangeListener;
            NumTextWatcher numTextWatcher;
            ViewHolder viewHolder;
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.onekey_item,null);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkItem);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.avanumView = (TextView) convertView.findViewById(R.id.tv_avanum);
                viewHolder.numEdit = (EditText) convertView.findViewById(R.id.et_num);
                checkChangeListener = new CheckChangeListener();
                viewHolder.checkBox.setOnCheckedChangeListener(checkChangeListener);
                numTextWatcher = new NumTextWatcher();
                viewHolder.numEdit.addTextChangedListener(numTextWatcher);
                convertView.setTag(viewHolder);
                // The listeners are stored under the widgets' own resource ids as tag keys, next
                // to the holder in the default tag.
                convertView.setTag(viewHolder.checkBox.getId(), checkChangeListener);
                convertView.setTag(viewHolder.numEdit.getId(), numTextWatcher);
                // The flag is reset on every bind so the programmatic setText below is the change
                // that gets skipped.
                viewHolder.suppressWatch = false;
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
                checkChangeListener = (CheckChangeListener) convertView.getTag(viewHolder.checkBox.getId());
                numTextWatcher = (NumTextWatcher) convertView.getTag(viewHolder.numEdit.getId());
                viewHolder.suppressWatch = false;
            }
            if(entrustList != null && entrustList.size() > position){
                viewHolder.nameView.setText(entrustList.get(position).getName());
                viewHolder.codeView.setText(entrustList.get(position).getCode());
                viewHolder.priceView.setText(entrustList.get(position).getPrice());
                viewHolder.avanumView.setText(entrustList.get(position).getAvanum());
                // The position must be set before setText, because setText fires the watcher and
                // afterTextChanged writes the text into entrustList at this position.
                numTextWatcher.position = position;
                // Only broker 8678 gets the holder, so the leading-zero handling in onTextChanged
                // runs only for that broker.
                if(AppUtil.getBrokerId() == 8678){
                    numTextWatcher.holder = viewHolder;
                }
                // The touch listener only records where the tap landed and returns false, so the
                // EditText still handles focus and the cursor itself.
                viewHolder.numEdit.setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            selectedPosition = position;
                            touchX = event.getX();
                        }
                        return false;
                    }
                });
                // Focus is cleared first so a recycled view does not keep focus that belonged to a
                // different row.
                viewHolder.numEdit.clearFocus();
                if (selectedPosition != -1 && selectedPosition == position) {
                    viewHolder.numEdit.requestFocus();
                }
                viewHolder.numEdit.setText(entrustList.get(position).getNum());
                // The cursor is placed after setText, because setText would otherwise reset the
                // selection chosen from the tap.
                if (selectedPosition != -1 && selectedPosition == position) {
                    setCursorPosition(touchX, viewHolder.numEdit);
                }
                // The position is set before setChecked for the same reason: a changed check state
                // fires the listener, which writes to entrustList at this position.
                checkChangeListener.position = position;
                viewHolder.checkBox.setChecked(entrustList.get(position).ischecked());
                // The quantity can only be edited while its row is checked.
                viewHolder.numEdit.setEnabled(entrustList.get(position).ischecked());
            }

            return convertView;
        }
    }

    /**
     * Copies each edit of a row's quantity into entrustList; only when holder is set does it also
     * rewrite leading zeros.
     */
    final class NumTextWatcher implements TextWatcher {
        int position;
        ViewHolder holder;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // holder is null for brokers other than 8678, which leaves only afterTextChanged
            // active.
            if(holder != null){
                int selectionStart = holder.numEdit.getSelectionStart();
                // While suppressWatch is false, the change is the one from binding, so it is
                // skipped and the flag is armed for the user's next edits.
                if (holder.suppressWatch) {
                    if (selectionStart == 0) {
                        // With the cursor at 0, a lone "0" is blanked, and a blank field is
                        // refilled with "0". The nested setText calls re-enter this method, which
                        // is why the flag is dropped first.
                        if (s.toString().equals("0")) {
                            holder.numEdit.setText("");
                        } else if (s.toString().equals("")) {
                            holder.suppressWatch = false;
                            holder.numEdit.setText("0");
                            holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                        }
                    } else {
                        // A typed digit after a leading zero drops that zero. For example, "0"
                        // plus "5" gives "05", which becomes "5" with the cursor moved to the end.
                        if (holder.numEdit.getText().toString().startsWith("0")) {
                            holder.numEdit.setText(s.toString().substring(1, s.toString().length()));
                            holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                        }
                    }
                } else {
                    // Arms the watcher, so from here on each change is checked for zeros.
                    holder.suppressWatch = true;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is not stored, so clearing the text keeps the previous quantity in
            // the model unless the 8678 handling refills it with "0".
            if (!s.toString().equals("")) {
                entrustList.get(position).setNum(s.toString());
            }
        }
    }

    /**
     * Writes a row's check state into entrustList and redraws the list so the row's quantity field
     * is enabled or disabled to match.
     */
    final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            entrustList.get(position).setIschecked(isChecked);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the batch confirmation with the given text; only the positive button builds and sends
     * the entrust for the given rows.
     */
    private void showConfirmDialog(String str, List<StockBatchEntrust> stockBatchEntrusts) {
        ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
        confirmDialog2.setTitle("批量申购信息确认");
        confirmDialog2.message=(str);
        confirmDialog2.setPositiveButton("申购", new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                String entrust = "18400";
                if (TradeHelper.accountType == 1) {
                    entrust = "18402";
                }
                boolean isGeneralFinancialAccount = false;
                // Looks up the current account type in the AppConfig.accountTypes pairs to decide
                // isGeneralFinancialAccount.
                if (AppConfig.accountTypes != null && AppConfig.accountTypes.length > 0) {
                    for (int i = 0; i < AppConfig.accountTypes.length; i++) {
                        if (AppConfig.accountTypes[i][0].equals(TradeHelper.accountType + "")) {
                            AppConfig.getInstance();
                            if (AppConfig.accountTypes[i][1].equals(TradeConstants.ACCOUNT_TYPE)) {
                                isGeneralFinancialAccount = true;
                            }
                        }
                    }
                }

                TradeResult tradeResultMethod = TradeHelper.newRequest(entrust);
                // The batch is sent as one multi-row request; beginRows/endRows and each
                // beginRow/endRow pair must wrap the rows in order, because result rows are later
                // matched by position.
                tradeResultMethod.beginRows(stockBatchEntrusts.size());
                String assetNo;
                for (int i = 0; i < stockBatchEntrusts.size(); i++) {
                    // The item's index is its row in queryResult, so the asset type is read from
                    // the list response rather than from the item.
                    assetNo = queryResult.getString(stockBatchEntrusts.get(i).getIndex(), "1021");
                    String maxNum = isGeneralFinancialAccount ? TradeHelper.getAccountByType(assetNo) : TradeHelper.getAccountByType(assetNo);
                    tradeResultMethod.beginRow(i);
                    tradeResultMethod
                            .put("1021", assetNo)
                            .put("1019", maxNum)
                            .put("1036",
                                    stockBatchEntrusts.get(i).getCode())
                            .put("1041",
                                    stockBatchEntrusts.get(i)
                                            .getPrice())
                            .put("1040",
                                    stockBatchEntrusts.get(i).getNum())
                            .put("2315", "4");
                    tradeResultMethod.endRow(i);
                }
                tradeResultMethod.endRows(stockBatchEntrusts.size());
                PacketData packetData = new PacketData(tradeResultMethod.build());
                PacketData[] packetDatas = new PacketData[]{packetData};
                entrustRequest = new RequestPacket(packetDatas);
                registRequestListener(entrustRequest);
                sendRequest(entrustRequest, true);
            }
        });
        confirmDialog2.setNegativeButton(getString(R.string.cancel),
                new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public final void onListener() {
                    }
                });
        // The dialog cannot be dismissed by back or by tapping outside, so the user must choose a
        // button.
        confirmDialog2.setCancelable(false);
        confirmDialog2.show(getActivity());
    }

    /**
     * Does nothing when the list is empty or nothing is checked; otherwise it builds the
     * confirmation text and goes through the broker-specific prompt first when one applies.
     */
    private void submitEntrust() {
        if (entrustList != null && entrustList.size() > 0) {
            List<StockBatchEntrust> checkedList = new ArrayList<>();
            for (int i = 0; i < entrustList.size(); i++) {
                if (entrustList.get(i).ischecked()) {
                    checkedList.add(entrustList.get(i));
                }
            }

            // Filled in the same order as checkedList, so selectedIndexes[k] is the entrustList
            // position of checkedList.get(k). Example: checks on rows 0 and 2 give [0, 2].
            selectedIndexes = new int[checkedList.size()];
            int num = 0;
            for (int i = 0; i < entrustList.size(); i++) {
                if (entrustList.get(i).ischecked()) {
                    //记录被选中的位置
                    selectedIndexes[num] = i;
                    num++;
                }
            }

            // selectedIndexes is replaced even when nothing is checked, so an empty selection
            // leaves an empty array behind.
            if (checkedList.size() == 0) {
                return;
            }
            // One line per checked stock with name, code and quantity, separated by four spaces.
            List<String> list = new ArrayList<>();
            for (int i = 0; i < checkedList.size(); i++) {
                StockBatchEntrust stockBatchEntrust2 = checkedList.get(i);
                list.add(stockBatchEntrust2.getName() + "    "
                        + stockBatchEntrust2.getCode() + "    "
                        + stockBatchEntrust2.getNum());
            }
            StringBuffer buffer = new StringBuffer();
            for (String str2 : list) {
                buffer.append(str2 + "\n");
            }
            // Broker 8659 appends an extra tip before the question line.
            if (AppUtil.getBrokerId() == 8659) {
                buffer.append("\n")
                        .append(getString(R.string.trade_newstock_special_tip))
                        .append("\n");
            }
            buffer.append("\n确认是否申购?");
            // Broker 8621 must accept a settlement notice first; only its continue button leads on
            // to the batch confirmation.
            if (AppUtil.getBrokerId() == 8621) {
                promptTrade(
                        "特别提示",
                        "1、请于T+2日（T日是指新股申购日，下同）及时查询中签结果。\n"
                                + "2、如果您中签，请您依据中签结果履行资金交收义务，确保您的账户在T+2日16：00有足够的新股认购资金。新股认购资金不足的，不足部分"
                                + "视为放弃认购，由此产生 的后果及相关法律责任，由您自行承担。根据新股申购规定，如果您连续12个月内累计出现3次中签但未足额缴纳款的情形时，6个月内不得参与网上新股申购。\n"
                                + "3、如果您在同一日中签多只新股，您可于T+2日16:00前自行设置缴款顺序。\n"
                                + "若T+2日16：00，您的资金不足够缴付新股认购款总额，我公司将按照您设置的缴款顺序进行多只中签新股扣款；若"
                                + "您于T+2日16:00前未自行设置缴款顺序，我公司 将按照中签新股待缴款金额从小到大的顺序依次扣款，不足部分视为放弃认购，由此产生"
                                + "的后果及相关法律责任，由您自行承担。", "继续申购", "取消申购",
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                showConfirmDialog(buffer.toString(), checkedList);
                            }
                        }, null, null);
            } else {
                showConfirmDialog(buffer.toString(), checkedList);
            }
        }
    }
    /**
     * Turns a tap's x coordinate into a caret index by proportion over the whole text width. Empty
     * text is left alone.
     */
    public static void setCursorPosition(float touchX, EditText numEdit) {
        if (numEdit.getText() != null && !numEdit.getText().toString().equals("")) {
            int charWidth = NumberUtils.getTextWidth(numEdit.getText().toString(), numEdit.getTextSize());
            // For example, "1000" measuring 80 px with 10 px left padding and a tap at x=50 gives
            // (50-10)/80*4 = 2, so the caret goes after "10".
            int clickId = (int) ((touchX - numEdit.getPaddingLeft()) / charWidth * numEdit.getText().toString().length());
            // The result is clamped to 0 through the text length, so taps in the padding or past
            // the text land at an end.
            clickId = clickId > numEdit.getText().toString().length() ? numEdit.getText().toString().length() : clickId;
            clickId = clickId < 0 ? 0 : clickId;
            numEdit.setSelection(clickId);
        }
    }

    /**
     * Parses every response as a TradeResult and routes it by which request packet it answers.
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (response != null) {
            ResponsePacket2 responsePacket2 = (ResponsePacket2) response;
            TradeResult tradeResult = TradeResult.parse(responsePacket2.packetData.data);
            // A successful list response replaces entrustList even with zero rows, and only then
            // shows the empty layout.
            if (request == checkRequest) {//查询
                if (tradeResult.isSuccess()) {
                    int length = tradeResult.getRowCount();
                    entrustList = new ArrayList<>();
                    if (length == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        noDataLayout.setVisibility(View.GONE);
                        // queryResult is replaced only when there are rows, and these rows are
                        // what showConfirmDialog reads back by index.
                        queryResult = tradeResult;
                        for (int i = 0; i < length; i++) {
                            StockBatchEntrust stockBatchEntrust = new StockBatchEntrust();
                            stockBatchEntrust.setIndex(i);
                            stockBatchEntrust.setName(tradeResult.getString(i,
                                            "1037") == null ? "" : tradeResult
                                    .getString(i, "1037").trim());
                            stockBatchEntrust.setCode(tradeResult.getString(i,
                                            "1036") == null ? "" : tradeResult
                                    .getString(i, "1036").trim());
                            stockBatchEntrust.setPrice(tradeResult.getString(i,
                                            "1116") == null ? "" : tradeResult
                                    .getString(i, "1116").trim());
                            stockBatchEntrust.setAccountType(tradeResult.getString(
                                    i, "1021") == null ? ""
                                    : tradeResult.getString(i, "1021").trim());
                            // Missing values for fields 2323 and 6138 default to "0", so
                            // pickSmaller then yields "0".
                            String string2 = tradeResult.getString(i, "2323") == null ? "0"
                                    : tradeResult.getString(i, "2323")
                                    .trim();
                            String string2_2 = tradeResult.getString(i, "6138") == null ? "0"
                                    : tradeResult.getString(i, "6138").trim();
                            String unit = Functions.nonNull(tradeResult
                                    .getString(i, "6281"));
                            // The available quantity is the smaller of the two fields, rounded
                            // down to a multiple of field 6281 when that unit is positive.
                            String smaller = pickSmaller(string2,
                                    string2_2);
                            if (smaller == null) {
                                smaller = "0";
                            } else {
                                // Example: 2323 "5000", 6138 "3200", unit "1000" gives
                                // 3200/1000*1000 = 3000. The int casts also drop any fraction.
                                if (NumberUtils.parseDouble(unit) > 0) {
                                    int d = (int) NumberUtils.parseDouble(smaller);
                                    int d_ = (int) NumberUtils.parseDouble(unit);
                                    smaller = String.valueOf(d / d_ * d_);
                                }
                            }
                            stockBatchEntrust.setAvanum(smaller);
                            // The quantity to subscribe starts at the full available quantity.
                            stockBatchEntrust.setNum(stockBatchEntrust.getAvanum());
                            entrustList.add(stockBatchEntrust);
                        }
                        // The adapter is created on the first list response, and later responses
                        // notify it and scroll back to the top.
                        if (adapter == null) {
                            adapter = new StockAdapter();
                            stockList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                            stockList.setSelection(0);
                        }
                        // Rows with a positive available quantity start checked, and all others
                        // unchecked.
                        autoCheckAvailable(entrustList);
                    }
                } else {
                    // A failed list response only shows the message from field 21009 and leaves
                    // the old list in place.
                    Toast makeText = Toast.makeText(getActivity(),
                            tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                    makeText.setGravity(Gravity.CENTER, 0, 0);
                    makeText.show();
                }
            } else if (request == entrustRequest) {
                // Every result message starts with the quota hint from the last quota response.
                StringBuilder builder3 = new StringBuilder();
                builder3.append(
                        "您当前申购额度为："
                                + maxQuotaHint + "\n");
                if (tradeResult.isSuccess()) {
                    int tableCount = tradeResult.getRowCount();
                    if (tableCount != 0) {
                        SpannableStringBuilder stockName = new SpannableStringBuilder(builder3);
                        for (int i = 0; i < tableCount; i++) {
                            // Result row i is mapped to a stock through selectedIndexes, which
                            // assumes the server answers in the order the rows were sent.
                            String stockCode = entrustList.get(selectedIndexes[i]).getCode();
                            String stockName2 = entrustList.get(selectedIndexes[i]).getName();
                            stockName2 = stockName2 + "(" + stockCode;
                            String errorCode = tradeResult.getString(i, "6146");
                            // Field 6146 "0" means failure with the reason in 6147, shown in red;
                            // "1" means success with the entrust number in 6147, shown in blue.
                            // Other values add nothing.
                            if (errorCode.equals("0")) {
                                stockName2 = stockName2 + ") 申购失败\n原因：" + tradeResult.getString(i, "6147") + "\n";
                                stockName.append(stockName2);
                                // The span starts at builder3's length because builder3 and
                                // stockName receive the same appends, so both lengths stay equal.
                                // Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                                stockName.setSpan(new ForegroundColorSpan(Color.RED), builder3.length(), builder3.length() + stockName2.length(), 34);
                                builder3.append(stockName2);

                            } else if (errorCode.equals("1")) {
                                stockName2 = stockName2 + ") 申购成功\n委托编号：" + tradeResult.getString(i, "6147") + "\n";
                                stockName.append(stockName2);
                                stockName.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")), builder3.length(), builder3.length() + stockName2.length(), 34);
                                builder3.append(stockName2);
                            }
                        }
                        // Every row is unchecked after a batch result, whatever each row's
                        // outcome.
                        clearChecked();
                        //弹窗展示申购结果
                        ConfirmDialog2 tipsDialog = new ConfirmDialog2();
                        tipsDialog.setTitle("申购结果");
                        tipsDialog.spannableMessage= stockName;
                        tipsDialog.setCancelable(false);
                        tipsDialog.setPositiveButton("好的", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                // The CDR tip is checked only once the result dialog is
                                // acknowledged. The scan stops at the first row whose field 6274
                                // is 251240 or 251241, each with its own tip.
                                if (AppUtil.isCdrTipEnabled()) {
                                    cdrCode = null;
                                    String tip = null;
                                    // When no row matches, cdrCode is left at the last row's
                                    // value, but no tip dialog opens because tip stays empty.
                                    for (int i = 0; i < tradeResult.getRowCount(); i++) {
                                        cdrCode = tradeResult.getString(i, "6274");
                                        if ("251240".equals(cdrCode)) {
                                            tip = getResources().getString(R.string.trade_cdr_sign_depository_voucher_tip);
                                            break;
                                        } else if ("251241".equals(cdrCode)) {
                                            tip = getResources().getString(R.string.trade_cdr_sign_innovate_stock_tip);
                                            break;
                                        }
                                    }
                                    if (!TextUtils.isEmpty(tip)) {
                                        ConfirmDialog2 confirmDialog2_2 = new ConfirmDialog2();
                                        confirmDialog2_2.message=(tip);
                                        confirmDialog2_2.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                // The signing flow receives whichever code the scan
                                                // stopped on.
                                                if (!TextUtils.isEmpty(cdrCode)) {
                                                    TradeHelper.handleCdrSign(cdrCode, getActivity());
                                                }
                                            }
                                        });
                                        confirmDialog2_2.show(getActivity());
                                    }
                                }
                            }
                        });
                        tipsDialog.show(getActivity());
                    }
                } else {
                    // On failure the message from field 21009 is appended after the quota hint and
                    // colored red from its first occurrence to its end.
                    String errorCode = tradeResult
                            .getString("21009");
                    builder3.append(errorCode);
                    int indexOf = builder3.toString().indexOf(errorCode);
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            builder3.toString());
                    style.setSpan(new ForegroundColorSpan(Color.RED), indexOf,
                            errorCode.length() + indexOf, 34);
                    ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle("申购结果");
                    dialog.spannableMessage= style;
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("好的", null);
                    dialog.show(getActivity());
                }
            } else if (request == quotaRequest) {
                // The list query is sent whether or not the quota query succeeded, as long as the
                // user is logged in. It sends blank values for the remaining filter fields.
                if (TradeHelper.isLoggedIn()) {
                    TradeResult tradeResultMethod = TradeHelper
                            .newRequest(TradeHelper.accountType == 1 ? "12938" : "12924")
                            .put("1036", "")
                            .put("1022", "").put("1023", "")
                            .put("1206", "").put("1277", "")
                            .put("2315", "4").put("1972", "");
                    PacketData packetData = new PacketData(
                            tradeResultMethod.build());
                    PacketData[] packetDatas = new PacketData[]{packetData};
                    checkRequest = new RequestPacket(packetDatas);
                    registRequestListener(checkRequest);
                    sendRequest(checkRequest, true);
                }
                // The quota labels and maxQuotaHint are only updated on success, so after a
                // failure they keep their earlier values.
                if (!tradeResult.isSuccess()) {
                    Toast makeText = Toast.makeText(getActivity(), tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                    makeText.setGravity(Gravity.CENTER, 0, 0);
                    makeText.show();
                } else {
                    int length = tradeResult.getRowCount();
                    String shMax = "";
                    String szMax = "";
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            String assetType = tradeResult.getString(i, "1021");
                            if (!TextUtils.isEmpty(assetType)) {
                                assetType = assetType.trim();
                            }
                            // Rows whose asset type is "3" give the sh maximum and "2" the sz
                            // maximum, both from field 1060. If several rows share a type, the
                            // last one wins.
                            if ("3".equals(assetType)) {
                                shMax = tradeResult.getString(i, "1060");
                                if (!TextUtils.isEmpty(shMax)) {
                                    shMax = shMax.trim();
                                }
                            } else if ("2".equals(assetType)) {
                                szMax = tradeResult.getString(i, "1060");
                                if (!TextUtils.isEmpty(szMax)) {
                                    szMax = szMax.trim();
                                }
                            }
                        }
                    }
                    // A missing maximum shows as "0股" on the labels but as "-" in maxQuotaHint.
                    shStockText.setText(TextUtils.isEmpty(shMax) ? "0股" : shMax + "股");
                    szStockText.setText(TextUtils.isEmpty(szMax) ? "0股" : szMax + "股");
                    maxQuotaHint = getResources().getString(
                            R.string.new_stock_apply_max_hint,
                            TextUtils.isEmpty(shMax) ? "-" : shMax,
                            TextUtils.isEmpty(szMax) ? "-" : szMax);
                }
            }
        }

    }

    /**
     * Checks exactly the rows whose available quantity parses as a positive integer and unchecks
     * all others. A null or empty list is left untouched.
     */
    private static void autoCheckAvailable(List<StockBatchEntrust> datas) {
        if (datas != null && datas.size() != 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (NumberUtils.parseInt(datas.get(i).getAvanum()) > 0) {
                    datas.get(i).setIschecked(true);
                } else {
                    datas.get(i).setIschecked(false);
                }
            }
        }
    }

    /**
     * Unchecks every row and redraws. It assumes entrustList and the adapter already exist, which
     * holds once a list response with rows has arrived.
     */
    private void clearChecked() {
        for (int i = 0; i < entrustList.size(); i++) {
            entrustList.get(i).setIschecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns whichever string parses to the smaller number, and str1 on a tie. It returns null
     * when either string is null, empty or not a number, for example ("500", "300") gives "300"
     * and ("", "300") gives null.
     */
    private static String pickSmaller(String str1, String str2) {
        if (str1 == null || str1.equals("") || str2 == null
                || str2.equals("")) {
            return null;
        }
        try {
            double d = Double.parseDouble(str1);
            double d2 = Double.parseDouble(str2);
            return d > d2 ? str2 : str1;
        } catch (Exception e) {
            return null;
        }
    }
}
