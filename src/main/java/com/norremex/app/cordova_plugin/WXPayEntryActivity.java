package com.norremex.app.cordova_plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXinPlugin.wxAppID);
		api.handleIntent(this.getIntent(), this);
	}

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
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "发送微信请求： " + req.getType());
	}
}
