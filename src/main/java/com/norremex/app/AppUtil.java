/*
 * Small helpers: a blocking HTTP GET through OkHttp that turns any error status or exception into
 * null, a conversion of a Bundle to JSON, and PNG encoding of a bitmap.
 */
package com.norremex.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	private static final String TAG = "AppUtil";

	/** GET 请求，返回响应内容；任何失败都返回 null。 */
	public static byte[] httpGet(String url) {
		try {
			Request request = new Request.Builder().url(url).build();
			// Try-with-resources closes the response, and with it the body, on every path.
			try (Response response = new OkHttpClient().newCall(request).execute()) {
				if (!response.isSuccessful()) {
					Log.e(TAG, "httpGet " + url + " => " + response.code());
					return null;
				}
				return response.body().bytes();
			}
		} catch (Exception e) {
			Log.e(TAG, "httpGet exception, e = " + e.getMessage());
			return null;
		}
	}

	/** Bundle 中的全部数据转为 JSON。 */
	public static JSONObject toJSONObject(Bundle bundle) {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				// A key whose value cannot be put is logged and skipped, so one bad entry does not
				// lose the rest.
				json.put(key, JSONObject.wrap(bundle.get(key)));
			} catch (JSONException e) {
				Log.d(TAG, "数据转换失败: " + key);
			}
		}
		return json;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
