/*
 * Extends the Cordova activity with finish hooks, URL viewing, a home-screen shortcut broadcast
 * and a family of dialog helpers. Every alert and modeAlert overload fills in missing pieces and
 * ends in the eleven-argument alert, which builds and shows the AlertDialog. The title defaults to
 * AppInfo.AppName. modeAlert variants are never cancelable. Button listeners that are not supplied
 * fall back to one shared static listener that only dismisses the dialog.
 */
package com.norremex.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import org.apache.cordova.CordovaActivity;

public class AppActivity extends CordovaActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Callbacks run once each when the activity finishes, then dropped; callers add to this list
	 * directly.
	 */
	public ArrayList<Runnable> hookEndActivity = new ArrayList<Runnable>();
	@Override
	public void finish()	{
		// Iterating a copy lets a hook add to or remove from the list without a
		// ConcurrentModificationException in this loop.
		for (Runnable item : new ArrayList<Runnable>(hookEndActivity))	{
			item.run();
		}
		// Clearing stops the same hooks from running again if finish is called a second time.
		hookEndActivity.clear();
		super.finish();
	}
	public void openUrl(String url)	{
        // startActivity throws ActivityNotFoundException if no installed app can view this URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
	
	public void createShortcut()	{
	     // This legacy launcher broadcast is acted on only by launchers that listen for it; the
	     // shortcut it asks for opens MainActivity.
	     Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");	 	     
	     
	     // 不允许重复创建
	     shortcutintent.putExtra("duplicate", false); 
	     // 需要现实的名称
	     shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, AppInfo.AppName);
	 
	     // 快捷图片
	     Parcelable icon = Intent.ShortcutIconResource.fromContext(
	     getApplicationContext(), R.mipmap.ic_launcher);
	     shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	 
	     Intent intent1 = new Intent(getApplicationContext(),MainActivity.class);
	     shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent1);
	 
	     // 发送广播。OK
	     sendBroadcast(shortcutintent);
	}
	
	public void modeAlert(String message)
    {
        alert(message, AppInfo.AppName, false);
    }

    public void modeAlert(String message, String noticeMessage, DialogInterface.OnClickListener onClickListener)
    {
        // With no negative or neutral label or listener, the dialog has just one button, labelled
        // noticeMessage.
        alert(message, AppInfo.AppName, false, noticeMessage, onClickListener, null, null, null, null, null, null);
    }

    public void modeAlert(String message, String title)
    {
        alert(message, title, false);
    }

    public void modeAlert(String message, String title, String noticeMessage, DialogInterface.OnClickListener onClickListener)
    {
        alert(message, title, false, noticeMessage, onClickListener, null, null, null, null, null, null);
    }
   
    public void alert(String message)
    {
        alert(message, AppInfo.AppName);
    }
    
    public void alert(String message, boolean cancelable, final String url) {
    	alert(message, AppInfo.AppName, cancelable, url);
    }

    public void alert(String message, String title)
    {
        alert(message, title, true);
    }

    public void alert(String message, String title, boolean cancelable)
    {
        alert(message, title, cancelable, null);
    }
    
    public void alert(String message, String title, final String url) {
    	alert(message, title, true, url);
    }
    
    private static DialogInterface.OnClickListener mDefaultAlertListenter;
    /**
     * Built on first use and then reused by every dialog that lacks a listener of its own.
     */
    private static DialogInterface.OnClickListener defaultAlertListenter()
    {
        if (mDefaultAlertListenter == null){
            mDefaultAlertListenter = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            };
        }
        return mDefaultAlertListenter;
    }
    // "查看" opens the url, "取消" dismisses
    public void alert(String message, String title, boolean cancelable, final String url) {
    	// Even the short alert overloads reach here with url null, so they still show both
    	// buttons; with no url, pressing "查看" only closes the dialog.
    	alert(message, title, cancelable, "查看", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            	if (url != null) openUrl(url);
            }
        }, "取消", null, null, null, null, null);
    }
    
    /**
     * A positive or negative button appears if either its label or its listener is given. A
     * missing label falls back to the system OK or Cancel string, and a missing listener to the
     * shared dismiss listener. The neutral button needs a label.
     */
    public void alert(String message, String title, boolean cancelable,  String positiveButton, DialogInterface.OnClickListener positiveListener, String negativeButton, DialogInterface.OnClickListener negativeListener, String neutralButton, DialogInterface.OnClickListener neutralListener, DialogInterface.OnCancelListener cancelListener, DialogInterface.OnDismissListener dismissListener) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		
		if (title == null) {
			ab.setTitle(AppInfo.AppName);
		} else {
			ab.setTitle(title);
		}
		
		ab.setMessage(message);
		ab.setCancelable(cancelable);
		if (positiveListener != null || positiveButton != null) {
			ab.setPositiveButton(positiveButton == null ? getString(android.R.string.ok) : positiveButton, 
					positiveListener == null ? defaultAlertListenter() : positiveListener);
		}
		if (negativeListener != null || negativeButton != null) {
			ab.setNegativeButton(negativeButton == null ? getString(android.R.string.cancel) : negativeButton, 
					negativeListener == null ? defaultAlertListenter() : negativeListener);
		}
		if (neutralButton != null) {
			ab.setNeutralButton(neutralButton, 
					neutralListener == null ? defaultAlertListenter() : neutralListener);
		}
		// A cancel listener is attached only for cancelable dialogs, since the others cannot be
		// cancelled by back or an outside tap.
		if (cancelable && cancelListener != null) {
			ab.setOnCancelListener(cancelListener);
		}
		// Builder.setOnDismissListener exists only from API 17, so on older devices the dismiss
		// listener is silently skipped.
		if (dismissListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ab.setOnDismissListener(dismissListener);
		}

		ab.show();
	}
}
