/*
 * Collects a fund investment plan (fund code, cycle, start and end dates, amount) in a form and
 * sends it as a trade request. When the code field reaches six characters, an "11916" query is
 * sent, and its reply fills the fund name and the client code. The add button validates the fields
 * and shows a confirmation dialog. Confirming either starts the AppropriatenessManager flow, whose
 * callbacks lead back into submitInvestment, or calls submitInvestment directly; that method sends
 * a "12082" request built from the form and from the cycleType/cycleDay fields that the cycle
 * pickers set. handleResponse tells the two replies apart by identity against queryRequest and
 * submitRequest, and a successful submission clears the form.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.util.NumberUtils;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.event.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.event.DatePickerData;
import com.android.dazhihui.ui.delegate.event.SinglePickerPopup;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

/**
 * Acts as the appropriateness flow listener (onSuccessText, onResultText, onError), which links
 * the suitability check back to submission, and as the header's title and child-click listener.
 */
public class FundAddInvestmentActivity extends DelegateBaseActivity implements AppropriatenessManager.FlowListener, DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    private DzhHeader header;
    /**
     * Package-visible so the static helpers can read it. Exactly six characters here triggers the
     * name query, and the KeyboardHelper replaces the system soft keyboard for it.
     */
    EditText fundCodeEdit;
    /** 基金名称显示 */
    TextView fundNameText;
    /** 周期显示 */
    private TextView cycleText;
    /** 周期图标 */
    private ImageView circleImage;
    /** 起始日期显示 */
    private TextView startDateText;
    /** 结束日期显示 */
    private TextView endDateText;
    /** 起始日期图标 */
    private ImageView startDateImage;
    /** 结束日期图标 */
    private ImageView endDateImage;
    /** 定投金额 */
    private EditText amountEdit;
    /** 周期弹出容器 */
    private LinearLayout circleLayout;
    private View divider;
    /** 添加按钮 */
    private Button addButton;
    /** 周期选择区是否已收起 */
    boolean expanded = false;

    private TextView singleDayText;
    private TextView singleWeekText;
    private TextView doubleWeekText;
    private TextView singleMonthText;

    /**
     * Taken from field 1115 of the query reply and sent back as 1115 on submit. It is null until
     * the code field first changes, and it is set to "" whenever the code length is not six.
     */
    String clientCode;
    /**
     * cycleType is "3" for single day, "1" for weekly, "2" for biweekly and "0" for monthly, sent
     * as 1398. cycleDay is "" for single day, the weekday number for the weekly kinds and the
     * picked day for monthly, sent as 1397. Both stay null until a pick is made, because
     * validation checks only cycleText.
     */
    String cycleDay, cycleType;
    /**
     * 查询基金name
     */
    RequestPacket queryRequest;
    /**
     * 交易请求
     */
    private RequestPacket submitRequest;
    /**
     * Built in init and bound to fundCodeEdit. Touch and focus show it, while back press, a
     * six-character code and focus loss hide it.
     */
    KeyboardHelper keyboard;

    /**
     * Shared by all clickable views in init and dispatched by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {//img_circle
            int viewId = v.getId();
            // When expanded is false, the click flips it to true, shows the down icon, animates
            // the layout down to height 0 and hides the divider. The next click reverses each of
            // these steps.
            if (viewId == R.id.img_circle) {
                if (!expanded) {
                    expanded = !expanded;
                    circleImage.setImageResource(R.drawable.down);
                    animateCircleLayout(circleLayout, false);
                    divider.setVisibility(View.GONE);
                } else {
                    expanded = !expanded;
                    circleImage.setImageResource(R.drawable.up);
                    animateCircleLayout(circleLayout, true);
                    divider.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.tv_singleDay) {//tv_singleDay
                // Single day needs no popup, so the cycle is set at once and cycleDay is left
                // empty.
                cycleText.setText("单日");
                expanded = true;
                cycleType = "3";
                cycleDay = "";
                circleImage.setImageResource(R.drawable.down);
                animateCircleLayout(circleLayout, false);
                divider.setVisibility(View.GONE);
            } else if (viewId == R.id.tv_singleWeek) {//tv_singleWeek
                // Cycle fields change only inside onItemSelected, so a popup closed without a
                // selection keeps the previous cycle. Picking "周三" gives the text "周三/每周",
                // cycleType "1" and cycleDay "3".
                final SinglePickerPopup pop = new SinglePickerPopup(FundAddInvestmentActivity.this);
                pop.buttonText = "每周";
                pop.setItems(DatePickerData.getWeekdays());
                pop.listener = new SinglePickerPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        animateCircleLayout(circleLayout, false);
                        divider.setVisibility(View.GONE);
                        expanded = true;
                        circleImage.setImageResource(R.drawable.down);
                        cycleText.setText(item + "/每周");
                        cycleType = "1";
                        cycleDay = weekdayToNumber(item);
                    }
                };
                pop.show2(circleImage);
            } else if (viewId == R.id.tv_doubleWeek) {//tv_doubleWeek
                // Same as weekly, except that cycleType is "2" and the text ends in "/双周".
                final SinglePickerPopup pop = new SinglePickerPopup(FundAddInvestmentActivity.this);
                pop.buttonText = "双周";
                pop.setItems(DatePickerData.getWeekdays());
                pop.listener = new SinglePickerPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        animateCircleLayout(circleLayout, false);
                        divider.setVisibility(View.GONE);
                        expanded = true;
                        circleImage.setImageResource(R.drawable.down);
                        cycleText.setText(item + "/双周");
                        cycleType = "2";
                        cycleDay = weekdayToNumber(item);
                    }
                };
                pop.show2(circleImage);
            } else if (viewId == R.id.tv_singleMonth) {//tv_singleMonth
                final SinglePickerPopup pop = new SinglePickerPopup(FundAddInvestmentActivity.this);
                pop.buttonText = "每月";
                // The picked item is used directly as cycleDay. For example, "15" gives the text
                // "每月/15号" and cycleDay "15".
                pop.setItems(DatePickerData.getDayNumbers());
                pop.listener = new SinglePickerPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String item) {
                        animateCircleLayout(circleLayout, false);
                        divider.setVisibility(View.GONE);
                        expanded = true;
                        circleImage.setImageResource(R.drawable.down);
                        cycleText.setText("每月/" + item + "号");
                        cycleType = "0";
                        cycleDay = item;
                    }
                };
                pop.show2(circleImage);
            } else if (viewId == R.id.img_startDate) {//img_startDate
                // The selected string is written unchanged into the text view. toDateNumber later
                // expects it to be split by "-" into year, month and day.
                BirthdayPickerPopup datePicker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                datePicker.listener = new BirthdayPickerPopup.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateStr) {
                        startDateText.setText(dateStr);
                    }
                };
                datePicker.show(startDateImage);
            } else if (viewId == R.id.img_endDate) {//img_endDate
                BirthdayPickerPopup datePicker = new BirthdayPickerPopup(FundAddInvestmentActivity.this);
                datePicker.listener = new BirthdayPickerPopup.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateStr) {
                        endDateText.setText(dateStr);
                    }
                };
                datePicker.show(endDateImage);
            } else  if (viewId == R.id.btn_add) {//btn_add
                validateAndConfirm(FundAddInvestmentActivity.this);
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.fund_add_investment_activity);

        header = (DzhHeader) findViewById(R.id.header);
        header.setListeners(FundAddInvestmentActivity.this, this);

        fundCodeEdit = (EditText) findViewById(R.id.et_fundCode);
        cycleText = (TextView) findViewById(R.id.tv_circle);
        circleImage = (ImageView) findViewById(R.id.img_circle);
        fundNameText = (TextView) findViewById(R.id.tv_fundName);
        startDateText = (TextView) findViewById(R.id.tv_startDate);
        endDateText = (TextView) findViewById(R.id.tv_endDate);
        startDateImage = (ImageView) findViewById(R.id.img_startDate);
        endDateImage = (ImageView) findViewById(R.id.img_endDate);
        amountEdit = (EditText) findViewById(R.id.et_input);
        singleDayText = (TextView) findViewById(R.id.tv_singleDay);
        singleWeekText = (TextView) findViewById(R.id.tv_singleWeek);
        doubleWeekText = (TextView) findViewById(R.id.tv_doubleWeek);
        singleMonthText = (TextView) findViewById(R.id.tv_singleMonth);
        circleLayout = (LinearLayout) findViewById(R.id.linear_circle);
        divider = findViewById(R.id.divider1);
        addButton = (Button) findViewById(R.id.btn_add);
        circleImage.setOnClickListener(clickListener);
        startDateImage.setOnClickListener(clickListener);
        endDateImage.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        //单日，每周，双周，每月
        singleDayText.setOnClickListener(clickListener);
        singleWeekText.setOnClickListener(clickListener);
        doubleWeekText.setOnClickListener(clickListener);
        singleMonthText.setOnClickListener(clickListener);

        fundCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                // Reaching six characters sends a new query each time. Any other length clears the
                // shown name and clientCode, so a client code from an earlier query does not stay
                // paired with an edited code.
                if (code.length() == 6) {
                    queryFundName(FundAddInvestmentActivity.this, code);
                    if (isKeyboardShowing()) keyboard.hide();
                } else {
                    fundNameText.setText("");
                    clientCode = "";
                }
            }
        });

        EditText editText = fundCodeEdit;
        // Keeps the system keyboard off this field. Up to API 10 it removes the input type. Later
        // versions hide the soft input for the window and call setShowSoftInputOnFocus(false) by
        // reflection, or setSoftInputShownOnFocus below API 16. A reflection failure is only
        // logged.
        if (Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(Build.VERSION.SDK_INT >= 16
                        ? "setShowSoftInputOnFocus" : "setSoftInputShownOnFocus", Boolean.TYPE);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, Boolean.FALSE);
            } catch (Exception e) {
                Functions.logError();
            }
        }
        // The helper starts hidden. It is shown later only by the touch and focus listeners below.
        keyboard = new KeyboardHelper(this, this, this.fundCodeEdit, null);
        keyboard.hide();
        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        // This is why focus is requested by hand and the touch X is passed to the helper.
        fundCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.show();
                keyboard.setEditText(fundCodeEdit);
                fundCodeEdit.requestFocus();
                keyboard.setTouchX(event.getX());
                return true;
            }
        });

        fundCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboard.setEditText(fundCodeEdit);
                    keyboard.show();
                    // The close listener is replaced on every focus gain, and closing only hides
                    // the helper.
                    keyboard.listener = new KeyboardHelper.KeyboardListener() {

                        @Override
                        public void onClose() {
                            keyboard.hide();
                        }
                    };
                } else {
                    keyboard.hide();
                }
            }
        });
    }

    /**
     * The null check covers calls made before init has created the helper.
     */
    public final boolean isKeyboardShowing() {
        return keyboard != null && keyboard.isShowing();
    }

    @Override
    public void onBackPressed() {
        // Back closes the custom keyboard first, and only a second press leaves the screen.
        if (isKeyboardShowing()) {
            keyboard.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 查询基金名称
     * "11916"
     *
     * @param code 基金代码
     */
    private static void queryFundName(FundAddInvestmentActivity activity, String code) {
        // Sends field 1090 with the code and the other listed fields empty. The packet is kept in
        // queryRequest, so a newer query replaces it and a reply to an older one no longer matches
        // in handleResponse.
        TradeResult tradeResult = TradeHelper.newRequest("11916");
        tradeResult.put("1090", code).put("1321", "").put("1395", "").put("1115", "").put("1412", "");
        PacketData[] packets = new PacketData[1];
        packets[0] = new PacketData(tradeResult.build());
        activity.queryRequest = new RequestPacket(packets);
        activity.registRequestListener(activity.queryRequest);
        activity.sendRequest(activity.queryRequest, true);
    }

    /**
     * Maps only Monday to Friday to "1"–"5". Any other string, including a weekend day, yields "".
     */
    private static String weekdayToNumber(String weekday) {
        switch (weekday) {
            case "周一":
                return "1";
            case "周二":
                return "2";
            case "周三":
                return "3";
            case "周四":
                return "4";
            case "周五":
                return "5";
            default:
                return "";
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and stops. The amount is checked
     * only for emptiness. The dates are compared as toDateNumber strings, so the order is numeric
     * only when both strings have the same number of digits.
     */
    private static void validateAndConfirm(FundAddInvestmentActivity activity) {
        if (TextUtils.isEmpty(activity.fundCodeEdit.getText().toString())) {
            activity.showShortToast("基金代码不能为空");
        } else if (TextUtils.isEmpty(activity.cycleText.getText().toString())) {
            activity.showShortToast("定投周期不能为空");
        } else if (TextUtils.isEmpty(activity.startDateText.getText().toString())
                || TextUtils.isEmpty(activity.endDateText.getText().toString())) {
            activity.showShortToast("开始与结束时间不能为空");
        } else if (toDateNumber(activity.startDateText.getText().toString())
                .compareTo(toDateNumber(activity.endDateText.getText().toString())) > 0) {
            activity.showShortToast("开始日期不能大于结束日期");
        } else if (TextUtils.isEmpty(activity.amountEdit.getText().toString())) {
            activity.showShortToast("定投金额不能为空");
        } else {
            String msg;
            msg = "基金代码:  " + activity.fundCodeEdit.getText().toString() + "\n";
            msg += "定投周期:  " + activity.cycleText.getText().toString() + "\n";
            msg += "开始时间:  " + activity.startDateText.getText().toString() + "\n";
            msg += "结束时间:  " + activity.endDateText.getText().toString() + "\n";
            msg += "定投金额:  " + activity.amountEdit.getText().toString() + "\n";
            ConfirmDialog2 confirmDialog2 = new ConfirmDialog2();
            confirmDialog2.setTitle("确认定投计划");
            confirmDialog2.message = msg;

            confirmDialog2.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
                @Override
                public void onListener() {
                    // With appropriateness enabled, the check runs on the fund code and its
                    // outcome arrives through onResultText, onSuccessText or onError. Otherwise
                    // the plan is submitted with no auth field.
                    if (AppUtil.isAppropriatenessEnabled()) {
                        AppropriatenessManager.getInstance().reset();
                        AppropriatenessManager.getInstance().start(activity, activity,
                                activity.fundCodeEdit.getText().toString(), null, null, "2", "31", "0");
                    } else {
                        activity.submitInvestment(null);
                    }
                }
            });
            confirmDialog2.setNegativeButton("取消", null);
            confirmDialog2.show(activity);
        }
    }

    /** 把以“-”分隔的年月日转成年月日数字串 */
    private static String toDateNumber(String rawDate) {
        // Computes year*10000 + month*100 + day; for example, "1-2-3" gives 10000 + 200 + 3 =
        // "10203". Input with fewer than three "-" parts throws ArrayIndexOutOfBoundsException.
        String[] splitDate = rawDate.split("-");
        int yearMonth = NumberUtils.parseInt(splitDate[0]) * 10000 + NumberUtils.parseInt(splitDate[1]) * 100;
        return String.valueOf(NumberUtils.parseInt(splitDate[2]) + yearMonth);
    }

    /**
     * Sends clientCode, the code, the amount, both dates in toDateNumber form and the cycle
     * fields. auth goes out as 6225 only when it is non-null. submitRequest is stored so that the
     * reply can be matched.
     */
    final void submitInvestment(String auth) {
        TradeResult tradeResult = TradeHelper.newRequest("12082");
        tradeResult.put("1115", clientCode).put("1090", fundCodeEdit.getText().toString());
        tradeResult.put("1093", amountEdit.getText().toString());
        tradeResult.put("1022", toDateNumber(startDateText.getText().toString())).put("1023",
                toDateNumber(endDateText.getText().toString()));
        tradeResult.put("1397", cycleDay).put("1398", cycleType);
        if (auth != null) {
            tradeResult.put("6225", auth);
        }
        PacketData[] packets = new PacketData[1];
        packets[0] = new PacketData(tradeResult.build());
        submitRequest = new RequestPacket(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    @Override
    public final void onSuccessText(String auth) {
        if (auth != null) {
            promptTrade(auth);
        }
    }

    @Override
    public final void onResultText(String auth) {
        submitInvestment(auth);
    }

    @Override
    public final void onError() {
        promptTrade("网络或接口异常，适当性检查中断");
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleObject config) {
        // Sets header style 40 and the title, and registers this activity for header child clicks.
        config.style = 40;
        config.title = "定投计划";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The tag must be an Integer, or the cast throws. Tag 0 closes the screen, and every other
        // tag is ignored.
        int id = ((Integer) v.getTag()).intValue();
        switch (id) {
            case 0:
                this.finish();
                break;
        }
        return false;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // The base class handles the response first. A packet that fails PacketData.isValid stops
        // processing before it is parsed.
        super.handleResponse(request, response);
        PacketData packetData = ((ResponsePacket2) response).packetData;
        if (!PacketData.isValid(packetData, this)) return;
        TradeResult tradeResult = TradeResult.parse(packetData.data);
        if (request == queryRequest) {
            if (tradeResult.isSuccess()) {
                // 成功返回
                clientCode = Functions.nonNull(tradeResult.getString(0, "1115"));
                String fundName = Functions.nonNull(tradeResult.getString(0, "1091"));
                fundNameText.setText(fundName);
            } else {
                promptTrade(tradeResult.getString("21009"));
            }
        } else if (request == submitRequest) {
            if (tradeResult.isSuccess()) {
                // The order number comes from 1042 of row 0, and the form is cleared only when the
                // user confirms the success dialog.
                String orderId = Functions.nonNull(tradeResult.getString(0, "1042"));
                promptTrade("提示信息", "新增定投成功，委托编号" + orderId, "确定", null,
                        new ConfirmDialog2.ConfirmListener() {
                            @Override
                            public void onListener() {
                                resetForm(FundAddInvestmentActivity.this);
                            }
                        }, null, null);
            } else {
                promptTrade(tradeResult.getString("21009"));
            }
        }
    }

    /**
     * Clearing fundCodeEdit fires afterTextChanged, which also empties the fund name and
     * clientCode. expanded and the cycle layout height are left as they are.
     */
    private static void resetForm(FundAddInvestmentActivity activity) {
        activity.fundCodeEdit.setText("");
        activity.cycleText.setText("");
        activity.startDateText.setText("");
        activity.endDateText.setText("");
        activity.amountEdit.setText("");
        activity.cycleDay = "";
        activity.cycleType = "";
    }

    /**
     * Animates the view's layout height over 500 ms. When the measured height is 0, for example
     * after a collapse has laid the view out at height 0, the view is measured unconstrained and
     * that height is doubled to give the target. A null view does nothing.
     */
    private static void animateCircleLayout(final View v, boolean expand) {
        if (v != null) {
            ValueAnimator va;
            int targetHeight = v.getMeasuredHeight();
            if (targetHeight == 0) {
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                v.measure(widthSpec, heightSpec);
                targetHeight = v.getMeasuredHeight() * 2;
            }
            if (expand) {
                // 展开
                va = ValueAnimator.ofInt(0, targetHeight);
            } else {
                // 收回
                va = ValueAnimator.ofInt(targetHeight, 0);
            }

            va.setDuration(500);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    // The animated Integer is read through its string form, and each frame writes
                    // it back as the layout height.
                    int height = NumberUtils.parseInt(animation.getAnimatedValue().toString());
                    layoutParams.height = height;
                    v.setLayoutParams(layoutParams);
                }
            });
            va.start();
        }
    }

    @Override
    public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }
}
