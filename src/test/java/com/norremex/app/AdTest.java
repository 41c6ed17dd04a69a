package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static final String AD_ID = "BaiduMobAd_APP_ID";

    private static Dialog shownDialog() {
        assertTrue(Page.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** The banner, if one is at the bottom of the page layout. */
    private static View banner(Page page) {
        ViewGroup root = (ViewGroup) ((ViewGroup) page.activity.findViewById(android.R.id.content)).getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof AdView ? last : null;
    }

    @Test
    public void splashAtStartCountsDownAndClosesItself() {
        Page page = new Page(Page.start(AD_ID, "test-sid"));
        Dialog splash = shownDialog();
        TextView count = splash.findViewById(R.id.time_out_count);
        assertTrue(Page.until(() -> count.getVisibility() == View.VISIBLE));
        assertEquals("5 秒", count.getText().toString());
        page.exec("BaiduAdPlugin", "CloseSplashAd", "[]");
        assertFalse(splash.isShowing());

        page.exec("BaiduAdPlugin", "ShowSplashAd", "[1]");
        Dialog again = shownDialog();
        assertNotSame(splash, again);
        assertTrue(Page.until(() -> !again.isShowing()));
    }

    @Test
    public void noSplashWithoutAnIdOrAfterDisableAd() {
        Page page = new Page(Page.start());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("S sOK", page.answer(page.exec("BaiduAdPlugin", "DisableAd", "[true]")));
        Page.start(AD_ID, "test-sid");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerIsAddedToThePageUntilClosedOrFailed() {
        Page failing = new Page(Page.start());
        failing.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        assertNull(banner(failing));

        Page page = new Page(Page.start(AD_ID, "test-sid"));
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        assertTrue(banner(page) instanceof AdView);
        page.exec("BaiduAdPlugin", "CloseBannerAd", "[]");
        assertNull(banner(page));
    }

    @Test
    public void interstitialShowsOnceLoadedUntilClosed() {
        Page page = new Page(Page.start(AD_ID, "test-sid"));
        page.exec("BaiduAdPlugin", "CloseSplashAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        Dialog interstitial = shownDialog();
        page.exec("BaiduAdPlugin", "CloseInterstitialAd", "[]");
        assertFalse(interstitial.isShowing());
    }

    @Test
    public void closeActivityAdCloseAllAdAndFinishingCloseWhatIsOpen() {
        Page page = new Page(Page.start(AD_ID, "test-sid"));
        AppActivity activity = (AppActivity) page.activity;
        Dialog splash = shownDialog();
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        page.exec("BaiduAdPlugin", "CloseActivityAd", "[]");
        assertFalse(splash.isShowing());
        assertNull(banner(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        page.exec("BaiduAdPlugin", "CloseAllAd", "[]");
        assertNull(banner(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowIconAd", "[]");
        assertEquals(2, activity.hookEndActivity.size());
        activity.finish();
        assertNull(banner(page));
        assertTrue(activity.hookEndActivity.isEmpty());
    }
}
