/*
 * Starts the app: onCreate picks the start URL and packs it into the intent before the parent
 * creates the web view. It then covers the screen with a splash image and may show a Baidu splash
 * ad. After that it clears the web cache after an app upgrade and runs two update checks.
 * CheckUpdateTask fetches JSON from UPDATE_URL and shows a forced or optional update dialog.
 * UpdateThread reports to UpdateHandler, which opens UpdateActivity. The splash stays until
 * onMessage receives onPageFinished, and onDestroy ends the whole process.
 */
package com.norremex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norremex.app.cordova_plugin.BaiduAd;

import org.apache.cordova.Config;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends WebAppActivity {

    private static final String TAG = "MainActivity";
    
    private static final String TITLE = "警告";
    private static final String CONTENT = ">_<当前网络出现问题，请稍后重试！";
    
    private String updateUrl;
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before AppInfo.MetaData and AppInfo.PkgInfo are read below.
    	AppInfo.init(this);
    	
    	Intent intent = getIntent();
    	WebAppActivity.WebappActivityStatus status = new WebAppActivity.WebappActivityStatus(this);
		
		String loadUrl = "";
		status.titleBarVisible = false;
		// Any exception while reading APP_URL, or a null value, falls back to the start URL from
		// Cordova's config.
		try						
		{
			loadUrl = AppInfo.MetaData.getString("APP_URL");
			Log.d("Jersey", "loadUrl＝" + loadUrl);
		}
		catch (Exception e1)
		{
			loadUrl = Config.getStartUrl();
		}
		if (loadUrl == null) {
			loadUrl = Config.getStartUrl();
		}
		status.url = loadUrl; 
		// Done before super.onCreate, so the URL and hidden title bar are already in the intent
		// when the parent's onCreate runs.
		intent.putExtras(status.toBundle());
		setIntent(intent);
		
        super.onCreate(savedInstanceState);

		// Overlays the loaded page until onMessage receives onPageFinished.
		showSplashScreen();
		
		//添加百度广告
		BaiduAd.init();
		if (BaiduAd.AppID.isEmpty())	{
			Log.d(TAG, "百度广告未配置，不启用启动广告显示。");
		}
		// The "clear" preferences hold the isVIP flag and the last app version that had its cache
		// cleared.
		SharedPreferences preference = getSharedPreferences("clear", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		boolean is_vip = preference.getBoolean("isVIP", false);
		// The splash ad is shown only to non-VIP users and only when an AppID is configured.
		if (!is_vip && !BaiduAd.AppID.isEmpty()) {
			BaiduAd.showSplashAd(this, 5);
		}
  		
    	// Read before CheckUpdateTask starts, because doInBackground fetches from this field.
    	updateUrl = AppInfo.MetaData.getString("UPDATE_URL");
		
		//更新页面资源文件
		String version = preference.getString("Version","");
		// Example: on first run the stored "" differs from versionName "1.0", so the cache is
		// cleared and "1.0" saved; later launches match and skip the clear.
		if(!version.equals(AppInfo.PkgInfo.versionName)){
			Log.d("Jersey", "clear:" + AppInfo.PkgInfo.versionName);
			appView.clearCache();
			editor.putString("Version",AppInfo.PkgInfo.versionName);
			editor.apply();
		}
		
		// When offline, the update check is skipped and a non-cancelable alert whose "好" button
		// finishes the activity is shown instead.
		if(isConnect(this))	{
			CheckUpdateTask checkUpdate = new CheckUpdateTask();
			checkUpdate.execute();
		}else	{
			modeAlert(CONTENT, TITLE,"好", new DialogInterface.OnClickListener()	{
				@Override
				public void onClick(DialogInterface dialog, int which)	{
					finish();
				}
			});
		}	
		
		// Remote WebView debugging is enabled only in debuggable builds on API 19 and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		WebView.setWebContentsDebuggingEnabled(true);
		}
		
		//startup check update
        updateHandler = new UpdateHandler(this);
        UpdateActivity.UpdateThread updateThread = new UpdateActivity.UpdateThread();
        updateThread.setHandler(updateHandler);
        updateThread.start();
    }
    
	@Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent); 
    	setIntent(intent);
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Kills the process after destruction, so the next launch starts fresh and runs
        // AppInfo.init again.
        System.exit(0);
    }
    
    @Override
    public final void finish()
    {
        super.finish();
        Log.d(TAG, "finish");
    }
    
    private ImageView splashScreenView = null;

    /**
     * The view is created once, filling the window in white over the web content; later calls only
     * make it visible again.
     */
    private void showSplashScreen(){
		if (splashScreenView != null)   {
			splashScreenView.setVisibility(View.VISIBLE);
        } else {
        	splashScreenView = new ImageView(this);
			splashScreenView.setImageResource(R.drawable.norremex_splash);
			splashScreenView.setScaleType(ImageView.ScaleType.FIT_XY);
			splashScreenView.setBackgroundColor(Color.WHITE);
			addContentView(splashScreenView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void hideSplashScreen()	{
		splashScreenView.setVisibility(View.GONE);
	}
	/**
	 * Returns true only when an active network exists and reports CONNECTED; any exception, such
	 * as a missing permission, yields false.
	 */
	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try { 
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE); 
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) { 
					// 判断当前网络是否已经连接
					return true;
				}
			}
		} catch (Exception e) {
			Log.v("MainActivity", e.toString());
			}
		return false;
	}
    @Override
    public Object onMessage(String id, Object data) {
        Log.d(TAG, String.format("onMessage %s, %s", id, data));
        switch (id) {
            case "onPageFinished":
            	hideSplashScreen();
                break;
            default:
                break;
        }
        // Every message, including onPageFinished, is still passed to the parent.
        return super.onMessage(id, data);
    }
    
    private class CheckUpdateTask extends AsyncTask<Void,Void,String> {

		@Override
		protected void onPreExecute(){
			
		}

		@Override
		protected void onPostExecute(String result){
			// A failed fetch yields "", which fails JSON parsing and is caught below, so no dialog
			// is shown in that case either.
			if(result.equals("null")) {
				return;
			}
			else {
				long versionCode = AppInfo.PkgInfo.versionCode;
				try {
					final JSONObject json = new JSONObject(result);
					// Both keys must be present and non-null. Example: installed versionCode 1
					// with minversioncode 2, or updateOption false, gives the forced dialog. A
					// missing minversioncode or changelog throws and shows nothing.
					if(!json.isNull("Jersey")
							&& !json.isNull("versionName")) {
						if (versionCode < json.getInt("minversioncode")
								|| json.getBoolean("updateOption") == false) {
							// 强制更新
							Log.d("Jersey", "强制更新");
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("更新提示").setCancelable(false)
									.setMessage(json.getString("changelog"))
									.setPositiveButton("好", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The click already runs on the UI thread, so
											// runOnUiThread calls downloadFile at once, before
											// finish() below.
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														downloadFile(json.getString("downurl"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											finish();
										}
									}).show();
						} else {
							// 普通更新
							Log.d("Jersey", "普通更新");
							// Back cannot close this dialog either; "取消" is the only way to skip
							// the update.
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setTitle("更新提示")
									.setMessage(json.getString("changelog"))
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.setCancelable(false)
									.setPositiveButton("好", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MainActivity.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														downloadFile(json.getString("downurl"));
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
											finish();
										}
									}).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected String doInBackground(Void... params) {
			byte[] buf = AppUtil.httpGet(updateUrl);
			String result = "";
			if(buf == null) {
				result = "";
			}
			else {
				try{
					// Decoded with the platform default charset.
					result = new String(buf);
				}catch (Exception e) {}
			}
			return result;
		}
    	
    }
    
    
    
    private UpdateHandler updateHandler;
    
    /**
     * Expects msg.obj to be an UpdateInfo. Example: a reported versionCode of 2 against an
     * installed 1 opens UpdateActivity with a fade; an equal or lower code does nothing.
     */
    private static class UpdateHandler extends Handler
    {
    	private final Activity _activity;
    	
    	public UpdateHandler(Activity activity)
    	{
    		_activity = activity;    		
    	}
    	
    	@Override
        public void handleMessage(Message msg) 
    	{
    		UpdateActivity.UpdateInfo updateInfo = (UpdateActivity.UpdateInfo)msg.obj;
            if (updateInfo.getVersionCode() > AppInfo.PkgInfo.versionCode)
            {
            	Intent intent = new Intent(_activity, UpdateActivity.class);
                // UpdateActivity receives the info as its string form under "updateInfo".
                intent.putExtra("updateInfo", updateInfo.toString());
                _activity.startActivity(intent);
                _activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
    	}
    };
}
