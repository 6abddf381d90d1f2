package com.android.dazhihui.network.packet;

/**
 * Common contract for requests passed to the network layer.
 */
public interface Request {
	/** 检查本次请求是否已结束 */
	boolean isFinished();

	/** 请求包的发送句柄 */
	void setTag(Object tag);

	/** 请求包的发送句柄 */
	Object getTag();

	/** 注册数据包监听器监听网络状态 */
	void setListener(ResponseListener listener);

	/** 获取请求包的回调接口 */
	RequestCallback getReader();

	/** 清除超时标记 */
	void clearTimedOut();

	/** 执行回调 */
	void parse();

	/** 发往的服务器 "host:port"，未设置时为 null */
	String getAddress();

}
