/*
 * Keeps the most recently initialised instance in a static field as the entry point, and turns
 * each callback's JSON into a getui_message or getui_register event on the hosting activity, which
 * must be a WebAppActivity for the cast to hold.
 */
package com.norremex.app.cordova_plugin;

import android.util.Log;

import com.norremex.app.WebAppActivity;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * 个推插件：启动时加载 (config.xml onload)，GeTuiReceiver 收到的数据经它以 document 事件交给页面。
 */
public class GeTuiPlugin extends CordovaPlugin {
	private static final String TAG = "GeTuiPlugin";

	/**
	 * Null until the first initialize; each later initialize replaces it.
	 */
	public static GeTuiPlugin activeInstance = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		activeInstance = this;
		Log.i(TAG, "创建插件实例");
	}

	/** 透传消息 */
	public void messagecallback(JSONObject data) {
		((WebAppActivity) cordova.getActivity()).triggerEvent("document", "getui_message", data);
	}

	/** ClientID */
	public void registercallback(JSONObject data) {
		((WebAppActivity) cordova.getActivity()).triggerEvent("document", "getui_register", data);
	}
}
