/*
 * Three static fields with no behaviour; loginState starts at -1 and the strings at null.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

/**
 * 交易界面共享的静态状态
 */
public final class TradeState {
    public static int loginState = -1;
    public static String savedAccount, savedSeat;
}
