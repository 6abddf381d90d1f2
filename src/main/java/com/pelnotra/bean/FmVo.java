/*
 * Maps the JSON reply of a radio programme list. The outer field and every field of an episode are
 * private, with getters and no setters, so nothing in this class changes them once they are
 * filled.
 */
package com.pelnotra.bean;

import java.util.List;

/**
 * 财经电台节目列表的 JSON 回复: rs 为各期节目。
 */
public class FmVo {
	/**
	 * Stays null when nothing fills it; getRs returns this same list, not a copy, so a change a
	 * caller makes is seen by every later getRs.
	 */
	private List<RsBean> rs;

	public List<RsBean> getRs() {
		return rs;
	}

	/** 一期节目 */
	public static class RsBean {
		private int fm_prog_id;
		private int fm_audio_id;
		private String fm_prog_name;
		private String fm_audio_title;
		private String fm_img_url;
		private String fm_program_img;
		private String audio_play_url;
		private String draft;
		private String intruduce;
		private String lecturer;
		private String duration;
		/**
		 * publish_time is the one long field, while duration arrives as text and play_count as a
		 * whole number.
		 */
		private long publish_time;
		private int play_count;

		public int getFm_prog_id() {
			return fm_prog_id;
		}

		public int getFm_audio_id() {
			return fm_audio_id;
		}

		public String getFm_prog_name() {
			return fm_prog_name;
		}

		public String getFm_audio_title() {
			return fm_audio_title;
		}

		public String getFm_img_url() {
			return fm_img_url;
		}

		public String getFm_program_img() {
			return fm_program_img;
		}

		public String getAudio_play_url() {
			return audio_play_url;
		}

		public String getDraft() {
			return draft;
		}

		public String getIntruduce() {
			return intruduce;
		}

		public String getLecturer() {
			return lecturer;
		}

		public String getDuration() {
			return duration;
		}

		public long getPublish_time() {
			return publish_time;
		}

		public int getPlay_count() {
			return play_count;
		}
	}
}
