/*
 * Passed to LoginListener.onLoginEvent to mark when a login starts and ends.
 */
package com.android.dazhihui;

/**
 * 行情账号登录的状态：开始登录、登录结束
 */
public enum LoginEvent {
    START_LOGIN, END_LOGIN
}
