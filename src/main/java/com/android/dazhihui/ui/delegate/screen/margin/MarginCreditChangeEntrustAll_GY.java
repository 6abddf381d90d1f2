/*
 * Lets a margin client work out and submit an adjusted credit limit. When the fragment becomes
 * visible it sends query 12352. A successful reply sets marginFlag, and when that flag is "1" it
 * also fills the credit ratio and two balances on screen. Typing a deposit fills the total and
 * splits it evenly into the two limit fields. The button checks that the two limits add up to the
 * total before a confirm dialog sends request 12420. Replies are told apart by comparing the
 * request object with q1 and req1, and each reply to req1 starts a new query.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.util.NumberUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.R;

import java.math.BigDecimal;

/**
 * 融资融券
 * 综合业务授信额度调整
 */
public class MarginCreditChangeEntrustAll_GY extends TradeTabViewBaseFragment {
    /**存入资金*/
    EditText depositEdit;
    /**授信总额*/
    EditText totalAdjustEdit;
    /**授信系数*/
    EditText coefficientEdit;
    /**新融资金额度*/
    EditText newFinanceEdit;
    /**新融券金额度*/
    EditText newSlotEdit;
    /**融资总额度*/
    EditText financeAmountEdit;
    /**融券总额度*/
    EditText slotAmountEdit;
    private Button btn;
    /**
     * Read from the intent extra "sdxjym"; when non-null it is added under key 6225 to each submit
     * request.
     */
    String sdxjym4;

