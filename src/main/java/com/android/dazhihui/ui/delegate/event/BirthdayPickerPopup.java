/*
 * Shows a bottom popup with three non-looping wheels for year, month and day, and reports the
 * chosen date as a "year-month-day" string. The constructor inflates the layout and fills the
 * wheels from DatePickerData. It also wires listeners that strip the 年/月/日 suffix and store the
 * result in the year, month and day fields. The year and month listeners swap the day wheel's list
 * between 28, 29, 30 and 31 entries to fit the chosen month, and the day listener clears
 * dayScrolled. Call show to display it, and set listener before OK is pressed.
 */
package com.android.dazhihui.ui.delegate.event;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.LoopViewListener;

import java.util.Calendar;
import java.util.List;

/**
 * 出生年月日选择器
 */
public final class BirthdayPickerPopup {
    private Context context;
    private View popupView;
    PopupWindow popupWindow;
    /** 列表数据 */
    List<String> years;
    List<String> months;
    /**
     * Swapped for a new list whenever the month or year calls for another length; its size (28 to
     * 31) is what the listeners compare to decide whether a swap is needed.
     */
    List<String> days;
    private Button tipsButton;
    /** 当前选中的年、月、日 */
    String year, month, day;
    /** 日滚轮尚未被选择过时为true */
    boolean dayScrolled = true;
    /** 选择后监听器 */
    public DateSelectListener listener;

