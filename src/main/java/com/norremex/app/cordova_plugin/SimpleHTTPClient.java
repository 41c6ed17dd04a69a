/*
 * Fetches an image through AppUtil.httpGet and decodes it; both a failed request and undecodable
 * bytes yield null.
 */
package com.norremex.app.cordova_plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norremex.app.AppUtil;

public class SimpleHTTPClient {
	/** 下载图片；失败返回 null。 */
	public static Bitmap getBitmap(String url) {
		byte[] data = AppUtil.httpGet(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
