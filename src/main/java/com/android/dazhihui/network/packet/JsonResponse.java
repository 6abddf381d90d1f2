package com.android.dazhihui.network.packet;

import org.json.JSONObject;

/**
 * Reply of the JSON gateway: {"header":{"error_no":..,"error_info":..},"data":..}. Text that is not
 * JSON gives error_no "-1" with the text as error_info.
 */
public class JsonResponse implements Response {
	public final Header header = new Header();
	public Object data;

	public JsonResponse(String text) {
		try {
			JSONObject root = new JSONObject(text);
			JSONObject h = root.optJSONObject("header");
			if (h != null) {
				header.error_no = h.optString("error_no", null);
				header.error_info = h.optString("error_info", null);
			}
			data = root.opt("data");
		} catch (Exception e) {
			header.error_no = "-1";
			header.error_info = text;
		}
	}

	public static final class Header {
		private String error_no;
		private String error_info;

		public String getError_no() {
			return error_no;
		}

		public String getError_info() {
			return error_info;
		}
	}
}
