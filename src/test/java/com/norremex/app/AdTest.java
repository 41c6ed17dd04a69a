/*
 * Drives BaiduAdPlugin through the page bridge and checks the splash, banner, icon and
 * interstitial ads by what the activity shows: dialogs, or the last child of the page layout or of
 * the content view. Ads appear only after a start that sets the app id meta-data, and in these
 * tests every load fails without it. Dialog checks read Robolectric's latest dialog, so each test
 * closes or waits out earlier dialogs before it looks for the next.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Meta-data name of the ad app id; Page.start(AD_ID, value) sets it before launch.
     */
    private static final String AD_ID = "BaiduMobAd_APP_ID";

    private static Dialog shownDialog() {
        // Idles the main looper for up to 10 s until a dialog is showing, and fails the test
        // otherwise.
        assertTrue(Page.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /** The banner, if one is at the bottom of the page layout. */
    private static View banner(Page page) {
        // The content view's first child is the page layout, and a banner is appended as its last
        // child.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.activity.findViewById(android.R.id.content)).getChildAt(0);
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof AdView ? last : null;
    }

    /** The icon ad, if one is shown over the page (the start page's hidden splash image is not). */
    private static View icon(Page page) {
        ViewGroup content = page.activity.findViewById(android.R.id.content);
        // The icon ad sits directly in the content view, so the content view's last child is
        // checked instead.
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ImageView && last.isShown() ? last : null;
    }

    @Test
    public void splashAtStartCountsDownAndClosesItself() {
        // A start with an id shows the splash at launch, before any plugin call.
        Page page = new Page(Page.start(AD_ID, "test-sid"));
        Dialog splash = shownDialog();
        TextView count = splash.findViewById(R.id.time_out_count);
        assertTrue(Page.until(() -> count.getVisibility() == View.VISIBLE));
        // The countdown starts at five seconds.
        assertEquals("5 秒", count.getText().toString());
        page.exec("BaiduAdPlugin", "CloseSplashAd", "[]");
        assertFalse(splash.isShowing());

        // A splash opened by the page is a new dialog that, with argument 1, closes itself within
        // the 10 s wait of until.
        page.exec("BaiduAdPlugin", "ShowSplashAd", "[1]");
        Dialog again = shownDialog();
        assertNotSame(splash, again);
        assertTrue(Page.until(() -> !again.isShowing()));
    }

    @Test
    public void noSplashWithoutAnIdOrAfterDisableAd() {
        Page page = new Page(Page.start());
        assertNull(ShadowDialog.getLatestDialog());
        // S sOK is a success whose payload is the string OK.
        assertEquals("S sOK", page.answer(page.exec("BaiduAdPlugin", "DisableAd", "[true]")));
        // The disable outlasts the page: a later start with an id still shows no splash.
        Page.start(AD_ID, "test-sid");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerAndIconAdAreAddedToThePageUntilClosedOrFailed() {
        Page failing = new Page(Page.start());
        failing.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        failing.exec("BaiduAdPlugin", "ShowIconAd", "[]");
        // Without an id the loads fail and nothing stays in the layout.
        assertNull(banner(failing));
        assertNull(icon(failing));

        Page page = new Page(Page.start(AD_ID, "test-sid"));
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        assertTrue(banner(page) instanceof AdView);
        page.exec("BaiduAdPlugin", "CloseBannerAd", "[]");
        assertNull(banner(page));
        page.exec("BaiduAdPlugin", "ShowIconAd", "[]");
        assertNotNull(icon(page));
    }

    @Test
    public void interstitialShowsOnceLoadedUntilClosedAndAgainAfterAFailureOrClose() {
        Page failing = new Page(Page.start());
        failing.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        assertNull(ShadowDialog.getLatestDialog());

        Page page = new Page(Page.start(AD_ID, "test-sid"));
        // Closes this start's splash, so the next dialog found is the interstitial.
        page.exec("BaiduAdPlugin", "CloseSplashAd", "[]");
        // The app id is static: from now on the first page's interstitial loads, in the slot its failure freed.
        failing.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        Dialog interstitial = shownDialog();
        failing.exec("BaiduAdPlugin", "CloseInterstitialAd", "[]");
        assertFalse(interstitial.isShowing());
        failing.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        // Each show creates a new dialog rather than reusing the closed one.
        assertNotSame(interstitial, shownDialog());
    }

    @Test
    public void closeActivityAdCloseAllAdAndFinishingCloseWhatIsOpen() {
        Page page = new Page(Page.start(AD_ID, "test-sid"));
        AppActivity activity = (AppActivity) page.activity;
        Dialog splash = shownDialog();
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        // CloseActivityAd closes this activity's splash, banner and interstitial alike.
        page.exec("BaiduAdPlugin", "CloseActivityAd", "[]");
        assertFalse(splash.isShowing());
        assertNull(banner(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        page.exec("BaiduAdPlugin", "CloseAllAd", "[]");
        assertNull(banner(page));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Banners on the start page and on a child page.
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("WebappPlugin", "Open", "[{\"url\":\"https://example.invalid/child\"}]");
        // The child page is the WebAppActivity that Open started, built from its intent.
        Page child = new Page(Robolectric.buildActivity(WebAppActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get());
        child.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        // CloseAllAd called from the start page also removes the child page's banner.
        page.exec("BaiduAdPlugin", "CloseAllAd", "[]");
        assertNull(banner(page));
        assertNull(banner(child));

        page.exec("BaiduAdPlugin", "ShowSplashAd", "[5]");
        Dialog splashAgain = shownDialog();
        page.exec("BaiduAdPlugin", "ShowBannerAd", "[]");
        page.exec("BaiduAdPlugin", "ShowInterstitialAd", "[]");
        Dialog interstitial = shownDialog();
        // Finishing the activity on its own closes the splash, banner and interstitial still open.
        activity.finish();
        assertTrue(activity.isFinishing());
        assertFalse(splashAgain.isShowing());
        assertNull(banner(page));
        assertFalse(interstitial.isShowing());
    }
}
