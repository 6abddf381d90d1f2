package com.android.dazhihui.ui.delegate.screen.area2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.screen.TradeLoginTest;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.TradeAreaTwo;
import stubserver.TradeServer;

/** Test support for the area-two screens: a logged-in account on a fresh stub server, entry forms, kept tables. */
final class Area2 {
    static TradeServer server;

    private Area2() {
    }

    static void loggedIn() throws Exception {
        server = TradeStub.start();
        TradeLoginTest.loggedIn();
    }

    static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        return Robolectric.buildActivity(screen, new Intent().putExtras(extras)).setup().get();
    }

    static Bundle extras(Object... keyValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Integer) {
                b.putInt((String) keyValues[i], (Integer) keyValues[i + 1]);
            } else {
                b.putString((String) keyValues[i], String.valueOf(keyValues[i + 1]));
            }
        }
        return b;
    }

    /** The rows the area keeps in a table for the test account. */
    static List<Map<String, String>> rows(String table) {
        return TradeAreaTwo.STATE.rows(server.book, table, TradeStub.ACCOUNT);
    }

    /** Fills the screen's edit fields in order (null leaves one as it is) and presses its confirm button. */
    static void submit(Activity screen, String... values) {
        List<View> views = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), views);
        int i = 0;
        for (View v : views) {
            if (v instanceof EditText && i < values.length) {
                if (values[i] != null) {
                    ((EditText) v).setText(values[i]);
                }
                i++;
            }
        }
        for (View v : views) {
            if (v instanceof Button && "\u786e\u5b9a".contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button");
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the row of a numbered menu (FundMenu_ListView) labelled label; returns the screen it starts, set up. */
    static <T extends Activity> T tap(Activity menu, int label, Class<T> screen) {
        android.widget.ListView list = (android.widget.ListView) menu.findViewById(R.id.FundMenu_ListView);
        String text = "." + menu.getString(label);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).endsWith(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return NewStockMenuTest.started(menu, screen);
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /** Logs in and opens the screen that the trade tab's menu item labelled label starts. */
    static <T extends Activity> T fromTradeTab(int label, Class<T> screen) throws Exception {
        return NewStockMenuTest.started(NewStockMenuTest.menuItem(label), screen);
    }


}
