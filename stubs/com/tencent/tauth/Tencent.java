/*
 * Stand-in for the QQ Connect SDK (com.tencent.tauth), which no package registry serves.
 * QQ and its sign-in service are not rebuilt: login and share start QQ for a result, and the
 * intent QQ answers with becomes onComplete / onError / onCancel. Only the members this app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ's answer intent: RESULT_OK with extra "response" (JSON; a login's holds openid, access_token
 * and expires_in in seconds), or with extras "error_code", "error_msg", "error_detail".
 * Any other answer is a cancel. A login's session is kept in the app's preferences.
 */
public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static Tencent current;

    private final String appId;
    private final SharedPreferences session;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        session = context.getSharedPreferences("tencent_session_" + appId, Context.MODE_PRIVATE);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        current = new Tencent(appId, context);
        return current;
    }

    public boolean isSessionValid() {
        return getAccessToken() != null && System.currentTimeMillis() < getExpiresIn();
    }

    public String getOpenId() {
        return session.getString("openid", null);
    }

    public String getAccessToken() {
        return session.getString("access_token", null);
    }

    /** When the session expires, in milliseconds since the epoch. */
    public long getExpiresIn() {
        return session.getLong("expires_at", 0);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(toQQ("login").putExtra("scope", scope), REQUEST_LOGIN);
        return 0;
    }

    public void logout(Context context) {
        session.edit().clear().apply();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(toQQ("shareToQQ").putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(toQQ("shareToQzone").putExtras(params), REQUEST_QZONE_SHARE);
    }

    private Intent toQQ(String action) {
        return new Intent("com.tencent.tauth." + action).setPackage(QQ_PACKAGE).putExtra("appid", appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error_code")) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1),
                    data.getStringExtra("error_msg"), data.getStringExtra("error_detail")));
        } else {
            try {
                JSONObject response = new JSONObject(String.valueOf(data.getStringExtra("response")));
                if (requestCode == REQUEST_LOGIN && current != null) {
                    current.session.edit()
                            .putString("openid", response.getString("openid"))
                            .putString("access_token", response.getString("access_token"))
                            .putLong("expires_at", System.currentTimeMillis() + response.getLong("expires_in") * 1000)
                            .apply();
                }
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }
}
