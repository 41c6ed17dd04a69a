/*
 * Broadcast receiver that turns push SDK intents into JSON and hands them to the static
 * GeTuiPlugin.activeInstance. The intent extras are converted by AppUtil.toJSONObject, with the
 * raw payload bytes added as a string. The integer "action" extra then picks the path. For 10001,
 * a receipt is sent through PushManager, and the JSON goes to messagecallback only when a payload
 * exists. For 10002, the client id is added and the JSON goes to registercallback. Nothing is
 * forwarded while activeInstance is null.
 */
package com.norremex.app.cordova_plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.norremex.app.AppUtil;
import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiReceiver extends BroadcastReceiver {

	private static final String TAG="个推消息接受器";

	@Override
	public void onReceive(Context context, Intent intent) {
		
        Bundle bundle = intent.getExtras();
        byte[] payload = bundle.getByteArray("payload");
        
        //所有数据(包括透传数据)
        JSONObject ret = AppUtil.toJSONObject(bundle);
        if(payload != null)
        {
        	try {
        		// The payload bytes are decoded with the platform default charset.
        		ret.put("payload", new String(payload));
			} catch (JSONException e) {
				Log.d(TAG,"透传消息数据转换失败");
			}
        }

        Log.d(TAG, "onReceive() action = " + bundle.getInt("action"));
        Log.d(TAG, "onReceive() message = " + bundle.toString());
        Log.d(TAG, "onReceive() message = " + ret);

		switch (bundle.getInt("action")) {
        //透传消息
        case 10001:
        	//回执
            String taskid = bundle.getString("taskid");
            String messageid = bundle.getString("messageid");
        	
        	// Reports the message named by taskid and messageid through PushManager with code
        	// 90001; the boolean result is only printed, not acted on.
        	boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
            
          //所有数据(包括透传数据)
            if(payload != null)
            {
            	try {
            		ret.put("payload", new String(payload));
    			} catch (JSONException e) {
    				Log.d(TAG,"透传消息数据转换失败");
    			}
            	// Without a registered plugin instance, the receipt above is still sent but the
            	// message itself is dropped.
            	if(GeTuiPlugin.activeInstance != null)
            		GeTuiPlugin.activeInstance.messagecallback(ret);
            }
            
            break;
            
        //是否获取ClientID
        case 10002:
        	try {
				// The client id is stored under the key "token" alongside all the other extras.
				ret.put("token", bundle.getString("clientid"));
			} catch (JSONException e) {
				Log.d(TAG,"透传消息数据转换失败");
			}
        	if(GeTuiPlugin.activeInstance != null)
        		GeTuiPlugin.activeInstance.registercallback(ret);

            break;
            
        // Any other action is only logged above.
        default:
            break; 
        }
	}

	
	
}
