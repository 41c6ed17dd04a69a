/*
 * Activity that the WeChat SDK opens to deliver results. onCreate hands the intent to
 * handleIntent, which calls back into onResp or onReq. A successful auth response starts
 * GetAccessTokenTask, which exchanges the returned code for openid and access_token. Failed auth
 * and all share results are reported at once. Each outcome goes first to WeiXinPlugin.weixinEvent
 * and then to the static WeiXinPlugin.callbackContext, after which the activity finishes.
 */
package com.norremex.app.cordova_plugin;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.norremex.app.AppUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app id that WeiXinPlugin holds statically, so that plugin must have set
        // it before this activity starts.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeiXinPlugin.wxAppID);
        api.handleIntent(this.getIntent(), this);
    }
    
    /**
	 * 处理微信返回的结果：
	 * 
	 * 登录授权认证根据BaseResp的errcode判断是否成功，成功则获取BaseResp的code，然后请求https://api.weixin.qq.com/sns/oauth2/access_token，获取openid和access_token；
	 * 分享则直接判断是否成功即可
	 */
	@Override
	public void onResp(BaseResp response) {

		// 0: COMMAND_UNKNOWN, 1: COMMAND_SENDAUTH, 2: COMMAND_SENDMESSAGE_TO_WX
		switch (response.getType()) {
			case 1:
				Log.i(TAG, "收到微信的数据： COMMAND_SENDAUTH");	
				break;
			case 2:
				Log.i(TAG, "收到微信的数据： COMMAND_SENDMESSAGE_TO_WX");
				break;
			case 0:
				Log.i(TAG, "收到微信的数据： COMMAND_UNKNOWN");
				break;
			default:
				Log.i(TAG, "收到微信的数据： " + String.valueOf(response.getType()));	
				break;
		}
			
		JSONObject obj = new JSONObject();
		try
		{
			//登录授权认证返回
			if (response.getType() ==  1) {
				// The cast is only valid because type 1 is the auth command.
				SendAuth.Resp newResp = (SendAuth.Resp) response;
				
				if(response.errCode ==  BaseResp.ErrCode.ERR_OK){
					// Combines the static app id and key with the one-time code from the response
					// for the token exchange.
					String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WeiXinPlugin.wxAppID
							 + "&secret=" + WeiXinPlugin.wxAppKey
							 +"&code=" + newResp.code 
							 +"&grant_type=authorization_code";
			
					GetAccessTokenTask getAccessToken = new GetAccessTokenTask();
					// The request runs off the main thread, and finish is deferred until
					// onPostExecute delivers the result.
					getAccessToken.execute(url);
				}
				else{
					// On failure, the response fields are copied under openId, errCode, errStr and
					// transaction, and the activity finishes without any network call.
					obj.put("openId", newResp.openId);
					obj.put("errCode", newResp.errCode);
					obj.put("errStr",  newResp.errStr);
					obj.put("transaction", newResp.transaction);	
					WeiXinPlugin.weixinEvent("login", obj);
					
					WeiXinPlugin.callbackContext.error(obj);
					finish();
				}
			}
			else if(response.getType() ==  2)
			{
	        	SendMessageToWX.Resp newResp = (SendMessageToWX.Resp) response;
	       
	        	obj.put("openId", newResp.openId);
				obj.put("errCode", newResp.errCode);
				obj.put("errStr",  newResp.errStr);
				obj.put("transaction", newResp.transaction);
				WeiXinPlugin.weixinEvent("share", obj);
				// Share success depends only on errCode; both outcomes carry the same four fields.
				if(newResp.errCode == BaseResp.ErrCode.ERR_OK)
				{
					WeiXinPlugin.callbackContext.success(obj);
				}
				else
				{
					WeiXinPlugin.callbackContext.error(obj);
				}			
				
				finish();
			}
			Log.w(TAG, "处理微信返回数据：操作成功");
		}
		catch(JSONException e)
		{
			Log.e(TAG, "处理微信返回数据失败：" + e.getMessage());
			finish();
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
		// 0: COMMAND_UNKNOWN, 3: COMMAND_GETMESSAGE_FROM_WX, 4: COMMAND_SHOWMESSAGE_FROM_WX
		switch (req.getType()) {
			case 3:
				Log.i(TAG, "发送微信请求： COMMAND_GETMESSAGE_FROM_WX");	
				break;
			case 4:
				Log.i(TAG, "发送微信请求： COMMAND_SHOWMESSAGE_FROM_WX");
				break;
			case 0:
				Log.i(TAG, "发送微信请求： COMMAND_UNKNOWN");
				break;
			default:
				Log.i(TAG, "发送微信请求： " + String.valueOf(req.getType()));	
				break;
		
		}
	}
	
	private class GetAccessTokenTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {  
        }        
        @Override
        protected void onPostExecute(String result) {
        	try {
		        	// When httpGet returns null, result is "", and new JSONObject("") throws
		        	// JSONException, so that case reaches the error path below.
		        	JSONObject json = new JSONObject(result);
		        	WeiXinPlugin.weixinEvent("login", json);
		        	// A reply containing errcode counts as a failure even though the HTTP call
		        	// returned a body.
		        	if (json.has("errcode")) {
		        		WeiXinPlugin.callbackContext.error(json);
		        	} else {
		        		WeiXinPlugin.callbackContext.success(json);
		        	}
		        	
		        	WXEntryActivity.this.finish();
        	}
            catch(JSONException e)
            {
            	e.printStackTrace();
            	WeiXinPlugin.callbackContext.error(e.getMessage());
            	WXEntryActivity.this.finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
        	byte[] buf = AppUtil.httpGet(params[0]);
        	// The body is decoded with the platform default charset.
        	return buf == null ? "" : new String(buf);
        }
    }
	
}
