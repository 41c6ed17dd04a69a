/*
 * Turns a payment response into a JSON object, publishes it to the page as a pay event, then
 * settles the stored callback by its error code and closes itself.
 */
package com.norremex.app.cordova_plugin;

import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseResp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付结果页：与 WXEntryActivity 一样接收微信的返回数据。
 */
public class WXPayEntryActivity extends WXEntryActivity {
	private static final String TAG = "WXPayEntryActivity";

	/**
	 * 处理微信支付的结果：errCode 为 0 时支付成功。
	 */
	@Override
	public void onResp(BaseResp response) {
		Log.i(TAG, "收到微信支付结果： " + response.errCode);
		JSONObject obj = new JSONObject();
		try {
			obj.put("errCode", response.errCode);
			obj.put("errStr", response.errStr);
			obj.put("transaction", response.transaction);
			WeiXinPlugin.weixinEvent("pay", obj);
			if (response.errCode == BaseResp.ErrCode.ERR_OK) {
				WeiXinPlugin.callbackContext.success(obj);
			} else {
				WeiXinPlugin.callbackContext.error(obj);
			}
		} catch (JSONException e) {
			Log.e(TAG, "处理微信支付结果失败：" + e.getMessage());
		}
		// Outside the try, so the activity closes even when building the JSON fails.
		finish();
	}
}
