/*
 * Offers an app update to the user, from a JSON description of the new version. UpdateThread reads
 * the update URL from app metadata and fetches it over HTTP on a background thread. It parses the
 * reply into an UpdateInfo and posts that to a caller-supplied Handler. UpdateActivity takes the
 * same JSON as the "updateInfo" intent extra, shows the update log and opens the install URL. When
 * the installed versionCode is below minVersionCode, the update is mandatory: the cancel button is
 * hidden and the back key is swallowed.
 */
package com.norremex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppActivity implements View.OnClickListener {

    private static final String TAG = "UpdateActivity";

    /**
     * Stays null if the extra fails to parse, which is why onKeyDown and onClick check it before
     * use.
     */
    private UpdateInfo updateInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.update_activity);

        findViewById(R.id.btn_update).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        try {
            // The constructor reads only its named keys, so the string from UpdateInfo.toString(),
            // with its extra "Class" key, parses back here.
            updateInfo = new UpdateInfo(getIntent().getStringExtra("updateInfo"));
            ((TextView)findViewById(R.id.txt_updatelog)).setText(updateInfo.getUpdateLog());

            long versionCode = AppInfo.PkgInfo.versionCode;
            // With installed versionCode 5 and minVersionCode 7 the cancel button is hidden. At 7
            // and 7 it stays visible.
            if(versionCode < updateInfo.getMinVersionCode()) {
                // Mandatory update: the user may not dismiss it
                findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Reached on missing keys or malformed JSON; the user is alerted and the screen closes
            // instead of showing an empty dialog.
            modeAlert("升级信息丢失");
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && updateInfo != null) {
            // Returning true consumes the back key, so a mandatory update cannot be dismissed with
            // it. Otherwise default handling applies and the screen closes.
            return (AppInfo.PkgInfo.versionCode < updateInfo.getMinVersionCode()) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                if(updateInfo != null) {
                    // The install URL goes to whichever app handles ACTION_VIEW for it, and this
                    // screen then closes.
                    Uri uri = Uri.parse(updateInfo.getInstallUrl());
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(downloadIntent);
                    finish();
                }
                break;
            case R.id.btn_cancel:
                finish();
                // Called after finish so the fade serves as the exit transition for the cancel
                // path.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static class UpdateInfo {

        private String _versionName;
        private long _versionCode;
        private long _minVersionCode;
        private String _updateLog;
        private String _updateDate;
        private String _installUrl;
        private long _packageSize;

        /**
         * getLong and getString throw JSONException when versionCode, minVersionCode, installUrl
         * or packageSize is absent or not convertible. The optString fields fall back to a default
         * instead of failing.
         */
        public UpdateInfo(JSONObject json) throws JSONException {
            _versionName=json.optString("versionName");
            _versionCode=json.getLong("versionCode");
            _minVersionCode=json.getLong("minVersionCode");
            _updateLog=json.optString("updateLog");
            _updateDate=json.optString("updateDate");
            _installUrl=json.getString("installUrl");
            _packageSize=json.getLong("packageSize");
        }

        public UpdateInfo(String jsonString) throws JSONException {
            this(new JSONObject(jsonString));
        }

        public String getVersionName() { return _versionName; }

        public long getVersionCode() { return _versionCode; }

        public long getMinVersionCode() { return _minVersionCode; }

        public String getUpdateLog() { return _updateLog; }

        public String getUpdateDate() { return _updateDate; }

        public String getInstallUrl() { return _installUrl; }

        public long getPackageSize() { return _packageSize; }

        @Override
        public String toString() {
            // Writes the same keys the constructor reads plus a "Class" marker. A put failure is
            // only printed, so the rest is still returned.
            JSONObject json = new JSONObject();
            try {
                json.put("Class", "UpdateInfo");
                json.put("versionName", this._versionName);
                json.put("versionCode", this._versionCode);
                json.put("minVersionCode", this._minVersionCode);
                json.put("updateLog", this._updateLog);
                json.put("updateDate", this._updateDate);
                json.put("installUrl", this._installUrl);
                json.put("packageSize", this._packageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }

    }

    public static class UpdateThread extends Thread {

        /**
         * Must be set before start(), since Message.obtain(handler) targets whatever handler is
         * set when the fetch succeeds.
         */
        private Handler handler;

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // If this metadata key is absent the thread logs and ends, and the handler receives
            // nothing.
            String url = AppInfo.MetaData.getString("UPDATE_URL");
            Log.i(TAG, "更新地址： " + url);
            if(url == null) {
                Log.w(TAG, "更新 url 未设置。");
                return;
            }

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                // execute() blocks, so this must run on this background thread rather than the UI
                // thread.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String info = response.body().string();
                    try {
                        UpdateInfo updateInfo = new UpdateInfo(info);
                        // 通知 Activity 显示
                        Message msg = Message.obtain(handler);
                        // The receiving handler gets the parsed UpdateInfo in obj on its own
                        // looper thread.
                        msg.obj = updateInfo;
                        msg.sendToTarget();
                    } catch (JSONException e) {
                        Log.e(TAG, "Check Update Error: Data Parse Error " + e.getMessage());
                    }
                } else {
                    // A non-2xx status is logged and no message is sent.
                    Log.e(TAG, "Check Update Error: Unexpected code " + response.code());
                    response.close();
                }
            } catch (IOException e) {
                // Network failures are logged only; the caller never learns the check failed.
                Log.e(TAG, "httpGet exception, e = " + e.getMessage());
                e.printStackTrace();
            }
        }

    }


}
