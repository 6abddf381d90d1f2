/*
 * Lists margin financing contracts for a date range in a checkable, paged table and submits an
 * extension request for the rows the user has checked. The query path runs queryContracts, then
 * handleResponse, which fills the table and updates the paging state (pageStart, pageSize,
 * lastPosition, totalCount, hasMoreData) that the next load-more or refresh reuses. The submit
 * path starts in the click listener, which rebuilds selectedContracts and selectedCount from the
 * check column, shows one or more ConfirmDialog2 prompts that depend on the broker id, and then
 * either calls submitExtension directly or starts the AppropriatenessManager flow. That flow
 * reports back through the FlowListener callbacks at the end of the class, and onResultText also
 * ends in submitExtension. Requests are matched to responses by object identity against the stored
 * RequestPacket fields, so each request must be registered before it is sent.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import com.android.dazhihui.util.NumberUtils;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.event.TradeDictionary;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.ui.widget.TableLayoutGroup.RowData;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils2;
import com.android.dazhihui.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * As the AppropriatenessManager listener, this fragment receives the flow's outcome in
 * onSuccessText, onError and onResultText; onResultText is the path by which an
 * appropriateness-checked extension reaches submitExtension.
 */
public class MarginContractExtensionEntrust extends TradeTabViewBaseFragment implements AppropriatenessManager.FlowListener {
    private TextView endDateView;
    private LinearLayout endDateLayout;
    private LinearLayout startDateLayout;
    String extraCode;
    /**
     * handleResponse compares the incoming request against these fields by reference, so each new
     * query or submit must replace the field before it is sent, or its response will not be
     * recognised.
     */
    private RequestPacket submitRequest, queryRequest;
    protected TableLayoutGroup tableLayout;
    private Button queryButton, submitButton, chooseAllButton, reverseAllButton;
    private TextView startDateView;
    /**
     * Months here are 1-based for display and for the yyyyMMdd text, while DatePickerDialog uses
     * 0-based months, so the opening calls subtract 1 and the listeners add 1.
     */
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;
    /**
     * One listener serves the query, submit, date and check-all buttons and switches on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                // Both texts are 8-digit yyyyMMdd strings, so string order matches date order; for
                // example "20240601" against "20240531" compares greater and blocks the query with
                // a prompt.
                if (startDateText.compareTo(endDateText) > 0) {
                    promptTrade("　　起始日期不能比结束日期晚。");
                    return;
                }
                resetAndQuery();
            } else if (id == R.id.btn_zq || id == R.id.confirmButton) {//展期
                // The selection is rebuilt from scratch on every submit press; without clearing,
                // contracts from an earlier press would be counted and sent again.
                selectedCount = 0;
                selectedContracts.clear();
                StringBuilder msg1 = new StringBuilder();
                double money = 0;
                for (int i = 0; i < tableLayout.getDataModel().size(); i++) {
                    // 第一列为勾选标记
                    boolean isChecked = tableLayout.getDataModel() != null && tableLayout.getDataModel().size() != 0
                            && i >= 0 && i < tableLayout.getDataModel().size()
                            ? tableLayout.getDataModel().get(i).values[0].equals("1") : false;
                    if (isChecked) {
                        // Each checked row's fields are read from a map keyed by field code, and
                        // Functions.nonNull is applied before every use so that a missing field
                        // does not reach parseDouble or append as null.
                        Hashtable<String, String> mTradeData1 = getmTradeData(i);
                        // The amounts of all checked rows are summed; for example, rows with
                        // 1000.5 and 200 give 1200.5.
                        money = money + NumberUtils.parseDouble(Functions.nonNull(mTradeData1.get("1921")));
                        // Each contract adds its lines to the summary, and an extra blank line
                        // separates one contract from the next.
                        msg1.append("" + Functions.nonNull(mTradeData1.get("1037"))).append("\n");
                        if (AppUtil.getBrokerId() != 8662) {
                            msg1.append("归还截止日期: " + Functions.nonNull(mTradeData1.get("1621"))).append("\n");
                        }
                        // For this broker, when field 6188 is present, an extra line with that
                        // date follows field 1911 in the summary.
                        if (AppUtil.getBrokerId() == 8628 && !TextUtils.isEmpty(Functions.nonNull(mTradeData1.get("6188")))) {
                            msg1.append("" + Functions.nonNull(mTradeData1.get("1911"))).append("\n");
                            msg1.append("展期后负债到期日期: " + Functions.nonNull(mTradeData1.get("6188"))).append("\n\n");
                        } else {
                            msg1.append("" + Functions.nonNull(mTradeData1.get("1911"))).append("\n\n");
                        }
                        // The 1800 values are collected in table order, and submitExtension reads
                        // them by index up to selectedCount, so the two must be filled together,
                        // as they are here.
                        selectedContracts.add(Functions.nonNull(mTradeData1.get("1800")));
                        selectedCount += 1;
                    }
                }
                String s = "";
                // For this broker, the summary starts with the selected count followed by the
                // summed amount.
                if (AppUtil.getBrokerId() == 8624) {
                    s += selectedCount + "" + "" + money + "";
                }
                s += msg1.toString();

                // The spannable builder holds content only for broker 8661, and only the 8661
                // dialog further down shows it; every other path shows the plain string msg.
                SpannableStringBuilder builder1 = new SpannableStringBuilder();
                if (AppUtil.getBrokerId() == 8661) {
                    String specialText = "提示：本人申请合约展期，如合约利息未偿还，委托贵公司清算时扣划，如预留资金不够清算时扣划，同意不足部分从清算后（次日）转为融资负债并计收利息\n";
                    s += specialText;
                    builder1 = new SpannableStringBuilder(s);
                    // The red span covers exactly the appended notice; for example, if s had 40
                    // characters before the append, start is 40 and end is 40 plus the notice
                    // length.
                    int start = s.indexOf(specialText);
                    int end = start + specialText.length();
                    builder1.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                // Final copies are needed because the anonymous dialog listeners below capture
                // these values.
                final SpannableStringBuilder builder = builder1;
                final String msg = s;
                // When no rows are checked, only a toast is shown and no dialog or request
                // follows.
                if (selectedCount == 0) {
                    showShortToast("请选择您要展期的合约");
                } else {
                    // For this broker, one dialog shows the contract summary, and its positive
                    // button leads to a second dialog whose text comes from stored JSON tips.
                    if (AppUtil.getBrokerId() == 8646) {
                        final ConfirmDialog2 nextDialog = new ConfirmDialog2();
                        nextDialog.setTitle("");
                        nextDialog.message = msg;
                        nextDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                if (AppUtil.getBrokerId() == 8646) {
                                    // The stored value is parsed as a list of TipJson, and only
                                    // the first entry of the first item's getHyzq list supplies
                                    // the info text and flag id. On any parse or lookup exception,
                                    // the error is logged and the dialog still opens with empty
                                    // title and message.
                                    String Tip = SharedPrefs.getInstance(getActivity()).getString("");
                                    List<TipJson> tipJsons = null;
                                    String mTip = "";
                                    String mTitle = "";
                                    try {
                                        com.google.gson.Gson gson = new com.google.gson.Gson();
                                        tipJsons = (List<TipJson>) gson.fromJson(Tip, new com.google.gson.reflect.TypeToken<List<TipJson>>() {
                                        }.getType());
                                        if (tipJsons != null) {
                                            if (tipJsons.size() > 0) {
                                                mTip = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getInfo();
                                                mTitle = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getFlag_id();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Functions.logError();
                                    }
                                    ConfirmDialog2 messageDialog = new ConfirmDialog2();
                                    messageDialog.setTitle(mTitle);
                                    messageDialog.message = mTip;
                                    messageDialog.setNegativeButton("", null);
                                    messageDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                        @Override
                                        public void onListener() {
                                            // With appropriateness enabled, the manager is reset
                                            // and started with this fragment as listener, so the
                                            // submission waits for onResultText. Otherwise the
                                            // request goes out at once with a null pwd, which
                                            // leaves out field 6225.
                                            if (AppUtil.isAppropriatenessEnabled()) {
                                                AppropriatenessManager.getInstance().reset();
                                                AppropriatenessManager
                                                        .getInstance()
                                                        .start(getActivity(),
                                                                MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                            } else {
                                                submitExtension(null);
                                            }
                                        }
                                    });
                                    messageDialog.show(getActivity());

                                } else {
                                    // On this path, the appropriateness flow is skipped for broker
                                    // 8660, and the request carries extraCode from the launching
                                    // intent as its pwd.
                                    if (AppUtil.isAppropriatenessEnabled() && AppUtil.getBrokerId() != 8660) {
                                        AppropriatenessManager.getInstance().reset();
                                        AppropriatenessManager
                                                .getInstance()
                                                .start(getActivity(),
                                                        MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                    } else {
                                        submitExtension(extraCode);
                                    }
                                    nextDialog.dismiss();
                                }
                            }
                        });
                        nextDialog.setNegativeButton(getString(R.string.cancel), null);
                        nextDialog.show(getActivity());
                    } else {
                        // This text is the notice shown first on the default path; the resource
                        // chosen depends on the broker id.
                        Resources resources = getResources();
                        String message = "";

                        if (AppUtil.getBrokerId() == 8628) {
                            message = resources
                                    .getString(R.string.margin_contract_tip1);
                        } else if (AppUtil.getBrokerId() == 8624) {
                            message = resources
                                    .getString(R.string.nanjing_margin_contract_tip1);
                        } else {
                            message = resources
                                    .getString(R.string.margin_contract_tip);
                        }

                        // For this broker, the notice dialog is skipped and the summary is shown
                        // directly. Because the inner check excludes 8660, confirming sends
                        // submitExtension(extraCode) without the appropriateness flow.
                        if (AppUtil.getBrokerId() == 8660) {
                            final ConfirmDialog2 nextDialog = new ConfirmDialog2();
                            nextDialog.setTitle("");
                            nextDialog.message = msg;
                            nextDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    if (AppUtil.getBrokerId() == 8646) {
                                        // Same tip lookup as in the first dialog branch: the first
                                        // getHyzq entry supplies title and text, and parse
                                        // failures leave both empty.
                                        String Tip = SharedPrefs.getInstance(getActivity()).getString("");
                                        List<TipJson> tipJsons = null;
                                        String mTip = "";
                                        String mTitle = "";
                                        try {
                                            com.google.gson.Gson gson = new com.google.gson.Gson();
                                            tipJsons = (List<TipJson>) gson.fromJson(Tip, new com.google.gson.reflect.TypeToken<List<TipJson>>() {
                                            }.getType());
                                            if (tipJsons != null) {
                                                if (tipJsons.size() > 0) {
                                                    mTip = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getInfo();
                                                    mTitle = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getFlag_id();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Functions.logError();
                                        }
                                        ConfirmDialog2 messageDialog = new ConfirmDialog2();
                                        messageDialog.setTitle(mTitle);
                                        messageDialog.message = mTip;
                                        messageDialog.setNegativeButton("", null);
                                        messageDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                // With appropriateness enabled, the flow is started
                                                // and its result reaches submitExtension through
                                                // onResultText; otherwise the request is sent with
                                                // no 6225 field.
                                                if (AppUtil.isAppropriatenessEnabled()) {
                                                    AppropriatenessManager.getInstance().reset();
                                                    AppropriatenessManager
                                                            .getInstance()
                                                            .start(getActivity(),
                                                                    MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                } else {
                                                    submitExtension(null);
                                                }
                                            }
                                        });
                                        messageDialog.show(getActivity());

                                    } else {
                                        // Outside the JSON tip branch, the request carries
                                        // extraCode unless the appropriateness flow is enabled and
                                        // the broker is not 8660.
                                        if (AppUtil.isAppropriatenessEnabled() && AppUtil.getBrokerId() != 8660) {
                                            AppropriatenessManager.getInstance().reset();
                                            AppropriatenessManager
                                                    .getInstance()
                                                    .start(getActivity(),
                                                            MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                        } else {
                                            submitExtension(extraCode);
                                        }
                                        nextDialog.dismiss();
                                    }
                                }
                            });
                            nextDialog.setNegativeButton(getString(R.string.cancel), null);
                            nextDialog.show(getActivity());

                        } else {
                            // The default path takes two steps: first the notice text from
                            // resources, then, after confirming, the contract summary. Cancelling
                            // either step sends nothing.
                            final ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.setTitle("");
                            dialog.message = message;
                            final SpannableStringBuilder finalBuilder = builder;
                            final String finalMsg = msg;
                            dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // The notice dialog is closed before the summary dialog opens,
                                    // so the two are not stacked on screen.
                                    dialog.dismiss();
                                    if (AppUtil.getBrokerId() == 8661) {
                                        final ConfirmDialog2 nextDialog = new ConfirmDialog2();
                                        nextDialog.setTitle("");
                                        // spannableMessage is set instead of message so the red
                                        // colouring of the appended notice is kept.
                                        nextDialog.spannableMessage = finalBuilder;
                                        nextDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                if (AppUtil.getBrokerId() == 8646) {
                                                    // Same stored-tip lookup as in the other branches,
                                                    // with empty fallbacks when parsing fails.
                                                    String Tip = SharedPrefs.getInstance(getActivity()).getString("");
                                                    List<TipJson> tipJsons = null;
                                                    String mTip = "";
                                                    String mTitle = "";
                                                    try {
                                                        com.google.gson.Gson gson = new com.google.gson.Gson();
                                                        tipJsons = (List<TipJson>) gson.fromJson(Tip, new com.google.gson.reflect.TypeToken<List<TipJson>>() {
                                                        }.getType());
                                                        if (tipJsons != null) {
                                                            if (tipJsons.size() > 0) {
                                                                mTip = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getInfo();
                                                                mTitle = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getFlag_id();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Functions.logError();
                                                    }
                                                    ConfirmDialog2 messageDialog = new ConfirmDialog2();
                                                    messageDialog.setTitle(mTitle);
                                                    messageDialog.message = mTip;
                                                    messageDialog.setNegativeButton("", null);
                                                    messageDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                                        @Override
                                                        public void onListener() {
                                                            // With appropriateness enabled, submission is left
                                                            // to onResultText after the flow ends; otherwise the
                                                            // request is sent without a pwd.
                                                            if (AppUtil.isAppropriatenessEnabled()) {
                                                                AppropriatenessManager.getInstance().reset();
                                                                AppropriatenessManager
                                                                        .getInstance()
                                                                        .start(getActivity(),
                                                                                MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                            } else {
                                                                submitExtension(null);
                                                            }
                                                        }
                                                    });
                                                    messageDialog.show(getActivity());

                                                } else {
                                                    // On this path, extraCode is used as pwd unless the
                                                    // appropriateness flow is started instead.
                                                    if (AppUtil.isAppropriatenessEnabled() && AppUtil.getBrokerId() != 8660) {
                                                        AppropriatenessManager.getInstance().reset();
                                                        AppropriatenessManager
                                                                .getInstance()
                                                                .start(getActivity(),
                                                                        MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                    } else {
                                                        submitExtension(extraCode);
                                                    }
                                                    nextDialog.dismiss();
                                                }
                                            }
                                        });
                                        nextDialog.setNegativeButton(getString(R.string.cancel), null);
                                        nextDialog.show(getActivity());
                                    } else {
                                        // Brokers other than 8661 see the plain summary text, with
                                        // no coloured span.
                                        final ConfirmDialog2 nextDialog = new ConfirmDialog2();
                                        nextDialog.setTitle("");
                                        nextDialog.message = finalMsg;
                                        nextDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                            @Override
                                            public void onListener() {
                                                if (AppUtil.getBrokerId() == 8646) {
                                                    // Same stored-tip lookup again; title and message
                                                    // stay empty if the JSON is missing or malformed.
                                                    String Tip = SharedPrefs.getInstance(getActivity()).getString("");
                                                    List<TipJson> tipJsons = null;
                                                    String mTip = "";
                                                    String mTitle = "";
                                                    try {
                                                        com.google.gson.Gson gson = new com.google.gson.Gson();
                                                        tipJsons = (List<TipJson>) gson.fromJson(Tip, new com.google.gson.reflect.TypeToken<List<TipJson>>() {
                                                        }.getType());
                                                        if (tipJsons != null) {
                                                            if (tipJsons.size() > 0) {
                                                                mTip = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getInfo();
                                                                mTitle = ((TipJson.Content) tipJsons.get(0).getData().getHyzq().get(0)).getFlag_id();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        Functions.logError();
                                                    }
                                                    ConfirmDialog2 messageDialog = new ConfirmDialog2();
                                                    messageDialog.setTitle(mTitle);
                                                    messageDialog.message = mTip;
                                                    messageDialog.setNegativeButton("", null);
                                                    messageDialog.setPositiveButton("", new ConfirmDialog2.ConfirmListener() {
                                                        @Override
                                                        public void onListener() {
                                                            // Either start the appropriateness flow, whose
                                                            // result calls submitExtension later, or submit at
                                                            // once without field 6225.
                                                            if (AppUtil.isAppropriatenessEnabled()) {
                                                                AppropriatenessManager.getInstance().reset();
                                                                AppropriatenessManager
                                                                        .getInstance()
                                                                        .start(getActivity(),
                                                                                MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                            } else {
                                                                submitExtension(null);
                                                            }
                                                        }
                                                    });
                                                    messageDialog.show(getActivity());

                                                } else {
                                                    // Otherwise, submit with extraCode, or start the
                                                    // flow when it is enabled and the broker is not
                                                    // 8660.
                                                    if (AppUtil.isAppropriatenessEnabled() && AppUtil.getBrokerId() != 8660) {
                                                        AppropriatenessManager.getInstance().reset();
                                                        AppropriatenessManager
                                                                .getInstance()
                                                                .start(getActivity(),
                                                                        MarginContractExtensionEntrust.this, "", null, null, "9", "7", "0");
                                                    } else {
                                                        submitExtension(extraCode);
                                                    }
                                                    nextDialog.dismiss();
                                                }
                                            }
                                        });
                                        nextDialog.setNegativeButton(getString(R.string.cancel), null);
                                        nextDialog.show(getActivity());
                                    }
                                }
                            });
                            // Cancelling closes the dialog without a request; the selection built
                            // above is thrown away and rebuilt on the next press.
                            dialog.setNegativeButton(getString(R.string.cancel), null);
                            dialog.show(getActivity());

                        }
                    }
                }
            } else if (id == R.id.ll_start_date) {
                // The stored month is 1-based, and DatePickerDialog expects a 0-based month, hence
                // the minus 1.
                new DatePickerDialog(getActivity(),
                        DatePickerDialog.THEME_HOLO_LIGHT, startDateListener,
                        startYear, startMonth - 1, startDay).show();

            } else if (id == R.id.ll_end_date) {
                new DatePickerDialog(getActivity(),
                        DatePickerDialog.THEME_HOLO_LIGHT, endDateListener,
                        endYear, endMonth - 1, endDay).show();

            } else if (id == R.id.chooseAll) {
                // These buttons change only the check column; what gets submitted is read from
                // that column when the submit button is pressed.
                tableLayout.setAllChecked(true);
            } else if (id == R.id.reverseAll) {
                tableLayout.reverseChecked();
            }
        }
    };
    /**
     * Stores the picked date with a 1-based month, shows it without zero padding and keeps a
     * numeric yyyyMMdd string for the query. For example, year 2024, month index 2 and day 5 give
     * the display "2024-3-5" and the text "20240305".
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            startYear = arg1;
            startMonth = arg2 + 1;
            startDay = arg3;
            startDateView.setText(new StringBuilder().append(startYear).append("-").append(startMonth).append("-").append(startDay));
            startDateText = startYear * 10000 + startMonth * 100 + startDay + "";
        }
    };
    /**
     * Mirrors the start-date listener; for example, year 2024, month index 11 and day 31 give
     * "2024-12-31" and "20241231".
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker arg0, int arg1, int arg2, int arg3) {
            endYear = arg1;
            endMonth = arg2 + 1;
            endDay = arg3;
            endDateView.setText(new StringBuilder().append(endYear).append("-").append(endMonth).append("-").append(endDay));
            endDateText = endYear * 10000 + endMonth * 100 + endDay + "";
        }
    };
    /**
     * Rows requested per query: 20 for the first page and for refresh, 10 for each load-more.
     */
    public int pageSize = 20;
    int pageStart = 0;// 起始页码
    private int selectedCount = 0;// 已勾选的合约数
    private List<String> selectedContracts = new ArrayList<String>();// 已勾选的合约
    protected int pageCount = 0;// 共多少页
    /**
     * The loading logic treats -1 as no total reported by the server, and then relies on
     * hasMoreData.
     */
    protected int totalCount = -1;// 共多少条
    public String[][] tableRows = null;
    public int[][] tableColors = null;
    String[] headerNames, fieldKeys;
    public RequestPacket tipRequest;
    /**
     * Paging position string sent as field 1972 on the next query; resetAndQuery sets it back to
     * null, which is sent as an empty value.
     */
    private String lastPosition;
    /**
     * Set only when totalCount is -1, by checking whether the last page came back full.
     */
    boolean hasMoreData;
    /**
     * Query date bounds in yyyyMMdd form; queryContracts blanks both for version type 10 or broker
     * 8662.
     */
    private String startDateText = "";
    private String endDateText = "";
    /**
     * Holds the text from the tipRequest response shown in promptTrade.
     */
    public String message = "";

