/*
 * Holds one radio programme episode as a serializable value. Equality and hashing use only the
 * programme id, the audio id and the play address, so copies of an episode that differ in download
 * state, title or listener count count as the same item in lists and sets.
 */
package com.pelnotra.bean;

import java.io.Serializable;

/**
 * 一期财经电台节目。两条节目的栏目号、音频号和播放地址都相同即为同一节目。
 */
public class FmItem implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 栏目号、音频号 */
	public int fm_prog_id, fm_audio_id;
	/** 栏目名 */
	public String title;
	/** 本期标题 */
	public String detail;
	/** 文稿 */
	public String content;
	/** 栏目介绍 */
	public String intruduce;
	public String lecturer;
	public String playUrl;
	public String imgUrl;
	public String progImgUrl;
	/** 本地文件名 */
	public String fileName;
	/** 发布时间(毫秒)及其日期文字 */
	public long publish_time;
	public String upDate;
	/** 时长文字、时长(秒) */
	public String time;
	public int realDuration;
	/** 收听人数 */
	public int listen_num;
	/** 是否已下载, 下载时间 */
	public boolean isDownload;
	public long downTime;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FmItem)) {
			return false;
		}
		FmItem other = (FmItem) o;
		return fm_prog_id == other.fm_prog_id && fm_audio_id == other.fm_audio_id
				&& (playUrl == null ? other.playUrl == null : playUrl.equals(other.playUrl));
	}

	@Override
	public int hashCode() {
		// Mixes the three equality fields so equal items hash alike; a null play address adds 0,
		// matching equals, which treats two nulls as equal.
		return 31 * (31 * fm_prog_id + fm_audio_id) + (playUrl == null ? 0 : playUrl.hashCode());
	}
}
