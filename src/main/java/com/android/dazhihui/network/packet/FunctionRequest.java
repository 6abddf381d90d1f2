package com.android.dazhihui.network.packet;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Call of a numbered function (e.g. "X300015") of the JSON gateway over HTTP: the body is
 * {"header":{"function_id":..},"data":{fields}}, posted to the gateway URL from the settings; the
 * reply is a ByteResponse read with JsonResponse.
 */
public class FunctionRequest extends SimpleRequest {
	public final String functionId;
	public final Map<String, String> fields = new LinkedHashMap<String, String>();
	/** 已编码的请求体 */
	public byte[] packet;

	public FunctionRequest(String functionId) {
		this.functionId = functionId;
	}

	public final FunctionRequest putParam(String key, String value) {
		fields.put(key, value);
		return this;
	}

	/** Encodes the request body; it is also what the HTTP task posts, to the gateway URL. */
	public final byte[] buildPacket() {
		JSONObject root = new JSONObject();
		try {
			JSONObject header = new JSONObject();
			header.put("function_id", functionId);
			root.put("header", header);
			root.put("data", new JSONObject(fields));
		} catch (JSONException e) {
		}
		byte[] bytes = toUtf8(root.toString());
		data = bytes;
		if (payload == null && NetworkManager.getInstance().context != null) {
			payload = NetworkManager.getInstance().context.getString(R.string.function_server_url);
		}
		return bytes;
	}

	/** The fields as a JSON object text. */
	public static String encode(Map<String, String> fields) {
		return new JSONObject(fields).toString();
	}

	private static byte[] toUtf8(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}
}
