/*
 * Displays login-time prompts held in the static loginInfoRows array, where each row is a text and
 * a type code. Other code fills and queries the array through addRow, hasRows and findNineRow
 * before the screen opens, and init hands the array to TradeLoginInfoAdapter. Row buttons can open
 * password, risk-evaluation or signing screens, or send request 12362 (requestJudge) or 12376
 * (requestSign). Replies come back through handleResponse, which matches them by identity against
 * mRequestJudge and mRequestSign. For sign replies, the packet tag decides between opening
 * CashBaoElectronSign directly and asking first in a dialog.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessMenu;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoElectronSign;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.margin.AccountPass;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.Hashtable;

/**
 * Shows the static loginInfoRows rows as a list. Each row's type code decides which action buttons the
 * row gets; the bottom button only closes the screen.
 */
public class TradeLoginInfoScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {
    /**
     * Static, so rows can be set before the activity exists. Row[0] is the shown text and row[1]
     * is the type code read by getView and findNineRow. The adapter keeps the reference it was
     * given in init, so a later addRow that swaps in a new array does not reach an adapter that is
     * already built.
     */
    public static String[][] loginInfoRows;
    public static boolean isRunning;
    public static boolean isShowing;
    public static String lastError;
    public static String promptString;
    private DzhHeader mHeader;
    private ListView mListView;
    private TradeLoginInfoAdapter tradeLoginInfoAdapter;

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject titleObject) {
        titleObject.style = 32;
        titleObject.title = "登录提示";
        titleObject.listener = this;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Returns false for every header child click; none is handled here.
        return false;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.mHeader = dzhHeader;
    }

    private Button mBtneEnter;
    Hashtable<String, String> mHashtableJudge;
    Hashtable<String, String> mHashtableSign;
    private RequestPacket mRequestJudge;
    private RequestPacket mRequestSign;

    static {
        isRunning = false;
        isShowing = false;
        promptString = "";
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.tradeloginifo);
        this.mHeader = (DzhHeader) findViewById(R.id.title);
        this.mListView = (ListView) findViewById(R.id.lv);
        this.mBtneEnter = (Button) findViewById(R.id.btn_enter);
        // For this one broker id only the bottom button's label changes; its click still just
        // finishes the activity.
        if (AppUtil.getBrokerId() == 8661) {
            this.mBtneEnter.setText("忽略提示，继续交易");
        }
        this.mHeader.setListeners(this, this);
        // The adapter captures loginInfoRows as it stands at this moment.
        this.tradeLoginInfoAdapter = new TradeLoginInfoAdapter(this, loginInfoRows);
        this.mListView.setAdapter(this.tradeLoginInfoAdapter);
        this.mBtneEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeLoginInfoScreen.this.finish();
            }
        });
    }

    /**
     * Called from the second button of a type "3" row. It sends request 12362 with field 1322 set
     * to AppropriatenessMenu.riskLevel after Functions.nonNull. The packet is kept in
     * mRequestJudge so handleResponse can recognise its reply.
     */
    private void requestJudge() {
        String riskLevel = Functions.nonNull(AppropriatenessMenu.riskLevel);
        TradeResult request = TradeHelper.newRequest("12362").put("1322", riskLevel);
        PacketData[] packetDataArr = {new PacketData(request.build())};
        this.mRequestJudge = new RequestPacket(packetDataArr);
        // The listener is registered before sending so the reply is delivered to handleResponse.
        registRequestListener(this.mRequestJudge);
        sendRequest(this.mRequestJudge, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // The cast assumes every response delivered here is a ResponsePacket2; a null packetData
        // makes the reply be ignored.
        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (packetData != null) {
            TradeResult result = TradeResult.parse(packetData.data);
            // Matching is by object identity. Once a newer request has replaced the field, a late
            // reply to the older packet matches neither branch and is dropped.
            if (request == this.mRequestJudge) {
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                }
                // This check is independent of the success check above, so a failed reply that
                // also carries rows shows both the 21009 text and row 0's 1208 text.
                if (result.getRowCount() != 0) {
                    promptTrade(result.getString(0, "1208"));
                }
            } else if (request == this.mRequestSign) {
                if (!result.isSuccess()) {
                    promptTrade(result.getString("21009"));
                } else if (result.getRowCount() != 0) {
                    // The tag is set by requestSign. It is "0" when a type "5" row's button sent
                    // the request, and "1" when the request came from onActivityResult or from the
                    // state-1 follow-up below.
                    final String tag = (String) request.getTag();
                    int rowCount = result.getRowCount();
                    if (tag.equals("1")) {
                        if (rowCount > 0) {
                            Hashtable<String, String>[] rows = result.rows;
                            // The first row is stored whenever the reply carries rows.
                            if (rows != null && rows.length > 0) {
                                this.mHashtableSign = rows[0];
                            }
                        }
                        // When field 1863 of row 0 is 0, the sign activity opens straight away
                        // with the stored row; other states do nothing in this branch.
                        int signState = result.getInt(0, "1863");
                        result.getString(0, "1864");
                        result.getString(0, "1865");
                        if (signState == 0) {
                            openSignActivity(this.mHashtableSign);
                        }
                    } else if (tag.equals("0")) {
                        if (rowCount > 0) {
                            Hashtable<String, String>[] rows = result.rows;
                            if (rows != null && rows.length > 0) {
                                this.mHashtableJudge = rows[0];
                            }
                        }
                        int signState = result.getInt(0, "1863");
                        result.getString(0, "1864");
                        String prompt = result.getString(0, "1865");
                        // State 0 asks in a dialog before opening the sign activity. State 1
                        // instead sends requestSign("1", 8), whose reply comes back through the
                        // tag "1" branch above.
                        if (signState == 0) {
                            // Field 1865 is used as the message when it is non-empty; otherwise a
                            // fixed text is shown.
                            String message = Functions.nonNull(prompt).length() > 0 ? prompt : "您尚未签署《电子签名约定书》，因此无法签署《客户参与首次公开发行股票网上发行相关事项约定书》，请先行签署《电子签约定书》！";
                            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                            confirmDialog2.setTitle(getString(R.string.warn));
                            confirmDialog2.message = message;
                            confirmDialog2.setPositiveButton("马上签署", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // The tag is captured from the reply. In this branch it equals
                                    // "0", so the positive button opens the sign activity with
                                    // mHashtableJudge.
                                    if (tag.equals("8")) {
                                        TradeLoginInfoScreen.this.openSignActivity(TradeLoginInfoScreen.this.mHashtableSign);
                                    } else if (tag.equals("0")) {
                                        TradeLoginInfoScreen.this.openSignActivity(TradeLoginInfoScreen.this.mHashtableJudge);
                                    }
                                }
                            });
                            confirmDialog2.setNegativeButton("稍后签署", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // Choosing to sign later closes the whole prompt screen.
                                    TradeLoginInfoScreen.this.finish();
                                }
                            });
                            // Not cancelable, so the dialog can only be left through one of its
                            // two buttons.
                            confirmDialog2.setCancelable(false);
                            confirmDialog2.show(this);
                        } else if (signState == 1) {
                            requestSign("1", 8);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends request 12376 with field 1026 set to type, and keeps the packet in mRequestSign for
     * reply matching. The tag is stored on the packet before sending; handleResponse reads it to
     * pick the "0" or "1" branch.
     */
    public final void requestSign(String tag, int type) {
        TradeResult request = TradeHelper.newRequest("12376").put("1026", type);
        PacketData[] packetDataArr = {new PacketData(request.build())};
        this.mRequestSign = new RequestPacket(packetDataArr);
        registRequestListener(this.mRequestSign);
        this.mRequestSign.tag = tag;
        sendRequest(this.mRequestSign, true);
    }

    /**
     * Returns true only for a non-null, non-empty array.
     */
    public static boolean hasRows() {
        return (loginInfoRows == null || loginInfoRows.length == 0) ? false : true;
    }

    // Prepends a row of type "4" showing the given text.
    public static void addRow(String text) {
        String[] row = {text, "4"};
        // Example: with two existing rows, a new array of three is built, the new row goes to
        // index 0, and the old rows are copied to indices 1 and 2.
        if (loginInfoRows != null && loginInfoRows.length != 0) {
            String[][] rows = new String[loginInfoRows.length + 1][];
            rows[0] = row;
            System.arraycopy(loginInfoRows, 0, rows, 1, loginInfoRows.length);
            loginInfoRows = rows;
            return;
        }
        // A null or empty array is replaced by a one-row array holding just the new row.
        loginInfoRows = new String[1][];
        loginInfoRows[0] = row;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 2 from the launched sign screen re-queries the sign state with tag "1" and
        // type 8; any other result code does nothing. The request code is not checked.
        if (resultCode == 2) {
            requestSign("1", 8);
        }
    }

    /**
     * Expects a non-null row from a 12376 reply. A value of "1" in 1863 only prompts, and a value
     * of "0" in 1871 only prompts. Otherwise the row's fields are copied into a Bundle under id_*
     * keys and CashBaoElectronSign is started with request code 0.
     */
    private void openSignActivity(Hashtable<String, String> hashtable) {
        if (Functions.nonNull(hashtable.get("1863")).equals("1")) {
            promptTrade("\t\t已签署");
        } else if (Functions.nonNull(hashtable.get("1871")).equals("0")) {
            promptTrade("不允许签约");
        } else {
            String accountType = Functions.nonNull(hashtable.get("1021"));
            Functions.nonNull(hashtable.get("1862"));
            Functions.nonNull(hashtable.get("1043"));
            String signType = Functions.nonNull(hashtable.get("1819"));
            String fundCode = Functions.nonNull(hashtable.get("1090"));
            String fundCompany = Functions.nonNull(hashtable.get("1115"));
            String protocol = Functions.nonNull(hashtable.get("1864"));
            String promptText = Functions.nonNull(hashtable.get("1865"));
            Functions.nonNull(hashtable.get("1866"));
            String document = Functions.nonNull(hashtable.get("1867"));
            String callArg = Functions.nonNull(hashtable.get("1800"));
            String limits = Functions.nonNull(hashtable.get("6007"));
            String capital = Functions.nonNull(hashtable.get("6008"));
            Bundle bundle = new Bundle();
            // id_Mark carries the request number 12376 to the launched screen.
            bundle.putInt("id_Mark", 12376);
            bundle.putString("id_fundcode", fundCode);
            bundle.putString("id_fundcompany", fundCompany);
            bundle.putString("id_document", document);
            bundle.putString("id_callARG", callArg);
            bundle.putString("id_protocol", protocol);
            bundle.putString("id_prompttext", promptText);
            bundle.putString("id_signtype", signType);
            bundle.putString("id_accounttype", accountType);
            bundle.putString("id_limits", limits);
            bundle.putString("id_captial", capital);
            Intent intent = new Intent(this, CashBaoElectronSign.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Linear scan that returns the first row whose type is "9". It returns null for a null or
     * empty array or when no row matches, and it assumes every row has at least two elements.
     */
    public static String[] findNineRow() {
        if (loginInfoRows == null || loginInfoRows.length <= 0) {
            return null;
        }
        for (int i = 0; i < loginInfoRows.length; i++) {
            if (loginInfoRows[i][1].equals("9")) {
                return loginInfoRows[i];
            }
        }
        return null;
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // The header is refreshed after the base class has applied the new look face.
        this.mHeader.refreshLookFace();
    }

    /**
     * A list adapter over the given row array. Inflated item views are reused through an
     * ItemViewHolder stored as the view's tag, so each row is bound without repeated findViewById
     * calls.
     */
    final class TradeLoginInfoAdapter extends BaseAdapter {
        private Activity context;
        private String[][] mData;

        final class ItemViewHolder {
            TextView tvTip;
            Button btnFn1;
            Button btnFn2;

            ItemViewHolder() {
            }
        }

        public TradeLoginInfoAdapter(Activity activity, String[][] rows) {
            this.context = activity;
            this.mData = rows;
        }

        @Override
        public final int getCount() {
            if (this.mData != null) {
                return this.mData.length;
            }
            return 0;
        }

        /**
         * Returns the whole row array; the position is assumed to be in range.
         */
        @Override
        public final Object getItem(int i) {
            if (this.mData != null) {
                return this.mData[i];
            }
            return null;
        }

        @Override
        public final long getItemId(int i) {
            // The row id is simply its position.
            return i;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Inflating happens only for a fresh view; a recycled view brings its holder back from
            // the tag.
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.tradeloginifo_item, null);
                holder = new ItemViewHolder();
                holder.tvTip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.btnFn1 = (Button) convertView.findViewById(R.id.btn_func1);
                holder.btnFn2 = (Button) convertView.findViewById(R.id.btn_func2);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            if (this.mData != null || this.mData.length > position) {
                String[] row = this.mData[position];
                String text = row[0];
                String type = row[1];
                holder.tvTip.setText(text);
                // Views are recycled across row types, so every branch sets the visibility of both
                // buttons. A row never keeps another type's buttons showing.
                if (type.equals("1")) {
                    holder.btnFn1.setVisibility(View.VISIBLE);
                    holder.btnFn2.setVisibility(View.GONE);
                    holder.btnFn1.setText("修改密码");
                    holder.btnFn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 0);
                            // Opens AccountPass with type 0 in the bundle.
                            TradeLoginInfoScreen.this.startActivity(AccountPass.class, bundle);
                        }
                    });
                } else if (type.equals("2")) {
                    holder.btnFn1.setVisibility(View.VISIBLE);
                    holder.btnFn2.setVisibility(View.GONE);
                    holder.btnFn1.setText("风险评测");
                    // When AppUtil.showRiskEvaluation() is false the button is hidden, although
                    // its listener is still attached.
                    if (!AppUtil.showRiskEvaluation()) {
                        holder.btnFn1.setVisibility(View.GONE);
                    }
                    holder.btnFn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            TradeHelper.openRiskEvaluation(TradeLoginInfoScreen.this, 2);
                        }
                    });
                } else if (type.equals("3")) {
                    // Type "3" shows two buttons. The second sends requestJudge, and the first
                    // opens risk evaluation, hidden under the same condition as type "2".
                    holder.btnFn1.setVisibility(View.VISIBLE);
                    holder.btnFn2.setVisibility(View.VISIBLE);
                    holder.btnFn2.setText("认可测评");
                    holder.btnFn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            TradeLoginInfoScreen.this.requestJudge();
                        }
                    });
                    holder.btnFn1.setText("自行评测");
                    if (!AppUtil.showRiskEvaluation()) {
                        holder.btnFn1.setVisibility(View.GONE);
                    }
                    holder.btnFn1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            TradeHelper.openRiskEvaluation(TradeLoginInfoScreen.this, 2);
                        }
                    });
                } else {
                    if (!type.equals("4")) {
                        if (type.equals("5")) {
                            holder.btnFn1.setVisibility(View.VISIBLE);
                            holder.btnFn2.setVisibility(View.GONE);
                            holder.btnFn1.setText("签署");
                            holder.btnFn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Sends tag "0" with type 0, so the reply is handled in the
                                    // tag "0" branch of handleResponse.
                                    TradeLoginInfoScreen.this.requestSign("0", 0);
                                }
                            });
                            // Returning early skips the shared hide-both-buttons step below.
                            return convertView;
                        }
                        if (type.equals("6")) {
                            holder.btnFn1.setVisibility(View.VISIBLE);
                            holder.btnFn2.setVisibility(View.GONE);
                            holder.btnFn1.setText("风险评测");
                            holder.btnFn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // AppUtil.useRiskEvaluationMenu() chooses between
                                    // TradeHelper.openRiskEvaluation and opening RiskEvaluationNew
                                    // with type 1.
                                    if (AppUtil.useRiskEvaluationMenu()) {
                                        TradeHelper.openRiskEvaluation(TradeLoginInfoScreen.this, 2);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        TradeLoginInfoScreen.this.startActivity(RiskEvaluationNew.class, bundle);
                                    }
                                }
                            });
                            return convertView;
                        }
                    }
                    // Rows of type "4" and unknown types show no buttons.
                    holder.btnFn1.setVisibility(View.GONE);
                    holder.btnFn2.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
