package com.android.dazhihui.network.packet;

/**
 * 数据包标记接口
 */
public interface Response {

}
