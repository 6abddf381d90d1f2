package com.android.dazhihui.ui.delegate.screen;

/**
 * 手机号登录(交易登录之前): 即 MobileLoginNew 的手机号验证登录
 */
public class MobileLogin extends MobileLoginNew {
}
