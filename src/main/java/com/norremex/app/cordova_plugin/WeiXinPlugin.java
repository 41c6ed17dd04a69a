/*
 * Connects the page to the WeChat SDK through one static IWXAPI, created in initialize from the
 * app ID read from the app's metadata. Register must come before either share action, because the
 * installed flag that shares check is set only there. Shares build a web page message with a 150
 * by 150 thumbnail and send it on the UI thread. Login, Pay and successful shares leave the page's
 * callback in the static callbackContext after sending. onPause and onResume record the current
 * web view and activity in static fields, and weixinEvent dispatches events through that activity.
 */
package com.norremex.app.cordova_plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.norremex.app.AppInfo;
import com.norremex.app.AppUtil;
import com.norremex.app.R;
import com.norremex.app.WebAppActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPlugin extends CordovaPlugin {
    /**
     * Shared by every instance: Register sets both flags, Unregister resets only registered, and
     * the share actions read installed.
     */
    public static boolean installed = false;
    public static boolean registered = false;
    private static final String TAG = "微信插件";
    public static CordovaWebView activeWebView = null;
    public static WebAppActivity activeActivity = null;

    public static String wxAppID;
    public static String wxAppKey;
    /**
     * Fixed thumbnail size; fetched and asset images are scaled to exactly these dimensions
     * without keeping their aspect ratio.
     */
    private static final int thum_width = 150;
    private static final int thum_height = 150;

    private static IWXAPI wxapi = null;
    public WebAppActivity appActivity = null;
    /**
     * Scene values passed to sendWebPage: ShareToWX uses WXFRIEND and ShareToWXZone uses
     * WXSNSCLUB.
     */
    private static final int WXFRIEND = 0;
    private static final int WXSNSCLUB = 1;

    /**
     * Public static, so one slot serves all instances. Each Login, Pay or successful share
     * overwrites it, and nothing in this class answers it after the request is sent.
     */
    public static CallbackContext callbackContext;
    public WeiXinPlugin() {
        Log.i(TAG, "创建插件实例");
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.appActivity =(WebAppActivity) cordova.getActivity();

        // 读取APP_ID
        try {
            wxAppID = AppInfo.MetaData.getString("WEIXIN_APPID");
            wxAppKey = AppInfo.MetaData.getString("WEIXIN_APPKEY");
            Log.d(TAG, "微信 APPID: " + wxAppID);
        } catch (Exception e) {
            Log.d(TAG, "读取微信 APPID 失败");
        }

        // Runs even when the metadata lookup above failed, with wxAppID left at its previous
        // value, which is null before any success. Each new instance replaces the shared wxapi.
        wxapi = WXAPIFactory.createWXAPI(cordova.getActivity(), wxAppID);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unknown action names return false. Every listed one returns true, even when its handler
        // has already answered with an error.
        boolean result = true;
        switch (action) {
            case "Register":
                pluginAPIRegister(args, callbackContext);
                break;
            case "Unregister":
                pluginAPIUnregister(args, callbackContext);
                break;
            case "OpenWeiXin":
                pluginAPIOpenWeiXin(args, callbackContext);
                break;
            case "Login":
                pluginAPILogin(args, callbackContext);
                break;
            case "ShareToWX":
                pluginAPIShareToWX(args, callbackContext);
                break;
            case "ShareToWXZone":
                pluginAPIShareToWXZone(args, callbackContext);
                break;
            case "Pay":
                pluginAPIPay(args, callbackContext);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    private void pluginAPIRegister(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject result = new JSONObject();
        // installed is only queried when registration succeeds; a failed registration reports both
        // flags as false.
        if(wxapi.registerApp(wxAppID)) {
            registered = true;
            installed = wxapi.isWXAppInstalled();
        } else {
            registered = false;
            installed = false;
        }

        result.put("registered", registered);
        result.put("installed", installed);

        // With no callback, the same object goes out as a "weixin_register" document event, which
        // needs activeActivity to be set.
        if(callbackContext == null) {
            weixinEvent("weixin_register", result);
        } else {
            if(registered)
                callbackContext.success(result);
            else
                callbackContext.error(result);
        }
    }

    private void pluginAPIUnregister(JSONArray args, CallbackContext callbackContext) throws JSONException {
        wxapi.unregisterApp();
        // installed is left unchanged, so the share checks still pass after Unregister.
        registered = false;

        callbackContext.success();
    }

    private void pluginAPIOpenWeiXin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (wxapi.openWXApp()) {
            callbackContext.success();
        } else {
            callbackContext.error(0);
        }
    }

    private void pluginAPILogin(JSONArray args, CallbackContext callbackContext) throws JSONException {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Fixed state string sent with every login request.
        req.state = "norremex_login";
        wxapi.sendReq(req);

        WeiXinPlugin.callbackContext = callbackContext;
    }

    private void pluginAPIPay(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // All seven fields must be present. A missing one throws JSONException before the request
        // is sent and before the callback is stored.
        JSONObject jsonData = args.getJSONObject(0);

        PayReq req = new PayReq();
        req.appId = jsonData.getString("appid");
        req.partnerId = jsonData.getString("partnerid");
        req.prepayId = jsonData.getString("prepayid");
        req.packageValue = jsonData.getString("package");
        req.nonceStr = jsonData.getString("noncestr");
        req.timeStamp = jsonData.getString("timestamp");
        req.sign = jsonData.getString("sign");

        wxapi.sendReq(req);

        WeiXinPlugin.callbackContext = callbackContext;
    }

    private void pluginAPIShareToWX(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // installed stays false until Register succeeds with the client installed, so shares made
        // before Register are refused here.
        if(!installed) {
            callbackContext.error("手机未安装微信，无法分享.");
            return;
        }

        // All four arguments are read before posting to the UI thread; a missing one throws out of
        // execute.
        final String title = args.getString(0);
        final String content = args.getString(1);
        final String imgurl = args.getString(2);
        final String url = args.getString(3);

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendWebPage(title, content, imgurl, url, WXFRIEND, callbackContext);
            }
        });
    }

    private void pluginAPIShareToWXZone(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if(!installed) {
            callbackContext.error("手机未安装微信，无法分享.");
            return;
        }

        // 朋友圈分享所需的最低微信 API 版本
        if (wxapi.getWXAppSupportAPI() < 0x21020001) {
            callbackContext.error("微信客户端版太低，不支持分享到朋友圈.");
            return;
        }

        final String title = args.getString(0);
        final String content = args.getString(1);
        final String imgurl = args.getString(2);
        final String url = args.getString(3);

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendWebPage(title, content, imgurl, url, WXSNSCLUB, callbackContext);
            }
        });
    }

    private void sendWebPage(String title, String content, String imgUrl, String url, int scene, CallbackContext callbackContext) {
        Bitmap thumbBmp;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        try {
            if (imgUrl.equals("")) {
                Context context = cordova.getActivity().getApplicationContext();
                msg.thumbData = AppUtil.bmpToByteArray(BitmapFactory.decodeResource(context.getResources(), R.drawable.file), true);
            } else if(imgUrl.startsWith("file:///android_asset/")){
                InputStream in = appActivity.getAssets().open(imgUrl.substring(22));
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                thumbBmp = Bitmap.createScaledBitmap(bmp, thum_width, thum_height, true);
                bmp.recycle();
                msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);
            } else {
                Bitmap bmp = SimpleHTTPClient.getBitmap(imgUrl);
                if(bmp == null) {
                    Context context = cordova.getActivity().getApplicationContext();
                    thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.file);
                } else {
                    thumbBmp = Bitmap.createScaledBitmap(bmp, thum_width, thum_height, true);
                    bmp.recycle();
                }
                msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            wxapi.sendReq(req);

            // The callback is stored only after sendReq. Any exception above answers the page's
            // callback with its message.
            WeiXinPlugin.callbackContext = callbackContext;
        } catch (Exception e) {
            Log.e(TAG, "SendWebPage Error: " + e.getMessage());
            callbackContext.error(e.getMessage());
        }
    }

    @Override
    public void onPause( boolean multitasking ) {
        // Both lifecycle hooks point the static fields at this instance, so events go to whichever
        // plugin last paused or resumed.
        super.onPause(multitasking);
        activeWebView = this.webView;
        activeActivity = this.appActivity;
    }

    @Override
    public void onResume( boolean multitasking ) {
        super.onResume(multitasking);
        activeWebView = this.webView;
        activeActivity = this.appActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only logs the result; it is not forwarded to the page.
        Log.d(TAG, "ActivityResult: requestCode=" + String.valueOf(requestCode) + ", resultCode=" + String.valueOf(resultCode) + "(" + intent.toUri(Intent.URI_INTENT_SCHEME) + ")");
    }

    private String buildTransaction(final String type) {
        // The transaction id is the type followed by the current millisecond count, so "webpage"
        // at count 1234 gives "webpage1234"; a null type gives the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void weixinEvent(String eventname, JSONObject json) throws JSONException {
        // activeActivity is set only in onPause and onResume, so events need one of them to have
        // run.
        activeActivity.triggerEvent("document", eventname, json);
    }
}
