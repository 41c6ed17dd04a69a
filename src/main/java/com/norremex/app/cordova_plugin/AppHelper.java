/*
 * Routes actions sent from the web layer to the hosting WebAppActivity. execute maps each action
 * name to a handler, and most handlers read their arguments from the JSONArray on the calling
 * thread, then post the real work to the UI thread with runOnUiThread. Results go back through the
 * CallbackContext as success or error(1); setOverrideBackButton, BackToHomeActivity, Toast and
 * DownloadFile call neither. PlayVideo is the one round trip across activities: it keeps its
 * CallbackContext in a field, starts PlayerActivity for a result, and onActivityResult later
 * answers that stored context.
 */
package com.norremex.app.cordova_plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.norremex.app.PlayerActivity;
import com.norremex.app.WebAppActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper extends EAPlugin {
    private static final String TAG = "AppHelper";
    /**
     * Starts false and is replaced by the first argument of each setOverrideBackButton action; it
     * is public so code outside the plugin can read it.
     */
    public Boolean backButtonIsOverridden = false;

    /**
     * Set in initialize, so initialize must run before any action; every handler posts its work to
     * this activity's UI thread.
     */
    private WebAppActivity appActivity;
    public AppHelper() {
        Log.i(TAG,"创建插件实例");
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webview) {
        super.initialize(cordova, webview);
        // The cast throws ClassCastException if the plugin is hosted by an activity that is not a
        // WebAppActivity.
        appActivity = (WebAppActivity)cordova.getActivity();
    }

    /**
     * Returns true for each known action even though most replies come later from the UI thread;
     * false for an unknown name lets Cordova report the action as invalid.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = true;
        switch (action) {
            case "setOverrideBackButton":
                // getBoolean throws JSONException when the first element is missing or not a
                // boolean, and that exception leaves execute.
                backButtonIsOverridden = args.getBoolean(0);
                break;
            case "StartActivity":
                pluginAPIStartActivity(args, callbackContext);
                break;
            case "BackToHomeActivity":
                pluginAPIBackToHomeActivity(args, callbackContext);
                break;
            case "Toast":
                pluginAPIShowToast(args, callbackContext);
                break;
            case "DownloadFile":
                pluginAPIDownloadFile(args, callbackContext);
                break;
            case "CreateShortCut":
                pluginAPICreateShortcut(args, callbackContext);
                break;
            case "JoinQQGroup":
                pluginAPIJoinQQGroup(args, callbackContext);
                break;
            case "PlayVideo":
                pluginAPIPlayVideo(args, callbackContext);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    private void pluginAPICreateShortcut(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The isFirstRun flag in the "MainActivity" preferences file makes this one-shot:
                // the first call clears the flag and creates the shortcut, and every later call
                // gets error(1).
                SharedPreferences settings = appActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                boolean isFirstRun = settings.getBoolean("isFirstRun", true);

                //If it isn't installed by checking the preference then do it.
                if (isFirstRun) {
                    // We need an editor object to make preference changes.
                    SharedPreferences.Editor editor = settings.edit();
                    // The flag is written before createShortcut runs, so a repeated call is
                    // refused whatever createShortcut does.
                    editor.putBoolean("isFirstRun", false);
                    // Apply the edits!
                    editor.apply();
                    appActivity.createShortcut();
                    callbackContext.success();
                } else {
                    callbackContext.error(1);
                }
            }
        });
    }

    private void pluginAPIStartActivity(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Read before posting, so a missing argument throws JSONException out of execute instead
        // of on the UI thread.
        final String className = args.getString(0);
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                // An explicit intent for a class in this app's own package; an unknown class makes
                // startActivity throw, which is reported as error(1).
                intent.setClassName(appActivity, className);
                try {
                    appActivity.startActivity(intent);
                    callbackContext.success();
                } catch (Exception e) {
                    callbackContext.error(1);
                }
            }
        });
    }

    private void pluginAPIBackToHomeActivity(final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                // MAIN plus the HOME category targets the device launcher, moving the app to the
                // background without finishing it.
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.HOME");
                appActivity.startActivity(intent);
            }
        });
    }

    private void pluginAPIShowToast(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String msg = args.getString(0);
        int duration = args.getInt(1);
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A duration of 0 selects LENGTH_SHORT; any other number, such as 1, selects
                // LENGTH_LONG.
                Toast.makeText(appActivity, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    private void pluginAPIDownloadFile(JSONArray args, CallbackContext callbackContext) throws JSONException {
        final String url = args.getString(0);

        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is passed to WebAppActivity.downloadFile as given.
                appActivity.downloadFile(url);
            }
        });
    }

    public void pluginAPIJoinQQGroup(JSONArray args, CallbackContext callbackContext) throws JSONException {
        final String key = args.getString(0);
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The boolean from joinQQGroup decides between success() and error(1).
                boolean success = appActivity.joinQQGroup(key);
                if (success) {
                    callbackContext.success();
                } else {
                    callbackContext.error(1);
                }
            }
        });
    }

    private void pluginAPIPlayVideo(JSONArray args, CallbackContext callbackContext) throws JSONException {
        final JSONObject json = args.getJSONObject(0);
        // Kept for onActivityResult; a second PlayVideo before the player returns replaces it, and
        // only the newer call gets the result.
        this.callbackContext = callbackContext;
        appActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent i = new Intent();
                // The whole first argument object reaches PlayerActivity as a JSON string extra
                // named "json".
                i.putExtra("json", json.toString());
                i.setClass(cordova.getActivity(), PlayerActivity.class);
                // Passing this plugin makes Cordova route the player's result back to
                // onActivityResult here; request code 0 is not checked there.
                cordova.startActivityForResult(AppHelper.this,i, 0);
            }
        });
    }

    private CallbackContext callbackContext;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        Log.d("Jersey",requestCode+" -- "+resultCode+" -- "+(intent == null ? 0 : intent.getIntExtra("CurrentTime", 0)));
        // RESULT_OK answers with JSON text built from the "CurrentTime" int extra, for example
        // {"CurrentTime":42}, with 0 if the extra is absent; any other code, such as
        // RESULT_CANCELED (0), becomes error(resultCode).
        if(resultCode == Activity.RESULT_OK) {
            callbackContext.success("{\"CurrentTime\":" + intent.getIntExtra("CurrentTime", 0) + '}');
        } else {
            callbackContext.error(resultCode);
        }
    }
}