    /**
     * Keeps the latest query packet so handleResponse can match its reply by identity; each
     * loadCreditLimit call replaces it.
     */
    private RequestPacket q1;
    /**
     * Keeps the latest submit packet for the same identity match in handleResponse.
     */
    RequestPacket req1;
    /**
     * Set only by a successful query reply and null until then, so the deposit watcher and the
     * button act only after that reply has arrived.
     */
    String creditRatio,marginFlag;
    /**
     * Filled from key 1475 of the query reply; it is only shown in newFinanceEdit and is not sent
     * back.
     */
    private String financeLimit;//融资余额
    private String slotLimit;//融券余额
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.margin_credit_change_entrust_guoyuan, null);
        depositEdit = (EditText) layout.findViewById(R.id.et_drcrzj);
        totalAdjustEdit = (EditText) layout.findViewById(R.id.et_tzzed);
        coefficientEdit = (EditText) layout.findViewById(R.id.et_edxs);
        newFinanceEdit = (EditText) layout.findViewById(R.id.et_xrzed);
        newSlotEdit = (EditText) layout.findViewById(R.id.et_xrqed);
        financeAmountEdit = (EditText) layout.findViewById(R.id.et_xzrzed);
        slotAmountEdit = (EditText) layout.findViewById(R.id.et_xzrqed);
        btn = (Button) layout.findViewById(R.id.btn);

        // Read from the host activity's intent rather than this fragment's arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            sdxjym4 = bundle.getString("sdxjym");
        }

        depositEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Recomputes on every change of the deposit. Empty text or a lone "." leaves the other
            // fields as they are, and nothing is computed before a credit ratio has arrived.
            // Example: a deposit of 10000 with ratio 1.5 gives a total of 15000.0, and 7500.0 goes
            // into each limit field.
            public void afterTextChanged(Editable s) {
                String temp = depositEdit.getText().toString();
                if (temp.length() == 0 || temp.equals(".")) {
                } else if (Functions.nonNull(creditRatio).length() == 0) {
                    //未获取到授信系数
                } else {
                    double total = NumberUtils.parseDouble(temp)* NumberUtils.parseDouble(creditRatio);//授信总额
                    // BigDecimal.valueOf keeps the double's decimal form, and toPlainString writes
                    // large totals without exponent notation, e.g. 1.0E7 is shown as 10000000.
                    totalAdjustEdit.setText(BigDecimal.valueOf(total).toPlainString());
                    // Both limits use the same total/2, so the filled-in values always add up to
                    // the total. Editing either limit can break that, and the button checks for
                    // it.
                    String finance = BigDecimal.valueOf(total/2).toPlainString();//授信融资额度
                    financeAmountEdit.setText(finance);
                    String slot = BigDecimal.valueOf(total/2).toPlainString();//授信融券额度
                    slotAmountEdit.setText(slot);
                }
            }

        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless the last query reply set the flag to "1"; for any other
                // flag, the query reply itself shows a prompt.
                if(Functions.nonNull(marginFlag).equals("1")){
                    // Deposit, the total and the two limits are checked here. The total field is filled
                    // only when the deposit was typed after the credit ratio arrived.
                    if(depositEdit.getText().length()==0||depositEdit.getText().toString().equals(".")||
                            totalAdjustEdit.getText().length()==0||
                            financeAmountEdit.getText().length()==0||financeAmountEdit.getText().toString().equals(".")||
                            slotAmountEdit.getText().length()==0||slotAmountEdit.getText().toString().equals(".")){
                        Toast toast = Toast.makeText(getActivity(), "　　当日存入资金、新增融资额度、新增融券额度都必须填写。", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else{
                        // Both sides are rounded to two places with HALF_UP and turned into float
                        // before comparing. Example: a total of 15000.0 with limits 8000 and 7000
                        // gives 15000.00 on both sides and opens the confirm dialog. Limits of
                        // 8000 and 7500 give 15500.00 and show the warning instead.
                        float totalStr = new BigDecimal(totalAdjustEdit.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        float all = Functions.add(financeAmountEdit.getText().toString(),slotAmountEdit.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        if(all == totalStr){
                            ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.setTitle("额度调整申请确认");
                            StringBuilder sb = new StringBuilder();
                            sb.append("\n");
                            sb.append("缩进当日存入资金：").append(depositEdit.getText().toString()).append("\n");
                            // Start offset of the second line, used for the second transparent
                            // span below.
                            int secondLine = sb.length();
                            sb.append("缩进缩调整总额度: ").append(totalAdjustEdit.getText().toString()).append("\n");
                            sb.append("本次申请融资额度: ").append(financeAmountEdit.getText().toString()).append("\n");
                            sb.append("本次申请融券额度: ").append(slotAmountEdit.getText().toString()).append("\n");

                            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
                            // 透明的"缩进"文字用作首行缩进
                            builder.setSpan(new ForegroundColorSpan(0), 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Index 0 is the leading newline, so the first span covers characters
                            // 1 and 2. secondLine points just past the first line's newline, so
                            // this span covers the first three characters of the second line.
                            // Colour 0 is fully transparent in ARGB.
                            builder.setSpan(new ForegroundColorSpan(0), secondLine, secondLine + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            dialog.spannableMessage = builder;
                            dialog.setPositiveButton(getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // The values are read when confirm is pressed and sent as the
                                    // exact field text, not as the rounded floats used in the
                                    // check.
                                    String financeadmt = financeAmountEdit.getText().toString();
                                    String shareadmt = slotAmountEdit.getText().toString();
                                    String totalAdmt = totalAdjustEdit.getText().toString();
                                    TradeResult tradeResult = TradeHelper.newRequest("12420").put("1026", 3).put("1475", financeadmt).put("1485", shareadmt).put("1876", totalAdmt);
                                    if (sdxjym4 != null) {//动态密码
                                        tradeResult.put("6225", sdxjym4);
                                    }
                                    req1 = new RequestPacket(new PacketData[]{new PacketData(tradeResult.build())});
                                    req1.setListener(MarginCreditChangeEntrustAll_GY.this);
                                    // The fields are cleared right after sending, before any reply
                                    // arrives. Clearing depositEdit runs the watcher with empty
                                    // text, which leaves the other fields alone, so each one is
                                    // cleared here explicitly. creditRatio keeps its value, so a
                                    // new deposit can still be computed; the ratio field is
                                    // refilled by the query that follows the reply.
                                    sendRequest(req1, true);//委托请求
                                    depositEdit.setText("");
                                    totalAdjustEdit.setText("");
                                    coefficientEdit.setText("");
                                    newFinanceEdit.setText("");
                                    newSlotEdit.setText("");
                                    financeAmountEdit.setText("");
                                    slotAmountEdit.setText("");
                                }
                            });
                            dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                            dialog.show(getActivity());
                        }else{
                            ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.setTitle(getResources().getString(R.string.warn));
                            dialog.message ="  您申请的融资额度+融券额度≠融资融券调整总额度，请重新调整！";
                            dialog.setPositiveButton(getResources().getString(R.string.confirm), null);
                            dialog.show(getActivity());
                        }
                    }
                }
            }
        });

        super.afterCreateView();
        return layout;
    }

    @Override
    public void onVisible() {
        // Queries again whenever the base class reports the fragment visible, so ratio and
        // balances are refreshed on each return to the tab.
        loadCreditLimit();//查询请求
    }

    /** 查询额度 */
    private void loadCreditLimit() {
        // The query carries only its function code and no further fields.
        TradeResult tradeResult = TradeHelper.newRequest("12352");
        PacketData packetData = new PacketData(tradeResult.build());
        q1 = new RequestPacket(new PacketData[] { packetData });
        q1.setListener(this);
        sendRequest(q1, true);
    }

    @Override
    public void handleResponse(Request request1, Response response) {
        super.handleResponse(request1, response);
        // Treats every response reaching this fragment as a ResponsePacket2. A reply without
        // packet data is ignored for both requests.
        PacketData packet = ((ResponsePacket2) response).packetData;
        if (packet == null) {
            return;
        }
        TradeResult tradeResult = TradeResult.parse(packet.data);
        if (request1 == q1) {
            if (!tradeResult.isSuccess()) {
                // On failure only the 21009 message is shown; marginFlag and creditRatio keep
                // their earlier values.
                promptTrade(tradeResult.getString("21009"));
            } else {
                // Reads row 0 with an empty-string default, so the equals check below runs on a
                // non-null value.
                marginFlag = tradeResult.getString(0, "1026", "");//功能标记
                if(marginFlag.equals("1")){
                    creditRatio = tradeResult.getString(0, "2440", "");//授信系数
                    financeLimit = tradeResult.getString(0,"1475","");//融资余额
                    slotLimit = tradeResult.getString(0,"1485","");//融券余额
                    coefficientEdit.setText(creditRatio);
                    newFinanceEdit.setText(financeLimit);
                    newSlotEdit.setText(slotLimit);
                }else{
                    // Uses the 1208 text from the reply, with the built-in sentence as the
                    // fallback when it is absent.
                    String msg = tradeResult.getString(0, "1208", "您是固定额度客户，不能使用该功能，如需调增额度，请联系营业部。");
                    promptTrade(msg,true);
                }
            }
        } else if (request1 == req1) {
            if (!tradeResult.isSuccess()) {
                promptTrade(tradeResult.getString("21009"));
            } else {
                // The 1042 message of a successful submit is shown only when it is non-empty.
                String msg = tradeResult.getString(0, "1042");
                if (!TextUtils.isEmpty(msg)) {
                    promptTrade(msg,true);
                }
            }
            // Runs after success and after failure alike, so ratio and balances come back from the
            // server after each submit.
            loadCreditLimit();//查询请求
        }
    }

}
