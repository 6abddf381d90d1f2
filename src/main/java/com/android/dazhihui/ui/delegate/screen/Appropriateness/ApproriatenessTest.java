/*
 * An Android screen that runs a questionnaire with two phases: an intro tip, then a list of
 * questions whose options the user taps. Questions are fetched with trade request "12184", turned
 * into Question objects in the questions list, and drawn by QuestionAdapter, while
 * ItemClickListener writes taps into each Question's checked array. On submit, the answers are
 * encoded as 1-based option indexes and sent with request "12186". handleResponse picks its branch
 * by comparing the request object against queryRequest, resultRequest or submitRequest. For some
 * broker ids, AppropriatenessManager's backup instance starts the flow first, and its callbacks
 * store answerCode before calling loadTip or submitAnswers.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import com.android.dazhihui.util.NumberUtils;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.domain.BohaiJJKH;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.event.TradeConstants;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.SharedPrefs;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own button flow, the activity receives callbacks from AppropriatenessManager and
 * SmsCodeVerifier through the methods at the end of the class; those callbacks feed answerCode
 * into every later request.
 */
public class ApproriatenessTest extends DelegateBaseActivity implements AppropriatenessManager.FlowListener,
        AppropriatenessManager.ResultCallback,
        SmsCodeVerifier.Callback,
        DzhHeader.TitleListener,
        DzhHeader.ChildClickListener {
    private DzhHeader header;
    private TextView tipText;
    ListView listView;
    /**
     * Filled only when the question query succeeds; handleResponse appends rows and nothing shown
     * here clears the list, so the adapter, the completeness check and the answer encoding all
     * read this same list in order.
     */
    ArrayList<Question> questions;
    Button submitButton;
    /**
     * Defaults to 2 when the intent has no extras. The value 7 adds the "6110" field and sets
     * "2315" to "2" on requests; 8 skips the tip, changes the title and turns back or close into a
     * keep-answering-or-log-out dialog.
     */
    int category = 2;
    /**
     * Read from the "otcinstitutioncode" extra and sent only when category is 7; a null value is
     * sent as an empty string.
     */
    private String otcInstitutionCode;
    QuestionAdapter adapter;
    /**
     * These three packets are kept so handleResponse can match an incoming reply by object
     * identity; each is replaced by a new packet on every send, so only the latest request of each
     * kind is recognized.
     */
    private RequestPacket queryRequest;
    private RequestPacket submitRequest;
    RequestPacket resultRequest;
    private LayoutInflater inflater;
    /**
     * Created on first use in the result dialog and reused after that, so its answer code and
     * message come from the first time it was built.
     */
    SmsCodeVerifier helper;
    /**
     * Set by onResultText or onPendingText; whenever it is non-null it is sent as field "6225" on
     * the query, result and submit requests.
     */
    String answerCode;
    ScrollView tipScrollView;
    /**
     * false means the next button click opens the questions; true means the next click checks and
     * submits the answers. loadTip sets it directly for category 8.
     */
    boolean hasStarted = false;
    public static String sharedTip;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.investment_style_test_layout);
        header = (DzhHeader) findViewById(R.id.main_header);
        listView = (ListView) findViewById(R.id.listview);
        submitButton = (Button) findViewById(R.id.btn);
        tipScrollView = (ScrollView) findViewById(R.id.sv_tip);
        tipText = (TextView) findViewById(R.id.tv_tip);
        // With no extras, category stays 2 and otcInstitutionCode stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.category = bundle.getInt("category",2);
            this.otcInstitutionCode = bundle.getString("otcinstitutioncode");
        }
        header.setListeners(this, this);
        inflater = LayoutInflater.from(this);
        questions = new ArrayList<Question>();
        listView.setDivider(null);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        if (AppUtil.getBrokerId() == 8634) {
            submitButton.setText("我已阅读");
        }
        // For the two ids in the else branch, the tip and button are hidden and the manager flow
        // is started instead of loadTip; onResultText later calls loadTip, which shows the button
        // again.
        if (AppUtil.getBrokerId() != 8635 && AppUtil.getBrokerId() != 8654) {
            loadTip();
        } else {
            tipScrollView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            AppropriatenessManager.getBackupInstance().reset();
            AppropriatenessManager.getBackupInstance()
                    .start(this, this, null, null, null, "28", null, "0");
        }
        // The same button serves both phases, and hasStarted chooses between them: the first click
        // swaps the tip for the list and requests questions, later clicks validate and submit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!hasStarted) {
                    hasStarted = true;
                    tipScrollView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    submitButton.setText("提交");
                    requestQuestions();
                } else {
                    // An empty list means the query returned no rows or has not answered yet, so
                    // there is nothing to submit.
                    if (questions.size() != 0) {
                        //判断是否完成所有答题
                        for (Question question : questions) {
                            boolean finished = false;
                            for (int i = 0; i < question.checked.length; i++) {
                                if (question.checked[i]) {
                                    finished = true;
                                    break;
                                }
                            }
                            if (!finished) {
                                if (8 == category) {
                                    showUnfinishedWarning();
                                } else {
                                    showShortToast("请先完成做题。");
                                }
                                return;
                            }
                        }
                        StringBuffer stringBuffer;
                        // For these two ids, answers go to resultRequest with "1671" fixed to 9
                        // and "2315" fixed to "0", whatever the category. The reply opens the
                        // result dialog, and the real submit happens from there. Example: option 2
                        // picked on question 1 and options 1 and 3 on question 2 encode as
                        // "2,;1,3,;".
                        if (AppUtil.getBrokerId() == 8684 || AppUtil.getBrokerId() == 8635) {
                            stringBuffer = new StringBuffer();
                            for (int i = 0; i < questions.size(); i++) {
                                for (int j = 0; j < questions.get(i).checked.length; j++) {
                                    if (questions.get(i).checked[j]) {
                                        stringBuffer.append((j + 1) + ",");
                                    }
                                }
                                stringBuffer.append(";");
                            }
                            TradeResult request = TradeHelper.newRequest("12186");
                            request.put("1671", 9);
                            request.put("1333", stringBuffer.toString());
                            request.put("1350", RiskEvaluationNew.accountType);
                            request.put("2315", "0");
                            if (answerCode != null) {
                                request.put("6225", answerCode);
                            }
                            PacketData[] packets = new PacketData[]{new PacketData(request.build())};
                            resultRequest = new RequestPacket(packets);
                            ApproriatenessTest.this.registRequestListener(resultRequest);
                            ApproriatenessTest.this.sendRequest(resultRequest, true);
                            return;
                        }
                        // For every other id, a confirmation dialog is shown first, and only its
                        // positive button calls submitAnswers.
                        String tip = "        投资者确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整。";
                        if (AppUtil.getBrokerId() == 8647)
                            tip = "        投资者签署确认：本人/本机构已经了解并愿意遵守国家有关证券市场管理的法律、法规、规章及相关业务规则，本人/本机构在此郑重承诺以上填写的内容真实、准确、完整并对其负责。";
                        ConfirmDialog2 dialog = new ConfirmDialog2();
                        dialog.setTitle("信息提示");
                        dialog.message = tip + "若本人/本机构提供的信息发生任何重大变化，本人/本机构将及时书面通知贵公司。\n";
                        dialog.setPositiveButton("确认", new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public final void onListener() {
                                submitAnswers();
                            }
                        });
                        dialog.setNegativeButton("取消", null);
                        dialog.show(ApproriatenessTest.this);
                    } else {
                        showShortToast("未取到题目。");
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this activity is still the manager's listener and the manager is marked confirmed,
        // returning to the screen makes the manager dispatch its status again, so a result reached
        // while the screen was in the background is delivered.
        if (AppUtil.isAppropriatenessEnabled()) {
            if (AppropriatenessManager.getBackupInstance().isSameListener(this))
                if (AppropriatenessManager.getBackupInstance().confirmed)
                    AppropriatenessManager.getBackupInstance().dispatchStatus();
        }
    }

    /**
     * Picks the tip text by broker id, starting from a built-in default. Some ids read a JSON list
     * saved in SharedPrefs instead. Any parse or lookup failure is logged and the default text
     * stays. After the text is set, the method decides whether to show the tip or go straight to
     * the questions.
     */
    private void loadTip() {
        // 设置适当性测评提示文字
        String tip = "尊敬的客户：\n        本问卷旨在了解您可承受的风险程度等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。" +
                "风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。" +
                "本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。" +
                "同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。本公司提示您：本公司根据您提供的信息对您进行风险承受能力评估，" +
                "开展适当性工作。您应当如实提供相关信息及证明材料，并对所提供的信息和证明材料的真实性、准确性、完整性负责。\n" +
                "        本公司建议：当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。" +
                "本公司在此承诺，对于您在本问卷中所提供的一切信息，本公司将严格按照法律法规要求承担保密义务。除法律法规规定的有权机关依法定程序进行查询以外，" +
                "本公司保证不会将涉及您的任何信息提供、泄露给任何第三方，或者将相关信息用于违法、不当用途。\n";
        if (AppUtil.getBrokerId() == 8617) {
            tip = "尊敬的客户：\n        本问卷旨在了解您可承受的风险承受能力等情况，借此协助您选择合适的产品或服务类别，以符合您的风险承受能力。" +
                    "风险承受能力评估是本公司向投资者履行适当性职责的一个环节，其目的是使本公司所提供的产品或服务与您的风险承受能力等级相匹配。\n" +
                    "        本公司特别提醒您：本公司向投资者履行风险承受能力评估等适当性职责，并不能取代您自己的投资判断，也不会降低产品或服务的固有风险。" +
                    "同时，与产品或服务相关的投资风险、履约责任以及费用等将由您自行承担。请您如实提供相关信息及证明材料，并对真实性、准确性、完整性负责。" +
                    "如当您的各项状况发生重大变化时，需对您所投资的产品及时进行重新审视，以确保您的投资决定与您可承受的投资风险程度等实际情况一致。" +
                    "本公司在此承诺将对您在本问卷中所提供的一切信息严格保密。\n";
        } else if (AppUtil.getBrokerId() == 8635) {
            SharedPrefs pre = SharedPrefs.getInstance(this);
            String json = pre.getString("JJKH_JSON");
            try {
                Gson gson = new Gson();
                // The first element's FCTS info is used for one accountType and its FCTSJG info
                // for accountType 1, each with its own label to search for.
                List<BohaiJJKH> accountInfos = gson.fromJson(json, new TypeToken<List<BohaiJJKH>>() {
                }.getType());
                if (accountInfos != null && accountInfos.size() > 0) {
                    String info = accountInfos.get(0).getData().getFCTS().get(0).getInfo();
                    // Both indexes are found before any insertion. The name goes 5 characters past
                    // the start of its 4-character label, which skips the label and one following
                    // character. Example: label at 10 puts the name at 15.
                    int indexOfName = info.indexOf("客户姓名");
                    if (RiskEvaluationNew.accountType == 1) {
                        info = accountInfos.get(0).getData().getFCTSJG().get(0).getInfo();
                        indexOfName = info.indexOf("客户名称");
                    }
                    int indexOfZX = info.indexOf("资金账号");
                    StringBuilder stringBuilder = new StringBuilder(info);
                    if (indexOfName != -1)
                        stringBuilder.insert(indexOfName + 5, TradeConstants.userName);
                    // The account number's offset adds the length of the inserted name, because
                    // that insertion shifted the later text. For example, label at 40 and a
                    // 3-character name gives 40 + 5 + 3 = 48.
                    if (indexOfZX != -1)
                        stringBuilder.insert(indexOfZX + 5 + TradeConstants.userName.length(), TradeHelper.getAccountNo());
                    tip = stringBuilder.toString();
                }
            } catch (Exception e) {
                Functions.logError();
            }
        } else if (AppUtil.getBrokerId() == 8647 || AppUtil.getBrokerId() == 8654 || AppUtil.getBrokerId() == 8634) {
            SharedPrefs pre = SharedPrefs.getInstance(this);
            // The JSON is expected to be a list whose first element holds a FCTS list; only the
            // first FCTS entry's info replaces the default tip.
            String json = pre.getString("TIP_JSON");
            try {
                Gson gson = new Gson();
                List<TipJson> tipJsons = gson.fromJson(json, new TypeToken<List<TipJson>>() {
                }.getType());
                if (tipJsons != null && tipJsons.size() > 0) {
                    tip = tipJsons.get(0).getData().getFCTS().get(0).getInfo();
                }
            } catch (Exception e) {
                Functions.logError();
            }
        }
        tipText.setText(tip);
        // 直接作题
        if (8 == category) {
            hasStarted = true;
            tipScrollView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            submitButton.setText("提交");
            requestQuestions();
        } else {
            tipScrollView.setVisibility(View.VISIBLE);
        }
        // The button is made visible here because init hides it for ids that reach loadTip only
        // through onResultText.
        submitButton.setVisibility(View.VISIBLE);
        // This runs after the category branch, so for this id it replaces the "提交" text set just
        // above.
        if (AppUtil.getBrokerId() == 8654) {
            submitButton.setText("知道了，开始测评");
        }
    }

    /**
     * Builds query "12184" with fixed values for "1352" and "1353", the account type and the
     * category. It then registers the packet before sending, because handleResponse only
     * recognizes the reply when it is this exact queryRequest instance.
     */
    final void requestQuestions() {
        TradeResult request = TradeHelper.newRequest("12184");
        request.put("1352", "0").put("1353", "100").put("1350", RiskEvaluationNew.accountType).put("1671", this.category);
        if (answerCode != null) {
            request.put("6225", answerCode);
        }
        // Category 7 sends "2315" as "2" with the otc code under "6110"; every other category
        // sends "2315" as "0" and no otc code.
        if (7 == category) {
            request.put("2315", "2");
            String str = this.otcInstitutionCode;
            if (str == null) {
                str = "";
            }
            request.put("6110", str);
        } else {
            request.put("2315", "0");
        }
        PacketData[] packets = new PacketData[]{new PacketData(request.build())};
        this.queryRequest = new RequestPacket(packets);
        ApproriatenessTest.this.registRequestListener(queryRequest);
        ApproriatenessTest.this.sendRequest(queryRequest, true);
    }

    /**
     * Encodes every question in list order. Each checked option adds its 1-based index followed by
     * a comma, and each question ends with a semicolon even if nothing is checked. Example: three
     * questions answered 1, none, and 2 and 4 encode as "1,;;2,4,;". Unlike the result request,
     * "1671" here carries the real category.
     */
    final void submitAnswers() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < questions.size(); i++) {
            for (int j = 0; j < questions.get(i).checked.length; j++) {
                if (questions.get(i).checked[j]) {
                    stringBuffer.append((j + 1) + ",");
                }
            }
            stringBuffer.append(";");
        }
        TradeResult request = TradeHelper.newRequest("12186");
        request.put("1671", this.category);
        request.put("1333", stringBuffer.toString());
        request.put("1350", RiskEvaluationNew.accountType);
        if (answerCode != null) {
            request.put("6225", answerCode);
        }
        if (7 == category) {
            request.put("2315", "2");
            String str = this.otcInstitutionCode;
            if (str == null) {
                str = "";
            }
            request.put("6110", str);
        } else {
            request.put("2315", "0");
        }
        PacketData[] packets = new PacketData[]{new PacketData(request.build())};
        this.submitRequest = new RequestPacket(packets);
        ApproriatenessTest.this.registRequestListener(submitRequest);
        ApproriatenessTest.this.sendRequest(submitRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        ResponsePacket2 rsp = (ResponsePacket2) response;
        PacketData packetData = rsp.packetData;
        if (PacketData.isValid(packetData, this)) {
            TradeResult result = TradeResult.parse(packetData.data);
            if (request == queryRequest) {
                if (result.isSuccess()) {
                    final int rows = result.getRowCount();
                    String title = "", type = "", selected = "";
                    int optionCount = 0, customId = 0;
                    String[] options = null;
                    boolean[] optionSelected = null;
                    // Each row becomes one Question. If "1867" is empty, the options come from ten
                    // fixed fields, "1361" to "1370", with the real count in "1381", and the
                    // adapter hides slots past that count. Otherwise "1867" is split on "|", and
                    // its parts set both the count and the array sizes. Example: "Yes|No|Maybe"
                    // gives optionCount 3.
                    if (rows != 0) {
                        for (int i = 0; i < rows; i++) {
                            customId = NumberUtils.parseInt(Functions.nonNull(result.getString(i, "1672")));
                            title = Functions.nonNull(result.getString(i, "1673"));
                            type = Functions.nonNull(result.getString(i, "1360"));
                            String multiOptions = Functions.nonNull(result.getString(i, "1867"));
                            if (TextUtils.isEmpty(multiOptions)) {
                                optionSelected = new boolean[]{false, false, false, false, false, false, false, false, false, false};
                                options = new String[10];
                                options[0] = Functions.nonNull(result.getString(i, "1361"));
                                options[1] = Functions.nonNull(result.getString(i, "1362"));
                                options[2] = Functions.nonNull(result.getString(i, "1363"));
                                options[3] = Functions.nonNull(result.getString(i, "1364"));
                                options[4] = Functions.nonNull(result.getString(i, "1365"));
                                options[5] = Functions.nonNull(result.getString(i, "1366"));
                                options[6] = Functions.nonNull(result.getString(i, "1367"));
                                options[7] = Functions.nonNull(result.getString(i, "1368"));
                                options[8] = Functions.nonNull(result.getString(i, "1369"));
                                options[9] = Functions.nonNull(result.getString(i, "1370"));
                                optionCount = NumberUtils.parseInt(Functions.nonNull(result.getString(i, "1381")));
                            } else {
                                String[] opts = multiOptions.split("\\|");
                                optionCount = opts.length;
                                options = new String[optionCount];
                                optionSelected = new boolean[optionCount];
                                for (int j = 0; j < optionCount; j++) {
                                    options[j] = Functions.nonNull(opts[j]);
                                    optionSelected[j] = false;
                                }
                            }
                            // "1333" holds a comma-separated list of already chosen option ids. If
                            // none of them falls in range, selected is reset to empty, so an
                            // all-invalid list reaches Question as an empty string.
                            selected = Functions.nonNull(result.getString(i, "1333"));
                            boolean selectedFlag = false;
                            if (!TextUtils.isEmpty(selected)) {
                                String[] opts = selected.split(",");
                                for (int j = 0; j < opts.length; j++) {
                                    int id = NumberUtils.parseInt(opts[j]);
                                    // Accepted ids are 1-based and limited to the slots of
                                    // optionSelected: 1..10 for the fixed ten-slot layout, and
                                    // 1..optionCount for a "|"-joined list. For example,
                                    // optionCount 12 accepts ids 1 to 12 and writes
                                    // optionSelected[id - 1].
                                    if (id > 0 && id <= optionSelected.length) {
                                        optionSelected[id - 1] = true;
                                        selectedFlag = true;
                                    }
                                }
                                if (!selectedFlag) {
                                    selected = "";
                                }
                            }
                            Question question = new Question(customId, title, type, optionCount, options, optionSelected, selected);
                            questions.add(question);
                        }
                        // Refreshed once after all rows are added. With zero rows the list stays
                        // empty, and a later submit click shows the "未取到题目" toast.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failed query shows the server's "21009" message through promptTrade with
                    // true as its second argument, which the submit and result failures do not
                    // pass.
                    promptTrade(result.getString("21009"), true);
                }
            } else if (request == resultRequest) {
                // resultRequest is only sent for the two ids checked in the submit click, so those
                // are the two dialog variants built here. "1208" supplies the text, and "1800" is
                // kept for the SMS verifier.
                if (result.isSuccess()) {
                    if (result.getRowCount() > 0) {
                        // 提示测评结果
                        String msg = result.getString(0, "1208", "");
                        final String smsMessage = result.getString(0, "1800");
                        ConfirmDialog2 dialog = new ConfirmDialog2();
                        dialog.setTitle("提示信息");
                        dialog.message = msg;
                        if (AppUtil.getBrokerId() == 8635) {
                            dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public final void onListener() {
                                    // If the manager still routes results to this activity, an SMS
                                    // check is shown, built from answerCode and the "1800" text.
                                    // Otherwise the answers are submitted directly.
                                    if (AppropriatenessManager.getBackupInstance().isCurrentListener(ApproriatenessTest.this)) {
                                        if (helper == null) {
                                            helper = new SmsCodeVerifier(ApproriatenessTest.this.answerCode, smsMessage);
                                            helper.message = AppropriatenessManager.getBackupInstance().currentResultMessage();
                                            helper.callback = ApproriatenessTest.this;
                                        }
                                        helper.show();
                                    } else {
                                        submitAnswers();
                                    }
                                }
                            });
                            dialog.setCancelable(false);
                        } else if (AppUtil.getBrokerId() == 8684) {
                            dialog.buttonStyle = 2;
                            dialog.setPositiveButton("客户与产品风险等级对照表", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // Opens BrowserActivity on a fixed image address, titled with
                                    // a string resource. The result dialog is not reset, so the
                                    // user stays on the question list afterwards.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("nexturl", "http://download.broker.example/images/fxdjdzb.jpg");
                                    bundle.putString("names", getString(R.string.TradeAppropriatenessMenu_FXDJDZB));
                                    startActivity(BrowserActivity.class, bundle);
                                }
                            });
                            dialog.setNeutralButton("重新测评", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // Clears every question by giving it a new all-false array of
                                    // length optionCount. That can be shorter than the ten fixed
                                    // slots, but the adapter checks optionCount before reading
                                    // checked, so the shorter array is never overrun there.
                                    for (Question question : questions) {
                                        boolean[] selectedOptions = new boolean[question.optionCount];
                                        for (int i = 0; i < question.optionCount; i++) {
                                            selectedOptions[i] = false;
                                        }
                                        question.checked = selectedOptions;
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            dialog.setNegativeButton("确认评估结果", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    submitAnswers();
                                }
                            });
                            dialog.setCancelable(false);
                        }
                        dialog.show(this);
                    }
                } else {
                    promptTrade(result.getString("21009"));
                }
            } else if (request == submitRequest) {
                // On success, the message is read from row 0 if there are rows, else from the
                // top-level "1208" field. Category 8 only prompts when the message is non-empty
                // and stays on this screen. Other categories go to RiskAbilityQuery, directly or
                // after a dialog.
                if (result.isSuccess()) {
                    // 提交成功
                    TradeLoginInfoScreen.isShowing = false;
                    String msg;
                    if (result.getRowCount() > 0) {
                        msg = Functions.nonNull(result.getString(0, "1208"));
                    } else {
                        msg = Functions.nonNull(result.getString("1208"));
                    }
                    if (8 == category) {
                        if (!TextUtils.isEmpty(msg)) {
                            promptTrade(msg, true);
                        }
                    } else {
                        // An empty message, or this id, skips the dialog and leaves at once;
                        // otherwise leaving waits for the dialog's positive button.
                        if (AppUtil.getBrokerId() == 8684 || msg.equals("")) {
                            goToRiskAbilityQuery();
                            finish();
                        } else {
                            ConfirmDialog2 dialog = new ConfirmDialog2();
                            dialog.setTitle("提示信息");
                            dialog.message = msg;
                            dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                                @Override
                                public final void onListener() {
                                    goToRiskAbilityQuery();
                                    finish();
                                }
                            });
                            dialog.show(this);
                        }
                    }
                } else {
                    promptTrade(result.getString("21009"));
                }
            }
        }
    }

    /**
     * Opens RiskAbilityQuery with the same category. FLAG_ACTIVITY_REORDER_TO_FRONT brings an
     * existing instance forward rather than stacking a new one.
     */
    private void goToRiskAbilityQuery() {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(this, RiskAbilityQuery.class);
        bundle.putInt("category", category);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void netException(Request request, Exception exception) {
        // The loading dialog is closed first, so a failed request does not leave it on screen over
        // whatever the base class shows.
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.netException(request, exception);
    }

    @Override
    public void handleTimeout(Request request) {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
        super.handleTimeout(request);
    }

    @Override
    public void onBackPressed() {
        // In category 8 the user cannot simply leave: back only opens the warning, whose cancel
        // button logs out. Other categories set FundEntrust.backFlag to 1 and close.
        if (8 == category) {
            showUnfinishedWarning();
        } else {
            super.onBackPressed();
            FundEntrust.backFlag = 1;
            finish();
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is handled the same way as the back key; other tags do nothing. The method returns
        // true for every tag.
        switch ((Integer) v.getTag()) {
            case 0:
                if (8 == category) {
                    showUnfinishedWarning();
                } else {
                    FundEntrust.backFlag = 1;
                    finish();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must either keep answering (the positive button
     * has no listener) or log out. Logging out also resets TradeManager and opens the login page
     * from this activity.
     */
    final void showUnfinishedWarning() {
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle(getResources().getString(R.string.warn));
        dialog.message = "尊敬的客户，您当前尚有题目还未完成，请继续答题！点击取消，则会直接退出登录";
        dialog.setPositiveButton("继续答题", null);
        dialog.setNegativeButton("取消", new ConfirmDialog2.ConfirmListener() {
            @Override
            public final void onListener() {
                TradeHelper.logout(null);
                TradeManager.getInstance().reset();
                TradeHelper.openLoginPage(ApproriatenessTest.this);
            }
        });
        dialog.setCancelable(false);
        dialog.show(ApproriatenessTest.this);
    }

    /**
     * Adapter over the shared questions list. Each getView rebuilds all option rows from scratch,
     * even on a recycled view, so no state carries over from the question a recycled row showed
     * before.
     */
    class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            Question question = questions.get(position);
            // At least ten rows are built, and more when optionCount is higher. Example:
            // optionCount 4 builds 10 rows and hides 6; optionCount 12 builds 12.
            int count = question.optionCount > 10 ? question.optionCount : 10;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.investment_test_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.optionContainer = (LinearLayout) convertView.findViewById(R.id.checkviewLL);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled view's container is emptied before new rows are added. Without this,
                // rows from earlier bindings would pile up.
                viewHolder.optionContainer.removeAllViews();
            }
            // New arrays are assigned to the holder on every call, replacing the ones from any
            // earlier binding of this view.
            viewHolder.optionRows = new LinearLayout[count];
            viewHolder.optionIcons = new ImageView[count];
            viewHolder.optionTexts = new TextView[count];
            viewHolder.dividers = new View[count];
            for (int i = 0; i < count; i++) {
                viewHolder.optionRows[i] = new LinearLayout(ApproriatenessTest.this);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the divider below uses MATCH_PARENT
                // width and a height of 1 pixel.
                viewHolder.optionRows[i].setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                viewHolder.optionRows[i].setOrientation(LinearLayout.HORIZONTAL);
                viewHolder.optionRows[i].setGravity(Gravity.CENTER_VERTICAL);
                viewHolder.optionRows[i].setPadding(10, 0, 10, 0);
                viewHolder.optionIcons[i] = new ImageView(ApproriatenessTest.this);
                viewHolder.optionIcons[i].setScaleX(0.5f);
                viewHolder.optionIcons[i].setScaleY(0.5f);
                viewHolder.optionRows[i].addView(viewHolder.optionIcons[i]);
                viewHolder.optionTexts[i] = new TextView(ApproriatenessTest.this);
                viewHolder.optionTexts[i].setTextSize(16);
                viewHolder.optionTexts[i].setTextColor(Color.BLACK);
                viewHolder.optionTexts[i].setPadding(10, 15, 10, 15);
                viewHolder.dividers[i] = new View(ApproriatenessTest.this);
                viewHolder.dividers[i].setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                viewHolder.dividers[i].setBackgroundColor(0xffe5e5e5);
                viewHolder.optionRows[i].addView(viewHolder.optionTexts[i]);
                viewHolder.optionContainer.addView(viewHolder.optionRows[i]);
                viewHolder.optionContainer.addView(viewHolder.dividers[i]);
            }
            // A fresh listener is made for each row on every bind. Their question and option
            // indexes are filled in at the end of getView, before the view is returned.
            ItemClickListener[] listeners = new ItemClickListener[count];
            for (int i = 0; i < count; i++) {
                listeners[i] = new ItemClickListener();
                viewHolder.optionRows[i].setOnClickListener(listeners[i]);
            }
            String title;
            // The title gets a "number." prefix only when number has non-blank text, and always
            // ends with a single- or multi-choice marker.
            if (question.number != null && question.number.trim().length() > 0) {
                title = question.number + "." + question.text + (question.isSingleChoice() ? "（单选）" : "（多选）");
            } else {
                title = question.text + (question.isSingleChoice() ? "（单选）" : "（多选）");
            }
            viewHolder.titleView.setText(title);
            // This walks every built row, so rows with no option behind them get hidden.
            for (int i = 0; i < count; i++) {
                if (i >= question.optionCount || i >= question.options.length) {
                    viewHolder.optionRows[i].setVisibility(View.GONE);
                    viewHolder.dividers[i].setVisibility(View.GONE);
                    continue;
                } else {
                    // Four cases, crossing checked or unchecked with single or multiple choice,
                    // choose the icon. The _enable drawables are used when answer is non-empty,
                    // which is the same condition that makes ItemClickListener ignore taps on this
                    // question.
                    if (question.checked[i] && question.isSingleChoice()) {
                        if (!TextUtils.isEmpty(questions.get(position).answer)) {
                            viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected_enable));
                        } else {
                            viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_selected));
                        }
                        viewHolder.optionRows[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setVisibility(View.VISIBLE);
                        viewHolder.dividers[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setText(question.options[i]);
                    } else if (!question.checked[i] && question.isSingleChoice()) {
                        viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape));
                        viewHolder.optionRows[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setVisibility(View.VISIBLE);
                        viewHolder.dividers[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setText(question.options[i]);
                    } else if (question.checked[i] && !question.isSingleChoice()) {
                        if (!TextUtils.isEmpty(questions.get(position).answer)) {
                            viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected_enable));
                        } else {
                            viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_shape_multi_selected));
                        }
                        viewHolder.optionRows[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setVisibility(View.VISIBLE);
                        viewHolder.dividers[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setText(question.options[i]);
                    } else if (!question.checked[i] && !question.isSingleChoice()) {
                        viewHolder.optionIcons[i].setImageDrawable(getResources().getDrawable(R.drawable.approriateness_blue_point_multi_shape));
                        viewHolder.optionRows[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setVisibility(View.VISIBLE);
                        viewHolder.dividers[i].setVisibility(View.VISIBLE);
                        viewHolder.optionTexts[i].setText(question.options[i]);
                    }
                }
            }
            // Each listener is bound to this position and its row index, so a tap edits
            // questions[position].checked[i].
            for (int i = 0; i < count; i++) {
                listeners[i].optionIndex = i;
                listeners[i].questionIndex = position;
            }
            return convertView;
        }
    }

    /**
     * Holds the views of one list row. The title and container survive recycling; the per-option
     * arrays are replaced on every bind.
     */
    class ViewHolder {
        LinearLayout[] optionRows;
        LinearLayout optionContainer;
        ImageView[] optionIcons;
        TextView titleView;
        TextView[] optionTexts;
        View[] dividers;
    }

    /**
     * Tap handler for one option row. Taps are ignored when the question's answer is non-empty.
     * For one broker id, a check against the education answer can reject a choice on question 5
     * before any change is made.
     */
    class ItemClickListener implements View.OnClickListener {
        int questionIndex;
        int optionIndex;

        @Override
        public final void onClick(View v) {
            if (TextUtils.isEmpty(questions.get(questionIndex).answer)) {
                // 判断第5题的答案是否与学历信息冲突
                boolean conflict = false;
                if (AppUtil.getBrokerId() == 8654) {
                    // Index 18 is the 19th question; with fewer loaded questions there is no
                    // education answer to check.
                    String edu = questions.size() > 18 ? questions.get(18).answer : null;
                    // A conflict means question 5 (index 4), option 2 (index 1), is tapped while
                    // the education answer contains option id 1 or 2. Example: edu "2,3" and a tap
                    // on option index 1 gives a conflict.
                    if (questionIndex == 4 && !TextUtils.isEmpty(edu)) {
                        String[] eduIdStr = edu.split(",");
                        for (String eduId : eduIdStr) {
                            if ((eduId.equals("1") || eduId.equals("2")) && optionIndex == 1) {
                                conflict = true;
                                break;
                            }
                        }
                    }
                }
                if (conflict) {
                    promptTrade("第5题与存于个人信息中的学历信息冲突，请您依据学历信息重新作答。");
                    // On a conflict, every option of question 5 is cleared rather than only the
                    // tapped one, and the tap itself is not recorded.
                    for (int i = 0; i < questions.get(4).checked.length; i++) {
                        questions.get(4).checked[i] = false;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // 单选或多选
                    if (questions.get(questionIndex).isSingleChoice()) {
                        // In single choice, tapping the selected option leaves it selected; the
                        // loop then clears every other slot. Multiple choice simply flips the
                        // tapped slot.
                        if (!questions.get(questionIndex).checked[optionIndex]) {
                            questions.get(questionIndex).checked[optionIndex] = true;
                        }
                        for (int i = 0; i < questions.get(questionIndex).checked.length; i++) {
                            if (optionIndex != i) {
                                questions.get(questionIndex).checked[i] = false;
                            }
                        }
                    } else {
                        if (questions.get(questionIndex).checked[optionIndex]) {
                            questions.get(questionIndex).checked[optionIndex] = false;
                        } else {
                            questions.get(questionIndex).checked[optionIndex] = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void createTitleObj(Context context, final DzhHeader.TitleObject config) {
        config.style = 40;
        if (8 == category) {
            config.title = "新开户自主回访";
        } else {
            config.title = "风险承受能力测评";
        }
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        // Keeps the header instance passed in, replacing the one found in init, so changeLookFace
        // refreshes the current header.
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        header.refreshLookFace();
    }

    @Override
    public final void onSuccessText(String resultDesc) {
        // A null description closes the screen; otherwise the description is shown through
        // promptTrade with true.
        if (resultDesc != null) {
            promptTrade(resultDesc, true);
        } else {
            finish();
        }
    }

    @Override
    public final void onError() {
        promptTrade("网络或接口异常，适当性检查中断", true);
    }

    /**
     * The flow started in init lands here: the answer code is stored first so every request built
     * afterwards carries it, then the tip and button are shown.
     */
    @Override
    public final void onResultText(String answerCode) {
        this.answerCode = answerCode;
        loadTip();
    }

    @Override
    public final void onSuccess() {
        // Makes this activity the backup manager's result callback; other screens using the backup
        // manager's callback are replaced by this one.
        AppropriatenessManager.getBackupInstance().setCallback(ApproriatenessTest.this);
    }

    @Override
    public final void onError(String errorTips) {
		// A null error text is ignored, with no prompt and no navigation.
		if (errorTips != null) {
        	promptTrade(errorTips);
        }
    }

    /**
     * Stores the code and submits straight away, skipping the confirmation dialog that the submit
     * button shows.
     */
    @Override
    public final void onPendingText(String answerCode) {
        this.answerCode = answerCode;
        submitAnswers();
    }
}
