package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.FundEntrust;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class FundsSingleCommitmentDetail extends DelegateBaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    private TextView titleView;
    private TextView contentView;
    CheckBox agreeCheckBox;
    private Button confirmButton;
    private WebView webView;
    private ScrollView scrollView;
    int step = 1;
    FundsCommitment.CommitmentDocument document;
    boolean needSign;
    String qsCode;
    String fundCode;
    private String generalInfo;
    String callArg;
    private RequestPacket documentRequest;
    RequestPacket confirmRequest;

    protected void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.funds_single_commitment_detail);
        this.header = (DzhHeader) findViewById(R.id.header);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        this.agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.webView = (WebView) findViewById(R.id.webview);
        this.scrollView = (ScrollView) findViewById(R.id.scroll_content);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (!agreeCheckBox.isChecked() && needSign) {
                    FundsSingleCommitmentDetail.this.promptTrade("\t\t请仔细阅读并接受相关条款");
                } else if (!FundsSingleCommitmentDetail.this.needSign) {
                    FundsSingleCommitmentDetail.this.finish();
                } else {
                    String t = Functions.nonNull(FundsSingleCommitmentDetail.this.fundCode);
                    String t2 = Functions.nonNull(FundsSingleCommitmentDetail.this.qsCode);
                    String t3 = Functions.nonNull(FundsSingleCommitmentDetail.this.callArg);
                    TradeResult put = TradeHelper.newRequest("12386").put("1090", t).put("1115", t2).put("1026", "0").put("1800", t3).put("1396", FundsSingleCommitmentDetail.this.step);
                    FundsSingleCommitmentDetail.this.confirmRequest = new RequestPacket(new PacketData[]{new PacketData(put.build())});
                    FundsSingleCommitmentDetail.this.registRequestListener(FundsSingleCommitmentDetail.this.confirmRequest);
                    FundsSingleCommitmentDetail.this.sendRequest(FundsSingleCommitmentDetail.this.confirmRequest, true);
                }
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            public final void onReceivedError(WebView webView, int i, String str, String str2) {
                FundsSingleCommitmentDetail.this.scrollView.setVisibility(View.VISIBLE);
                FundsSingleCommitmentDetail.this.webView.setVisibility(View.GONE);
                if (FundsSingleCommitmentDetail.this.document != null && !TextUtils.isEmpty(FundsSingleCommitmentDetail.this.document.code)) {
                    String t = Functions.nonNull(FundsSingleCommitmentDetail.this.fundCode);
                    String t2 = Functions.nonNull(FundsSingleCommitmentDetail.this.qsCode);
                    String t3 = Functions.nonNull(FundsSingleCommitmentDetail.this.document.code);
                    String t4 = Functions.nonNull(FundsSingleCommitmentDetail.this.callArg);
                    TradeResult put = TradeHelper.newRequest("12384").put("1090", t).put("1115", t2).put("1868", t3).put("1800", t4);
                    FundsSingleCommitmentDetail.this.documentRequest = new RequestPacket(new PacketData[]{new PacketData(put.build())});
                    FundsSingleCommitmentDetail.this.registRequestListener(FundsSingleCommitmentDetail.this.documentRequest);
                    FundsSingleCommitmentDetail.this.sendRequest(FundsSingleCommitmentDetail.this.documentRequest, true);
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public final void onProgressChanged(WebView webView, int i) {
                if (i == 100) {
                    FundsSingleCommitmentDetail.this.getLoadingDialog().dismiss();
                }
                super.onProgressChanged(webView, i);
            }
        });
        this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
        this.webView.setScrollBarStyle(33554432);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.getSettings().setSavePassword(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.needSign = extras.getBoolean("isneedsign", true);
            FundCommitmentData fundCommitmentData = (FundCommitmentData) extras.getSerializable("data");
            if (fundCommitmentData != null) {
                this.generalInfo = fundCommitmentData.getGeneralInfo();
                this.callArg = fundCommitmentData.getCallArg();
                this.qsCode = fundCommitmentData.getQsCode();
                this.fundCode = fundCommitmentData.getFundCode();
            }
            this.document = (FundsCommitment.CommitmentDocument) extras.getSerializable("document");
            if (this.document == null && this.generalInfo != null) {
                // generalInfo holds title, code, type and url separated by \u0002
                String[] split = this.generalInfo.split("\\" + "\u0002", -1);
                FundsCommitment.CommitmentDocument commitmentDocument = new FundsCommitment.CommitmentDocument();
                commitmentDocument.title = split[0];
                commitmentDocument.code = split[1];
                commitmentDocument.type = split[2];
                commitmentDocument.url = split[3];
                this.document = commitmentDocument;
            }
            this.titleView.setText(this.document.title);
            if (this.document.type.equals("0")) {
                FundsCommitment.CommitmentDocument commitmentDocument2 = this.document;
                String t = Functions.nonNull(this.fundCode);
                String t2 = Functions.nonNull(this.qsCode);
                String t3 = Functions.nonNull(commitmentDocument2.code);
                String t4 = Functions.nonNull(this.callArg);
                TradeResult put = TradeHelper.newRequest("12384").put("1090", t).put("1115", t2).put("1868", t3).put("1800", t4);
                this.documentRequest = new RequestPacket(new PacketData[]{new PacketData(put.build())});
                registRequestListener(this.documentRequest);
                sendRequest(this.documentRequest, true);
            } else if (this.document.type.equals("1")) {
                this.scrollView.setVisibility(View.GONE);
                this.webView.setVisibility(View.VISIBLE);
                this.webView.loadUrl(this.document.url);
            }
        }
        if (!this.needSign) {
            this.agreeCheckBox.setVisibility(View.GONE);
        }
        this.header.setListeners(this, this);
    }

    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (PacketData.isValid(packetData, this)) {
            if (request == this.documentRequest) {
                TradeResult from = TradeResult.parse(packetData.data);
                if (!from.isSuccess()) {
                    promptTrade(from.getString("21009"));
                    return;
                }
                this.contentView.setText(from.getString(0, "1208"));
            } else if (request == this.confirmRequest) {
                TradeResult from2 = TradeResult.parse(packetData.data);
                if (!from2.isSuccess()) {
                    promptTrade(from2.getString("21009"));
                    return;
                }
                String value = from2.getString(0, "1208");
                String value2 = from2.getString(0, "1947");
                if (value2 == null || TextUtils.isEmpty(value2.trim())) {
                    if (value == null) {
                        promptTrade("电子产品开通成功!", true);
                    } else if (!TextUtils.isEmpty(value.trim())) {
                        promptTrade(value, true);
                    } else {
                        promptTrade("电子产品开通成功!", true);
                    }
                } else {
                    // the server asks for a further confirmation step
                    ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
                    confirmDialog2.message = value2;
                    confirmDialog2.setPositiveButton(getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            FundsSingleCommitmentDetail.this.step++;
                            String t = Functions.nonNull(FundsSingleCommitmentDetail.this.fundCode);
                            String t2 = Functions.nonNull(FundsSingleCommitmentDetail.this.qsCode);
                            String t3 = Functions.nonNull(FundsSingleCommitmentDetail.this.callArg);
                            TradeResult put = TradeHelper.newRequest("12386").put("1090", t).put("1115", t2).put("1026", "0").put("1800", t3).put("1396", FundsSingleCommitmentDetail.this.step);
                            FundsSingleCommitmentDetail.this.confirmRequest = new RequestPacket(new PacketData[]{new PacketData(put.build())});
                            FundsSingleCommitmentDetail.this.registRequestListener(FundsSingleCommitmentDetail.this.confirmRequest);
                            FundsSingleCommitmentDetail.this.sendRequest(FundsSingleCommitmentDetail.this.confirmRequest, true);
                        }
                    });
                    confirmDialog2.setNegativeButton(getString(R.string.cancel), new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            FundsSingleCommitmentDetail.this.step = 1;
                        }
                    });
                    confirmDialog2.dismissListener = new ConfirmDialog2.ConfirmListener() {
                        public final void onListener() {
                            FundsSingleCommitmentDetail.this.step = 1;
                        }
                    };
                    confirmDialog2.show(this);
                }
            }
        }
    }

    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

    public void onBackPressed() {
        FundEntrust.returnFlag = 1;
        finish();
    }

    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            FundEntrust.returnFlag = 1;
            finish();
        }
        return false;
    }

    public void createTitleObj(Context context, DzhHeader.TitleObject headerConfig) {
        headerConfig.style = 40;
        headerConfig.title = "协议";
        headerConfig.listener = this;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }
}
