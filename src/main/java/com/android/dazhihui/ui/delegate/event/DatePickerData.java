/*
 * Static builders for the picker wheels: lists of years, months and days labelled with 年/月/日, plus
 * a leap-year test that BirthdayPickerPopup uses to choose between 28 and 29 days for February.
 * Each list method returns a new ArrayList on every call.
 */
package com.android.dazhihui.ui.delegate.event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期滚轮选择器辅助类
 */
public final class DatePickerData {

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public static List<String> getDayNumbers() {
        List<String> days = new ArrayList<String>();
        // The loop stops before 31, so the list holds "1" to "30" with no suffix.
        for (int i = 1; i < 31; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    public static List<String> getWeekdays() {
        List<String> weekdays = new ArrayList<String>();
        weekdays.add("周一");
        weekdays.add("周二");
        weekdays.add("周三");
        weekdays.add("周四");
        weekdays.add("周五");
        return weekdays;
    }

    /**
     * Builds 99 entries: Y-49 up through Y, then Y+1 through Y+49, where Y is the current year, so
     * index 49 is always the current year.
     */
    public static List<String> getYears() {
        List<String> years = new ArrayList<String>();
        int yearsback = 49;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        for (int i = yearsback; i >= 0; i--) {
            years.add((year - i) + "年");
        }
        for (int i = 1; i < 50; i++) {
            years.add((year + i) + "年");
        }
        return years;
    }

    public static List<String> getMonths() {
        List<String> months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        return months;
    }

    public static List<String> getDays28() {
        List<String> days = new ArrayList<String>();
        for (int i = 1; i <= 28; i++) {
            days.add(i + "日");
        }
        return days;
    }

    public static List<String> getDays29() {
        List<String> days = new ArrayList<String>();
        for (int i = 1; i <= 29; i++) {
            days.add(i + "日");
        }
        return days;
    }

    public static List<String> getDays30() {
        List<String> days = new ArrayList<String>();
        for (int i = 1; i <= 30; i++) {
            days.add(i + "日");
        }
        return days;
    }

    public static List<String> getDays31() {
        List<String> days = new ArrayList<String>();
        for (int i = 1; i <= 31; i++) {
            days.add(i + "日");
        }
        return days;
    }

    /**
     * 指定年份是否为闰年
     */
    public static boolean isLeapYear(String year) {
    	// Gregorian rule: divisible by 400, or by 4 but not by 100; 2000 gives true, 1900 false,
    	// 2024 true. Text that does not parse as an int, null included, is caught and gives false.
    	try {
    		int y = Integer.parseInt(year);
    		if (y % 400 == 0 || (y % 4 == 0 && y % 100 != 0)) {
    			return true;
    		}
		} catch (Exception e) {
		}
    	return false;
    }
}
