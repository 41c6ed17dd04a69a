/*
 * Cordova plugin that maps JavaScript actions to the Tencent SDK: login, logout, sharing to QQ and
 * QZone, and REST calls to graph.qq.com. Login stores openid and access_token in static fields,
 * and pluginAPICall later substitutes them into request parameters, so calls made before a login
 * send empty values. The SDK login and share screens return through onActivityResult, which routes
 * each request code to the matching reusable listener. Each listener holds the CallbackContext of
 * the latest call that used it.
 */
package com.norremex.app.cordova_plugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norremex.app.AppActivity;
import com.norremex.app.AppInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQConnectPlugin extends CordovaPlugin{
	
	private static final String TAG = "QQConnectPlugin"; 
	
	private AppActivity appActivity;
	
	/**
	 * Static and replaced by a new instance on every initialize, so all plugin instances share
	 * whichever was created last.
	 */
	public static Tencent mTencent;
	
	/**
	 * Set in the constructor from the integer meta-data value, e.g. 101234 becomes "101234", and
	 * used both for the SDK instance and for the ${APPID} placeholder.
	 */
	private static String APPID;
	/**
	 * Written by LoginUIListener.onComplete and by pluginAPILogin when the session is still valid;
	 * read by pluginAPICall.
	 */
	private static String openid;	
	private static String access_token;
	/**
	 * Created on first use and then reused; each new call only swaps its callback context, so an
	 * earlier pending call never gets its result.
	 */
	private ShareUIListener shareListener;
	private LoginUIListener loginListener;
	private static final String SCOPE = "all";
	/**
	 * API names sent as a form POST; any name not listed here is sent as a GET with query
	 * parameters.
	 */
	private static final String[] SupportPostAPIS = new String[]{"get_vip_info", "get_vip_rich_info", "upload_pic", "upload_pic", "add_album", "add_t", "del_t", "add_pic_t", "add_idol", "del_idol"};
	
	/**
	 * Base listener whose callback context can be replaced, so the same listener object can serve
	 * successive JavaScript calls.
	 */
	private abstract static class UIListener implements IUiListener
	{
		private CallbackContext callbackContext;
		
		public UIListener(CallbackContext callbackContext)
		{
			this.callbackContext = callbackContext;
		}
		
		public	void setCallbackContext(CallbackContext callbackContext)
		{
			this.callbackContext = callbackContext;			
		}
		
		public CallbackContext getCallbackContext()
		{
			return this.callbackContext;
		}
	}
	
	public static class LoginUIListener extends UIListener {
		public LoginUIListener(CallbackContext callbackContext) {
			super(callbackContext);
		}	
		@Override
		public void onComplete(Object object) {
			// The SDK result is cast to JSONObject; optString with a null default clears the
			// stored token or openid when a key is absent.
			JSONObject obj = (JSONObject)object;
			//保存accesstoken openid
			access_token = obj.optString("access_token", null);
			openid = obj.optString("openid", null);			
			this.getCallbackContext().success(obj);
		}
		@Override
		public void onError(UiError error) {
			// The error is sent to JavaScript as a JSON string rather than as an object.
			try {
				JSONObject errobj = new JSONObject();
				errobj.put("code", error.errorCode);
				errobj.put("message", error.errorMessage);
				errobj.put("detail", error.errorDetail);
				this.getCallbackContext().error(errobj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
		@Override
		public void onCancel() {
			this.getCallbackContext().error("Cancel");			
		}
	}
	public static class ShareUIListener extends UIListener {
		public ShareUIListener(CallbackContext callbackContext) {
			super(callbackContext);
		}	
		@Override
		public void onComplete(Object object) {
			// The share result object is ignored; JavaScript only learns that sharing completed.
			this.getCallbackContext().success();
		}
		@Override
		public void onError(UiError error) {
			try {
				JSONObject errobj = new JSONObject();
				errobj.put("code", error.errorCode);
				errobj.put("message", error.errorMessage);
				errobj.put("detail", error.errorDetail);
				this.getCallbackContext().error(errobj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.getMessage());
			}
		}
		@Override
		public void onCancel() {
			this.getCallbackContext().error("Cancel");			
		}

	}
	public QQConnectPlugin()
	{
		Log.i(TAG, "创建插件实例");
		// Reads QQC_APPID as an integer through AppInfo.MetaData and stores it in decimal form.
		APPID = Integer.toString(AppInfo.MetaData.getInt("QQC_APPID"));
	}
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) 
	{
		super.initialize(cordova, webView);
		this.appActivity =(AppActivity) cordova.getActivity();
		// Must run before any action, since every SDK path uses mTencent.
		mTencent = Tencent.createInstance(APPID, this.appActivity);		
	}
	
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException 
	{
		boolean result = true;
		
		// The three Get actions pass args unchanged, so args[0] must be the parameter object. An
		// unknown action returns false, which Cordova treats as an invalid action.
		switch(action)
		{
			case "Login":
				this.pluginAPILogin(args,callbackContext);
				break;
			case "Logout":
				this.pluginAPILogout(args,callbackContext);
				break;
							
			case "GetUserInfo":
				this.pluginAPICall("get_user_info", args, callbackContext);
				break;
			case "GetInfo":
				this.pluginAPICall("get_info", args, callbackContext);
				break;
			case "GetOtherInfo":
				this.pluginAPICall("get_other_info", args, callbackContext);
				break;
				
			case "API":
				this.pluginAPICall(args, callbackContext);
				break;
			case "ShareToQQ":
				this.pluginAPIShareToQQ(args,callbackContext);
				break;
			case "ShareToQZone":
				this.pluginAPIShareToQZone(args,callbackContext);
				break;
							
			default:
				result = false;				
				break;
		}
	
		return result;
	}
	
	/**
	 * Expects args as [apiName, params], e.g. ["get_vip_info", {"openid":"${OPENID}"}], and
	 * repacks params alone so the other overload finds it at index 0.
	 */
	private void pluginAPICall(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		
		JSONArray params = new JSONArray();
		params.put(args.getJSONObject(1));
		this.pluginAPICall(args.getString(0), params, callbackContext);
	}
	private void pluginAPICall(final String apiname, JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		// Read before the thread hop, so a missing or non-object argument throws JSONException out
		// of execute instead of failing later.
		final JSONObject params = args.getJSONObject(0);
		// OkHttp's execute blocks, so the request runs on Cordova's thread pool and answers
		// through callbackContext from that thread.
		cordova.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				boolean isPostAPI = false;
				for (String api : SupportPostAPIS) {
					if(apiname.equals(api))
					{
						isPostAPI = true;
						break;
					}
				}
				
				final OkHttpClient client = new OkHttpClient();
				final HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
						.scheme("https")
						.host("graph.qq.com")
						.addPathSegment("user")
						.addPathSegment(apiname);
				
				FormBody.Builder fb = null;
				
				// Only POST bodies get format=json automatically; GET callers must supply any
				// format parameter themselves.
				if( isPostAPI) {
					fb = new FormBody.Builder();
					fb.add("format", "json");
				}
				
				Iterator<String> keys = params.keys();
				while(keys.hasNext()) {
					String key = keys.next();
					String value = params.optString(key);
					// Placeholders are replaced inside each value. With openid "abc", "${OPENID}"
					// becomes "abc"; before login, it becomes "".
					value = value.replace("${APPID}", APPID);
					value = value.replace("${OPENID}", openid == null ? "" : openid);
					value = value.replace("${ACCESS_TOKEN}", access_token == null ? "" : access_token);
				
					if(isPostAPI)
					{
						fb.add(key, value);
					}
					else {
						urlBuilder.addQueryParameter(key, value);		
					}
				}    
										
				// For POST, the URL carries no query, because the parameters went into the form
				// body.
				final Request.Builder reqBuilder = new Request.Builder().url(urlBuilder.build());
				
				if(isPostAPI) {
					reqBuilder.post(fb.build());
				}

				try {
					Response response = client.newCall(reqBuilder.build()).execute();					
					JSONObject obj = new JSONObject(response.body().string());
					// Only ret equal to 0 counts as success. If ret is missing, getInt throws
					// JSONException, which the catch below reports as an error message.
					if(obj.getInt("ret") == 0) {
						callbackContext.success(obj);
					} else {
						callbackContext.error(obj);
					}   
				} catch (IOException | JSONException e) {
					e.printStackTrace();
					callbackContext.error(e.getMessage());
				}
				
				Log.i(TAG, apiname + ": " + (isPostAPI ? "POST" : "GET") + " => " + params.toString() );  
			}
		});

	}
	
	private void pluginAPILogin(JSONArray args, final CallbackContext callbackContext) throws JSONException
	{
		// Runs on the UI thread because the SDK login may open its own screen.
		this.appActivity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// 如果session无效，开启登录界面授权
				if (!mTencent.isSessionValid()) {
					Log.i(TAG, " login session is not valid, call login");
					//保存回调函数
					if(loginListener == null) {
						loginListener = new LoginUIListener(callbackContext);
					}
					else {
						loginListener.setCallbackContext(callbackContext);
					}						
					// Needed so the login screen's result comes back to onActivityResult in this
					// plugin.
					cordova.setActivityResultCallback(QQConnectPlugin.this);
					mTencent.login(appActivity, SCOPE, QQConnectPlugin.this.loginListener );
				} else {
					// 如果session有效则直接回调上次登录授权结果，不再重新登录
					Log.i(TAG, "login session is valid, call last login");
					// With a valid session, the stored token is refreshed straight from mTencent,
					// bypassing LoginUIListener, and the reply also includes expires_in.
					openid = mTencent.getOpenId();
					access_token = mTencent.getAccessToken();
					try {
						JSONObject sobj = new JSONObject();
						sobj.put("openid", openid);
						sobj.put("access_token", access_token);
						sobj.put("expires_in", mTencent.getExpiresIn());
						callbackContext.success(sobj);						
					} catch (JSONException e) {
						callbackContext.error("json error");
					}
				}				
			}
		});
	}
	
	private void pluginAPILogout(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		// Reports success at once; nothing waits on the SDK.
		mTencent.logout(this.appActivity);
		callbackContext.success();		
	}
	
	private void pluginAPIShareToQQ(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		Log.i(TAG, String.format("分享到QQ %s", args.toString()));
		
		final Bundle bundle = new Bundle();
		
		// Expects [title, content, imageUrl, targetUrl]. getString throws if any is missing, and
		// an empty string leaves its key out.
		String title = args.getString(0);
		String content = args.getString(1);
		String imgurl = args.getString(2);
		String url = args.getString(3);
				
		bundle.putInt("req_type", 1);
		bundle.putString("targetUrl", url);
		if(!title.equals("")){
			bundle.putString("title", title);
		}
		if(!imgurl.equals("")) {
			bundle.putString("imageUrl", imgurl);
		}
		if(!content.equals("")) { 
			bundle.putString("summary", content);
		}
		bundle.putString("appName", AppInfo.AppName);
		
		if(shareListener == null) {
			shareListener = new ShareUIListener(callbackContext);
		}
		else
		{
			shareListener.setCallbackContext(callbackContext);
		}
		
		cordova.setActivityResultCallback(this);
		
		mTencent.shareToQQ(this.appActivity, bundle, shareListener);
	}
	private void pluginAPIShareToQZone(JSONArray args, CallbackContext callbackContext) throws JSONException
	{
		Log.i(TAG, String.format("分享到QQ空间 %s", args.toString()) );
		
		String title = args.getString(0);
		String content = args.getString(1);
		// Unlike ShareToQQ, the third argument is an array of image URLs, and the title is always
		// set, even when empty.
		JSONArray imgurls = args.getJSONArray(2);
		String url = args.getString(3);
		
		//分享类型
		final Bundle params  = new Bundle();
		
		params.putInt("req_type", 1);
		//标题
		params.putString("title", title);
		//分享的摘要 ，可选。
		if(!content.equals("")) {
			params.putString("summary" , content);
		}
		// targetUrl是分享后在QQ空间中跳转到的地址
		params.putString("targetUrl", url);
				
		// An empty array leaves imageUrl unset.
		if(imgurls.length() > 0) {
			ArrayList<String> imgs = new ArrayList<String>(imgurls.length());
			for(int i = 0; i < imgurls.length(); i++) {
				String image = imgurls.getString(i);
				imgs.add(image);
			}
			params.putStringArrayList("imageUrl", imgs);
		}
						
		params.putString("appName", AppInfo.AppName);

		if(shareListener == null) {
			shareListener = new ShareUIListener(callbackContext);
		}
		else
		{
			shareListener.setCallbackContext(callbackContext);
		}
		
		cordova.setActivityResultCallback(this);
		
		mTencent.shareToQzone(cordova.getActivity(), params, shareListener);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) 
	{
		Log.v(TAG, "onActivityResult:" + requestCode + ", resultCode:" + resultCode);
		// 11101/10102: 登录请求; 10103/10104: QQ/QQ空间分享请求
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		} else if (  requestCode == 10103 || requestCode == 10104 ) {
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
}
