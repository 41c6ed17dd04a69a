/*
 * Hosts a Cordova web view under a native title bar and lets page code and plugins drive that bar,
 * the back button and a share dialog. init() tags the user agent and places the web view into the
 * layout. onCreate() reads launch settings from the intent extras into a WebappActivityStatus,
 * loads the URL, applies the orientation and sets up the bar. Native clicks become JavaScript
 * events sent through appView, or CallbackContext results when a plugin supplied one.
 * WebappTitleBarStatus and its subclass move bar and launch settings between JSONObject, Bundle
 * and the live views.
 */
package com.norremex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.app.cordova_plugin.AppHelper;
import com.tencent.beacon.event.UserAction;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppActivity extends AppActivity {

	private static final String TAG = "WebAppActivity";

	private ImageButton backButton = null;
	private ImageButton funcButton = null;
	private TextView titleView = null;
	private LinearLayout titleBarView = null;
	/**
	 * Name of the document event the right-hand button fires. Each showFuncButton overload
	 * replaces it; it starts as the home icon name, so a click before any setup fires
	 * "FNBTNICON_HOME".
	 */
	private String funcButtonEventName = WebappTitleBarStatus.FNBTNICONNAME_HOME;

	/**
	 * Shared by the native back button and goBack(): steps back through web view history while
	 * there is any, and finishes the activity once there is none.
	 */
	private Runnable defaultBackAction = new Runnable() {

		@Override
		public void run() {
			if (appView.canGoBack()) {
				appView.backHistory();
			} else {
				finish();
			}
		}
	};


	//App 基本初始化
	@Override
	public void init() {
		// Must run first, because appView is read right after it.
		super.init();

		//用户代理，区分App浏览和普通浏览
		String appVersionName = AppInfo.PkgInfo.versionName;
		String appPackageName = AppInfo.PkgInfo.packageName;

		WebView appWebView = (WebView) this.appView.getView();
		appWebView.getSettings().setUserAgentString(appWebView.getSettings().getUserAgentString() + " ehafoappclient/1.0 (" + appPackageName + "/" + appVersionName + " Cordova/5.1.1)");

		// This layout supplies content_frame and the title bar views, so initTitleBarViews() can
		// only find them after this call.
		setContentView(R.layout.webapp_layout);

		LinearLayout contentFrame = (LinearLayout)findViewById(R.id.content_frame);
		contentFrame.addView(appWebView);
	}

	/**
	 * Order matters: initTitleBarViews() needs the layout set by init(), so both the URL branch
	 * and the no-URL branch run before it, and the bar must be initialised before setupTitleBar or
	 * hideTitle touch it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Used only when the bar is hidden, to color the content root in place of the bar color.
		int statusBarDefaultColor = AppInfo.MetaData.getInt("STATUSBAR_COLOR");

		Bundle extras = getIntent().getExtras();
		// Extras must be non-null, or the parent Bundle constructor throws NullPointerException.
		// Missing keys keep their defaults; for example, no "orientation" gives portrait.
		WebappActivityStatus status = new WebappActivityStatus(this, extras);
		// With no URL nothing is loaded, so the alert's button dismisses and finishes, and init()
		// is called directly so the views used below still exist.
		if (status.url == null) {
			modeAlert("Url 未设置", "返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			init();
		} else {
			loadUrl(status.url);
		}
		// Accepts only values from SCREEN_ORIENTATION_UNSPECIFIED (-1) up to, but not including,
		// SCREEN_ORIENTATION_LOCKED (14). For example, 0 applies landscape, while 20 locks the
		// current orientation on API 18 and later and changes nothing on older versions.
		if (status.orientation >= ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && status.orientation < ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
			setRequestedOrientation(status.orientation);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
		}

		initTitleBarViews();

		// The status bar becomes translucent only from API 19 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (status.titleBarVisible) {
			setupTitleBar(status.title, status.titleColor, status.backgroundColor);
			if (status.backButtonVisible) {
				showBackButton();
			} else {
				hideBackButton();
			}

			// funcButtonIcon is a String here, so the name-keyed overload runs. The name must be a
			// key of funcButtonIcons, and it also becomes the click event name.
			if (status.funcButtonVisible) {
				showFuncButton(status.funcButtonIcon);
			} else {
				hideFuncButton();
			}
		} else {
			hideTitle();

			findViewById(android.R.id.content).setBackgroundColor(statusBarDefaultColor);
		}

		// The analytics library starts only when its app key meta-data is non-empty.
		String beaconAppkey = AppInfo.MetaData.getString("APPKEY_DENGTA");
		if (beaconAppkey.isEmpty()) {
			Log.d(TAG, "灯塔统计未配置");
		} else {
			UserAction.initUserAction(this);
		}
	}

	/**
	 * Load errors are only logged; nothing is shown to the user.
	 */
	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		Log.e(TAG, String.format("Application Error: CODE = %d", errorCode));
		Log.e(TAG, String.format("Application Error: URL = %s", failingUrl));
		Log.e(TAG, String.format("Application Error: DESCRIPTION = %s", description));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Calls that arrive before initTitleBarViews() are dropped instead of failing on a null view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Applies a full snapshot. A bar being hidden disappears before its contents change, and a bar
	 * being shown appears only after all fields are set.
	 */
	public void updateTitleBar(WebappTitleBarStatus newstatus) {
		if (!newstatus.titleBarVisible) {
			titleBarView.setVisibility(View.GONE);
		}
		setTitleBarBackgroundColor(newstatus.backgroundColor);
		titleView.setText(newstatus.title);
		titleView.setTextColor(newstatus.titleColor);

		// Uses GONE here, unlike hideBackButton(), which uses INVISIBLE and keeps the button's
		// space.
		backButton.setVisibility(newstatus.backButtonVisible ? View.VISIBLE : View.GONE);
		// This sets the icon and event name and makes the button visible; the next line then
		// applies the requested visibility.
		showFuncButton(newstatus.funcButtonIcon);
		funcButton.setVisibility(newstatus.funcButtonVisible ? View.VISIBLE : View.GONE);

		if (newstatus.titleBarVisible) {
			titleBarView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike setupTitleBar, this does not replace a null title with "" and does not make the bar
	 * visible.
	 */
	public void setTitle(String title, int forceColor, int backColor) {
		titleView.setText(title);
		titleView.setTextColor(forceColor);
		setTitleBarBackgroundColor(backColor);
	}

	@Override
	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void showTitle() {
		titleBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Paints the content root as well as the bar. The null check lets it run before
	 * initTitleBarViews().
	 */
	public void setTitleBarBackgroundColor(int bgColor) {
		findViewById(android.R.id.content).setBackgroundColor(bgColor);
		if (titleBarView != null) {
			titleBarView.setBackgroundColor(bgColor);
		}
	}

	/**
	 * Must run after init() has set the layout. Except for setTitle(CharSequence) and
	 * setTitleBarBackgroundColor, the bar methods use these fields without null checks.
	 */
	public void initTitleBarViews() {
		titleBarView = (LinearLayout)findViewById(R.id.titlebar_root);
		titleView = (TextView)findViewById(R.id.title);
		backButton = (ImageButton)findViewById(R.id.leftbtn);
		funcButton = (ImageButton)findViewById(R.id.rightbtn);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The plugin is looked up on every click, so a page that overrides or releases the
				// back button takes effect at once. When overridden, the page receives
				// "backbutton" with null data and must navigate itself.
				AppHelper appHelper = (AppHelper) WebAppActivity.this.appView.getPluginManager().getPlugin("AppHelper");
				if (appHelper.backButtonIsOverridden) {
					WebAppActivity.this.triggerDocumentEvent("backbutton", null);
				} else {
					WebAppActivity.this.goBack();
				}
			}
		});

		funcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the field at click time, so the latest showFuncButton call decides the
				// event. By default the page receives cordova.fireDocumentEvent("FNBTNICON_HOME",
				// {}).
				WebAppActivity.this.triggerEvent("document", funcButtonEventName, null);
			}
		});
	}

	public void setupTitleBar(String title, int textColor, int backgroundColor) {
		setTitleBarBackgroundColor(backgroundColor);
		titleView.setText(title == null ? "" : title);
		titleView.setTextColor(textColor);

		titleBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * For "window" and "document", the data is wrapped as {"data": eventData} and sent through the
	 * Cordova fire functions; null data leaves the wrapper as {}, because JSONObject.put with a
	 * null value removes the key. Any other objectName is pasted into JavaScript as an expression
	 * that must evaluate to an event target. For example, ("document.body", "ready", null) ends
	 * with document.body.dispatchEvent(event).
	 */
	public void triggerEvent(String objectName, String eventName, JSONObject eventData) {
		if (objectName.equals("window")
				|| objectName.equals("document")) {
			try {
				JSONObject eventDataWrapper = new JSONObject();
				eventDataWrapper.put("data", eventData);

				switch (objectName) {
					case "window":
						triggerWindowEvent(eventName, eventDataWrapper);
						break;
					case "document":
						triggerDocumentEvent(eventName, eventDataWrapper);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, String.format("TRIGGER %s EVENT %s ERROR: %s", objectName, eventName, e.getMessage()));
			}
		} else  {
			// The event neither bubbles nor is cancelable (false, false). JSONObject.quote turns
			// the name into an escaped JavaScript string literal.
			String jsstr = "var event = document.createEvent('HTMLEvents');" +
					"event.initEvent(" + JSONObject.quote(eventName) + ", false, false);";
			// The raw data goes on event.data here, without the "data" wrapper used above.
			if (eventData != null) {
				jsstr += "event.data = " + eventData.toString() + ";";
			}
			jsstr += objectName + ".dispatchEvent(event);";

			appView.sendJavascript(jsstr);
			Log.d(TAG, String.format("TRIGGEREVENT %s ON %s DATA = %s", eventName, objectName, eventData == null ? null : eventData.toString()));
			Log.d(TAG, String.format("TRIGGEREVENT SENDJAVASCRIPT: %s", jsstr));
		}
	}

	/**
	 * Sends the data as-is, with no wrapper; null becomes the JavaScript literal null. For
	 * example, ("resume", null) sends cordova.fireDocumentEvent("resume", null).
	 */
	public void triggerDocumentEvent(String eventName, JSONObject eventData) {
		String eventDataString = eventData == null ? "null" : eventData.toString();
		appView.sendJavascript(String.format(
				"cordova.fireDocumentEvent(%s, %s)",
				JSONObject.quote(eventName),
				eventDataString
		));
	}


	/**
	 * Same shape as triggerDocumentEvent, for window listeners.
	 */
	public void triggerWindowEvent(String eventName, JSONObject eventData) {
		String eventDataString = eventData == null ? "null" : eventData.toString();
		appView.sendJavascript(String.format(
				"cordova.fireWindowEvent(%s, %s)",
				JSONObject.quote(eventName),
				eventDataString
		));
	}

	/**
	 * The query already holds a percent-encoded URL and key is inserted into it verbatim, so key
	 * must need no further escaping. Returns true once startActivity returns, and false if it
	 * throws, for example when no installed app handles the scheme.
	 */
	public boolean joinQQGroup(String key) {
		boolean ret = false;
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3D" + key + "%26from%3Dapp%26p%3Dandroid"));
		try {
			startActivity(intent);
			ret = true;
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Hands the URL to whichever app handles ACTION_VIEW for it; nothing is downloaded here, and
	 * exceptions from startActivity reach the caller.
	 */
	public void downloadFile(String fileUrl) {
		Uri uri = Uri.parse(fileUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	public void hideTitle() {
		titleBarView.setVisibility(View.GONE);
	}

	public void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
	}

	public void hideBackButton() {
		// INVISIBLE keeps the button's space, so the title does not shift.
		backButton.setVisibility(View.INVISIBLE);
	}

	public void showFuncButton() {
		funcButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Selects by position in funcButtonIcons, whose LinkedHashMap keeps insertion order. For
	 * example, icon 2 shows R.drawable.down and sets the event name "FNBTNICON_DOWN". Indexes
	 * outside 0 to 10 throw ArrayIndexOutOfBoundsException.
	 */
	public void showFuncButton(int icon) {
		int funcButtonIcon = (int) WebappTitleBarStatus.funcButtonIcons.values().toArray()[icon];
		funcButton.setImageResource(funcButtonIcon);
		funcButton.setVisibility(View.VISIBLE);
		funcButtonEventName = (String) WebappTitleBarStatus.funcButtonIcons.keySet().toArray()[icon];
	}

	/**
	 * Same position lookup, but the click event name comes from the caller instead of from the
	 * icon.
	 */
	public void showFuncButton(int icon, String eventName) {
		int funcButtonIcon = (int) WebappTitleBarStatus.funcButtonIcons.values().toArray()[icon];
		funcButton.setImageResource(funcButtonIcon);
		funcButton.setVisibility(View.VISIBLE);
		funcButtonEventName = eventName;
	}
	/**
	 * icon must be a key of funcButtonIcons, because the Integer from get() is unboxed and an
	 * unknown name throws NullPointerException. The name also becomes the event name.
	 */
	public void showFuncButton(String icon) {
		int funcButtonIcon = WebappTitleBarStatus.funcButtonIcons.get(icon);
		funcButton.setImageResource(funcButtonIcon);
		funcButton.setVisibility(View.VISIBLE);
		funcButtonEventName = icon;
	}

	/**
	 * Name lookup as above, with a caller-chosen event name.
	 */
	public void showFuncButton(String icon, String eventName) {
		int funcButtonIcon = WebappTitleBarStatus.funcButtonIcons.get(icon);
		funcButton.setImageResource(funcButtonIcon);
		funcButton.setVisibility(View.VISIBLE);
		funcButtonEventName = eventName;
	}

	public void hideFuncButton() {
		funcButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Afterwards defaultBackAction finishes the activity as soon as canGoBack() reports no
	 * history.
	 */
	public void resetHistory() {
		appView.clearHistory();
	}

	public void goBack() {
		defaultBackAction.run();
	}

	public void showShareDialog() {
		// With no callback, choices are reported as document events.
		showShareDialog(null);
	}

	/**
	 * With a callbackContext, a choice calls success with the target name and a cancel calls
	 * error(1); without one, document events with the same names are fired. Picking a target uses
	 * dismiss(), which does not run the cancel listener, so a pick is never also reported as a
	 * cancel.
	 */
	public void showShareDialog(CallbackContext callbackContext) {
		final Dialog shareDialog = new Dialog(WebAppActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		shareDialog.setContentView(R.layout.moreshare);
		shareDialog.setCancelable(true);

		Window window = shareDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		// Both surrounding areas cancel, which goes through the cancel listener below.
		RelativeLayout rl1 = (RelativeLayout) shareDialog.findViewById(R.id.relativeLayout1);
		rl1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();
			}
		});

		RelativeLayout rl2 = (RelativeLayout) shareDialog.findViewById(R.id.relativeLayout2);
		rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.cancel();
			}
		});

		// Also runs on back press, because the dialog is cancelable.
		shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callbackContext == null) {
					WebAppActivity.this.triggerEvent("document", "cancel_share_dialog", null);
				} else {
					callbackContext.error(1);
				}
			}
		});

		ImageView image1 = (ImageView) shareDialog.findViewById(R.id.wx);
		image1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Through triggerEvent, the page receives {} as the event data.
				if (callbackContext == null) {
					WebAppActivity.this.triggerEvent("document", "wx_share_dialog", null);
				} else {
					callbackContext.success("wx_share_dialog");
				}
				shareDialog.dismiss();
			}
		});

		ImageView image2 = (ImageView) shareDialog.findViewById(R.id.pyq);
		image2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackContext == null) {
					WebAppActivity.this.triggerEvent("document", "wxzone_share_dialog", null);
				} else {
					callbackContext.success("wxzone_share_dialog");
				}
				shareDialog.dismiss();
			}
		});

		ImageView image3 = (ImageView) shareDialog.findViewById(R.id.qq);
		image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackContext == null) {
					WebAppActivity.this.triggerEvent("document", "qq_share_dialog", null);
				} else {
					callbackContext.success("qq_share_dialog");
				}
				shareDialog.dismiss();
			}
		});

		ImageView image4 = (ImageView) shareDialog.findViewById(R.id.kj);
		image4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbackContext == null) {
					WebAppActivity.this.triggerEvent("document", "qzone_share_dialog", null);
				} else {
					callbackContext.success("qzone_share_dialog");
				}
				shareDialog.dismiss();
			}
		});

		shareDialog.show();
	}

	/**
	 * Clears the web view's cache through appView.
	 */
	public void clearCache() {
		appView.clearCache();
	}

	public static class WebappTitleBarStatus {
		/**
		 * Icon names are also keys of funcButtonIcons and serve as the default click event names.
		 */
		public static final String FNBTNICONNAME_HOME = "FNBTNICON_HOME";
		public static final String FNBTNICONNAME_SHOPCART = "FNBTNICON_SHOPCART";
		public static final String FNBTNICONNAME_DOWN = "FNBTNICON_DOWN";
		public static final String FNBTNICONNAME_NOTE = "FNBTNICON_NOTE";
		public static final String FNBTNICONNAME_REFRESH = "FNBTNICON_REFRESH";
		public static final String FNBTNICONNAME_SEARCH = "FNBTNICON_SEARCH";
		public static final String FNBTNICONNAME_SETTING = "FNBTNICON_SETTING";
		public static final String FNBTNICONNAME_SHARE = "FNBTNICON_SHARE";
		public static final String FNBTNICONNAME_TAG = "FNBTNICON_TAG";
		public static final String FNBTNICONNAME_GIFT = "FNBTNICON_GIFT";
		public static final String FNBTNICONNAME_TREND = "FNBTNICON_TREND";

		/**
		 * Drawable resource ids, paired with the names above.
		 */
		public static final int FNBTNICON_HOME = R.drawable.home;
		public static final int FNBTNICON_SHOPCART = R.drawable.car;
		public static final int FNBTNICON_DOWN = R.drawable.down;
		public static final int FNBTNICON_NOTE = R.drawable.note;
		public static final int FNBTNICON_REFRESH = R.drawable.refresh;
		public static final int FNBTNICON_SEARCH = R.drawable.search;
		public static final int FNBTNICON_SETTING = R.drawable.setting;
		public static final int FNBTNICON_SHARE = R.drawable.share;
		public static final int FNBTNICON_TAG = R.drawable.tag;
		public static final int FNBTNICON_GIFT = R.drawable.gift;
		public static final int FNBTNICON_TREND = R.drawable.trend;

		/**
		 * The order of these puts fixes the index used by showFuncButton(int), from 0 for home to
		 * 10 for trend; reordering them changes which icon an index selects.
		 */
		public static final Map<String, Integer> funcButtonIcons = new LinkedHashMap<String, Integer>() {{
			put(FNBTNICONNAME_HOME, FNBTNICON_HOME);
			put(FNBTNICONNAME_SHOPCART, FNBTNICON_SHOPCART);
			put(FNBTNICONNAME_DOWN, FNBTNICON_DOWN);
			put(FNBTNICONNAME_NOTE, FNBTNICON_NOTE);
			put(FNBTNICONNAME_REFRESH, FNBTNICON_REFRESH);
			put(FNBTNICONNAME_SEARCH, FNBTNICON_SEARCH);
			put(FNBTNICONNAME_SETTING, FNBTNICON_SETTING);
			put(FNBTNICONNAME_SHARE, FNBTNICON_SHARE);
			put(FNBTNICONNAME_TAG, FNBTNICON_TAG);
			put(FNBTNICONNAME_GIFT, FNBTNICON_GIFT);
			put(FNBTNICONNAME_TREND, FNBTNICON_TREND);
		}};

		public String title = null;
		public String funcButtonIcon = FNBTNICONNAME_HOME;
		public boolean titleBarVisible = true;
		public boolean backButtonVisible = false;
		public boolean funcButtonVisible = false;
		/**
		 * Colors are ARGB ints. 0xff00c0a0 is -16727904 as a signed int, which is the value it has
		 * as a JSON number or a Bundle int.
		 */
		public int titleColor = 0xffffffff;
		public int backgroundColor = 0xff00c0a0;

		public WebappTitleBarStatus() {

		}

		public WebappTitleBarStatus(String title) {
			this.title = title;
		}
		/**
		 * Throws on null so that callers fail before any field is touched.
		 */
		public WebappTitleBarStatus(JSONObject obj) throws NullPointerException {
			if (obj == null) {
				throw new NullPointerException();
			}
			updateFromJSONObject(obj);
		}

		public WebappTitleBarStatus(Bundle obj) throws NullPointerException {
			if (obj == null) {
				throw new NullPointerException();
			}
			updateFromBundle(obj);
		}

		/**
		 * The context is not read; only the title is set, to the app name, and every other field
		 * keeps its default.
		 */
		public WebappTitleBarStatus(Context activity) {
			title = AppInfo.AppName;
		}

		/**
		 * Missing keys keep the current value, except funcButtonIcon, which resets to the home
		 * name. Returns this so calls can be chained.
		 */
		public WebappTitleBarStatus updateFromJSONObject(JSONObject obj) {
			title = obj.optString("title", title);
			funcButtonIcon = obj.optString("funcButtonIcon", FNBTNICONNAME_HOME);
			titleBarVisible = obj.optBoolean("titleBarVisible", titleBarVisible);
			backButtonVisible = obj.optBoolean("backButtonVisible", backButtonVisible);
			funcButtonVisible = obj.optBoolean("funcButtonVisible", funcButtonVisible);
			titleColor = obj.optInt("titleColor", titleColor);
			backgroundColor = obj.optInt("backgroundColor", backgroundColor);
			return this;
		}

		/**
		 * Same rules as updateFromJSONObject, including the reset of funcButtonIcon.
		 */
		public WebappTitleBarStatus updateFromBundle(Bundle obj) {
			title = obj.getString("title", title);
			funcButtonIcon = obj.getString("funcButtonIcon", FNBTNICONNAME_HOME);
			titleBarVisible = obj.getBoolean("titleBarVisible", titleBarVisible);
			backButtonVisible = obj.getBoolean("backButtonVisible", backButtonVisible);
			funcButtonVisible = obj.getBoolean("funcButtonVisible", funcButtonVisible);
			titleColor = obj.getInt("titleColor", titleColor);
			backgroundColor = obj.getInt("backgroundColor", backgroundColor);
			return this;
		}

		/**
		 * Returns null if a put fails. A null title is left out, because put with a null value
		 * removes the key.
		 */
		public JSONObject toJSONObject() {
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("title", title);
				json.put("titleBarVisible", titleBarVisible);
				json.put("backButtonVisible", backButtonVisible);
				json.put("funcButtonVisible", funcButtonVisible);
				json.put("funcButtonIcon", funcButtonIcon);
				json.put("titleColor", titleColor);
				json.put("backgroundColor", backgroundColor);
			} catch(JSONException e) {
				e.printStackTrace();
				json = null;
			}
			return json;
		}

		public Bundle toBundle() {
			Bundle bundle = new Bundle();
			bundle.putCharSequence("title", title);
			bundle.putCharSequence("funcButtonIcon", funcButtonIcon);
			bundle.putBoolean("titleBarVisible", titleBarVisible);
			bundle.putBoolean("backButtonVisible", backButtonVisible);
			bundle.putBoolean("funcButtonVisible", funcButtonVisible);
			bundle.putInt("titleColor", titleColor);
			bundle.putInt("backgroundColor", backgroundColor);
			return bundle;
		}

		/**
		 * Every field is a String or a primitive, so the copy shares nothing mutable with the
		 * original.
		 */
		public WebappTitleBarStatus copy() {
			WebappTitleBarStatus newstatus = new WebappTitleBarStatus();
			newstatus.title = title;
			newstatus.funcButtonIcon = funcButtonIcon;
			newstatus.titleBarVisible = titleBarVisible;
			newstatus.backButtonVisible = backButtonVisible;
			newstatus.funcButtonVisible = funcButtonVisible;
			newstatus.titleColor = titleColor;
			newstatus.backgroundColor = backgroundColor;
			return newstatus;
		}

		/**
		 * Reads the current state from the views. funcButtonIcon cannot be read from the
		 * ImageButton and stays at the home default. The background cast requires the bar
		 * background to be the ColorDrawable set by setBackgroundColor.
		 */
		public static WebappTitleBarStatus from(WebAppActivity webappActivity) {
			WebappTitleBarStatus newstatus = new WebappTitleBarStatus();
			final LinearLayout titleBar = (LinearLayout)webappActivity.findViewById(R.id.titlebar_root);
			final ImageButton leftButton = (ImageButton)webappActivity.findViewById(R.id.leftbtn);
			final ImageButton rightButton = (ImageButton)webappActivity.findViewById(R.id.rightbtn);
			final TextView titleView = (TextView)webappActivity.findViewById(R.id.title);
			newstatus.titleBarVisible = titleBar.getVisibility() == View.VISIBLE;
			newstatus.backButtonVisible = leftButton.getVisibility() == View.VISIBLE;
			newstatus.funcButtonVisible = rightButton.getVisibility() == View.VISIBLE;
			newstatus.titleColor = titleView.getCurrentTextColor();
			newstatus.backgroundColor = ((ColorDrawable)titleBar.getBackground()).getColor();
			newstatus.title = titleView.getText().toString();
			return newstatus;
		}
	}

	/**
	 * 网页活动参数, 标题栏信息, 网页定位, URL, 启动参数等
	 *
	 */
	public static class WebappActivityStatus extends WebappTitleBarStatus {
		/**
		 * Stays null when the source has no "url", which makes onCreate show its alert.
		 */
		public String url = null;

		public boolean fullscreen = false;
		/**
		 * Portrait unless the source overrides it; onCreate checks the range before applying it.
		 */
		public int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		public WebappActivityStatus(Context context) {
			super(context);
		}
		public WebappActivityStatus(Context context, JSONObject json) {
			super(json);
			// The parent leaves title null when the key is missing, so the app name fills it in.
			if (title == null) {
				title = AppInfo.AppName;
			}
			url = json.optString("url", null);
			// The default here is true, whereas the Bundle constructor keeps the field default of
			// false.
			fullscreen = json.optBoolean("fullscreen", true);
			orientation = json.optInt("orientation", orientation);
		}
		public WebappActivityStatus(Context context, Bundle extras) {
			super(extras);
			if (title == null) {
				title = AppInfo.AppName;
			}
			url = extras.getString("url", null);
			fullscreen = extras.getBoolean("fullscreen", fullscreen);
			orientation = extras.getInt("orientation", orientation);
		}

		/**
		 * Built from a bare URL: the title is the app name and every other field keeps its
		 * default.
		 */
		public WebappActivityStatus(Context context, String startUrl) {
			super(context);
			url = startUrl;
		}

		/**
		 * Passes a null from the parent through unchanged and adds the three launch keys
		 * otherwise.
		 */
		@Override
		public JSONObject toJSONObject() {
			JSONObject json = null;
			try {
				json = super.toJSONObject();
				if (json != null) {
					json.put("url", url);
					json.put("fullscreen", fullscreen);
					json.put("orientation", orientation);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				json = null;
			}
			return json;
		}

		@Override
		public Bundle toBundle() {
			Bundle bundle = super.toBundle();
			bundle.putCharSequence("url", url);
			bundle.putBoolean("fullscreen", fullscreen);
			bundle.putInt("orientation", orientation);
			return bundle;
		}
	}
}