    /**
     * Row last tapped in the table, used by the detail dialog in onRowClick.
     */
    int selectedRow;
    TableLayoutGroup.RowData selectedRowData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (AppUtil.getBrokerId() == 8628) {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust_datong, null);
        } else {
            view = inflater.inflate(R.layout.margin_contract_extension_entrust, null);
        }

        tableLayout = (TableLayoutGroup) view.findViewById(R.id.tableLayout);
        startDateLayout = (LinearLayout) view.findViewById(R.id.ll_start_date);
        endDateLayout = (LinearLayout) view.findViewById(R.id.ll_end_date);
        queryButton = (Button) view.findViewById(R.id.btn_query);
        startDateView = (TextView) view.findViewById(R.id.tv_start_date);
        endDateView = (TextView) view.findViewById(R.id.tv_end_date);
        chooseAllButton = (Button) view.findViewById(R.id.chooseAll);
        reverseAllButton = (Button) view.findViewById(R.id.reverseAll);

        // For version type 10 or broker 8662, the confirm button becomes the submit button and the
        // date row is hidden, matching the query that sends no dates. For everyone else, btn_zq
        // submits and the confirm button is hidden.
        if (AppUtil.getVersionType() == 10 || AppUtil.getBrokerId() == 8662) {
            submitButton = (Button) view.findViewById(R.id.confirmButton);
            LinearLayout ll = (LinearLayout) view.findViewById(R.id.contractExtension_DateLayout);
            ll.setVisibility(View.GONE);
        } else {
            submitButton = (Button) view.findViewById(R.id.btn_zq);
            Button confirmButton = (Button) view.findViewById(R.id.confirmButton);
            confirmButton.setVisibility(View.GONE);
        }
        // extraCode is taken from the launching intent's extras and stays null when the intent has
        // none; the non-appropriateness submit paths send it as pwd.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            extraCode = bundle.getString("");
        }

        // The start date defaults to TradeHelper.getDate(0), or getDate(-10) for broker 8659, and
        // the end date to getDate(30). The fixed substrings below need an 8-character yyyyMMdd
        // result; for example, "20240305" splits into 2024, 3 and 5.
        startDateText = TradeHelper.getDate(0);
        if (AppUtil.getBrokerId() == 8659) {
            startDateText = TradeHelper.getDate(-10);
        }
        startYear = Integer.parseInt(startDateText.substring(0, 4));
        startMonth = Integer.parseInt(startDateText.substring(4, 6));
        startDay = Integer.parseInt(startDateText.substring(6, 8));
        startDateView.setText(startYear + "-" + startMonth + "-" + startDay);
        endDateText = TradeHelper.getDate(30);
        endYear = Integer.parseInt(endDateText.substring(0, 4));
        endMonth = Integer.parseInt(endDateText.substring(4, 6));
        endDay = Integer.parseInt(endDateText.substring(6, 8));
        endDateView.setText(endYear + "-" + endMonth + "-" + endDay);
        // headers[0] holds the column titles and headers[1] the matching field codes, parallel by
        // index. If either is missing, both fall back to a single column so the table and row
        // loops still have one entry.
        String[][] headers = TradeDictionary.loadFieldNames("");
        headerNames = headers[0];
        fieldKeys = headers[1];
        if (headerNames == null || fieldKeys == null) {
            headerNames = new String[]{""};
            fieldKeys = new String[]{""};
        }
        // With checking enabled, the click handlers read column 0 as the check flag, and the
        // detail dialog reads field j from values[j + 1].
        tableLayout.setCanCheck(true);// 勾选功能
        tableLayout.setHeaderColumn(headerNames);
        tableLayout.setPullDownLoading(false);
        tableLayout.setColumnClickable(null);
        tableLayout.setContinuousLoading(false);
        tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
        tableLayout.setHeaderDivideDrawable(getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setDrawHeaderSeparateLine(false);
        tableLayout.setHeaderTextColor(getResources().getColor(R.color.gray));
        tableLayout.setHeaderFontSize(getResources().getDimension(R.dimen.font_smaller));
        tableLayout.setHeaderHeight((int) getResources().getDimension(R.dimen.dip30));
        tableLayout.setLeftPadding(25);
        tableLayout.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
        tableLayout.setRowHighLightBackgroudDrawable(getResources().getDrawable(R.drawable.highlight_pressed_trade));
        tableLayout.setStockNameColor(getResources().getColor(R.color.list_header_text_color));
        tableLayout.setFirstColumnColorDifferent(true);
        tableLayout.setOnTableLayoutClickListener(new TableLayoutGroup.OnTableLayoutClickListener() {

            @Override
            public void onColumnClick(int col) {
            }

            @Override
            public void onRowClick(RowData rowData, int rowNo) {
                // The tapped row is stored first; in table mode 0, taps outside the current data
                // model are ignored.
                selectedRow = rowNo;
                selectedRowData = rowData;
                if (AppUtil.getTableMode() == 0) {
                    if (selectedRow < 0
                            || selectedRow >= tableLayout.getDataModel().size()) {
                        return;
                    }
                }

                // Builds one "title:\tvalue" line per field code, skipping the check column by
                // reading at index i + 1.
                String[] colValues = selectedRowData.values;
                if (colValues != null) {// 弹框显示该行数据
                    StringBuilder msg = new StringBuilder();
                    for (int i = 0, len = fieldKeys.length; i < len; i++) {
                        msg.append(headerNames[i]).append(":\t")
                                .append(colValues[i + 1]).append("\n");
                    }
                    final ConfirmDialog2 dialog = new ConfirmDialog2();
                    dialog.setTitle("");
                    dialog.message = msg.toString();
                    dialog.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onListener() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show(getActivity());
                }

            }

            @Override
            public void onRowSelected(RowData rowData) {
            }
        });
        tableLayout.setOnLoadingListener(new TableLayoutGroup.OnLoadingListener() {

            // Load-more pages by the start index the table supplies, 10 rows at a time; for
            // example, with totalCount 25 and start 20, the next query asks for rows from 20.
            @Override
            public void onLoadMore(int start) {
                // 上拉加载的情况
                if (totalCount == -1) {
                    // Without a server total, loading stops once a page came back short, as
                    // recorded in hasMoreData.
                    if (!hasMoreData) {
                        tableLayout.finishLoading();
                        return;
                    } else {
                        pageSize = 10;
                        pageStart = start;
                    }
                } else {
                    // With a known total, the loading indicator is finished when start has reached
                    // totalCount.
                    if (start >= totalCount) {
                        tableLayout.finishLoading();
                    } else {
                        pageSize = 10;
                        pageStart = start;
                    }
                }
                queryContracts(false);
            }

            @Override
            public void onRefresh() {
                // 下拉刷新
                pageSize = 20; //每次下拉刷新查询20行
                pageStart = 0;
                queryContracts(false);// 无需等待框
            }
        });

        queryButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        startDateLayout.setOnClickListener(clickListener);
        endDateLayout.setOnClickListener(clickListener);
        chooseAllButton.setOnClickListener(clickListener);
        reverseAllButton.setOnClickListener(clickListener);
        // The first query runs before super.afterCreateView and shows a waiting dialog.
        queryContracts(true);
        super.afterCreateView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppUtil.isAppropriatenessEnabled() && AppropriatenessManager.getInstance().isSameListener(this)) {
            if (AppropriatenessManager.getInstance().confirmed) {
                AppropriatenessManager.getInstance().dispatchStatus();
            }
        }
    }

    /**
     * Used by the query button and after a successful submit. The table position, paging fields,
     * cursor and existing rows are all reset before querying, so old rows are not merged with new
     * results.
     */
    public final void resetAndQuery() {
        //重新搜索即将返回表格第一行
        tableLayout.resetPosition();
        pageStart = 0;
        pageSize = 20;
        lastPosition = null;
        tableLayout.clearData();
        queryContracts(true);
    }

    /**
     * 融资合约展期
     */
    final void submitExtension(final String pwd) {
        // Builds request 18404 with optional field 6225 from pwd and a row block of selectedCount
        // rows, each carrying one contract's 1800 value plus the constants 1552=1 and 2315=0. For
        // example, two selected contracts become rows 0 and 1.
        TradeResult tradeResult = TradeHelper.newRequest("18404");
        if (pwd != null) {
            tradeResult.put("6225", pwd);
        }
        tradeResult.beginRows(this.selectedCount);
        for (int i = 0; i < this.selectedCount; i++) {
            tradeResult.beginRow(i);
            tradeResult.putRowValue("1800", (String) selectedContracts.get(i)).putRowValue("1552", "1").putRowValue("2315", "0");
            tradeResult.endRow(i);
        }
        tradeResult.endRows(this.selectedCount);
        PacketData[] packetDataArr = {new PacketData(tradeResult.build())};
        submitRequest = new RequestPacket(packetDataArr);
        // Registering before sending lets the response reach handleResponse, where it is matched
        // against submitRequest.
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * 查询融资合约
     * true 需要等待框
     */
    public final void queryContracts(boolean flag) {
        // When not logged in, nothing is sent and the table keeps its contents.
        if (!TradeHelper.isLoggedIn()) {
        } else {
            //这些情况展期不用传时间
            if (AppUtil.getVersionType() == 10 || AppUtil.getBrokerId() == 8662) {
                startDateText = "";
                endDateText = "";
            }
            // Query 12952 carries the date bounds, the start index and the page size, plus the
            // paging cursor 1972 as an empty string when there is none yet.
            TradeResult result = TradeHelper.newRequest("12952")
                    .put("1022", this.startDateText)
                    .put("1023", this.endDateText)
                    .put("1206", this.pageStart)
                    .put("1277", this.pageSize);
            result.put("1972", this.lastPosition == null ? "" : this.lastPosition);
            // Only brokers 8628 and 8662 add field 1010 with value 1.
            if (AppUtil.getBrokerId() == 8628 || AppUtil.getBrokerId() == 8662) {
                result.put("1010", 1);
            }
            PacketData[] packetDataArr = {new PacketData(result.build())};
            queryRequest = new RequestPacket(packetDataArr);
            registRequestListener(queryRequest);
            // flag decides whether a waiting dialog is shown: true for user-started queries, false
            // for refresh and load-more.
            sendRequest(queryRequest, flag);
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first, and then this method dispatches by which
        // stored request it answers.
        super.handleResponse(request, response);
        if (response != null) {
            if (request == queryRequest) {// 查询时
                PacketData data = ((ResponsePacket2) response).packetData;
                // Query responses that fail the packet check are dropped before parsing.
                if (PacketData.isValid(data, getActivity())) {
                    TradeResult result = TradeResult.parse(data.data);
                    if (!result.isSuccess()) {// 查询出错
                        String errorMsg = result.getString("21009");
                        promptTrade(errorMsg);
                    } else {
                        // 查询返回成功
                        totalCount = result.getInt("1289");// 总条数
                        if (AppUtil.getTableMode() == 0) {
                            int len = result.getRowCount();// 返回的合约的个数
                            // When this page has no rows and the table is already empty, the
                            // no-record background is shown instead of the table.
                            if (len != 0 || tableLayout.getDataModel().size() != 0) {

                                tableLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                // Without a server total, a full page suggests more data; for
                                // example, with pageSize 20, a page of 20 rows sets hasMoreData to
                                // true, and a page of 13 sets it to false.
                                if (totalCount == -1) {
                                    // 后台没有返回总个数
                                    if (len == pageSize) {// 后台没有总个数，但是根据一页的个数能够判断还有更多的在服务器端
                                        hasMoreData = true;
                                    } else {// 后台没有总个数，但是根据一页的个数能够判断服务器端没有更多的个数了
                                        hasMoreData = false;
                                    }
                                }
                                if (len > 0) {// 添加数据
                                    // The paging cursor is taken from the first or the last
                                    // returned row, depending on AppUtil.isQueryFromLast.
                                    if (!AppUtil.isQueryFromLast()) {
                                        // 记录分页定位串1972
                                        lastPosition = result.getString(0, "1972");
                                    } else {
                                        // 记录分页定位串1972
                                        lastPosition = result.getString(len - 1, "1972");
                                    }
                                    List<RowData> dataModel = new ArrayList<TableLayoutGroup.RowData>();
                                    for (int i = 0; i < len; i++) {// 查询包含的每笔合约
                                        RowData data1 = new RowData();
                                        // Each cell is filled by header index from the matching
                                        // field code. A null value throws on trim and lands in the
                                        // catch, so both missing and failing fields become "--"
                                        // before formatting.
                                        String[] row = new String[headerNames.length];
                                        int[] col = new int[headerNames.length];
                                        for (int j = 0; j < headerNames.length; j++) {
                                            try {
                                                row[j] = result.getString(i, fieldKeys[j]).trim();
                                                if (row[j] == null) {
                                                    row[j] = "--";
                                                }
                                            } catch (Exception e) {
                                                row[j] = "--";
                                            }
                                            // Every column of a row gets the same colour from
                                            // field 1026: black when it is absent, red for "0" and
                                            // the blue resource colour otherwise.
                                            String curSign = result.getString(i, "1026");// 1026决定行的颜色
                                            col[j] = curSign == null ? Color.BLACK
                                                    : (curSign.equals("0") ? Color.RED
                                                    : getResources().getColor(
                                                    R.color.bule_color));
                                            // formatValue runs after the fallback, so it also
                                            // receives "--" for missing cells.
                                            row[j] = TradeHelper.formatValue(fieldKeys[j],
                                                    row[j]);
                                        }
                                        data1.values = row;
                                        data1.colors = col;
                                        dataModel.add(data1);
                                    }
                                    // 重新刷新一下后台返回的
                                    refreshDataHolder(result, pageStart);
                                    tableLayout.refreshData(dataModel, pageStart);
                                }
                            } else {
                                // 显示对应的暂无记录的背景
                                tableLayout.setBackgroundResource(R.drawable.norecord);
                            }
                        }
                    }
                }
            } else if (request == submitRequest) {// 提交时

                // On failure, the server's 21009 text is shown in a centred toast. On success, the
                // prompt starts with row 0's 1273 text and adds the 6147 text of each row whose
                // 6146 equals 0; for example, three rows with one zero give the header plus one
                // line.
                PacketData packetData = ((ResponsePacket2) response).packetData;
                TradeResult tradeResult = TradeResult.parse(packetData.data);

                if (!tradeResult.isSuccess()) {
                    Toast toast = Toast.makeText(getActivity(),
                            tradeResult.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // 成功时
                    String message = tradeResult.getString(0, "1273") + "\n";
                    for (int i = 0; i < tradeResult.getRowCount(); i++) {
                        if (tradeResult.getInt(i, "6146") == 0) {
                            message += tradeResult.getString(i, "6147") + "\n";
                        }
                    }
                    promptTrade(message);
                    //提交融资合约成功，刷新合约列表
                    resetAndQuery();
                    selectedContracts.clear();
                }
            } else if (request == tipRequest) {
                // A response to tipRequest shows its 21009 error in a toast, or stores row 0's
                // 1208 text in message and prompts it.
                PacketData data = ((ResponsePacket2) response).packetData;
                TradeResult result = TradeResult.parse(data.data);
                if (!result.isSuccess()) {// 提交出错
                    Toast toast = Toast.makeText(getActivity(),
                            result.getString("21009"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    message = result.getString(0, "1208");
                    promptTrade(message);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request timedOutRequest) {
        // After the base class handles the timeout, a toast tells the user the request timed out.
        super.handleTimeout(timedOutRequest);
        showShortToast("网络请求超时");
    }

    @Override
    public final void onSuccessText(String msg) {
        // Text from the appropriateness flow is prompted only when it is non-null.
        if (msg != null) {
            promptTrade(msg);
        }
    }

    @Override
    public final void onError() {
        // The manager is reset on error so that the next submit press starts a new flow.
        promptTrade("网络或接口异常，适当性检查中断");
        AppropriatenessManager.getInstance().reset();
    }

    @Override
    public final void onResultText(String text) {
        // The flow's result text becomes the pwd argument, so it is sent as field 6225 together
        // with the current selection.
        submitExtension(text);
    }
}
