package com.android.dazhihui.ui.model.stock;

import com.google.gson.Gson;

import java.util.List;

/**
 * A morning post topic: {"title":.., "summary":.., "data":[MorningPostTopicVo, ...]}.
 */
public class JpMornPostTopicVo {
	private String title;
	private String summary;
	private List<MorningPostTopicVo> data;

	/** Refills this topic from the JSON; text that is not a topic leaves it as it was. */
	public final void decode(String json) {
		try {
			JpMornPostTopicVo vo = new Gson().fromJson(json, JpMornPostTopicVo.class);
			if (vo != null) {
				title = vo.title;
				summary = vo.summary;
				data = vo.data;
			}
		} catch (RuntimeException e) {
			// not a topic
		}
	}

	public final String getTitle() {
		return title;
	}

	public final String getSummary() {
		return summary;
	}

	public final List<MorningPostTopicVo> getDataList() {
		return data;
	}
}
