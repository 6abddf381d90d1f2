/*
 * Holds the branch file settings in one process-wide instance from Holder.getInstance, which
 * RegionLoader's tasks read and SaveAndParseStep updates.
 */
package com.android.dazhihui.ui.delegate.screen.newTrade;

/**
 * 营业部文件的配置: 下载地址、当前校验码(服务器列表给出)和已读到的营业部文本
 */
public final class RegionConfig {
	/** 营业部文件地址, 空时用设置里的 region_url */
	public String regionUrl;
	/** 服务器给出的营业部文件校验码, 与本地保存的不同时重新下载 */
	public String regionCrc;
	/** 营业部文件内容 */
	public String region;

	public static final class Holder {
		private static final RegionConfig INSTANCE = new RegionConfig();

		public static RegionConfig getInstance() {
			return INSTANCE;
		}
	}
}
