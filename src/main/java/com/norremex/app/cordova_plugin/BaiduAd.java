/*
 * Manages Baidu splash, banner, icon and interstitial ads for AppActivity instances through static
 * methods. allAds maps each activity to an ActivityAds record holding at most one live splash,
 * banner and interstitial AdObject, so a show call returns the existing object instead of creating
 * a second one. The close paths clear a slot and drop the record once isEmpty is true. Every
 * AdObject adds a Runnable to its activity's hookEndActivity list and removes it in closeAd, so
 * running that list closes the ad. init must run first to load AppID, and the show methods build
 * views, so they are called on the UI thread.
 */
package com.norremex.app.cordova_plugin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.BaiduManager;
import com.baidu.mobads.IconsAd;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.norremex.app.AppActivity;
import com.norremex.app.AppInfo;
import com.norremex.app.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaiduAd {
    private static final String TAG = "BaiduAd";
    /**
     * Stays null until init reads it from the manifest metadata; it is passed to each ad type's
     * app id setter or constructor.
     */
    public static String AppID = null;
    /**
     * Default activity for the showSplashAd overloads without an activity parameter; it must be
     * set before those overloads are called.
     */
    public static AppActivity appActivity = null;
    /**
     * Per-activity registry of live ads: the show methods add entries and the close paths remove
     * them when their last slot empties.
     */
    private static HashMap<AppActivity, ActivityAds> allAds = new HashMap<AppActivity, ActivityAds>();
    /**
     * Countdown length in seconds used when no timeout is given, and by BaiduAdPlugin when its
     * argument is missing.
     */
    public static int SplashAdTimeout = 5;
    public BaiduAd () { }

    public static void init() {
        AppID = AppInfo.MetaData.getString("BaiduMobAd_APP_ID");
    }

    public static void closeAllAd() {
        // Iterates a copy because closeAd on a banner removes entries from allAds during the loop,
        // which would otherwise throw ConcurrentModificationException.
        for (Map.Entry<AppActivity, ActivityAds> item : new HashMap<AppActivity, ActivityAds>(allAds).entrySet()) {
            ActivityAds aads = item.getValue();
            if (aads.splashAd != null)
                aads.splashAd.closeAd();
            if (aads.bannerAd != null)
                aads.bannerAd.closeAd();
            if (aads.interAd != null)
                aads.interAd.closeAd();
        }
        // Drops every record at once, including any whose dismiss or failure callbacks have not
        // run yet.
        allAds.clear();
    }

    public static void closeAllAd(AppActivity appActivity) {
        ActivityAds aads = allAds.get(appActivity);
        if (aads != null) {
            if (aads.splashAd != null)
                aads.splashAd.closeAd();
            if (aads.bannerAd != null)
                aads.bannerAd.closeAd();
            if (aads.interAd != null)
                aads.interAd.closeAd();
            // Removes the record directly rather than waiting for each slot to empty.
            allAds.remove(appActivity);
        }  //end-if
    }

    public static void showSplashAd() {
        showSplashAd(appActivity, SplashAdTimeout);
    }

    public static void showSplashAd(AppActivity activity) {
        showSplashAd(activity, SplashAdTimeout);
    }

    public static void showSplashAd(int timeseconds) {
        showSplashAd(appActivity, timeseconds);
    }

    /**
     * Returns the live splash object if the activity has one; otherwise builds a translucent
     * dialog, shows it through a posted Runnable, requests a real-time Baidu splash into its adrl
     * container and registers the result in allAds.
     */
    public static AdObject<Dialog> showSplashAd(final AppActivity activity, final int timeseconds) {
        ActivityAds aads = allAds.get(activity);
        if (aads == null) {
            aads = new ActivityAds();
        } else if (aads.splashAd != null) {
            return aads.splashAd;
        }
        // Final copy so the dismiss listener clears the splash slot of this same record.
        final ActivityAds faads = aads;

        final Dialog splashDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        final AdObject<Dialog> fadsObj = new AdObject<Dialog>(AdObject.SPLASH_AD, splashDialog, activity);

        splashDialog.setContentView(R.layout.ad_splash);
        // Not cancelable, so Back leaves it open; it closes through the countdown, a failed load
        // or closeAd.
        splashDialog.setCancelable(false);
        splashDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        //--------------寻找资源----------------
        RelativeLayout adrl = (RelativeLayout) splashDialog.findViewById(R.id.adrl);
        final TextView timeoutTextView = (TextView) splashDialog.findViewById(R.id.time_out_count);

        // Dismissal from any path clears the splash slot and drops the record if no banner or
        // interstitial is left, which lets a later showSplashAd build a fresh dialog.
        splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                faads.splashAd = null;
                if (faads.isEmpty())
                    allAds.remove(activity);
            }
        });

        // new Handler() binds to the calling thread's Looper, so the caller must be on a Looper
        // thread such as the UI thread; posting delays show until this method has finished setting
        // up the ad.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            public void run() {
                splashDialog.show();
            }
        });

        BaiduManager.init(activity);

        SplashAd.setAppSid(activity, AppID);
        // This listener overrides only onAdPresent; the inherited onAdFailed still dismisses the
        // dialog.
        new SplashAd(activity, adrl, new BaiduSplashAdListener(activity, splashDialog) {
            @Override
            public void onAdPresent() {
                Log.i(TAG, "BaiduSplashAdListener.onAdPresent");
                //--------开始显示倒计时----------------
                timeoutTextView.setText(String.format("%s 秒", Integer.toString(timeseconds)));
                timeoutTextView.setVisibility(View.VISIBLE);

                final Timer timer = new Timer();
                // Fires every 1000 ms after a first delay of 1000 ms on the Timer's own thread;
                // each tick moves to the UI thread before touching views.
                timer.scheduleAtFixedRate(new TimerTask() {
                    private int leftTime = timeseconds;
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // leftTime changes only on the UI thread, so ticks never race.
                                // With 5, the ticks show 4, 3, 2 and 1, and the fifth reaches 0,
                                // dismisses the dialog, cancels the timer and hides the label.
                                --leftTime;
                                if (leftTime == 0) {
                                    if (splashDialog.isShowing()) splashDialog.dismiss();
                                    timer.cancel();
                                    timeoutTextView.setVisibility(View.GONE);
                                }
                                timeoutTextView.setText(String.format("%s 秒", Integer.toString(leftTime)));
                            }
                        });
                    }
                }, 1000, 1000);
            }
        },  "", true, SplashAd.SplashType.REAL_TIME);

        // Registered before the posted show runs, so a repeated call in the meantime returns this
        // same object.
        aads.splashAd = fadsObj;
        allAds.put(activity, aads);
        return fadsObj;
    }

    public static void closeSplashAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if (aads != null && aads.splashAd != null) {
            // closeAd only dismisses the dialog; the slot is cleared by the dismiss listener set
            // in showSplashAd.
            aads.splashAd.closeAd();
            if (aads.isEmpty())
                allAds.remove(activity);
        }
    }

    public static AdObject<AdView> showBannerAd(final AppActivity appActivity) {
        ActivityAds aads = allAds.get(appActivity);
        if (aads == null) {
            aads = new ActivityAds();
        } else if (aads.bannerAd != null) {
            return aads.bannerAd;
        }

        BaiduManager.init(appActivity);
        AdSettings.setKey(new String[]{"baidu", "中 国 "});
        // 注意，需要填写从百度移动联盟获得的app id，否则无法拉取广告。
        AdView.setAppSid(appActivity, AppID);

        // Each banner is a new AdView added to the activity's layout below.
        final AdView adView = new AdView(appActivity);
        final AdObject<AdView> bannerAdObj = new AdObject<AdView>(AdObject.BANNER_AD, adView, appActivity);

        // 监听广告事件回调。这一步可选，但是如果要统计广告展示的成功率和下载量等，仍是需要填写
        adView.setListener(new BaiduAdListener(appActivity, adView) {
            // A failed load closes the banner, which removes the view and frees the slot so a
            // later call can try again.
            public void onAdFailed(String reason) {
                Log.w(TAG, "Baidu Banner Ad Failed: " + reason);
                bannerAdObj.closeAd();
            }
        });

        // Registered before the view is added, because closeAd looks this record up in allAds.
        aads.bannerAd = bannerAdObj;
        allAds.put(appActivity, aads);

        // 启动rootlayout的布局，然后把广告View添加显示
        FrameLayout rootView = (FrameLayout) appActivity.findViewById(android.R.id.content);
        ((LinearLayout) rootView.getChildAt(0)).addView(adView, new LinearLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));

        return bannerAdObj;
    }

    public static void closeBannerAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if (aads != null && aads.bannerAd != null) {
            aads.bannerAd.closeAd();
            if (aads.isEmpty())
                allAds.remove(activity);
        }
    }

    /**
     * Icon ads are not kept in allAds, so each call creates and loads another IconsAd; closeAd
     * does nothing for this type beyond removing its hook.
     */
    public static AdObject<IconsAd> showIconAd(AppActivity appActivity) {
        BaiduManager.init(appActivity);
        IconsAd iconsAd = new IconsAd(appActivity, AppID,
                // 导航按钮图片的id数组，可根据自己应用特点更换
                new int[]{R.drawable.music1, R.drawable.music_close});
        iconsAd.loadAd(appActivity);
        return new AdObject<IconsAd>(AdObject.ICON_AD, iconsAd, appActivity);
    }

    /**
     * One interstitial per activity; it is registered before loadAd so calls made while it loads
     * return the same object.
     */
    public static AdObject<InterstitialAd> showInterstitialAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if (aads == null) {
            aads = new ActivityAds();
        } else if (aads.interAd != null) {
            return aads.interAd;
        }
        final ActivityAds faads = aads;

        BaiduManager.init(activity);

        InterstitialAd.setAppSid(activity, AppID);
        final InterstitialAd interAd = new InterstitialAd(activity, AppID);

        AdObject<InterstitialAd> tmpObj = new AdObject<InterstitialAd>(AdObject.INTERSTITIAL_AD, interAd, activity);
        aads.interAd = tmpObj;
        allAds.put(activity, aads);

        interAd.setListener(new BaiduInterstitialAdListener(activity, interAd) {
            // 广告已经渲染出来
            @Override
            public void onAdReady() {
                Log.i("InterstitialAd", "onAdReady");
                // The ad is shown as soon as it has rendered, so callers never call showAd
                // themselves.
                interAd.showAd(activity);
            }

            // 广告成功展示
            @Override
            public void onAdPresent() {
                Log.i("InterstitialAd", "onAdPresent");
            }

            // 广告失败
            @Override
            public void onAdFailed(String reason) {
                Log.i("InterstitialAd", "onAdFailed");
                // Failure destroys the ad and frees the slot so a later call can retry.
                interAd.destroy();
                faads.interAd = null;
                if (faads.isEmpty())
                    allAds.remove(activity);
            }

            // 广告被点击
            @Override
            public void onAdClick(InterstitialAd arg0) {
                Log.i("InterstitialAd", "onAdClick");
            }

            // 广告被关闭
            @Override
            public void onAdDismissed() {
                Log.i("InterstitialAd", "onAdDismissed");
                // Dismissal frees the slot without calling destroy.
                faads.interAd = null;
                if (faads.isEmpty())
                    allAds.remove(activity);
            }
        });

        interAd.loadAd();
        return tmpObj;
    }

    public static void closeInterstitialAd(AppActivity activity) {
        ActivityAds aads = allAds.get(activity);
        if (aads != null && aads.interAd != null) {
            // closeAd only destroys an interstitial, so the slot is cleared here explicitly,
            // unlike the splash and banner paths.
            aads.interAd.closeAd();
            aads.interAd = null;
            if (aads.isEmpty())
                allAds.remove(activity);
        }
    }

    //--------内部类-------------------------
    public static class AdObject<T> {
        /**
         * Type codes stored in adType; closeAd dispatches on the runtime class of adObj instead.
         */
        public static final int SPLASH_AD = 0;
        public static final int BANNER_AD = 1;
        public static final int ICON_AD = 2;
        public static final int INTERSTITIAL_AD = 3;

        public int adType = 0;
        public AppActivity appActivity = null;
        public T adObj = null;
        /**
         * The constructor registers the close hook at once, so the activity must be non-null.
         */
        public AdObject(int adt, T obj, AppActivity activity) {
            adType = adt;
            adObj = obj;
            appActivity = activity;
            appActivity.hookEndActivity.add(hookEndActivity);
        }

        /**
         * Held in a field so the same instance can be removed from the list in closeAd.
         */
        private Runnable hookEndActivity = new Runnable() {
            @Override
            public void run() {
                closeAd();
            }
        };

        public void closeAd() {
            // Unregistering first means a close from any path leaves no hook behind.
            appActivity.hookEndActivity.remove(hookEndActivity);
            // Dialogs are only dismissed here; the dismiss listener from showSplashAd updates
            // allAds.
            if (adObj instanceof Dialog) {
                Dialog splashDialog = (Dialog)adObj;
                if (splashDialog.isShowing()) splashDialog.dismiss();
            } else if (adObj instanceof AdView) {
                AdView adView = (AdView)adObj;
                FrameLayout rootView = (FrameLayout) appActivity.findViewById(android.R.id.content);
                LinearLayout lv = (LinearLayout) rootView.getChildAt(0);
                lv.removeView(adView);

                // Banners free their own slot here, so closeBannerAd only has to check isEmpty
                // afterwards.
                ActivityAds aads = allAds.get(appActivity);
                aads.bannerAd = null;
                if (aads.isEmpty())
                    allAds.remove(appActivity);
            }  else if (adObj instanceof InterstitialAd) {
                InterstitialAd interAd = (InterstitialAd)adObj;
                interAd.destroy();
            }
        }
    }

    /**
     * Holds one slot per ad kind for one activity; the close paths remove the record from allAds
     * once isEmpty returns true.
     */
    private static class ActivityAds {
        public AdObject<Dialog> splashAd = null;
        public AdObject<AdView> bannerAd = null;
        public AdObject<InterstitialAd> interAd = null;

        public boolean isEmpty() {
            return splashAd == null && bannerAd == null && interAd == null;
        }
    }

    /**
     * Base splash listener that logs every event and dismisses the dialog on failure, which sets
     * off the slot cleanup.
     */
    private static class BaiduSplashAdListener implements SplashAdListener {
        private AppActivity appActivity;
        private Dialog splashDialog;
        public BaiduSplashAdListener(AppActivity activity, Dialog dialog) {
            appActivity = activity;
            splashDialog = dialog;
        }
        @Override
        public void onAdDismissed() {
            Log.i(TAG, "BaiduSplashAdListener.onAdDismissed");
        }

        @Override
        public void onAdFailed(String errmsg) {
            Log.e(TAG, "BaiduSplashAdListener.onAdFailed: " + errmsg);
            splashDialog.dismiss();
        }

        @Override
        public void onAdPresent() {
            Log.i(TAG, "BaiduSplashAdListener.onAdPresent");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "BaiduSplashAdListener.onAdClick");
        }
    }

    /**
     * No-op banner listener, so call sites override only the events they need, here onAdFailed.
     */
    private static class BaiduAdListener implements AdViewListener {
        private AppActivity appActivity;
        private AdView adView;
        public BaiduAdListener(AppActivity activity, AdView view) {
            appActivity = activity;
            adView = view;
        }

        @Override
        public void onAdSwitch() {
        }
        @Override
        public void onAdShow(JSONObject info) {
        }
        @Override
        public void onAdReady(AdView adView) {
        }
        @Override
        public void onAdFailed(String reason) { }
        @Override
        public void onAdClick(JSONObject arg0) { }
        @Override
        public void onVideoStart() {
        }
        @Override
        public void onVideoFinish() {
        }
        @Override
        public void onVideoError() {
        }
        @Override
        public void onVideoClickClose() {
        }
        @Override
        public void onVideoClickAd() { }
        @Override
        public void onVideoClickReplay() {
        }
    }

    /**
     * No-op interstitial listener base; showInterstitialAd overrides all five of its methods.
     */
    private static class BaiduInterstitialAdListener implements InterstitialAdListener {
        private InterstitialAd interAd;
        private AppActivity appActivity;
        public BaiduInterstitialAdListener(AppActivity activity, InterstitialAd adobj)
        {
            appActivity = activity;
            interAd = adobj;
        }
        @Override
        public void onAdReady() {  }

        @Override
        public void onAdPresent() {
        }

        @Override
        public void onAdFailed(String reason) {
        }

        @Override
        public void onAdClick(InterstitialAd arg0) {
        }

        @Override
        public void onAdDismissed() {
        }
    }
} //end-class
