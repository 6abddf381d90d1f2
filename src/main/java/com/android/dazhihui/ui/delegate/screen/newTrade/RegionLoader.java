package com.android.dazhihui.ui.delegate.screen.newTrade;

import com.android.dazhihui.ui.delegate.screen.newTrade.region.AccountParser;
import com.android.dazhihui.ui.delegate.screen.newTrade.region.RegionList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读营业部列表: 下载营业部文件(RegionLoader$3), 保存并解析(RegionLoader$1), 或解析已保存的(RegionLoader$2)
 */
public final class RegionLoader {
	/** 保存营业部文件内容的键 */
	static final String KEY_REGION = "smTrade_region_tag";
	/** 保存营业部文件校验码的键 */
	static final String KEY_CRC = "smTrade_region_crc_tag";

	/** 最近一次解析的结果 */
	public RegionList regionList;

	/** 在调用线程下载营业部文件 */
	final String download(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	final RegionList parse(String text) {
		regionList = AccountParser.parse(text);
		return regionList;
	}
}
