/*
 * Lets the web page drive the WebAppActivity that hosts it. execute maps each action name to a
 * handler, and almost every handler posts its work to the UI thread and returns true at once. Open
 * and OpenForResult start a new WebAppActivity whose start state comes from the first argument.
 * SetResult in the child packs its arguments into the result intent and finishes the child. For
 * OpenForResult the plugin registers itself as Cordova's activity result callback and keeps the
 * page's callback in a field until onActivityResult parses the child's result and answers it once.
 * Title bar, button, history, cache and share actions are forwarded to the hosting activity.
 */
package com.norremex.app.cordova_plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norremex.app.WebAppActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebappPlugin extends CordovaPlugin {
    public final String TAG = "WebAppPlugin";

    /**
     * Request code that marks the activity started by OpenForResult. onActivityResult handles only
     * results carrying it; any other result is just passed on to the superclass.
     */
    private final static int WEBAPP_ACTIVITY_RESULT = 36783460;

    /**
     * Hosting activity, set once in initialize; every handler acts on it.
     */
    private WebAppActivity appActivity;
    /**
     * Page callback waiting for the OpenForResult child to return. It is set on the UI thread when
     * the child starts, then answered and cleared in onActivityResult. A second OpenForResult
     * before the first returns replaces it, so only the latest caller is answered.
     */
    private CallbackContext callbackContext;

    public WebappPlugin() {
        Log.i(TAG, "创建插件实例");
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The cast requires the host to be a WebAppActivity; any other activity makes initialize
        // throw ClassCastException.
        this.appActivity = (WebAppActivity) cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for an action name not listed below, since the switch has no default, and
        // that false tells Cordova the action is unknown. Every listed handler returns true, even
        // those that never answer callbackContext.
        boolean result = false;
        switch (action) {
            case "Open":
                result = pluginAPIOpen(args, callbackContext);
                break;
            case "OpenForResult":
                result = pluginAPIOpenForResult(args, callbackContext);
                break;
            case "Close":
                result = pluginAPIClose(args, callbackContext);
                break;
            case "UpdateTitle":
                result = pluginAPIUpdateTitle(args, callbackContext);
                break;
            case "SetTitleBackgroundColor":
                result = pluginAPISetTitleBackgroundColor(args, callbackContext);
                break;
            case "SetTitleText":
                result = pluginAPISetTitleText(args, callbackContext);
                break;
            case "SetTitleTextColor":
                result = pluginAPISetTitleTextColor(args, callbackContext);
                break;
            case "ShowTitle":
                result = pluginAPIShowTitle(args, callbackContext);
                break;
            case "HideTitle":
                result = pluginAPIHideTitle(args, callbackContext);
                break;
            case "ShowBackButton":
                result = pluginAPIShowBackButton(args, callbackContext);
                break;
            case "HideBackButton":
                result = pluginAPIHideBackButton(args, callbackContext);
                break;
            case "ShowFuncButton":
                result = pluginAPIShowFuncButton(args, callbackContext);
                break;
            case "GetFuncButtonIconID":
                result = pluginAPIGetFuncButtonIconID(args, callbackContext);
                break;
            case "GetAllFuncButtonIcon":
                result = pluginAPIGetAllFuncButtonIcon(args, callbackContext);
                break;
            case "SetFuncButtonIcon":
                result = pluginAPISetFuncButtonIcon(args, callbackContext);
                break;
            case "HideFuncButton":
                result = pluginAPIHideFuncButton(args, callbackContext);
                break;
            case "ShowShareDialog":
                result = pluginAPIShowShareDialog(args, callbackContext);
                break;
            case "SetResult":
                result = pluginAPISetResult(args, callbackContext);
                break;
            case "ResetHistory":
                result = pluginAPIResetHistory(args, callbackContext);
                break;
            case "GoBack":
                result = pluginAPIGoBack(args, callbackContext);
                break;
            case "ClearCahe":
                result = pluginAPIClearCache(args, callbackContext);
                break;
        }

        return result;
    }
    //打开应用
    private boolean pluginAPIOpen(final JSONArray args, final CallbackContext callbackContext) throws JSONException{
        Runnable startCall = new Runnable() {
            @Override
            public void run() {
                // Starts from an empty object, so a missing or non-object first argument still
                // opens the activity, with its status built from that empty object.
                JSONObject arg = new JSONObject();
                try {
                    arg = args.getJSONObject(0);
                } catch (JSONException e) {
                }
                Log.i(TAG, String.format("%s open app with args : %s", TAG,
                        arg.toString()));
                // The status is built from the current activity and the page's object, then turned
                // into a bundle and carried as the new activity's extras.
                WebAppActivity.WebappActivityStatus status = new WebAppActivity.WebappActivityStatus(appActivity, arg);
                Intent intent = new Intent(appActivity, WebAppActivity.class);
                intent.putExtras(status.toBundle());
                appActivity.startActivity(intent);
            }
        };

        // Open never answers callbackContext; the page only learns that execute accepted the
        // action.
        appActivity.runOnUiThread(startCall);

        return true;
    }
    //打开应用并等待其返回结果
    private boolean pluginAPIOpenForResult(final JSONArray args, final CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject arg = new JSONObject();
                try {
                    arg = args.getJSONObject(0);
                } catch (JSONException e) {
                }
                Log.i(TAG, String.format("%s open app for result with args : %s", TAG,
                        arg.toString()));

                WebAppActivity.WebappActivityStatus status = new WebAppActivity.WebappActivityStatus(appActivity, arg);
                Intent intent = new Intent(appActivity, WebAppActivity.class);
                intent.putExtras(status.toBundle());
                // Registering this plugin as the result callback is what routes the child's result
                // to onActivityResult below. The page's callback is stored in the same UI-thread
                // step before the child starts, so it is already in place when the result arrives.
                cordova.setActivityResultCallback(WebappPlugin.this);
                WebappPlugin.this.callbackContext = callbackContext;

                appActivity.startActivityForResult(intent, WEBAPP_ACTIVITY_RESULT);
            }
        });

        return true;
    }
    //关闭应用
    private boolean pluginAPIClose(final JSONArray args, final CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishes the hosting activity without setting a result. If OpenForResult started
                // it, its opener receives no data and reports code -1 with status "error".
                appActivity.finish();
            }
        });

        return true;
    }
    //更新标题栏
    private boolean pluginAPIUpdateTitle(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        // getJSONObject throws JSONException out of execute when the first argument is missing or
        // not an object, so nothing is posted to the UI thread in that case.
        final JSONObject obj = args.getJSONObject(0);
        if(obj != null){
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the current title bar status from the activity, copies it, merges the
                    // page's fields into that copy, and passes the result to updateTitleBar.
                    appActivity.updateTitleBar(WebAppActivity.WebappTitleBarStatus.from(appActivity).copy().updateFromJSONObject(obj));
                }
            });
        }

        return true;
    }
    //设置标题栏背景色
    private boolean pluginAPISetTitleBackgroundColor(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        // The color is read as an int on the calling thread; a missing or non-numeric argument
        // throws before any UI work.
        final int color = args.getInt(0);
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.setTitleBarBackgroundColor(color);
            }
        });

        return true;
    }
    //设置标题文字
    private boolean pluginAPISetTitleText(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        final String title = args.getString(0);
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.setTitle(title);
            }
        });

        return true;
    }
    //设置标题颜色
    private boolean pluginAPISetTitleTextColor(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        final int color = args.getInt(0);
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.setTitleColor(color);
            }
        });

        return true;
    }
    //隐藏标题
    private boolean pluginAPIHideTitle(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.hideTitle();
            }
        });

        return true;
    }
    //显示标题
    private boolean pluginAPIShowTitle(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.showTitle();
            }
        });

        return true;
    }
    //获取功能图标ID
    private boolean pluginAPIGetFuncButtonIconID(final JSONArray args, final CallbackContext callbackContext) throws JSONException{
        final String iconName = args.getString(0);
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reply is the position of the first key that matches while ignoring case,
                // counted in keySet().toArray order. GetAllFuncButtonIcon lists keys in that same
                // order, and SetFuncButtonIcon takes this position. For keys iterated as "A", "B",
                // "C", the name "b" answers 1 and "d" answers the error "Not Found".
                String[] icons = WebAppActivity.WebappTitleBarStatus.funcButtonIcons.keySet().toArray(new String[0]);
                int length = icons.length;
                for(int i=0; i<length; i++) {
                    String icon = icons[i];

                    if(icon.equalsIgnoreCase(iconName)) {
                        callbackContext.success(i);
                        return;
                    }
                }

                callbackContext.error("Not Found");
            }
        });

        return true;
    }
    //获取所有功能图标
    private boolean pluginAPIGetAllFuncButtonIcon(JSONArray args, final CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONArray iconNames = new JSONArray();
                String[] icons = WebAppActivity.WebappTitleBarStatus.funcButtonIcons.keySet().toArray(new String[0]);
                int length = icons.length;
                for(int i=0; i<length; i++) {
                    iconNames.put(icons[i]);
                }

                callbackContext.success(iconNames);
            }
        });

        return true;
    }
    //设置功能图标
    private boolean pluginAPISetFuncButtonIcon(JSONArray args, final CallbackContext callbackContext) throws JSONException{
        final int iconId = args.getInt(0);

        // The range check runs on the calling thread against the icon count. With three icons, 0
        // to 2 show the icon and answer success after the UI work, while 3 or -1 answer error code
        // 1 immediately.
        if(iconId >= 0 && iconId < WebAppActivity.WebappTitleBarStatus.funcButtonIcons.size()) {
            appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appActivity.showFuncButton(iconId);
                    callbackContext.success();
                }
            });
        } else {
            callbackContext.error(1);
        }

        return true;
    }
    //显示后退按钮
    private boolean pluginAPIShowBackButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.showBackButton();
            }
        });

        return true;
    }
    //隐藏后退按钮
    private boolean pluginAPIHideBackButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.hideBackButton();
            }
        });

        return true;
    }
    //显示功能按钮
    private boolean pluginAPIShowFuncButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.showFuncButton();
            }
        });

        return true;
    }
    //隐藏功能按钮
    private boolean pluginAPIHideFuncButton(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.hideFuncButton();
            }
        });

        return true;
    }
    //重置历史
    private boolean pluginAPIResetHistory(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.resetHistory();
            }
        });

        return true;
    }
    //返回
    private boolean pluginAPIGoBack(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                appActivity.goBack();
            }
        });

        return true;
    }
    //显示分享
    private boolean pluginAPIShowShareDialog(JSONArray args, final CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The share dialog receives the page's callback; this plugin does not answer it
                // itself.
                appActivity.showShareDialog(callbackContext);
            }
        });

        return true;
    }
    //设置返回值
    private boolean pluginAPISetResult(final JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The whole argument array is stored as text. A page calling SetResult with 0,
                // "ok" and an object therefore yields the string that the opener's
                // onActivityResult parses as code, status and data.
                intent.putExtra("WebappActivityResult", args.toString());

                // RESULT_OK is set whatever the payload says. The opener decides success from the
                // code inside the payload, not from resultCode.
                appActivity.setResult(Activity.RESULT_OK, intent);
                appActivity.finish();
            }
        });

        return true;
    }
    //清空缓存
    private boolean pluginAPIClearCache(JSONArray args, CallbackContext callbackContext) throws JSONException{
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.clearCache();
            }
        });

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == WEBAPP_ACTIVITY_RESULT) {
            // The result is parsed as [code, status, data]. [0,"ok",{"x":1}] gives
            // {code:0,status:"ok",data:{"x":1}} and counts as success. [2,"fail"] gives code 2 as
            // an error, and "data" is absent because put() with null removes the key. Text that
            // does not parse, or no result at all, gives code -1, status "error" and the raw string as data.
            String result = data == null ? "" : data.getStringExtra("WebappActivityResult");
            JSONObject returnObject = new JSONObject();

            boolean errorResult = false;
            try {
                // Fails with JSONException for text that does not parse, for an array with fewer
                // than two entries, or for a non-numeric first entry; opt(2) gives null when the
                // third entry is absent. Fields put before such a failure are all overwritten by
                // the fallback, so a half-parsed result never mixes with it.
                JSONArray resultObj = new JSONArray(result);
                int errCode = resultObj.getInt(0);
                returnObject.put("code", errCode);
                returnObject.put("status", resultObj.getString(1));
                returnObject.put("data", resultObj.opt(2));

                errorResult = !(errCode == 0);
            } catch (JSONException e1) {
                e1.printStackTrace();

                try {
                    returnObject.put("code", -1);
                    returnObject.put("status", "error");
                    returnObject.put("data", result);

                    errorResult = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Null when no OpenForResult is pending, for instance after an earlier result already
            // consumed the callback. The result is then delivered to the page as a "result" event
            // on document.
            if(callbackContext != null) {
                if(errorResult)
                    callbackContext.error(returnObject);
                else
                    callbackContext.success(returnObject);

                // Clearing makes the stored callback single-use, so a later result with the same
                // request code goes to the document event instead.
                callbackContext = null;
            } else {
                appActivity.triggerEvent("document", "result", returnObject);
            }
        }
        // Reached for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