    /**
     * Builds a year/month/day wheel popup. The year, month and day fields start at the current
     * date and are then set by the wheel listeners.
     */
    public BirthdayPickerPopup(Context context) {
        this.context = context;
        popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.picker_birth, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set along with outside-touchable so that PopupWindow can react
        // to taps outside the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //初始化selector
        years = DatePickerData.getYears();
        months = DatePickerData.getMonths();
        days = DatePickerData.getDays31();

        //取消pupWindow选择
        final Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
        //确认按钮
        final Button okButton = (Button) popupView.findViewById(R.id.btnOK);
        tipsButton = (Button) popupView.findViewById(R.id.btn_tips);
        //设置滚动条中显示的内容
        final LoopView loopViewYear = (LoopView) popupView.findViewById(R.id.loopView1);
        final LoopView loopViewMonth = (LoopView) popupView.findViewById(R.id.loopView2);
        final LoopView loopViewDay = (LoopView) popupView.findViewById(R.id.loopView3);

        //设置滚轮数据，不循环滚动
        loopViewYear.setList(years);
        loopViewYear.isLoop = false;
        final Calendar calendar = Calendar.getInstance();
        // Index 49 is the current year: getYears lists 49 past years, then this year, then 49
        // future ones, so with current year Y item 0 is Y-49 and item 49 is Y.
        loopViewYear.setCurrentItem(49);

        loopViewMonth.setList(months);
        loopViewMonth.isLoop = false;
        // Calendar.MONTH is zero-based, so it serves directly as the index of the "N月" item; for
        // March it is 2, which selects "3月".
        loopViewMonth.setCurrentItem(calendar.get(Calendar.MONTH));

        loopViewDay.setList(days);
        loopViewDay.isLoop = false;
        loopViewDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        // These fields mirror the starting wheel positions, because the listeners fire only on a
        // selection; month adds 1 to the zero-based Calendar.MONTH. The day list starts with 31
        // entries whatever the current month is.
        year = calendar.get(Calendar.YEAR) + "";
        month = (calendar.get(Calendar.MONTH) + 1) + "";
        day = calendar.get(Calendar.DAY_OF_MONTH) + "";

        loopViewYear.setListener(new LoopViewListener() {
            @Override
            public void onItemSelected(int index) {
                // Both branches store the year with the 年 suffix removed, so "2000年" becomes
                // "2000", the form isLeapYear parses.
                String year = years.get(index);
                if (TextUtils.isEmpty(BirthdayPickerPopup.this.year)) {
                    BirthdayPickerPopup.this.year = year.replace("年", "");
                } else {
                    BirthdayPickerPopup.this.year = year.replace("年", "");
                }
                // Only February depends on the year. For example, with month "2", moving from a
                // leap year to a common year swaps in the 28-entry list. The size checks skip the
                // swap when the list already fits.
                if (!TextUtils.isEmpty(month) && month.equals("2")) {
                    if (DatePickerData.isLeapYear(BirthdayPickerPopup.this.year) && days.size() != 29) {
                        days = DatePickerData.getDays29();
                        loopViewDay.setList(days);
                        // dayScrolled stays true until the day wheel reports a selection; after
                        // the user has picked a day, a new day list moves the wheel back to its
                        // first item.
                        if (!dayScrolled) {
                            loopViewDay.setCurrentItem(0);
                        }
                    } else if (!DatePickerData.isLeapYear(BirthdayPickerPopup.this.year) && days.size() != 28) {
                        days = DatePickerData.getDays28();
                        loopViewDay.setList(days);
                        if (!dayScrolled) {
                            loopViewDay.setCurrentItem(0);
                        }
                    }
                }
            }
        });

        loopViewMonth.setListener(new LoopViewListener() {
            @Override
            public void onItemSelected(int index) {
                // Strips 月, so "11月" becomes "11", the plain string the comparisons below test
                // against.
                String month = months.get(index);
                if (TextUtils.isEmpty(BirthdayPickerPopup.this.month)) {
                    BirthdayPickerPopup.this.month = month.replace("月", "");
                } else {
                    BirthdayPickerPopup.this.month = month.replace("月", "");
                }
                // February needs a non-empty year; when year is empty neither branch runs and the
                // day list is left as it is.
                if (BirthdayPickerPopup.this.month.equals("2")) {
                    if (!TextUtils.isEmpty(year) && DatePickerData.isLeapYear(year) && days.size() != 29) {
                        days = DatePickerData.getDays29();
                        loopViewDay.setList(days);
                        if (!dayScrolled) {
                            loopViewDay.setCurrentItem(0);
                        }
                    } else if (!TextUtils.isEmpty(year) && !DatePickerData.isLeapYear(year) && days.size() != 28) {
                        days = DatePickerData.getDays28();
                        loopViewDay.setList(days);
                        if (!dayScrolled) {
                            loopViewDay.setCurrentItem(0);
                        }
                    }
                } else if ((BirthdayPickerPopup.this.month.equals("1") || BirthdayPickerPopup.this.month.equals("3") || BirthdayPickerPopup.this.month.equals("5") || BirthdayPickerPopup.this.month.equals("7") || BirthdayPickerPopup.this.month.equals("8") || BirthdayPickerPopup.this.month.equals("10") || BirthdayPickerPopup.this.month.equals("12")) && days.size() != 31) {
                    days = DatePickerData.getDays31();
                    loopViewDay.setList(days);
                    if (!dayScrolled) {
                        loopViewDay.setCurrentItem(0);
                    }
                } else if ((BirthdayPickerPopup.this.month.equals("4") || BirthdayPickerPopup.this.month.equals("6") || BirthdayPickerPopup.this.month.equals("9") || BirthdayPickerPopup.this.month.equals("11")) && days.size() != 30) {
                    days = DatePickerData.getDays30();
                    loopViewDay.setList(days);
                    if (!dayScrolled) {
                        loopViewDay.setCurrentItem(0);
                    }
                }
            }
        });

        loopViewDay.setListener(new LoopViewListener() {
            @Override
            public void onItemSelected(int index) {
                // Marks that the user has chosen a day, which turns on the reset-to-first-day step
                // in the year and month listeners.
                dayScrolled = false;
                String day = days.get(index);
                if (TextUtils.isEmpty(BirthdayPickerPopup.this.day)) {
                    BirthdayPickerPopup.this.day = day.replace("日", "");
                } else {
                    BirthdayPickerPopup.this.day = day.replace("日", "");
                }
            }
        });

        //设置按钮点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes first, and the callback runs 500 ms later through a Handler on
                // the clicking thread's looper; listener must be set by then.
                popupWindow.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // No zero padding is added: the 5th of March in year Y gives "Y-3-5".
                        String birthDate = year + "-" + month + "-" + day;
                        listener.onDateSelected(birthDate);
                    }
                }, 500);
            }
        });
    }

    // 对外接口
    public interface DateSelectListener {
        /**
         * 选择日期后回调
         */
        void onDateSelected(String birthDate);
    }

    public void show(View view) {
        // Anchors the popup to the bottom edge of the window that holds view, with no offset.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置tips按钮上的文字
     */
    public void showTips(String tips) {
        // Null or empty tips leave the tips button as it was.
        if (!TextUtils.isEmpty(tips)) {
            tipsButton.setText(tips);
            tipsButton.setVisibility(View.VISIBLE);
        }
    }
}
