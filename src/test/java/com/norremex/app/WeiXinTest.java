/*
 * Tests the WeiXinPlugin actions (register, share, login, pay) against a WeChat package installed
 * only in Robolectric's package manager. Requests are read back from the intent the app started.
 * Replies are played by building the app's entry activities with a reply intent while the main
 * activity is paused, then resuming it. The plugin's answers and document events are checked after
 * that. The activity controller is kept so the app can be paused around each reply.
 */
package com.norremex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import app.note.hushi.wxapi.WXEntryActivity;
import app.note.hushi.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WeiXinTest {
    private final ActivityController<MainActivity> app = Page.launch("WEIXIN_APPID", "wx-test-id");
    private final Page page = new Page(app.get());

    /**
     * versionCode carries the supported API level. The tests show 0x21020001 allowing moments
     * sharing and 0x21020000, one lower, refused.
     */
    private static void installWeChat(int supportApi) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = supportApi;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    private String call(String action, String args) {
        return page.exec("WeiXinPlugin", action, args);
    }

    /**
     * Arguments in order: title, description, image url, page url.
     */
    private static String share(String imgUrl) {
        return "[\"标题\",\"内容\",\"" + imgUrl + "\",\"https://example.invalid/p\"]";
    }

    /** The request that WeChat was started with. */
    private Bundle toWeChat() {
        // Consumes the started intent, so each request is read once.
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        return intent.getExtras();
    }

    private static Bitmap thumb(Bundle request) {
        byte[] thumb = request.getByteArray("wx_thumb");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    /** WeChat comes to the front, so the app pauses; WeChat answers at the app's entry activity. */
    private void answer(Class<? extends Activity> entry, Intent answer) {
        // The entry activity must finish during its own setup. The app is resumed only after the
        // reply has been handled.
        app.pause();
        assertTrue(Robolectric.buildActivity(entry, answer).setup().get().isFinishing());
        app.resume();
    }

    /**
     * Reply types as these tests use them: 1 for login, 2 for share, 5 for pay.
     */
    private static Intent wx(int type, int errCode) {
        return new Intent().putExtra("wx_type", type).putExtra("wx_errCode", errCode);
    }

    @Test
    public void registerReportsRegisteredAndInstalled() {
        installWeChat(0x21020001);
        assertEquals("S {\"registered\":true,\"installed\":true}", page.answer(call("Register", "[]")));
        call("OpenWeiXin", "[]");
        assertEquals(Intent.ACTION_MAIN, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertEquals("S sOK", page.answer(call("Unregister", "[]")));

        // An empty app id fails registration, even with the package installed earlier in this
        // test.
        Page noAppId = new Page(Page.start("WEIXIN_APPID", ""));
        assertEquals("F {\"registered\":false,\"installed\":false}",
                noAppId.answer(noAppId.exec("WeiXinPlugin", "Register", "[]")));
    }

    @Test
    public void shareIsRefusedWithoutWeChatOrBelowMomentsSupport() {
        call("Register", "[]");
        // Refused before any request is sent, since nothing is installed yet.
        assertEquals("F s手机未安装微信，无法分享.", page.answer(call("ShareToWX", share(""))));
        installWeChat(0x21020000);
        call("Register", "[]");
        assertEquals("F s微信客户端版太低，不支持分享到朋友圈.", page.answer(call("ShareToWXZone", share(""))));
    }

    @Test
    public void shareSendsThePageWithItsThumbnailAndAnswersWeChatsResult() throws IOException {
        installWeChat(0x21020001);
        call("Register", "[]");
        String shared = call("ShareToWX", share(""));
        Bundle request = toWeChat();
        assertEquals("标题", request.getString("wx_title"));
        assertEquals("内容", request.getString("wx_description"));
        assertEquals("https://example.invalid/p", request.getString("wx_url"));
        // Scene 0 is a chat share and scene 1 a moments share.
        assertEquals(0, request.getInt("wx_scene"));
        // An empty image url still gives a thumbnail, 48 wide, where an asset image gives 150 by
        // 150.
        assertEquals(48, thumb(request).getWidth());
        answer(WXEntryActivity.class, wx(2, 0));
        assertNotNull(page.js("cordova.fireDocumentEvent(\"share\", {\"data\":{\"errCode\":0}})"));
        assertEquals("S {\"errCode\":0}", page.answer(shared));

        shared = call("ShareToWXZone", share("file:///android_asset/share.png"));
        request = toWeChat();
        assertEquals(1, request.getInt("wx_scene"));
        assertEquals(150, thumb(request).getWidth());
        assertEquals(150, thumb(request).getHeight());
        answer(WXEntryActivity.class, wx(2, -2));
        assertEquals("F {\"errCode\":-2}", page.answer(shared));
        // A missing asset fails with its path under the assets folder.
        assertEquals("F swww/img/missing.png", page.answer(call("ShareToWXZone", share("file:///android_asset/www/img/missing.png"))));

        MockWebServer server = new MockWebServer();
        // One queued response serves the same image over HTTP, and it too is scaled to 150.
        server.enqueue(new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("src/test/assets/share.png")))));
        call("ShareToWX", share(server.url("/share.png").toString()));
        assertEquals(150, thumb(toWeChat()).getWidth());
        server.shutdown();
    }

    @Test
    public void loginRefusedByWeChatIsALoginEventAndErrorAndOneWithoutATokenAnError() {
        installWeChat(0x21020001);
        String login = call("Login", "[]");
        assertEquals("snsapi_userinfo", toWeChat().getString("wx_scope"));
        answer(WXEntryActivity.class, wx(1, -4).putExtra("wx_errStr", "拒绝").putExtra("wx_openId", "o1")
                .putExtra("wx_transaction", "t1"));
        // Every field of the refused reply comes back, both in the login event and in the failed
        // answer.
        String refused = "{\"openId\":\"o1\",\"errCode\":-4,\"errStr\":\"拒绝\",\"transaction\":\"t1\"}";
        assertNotNull(page.js("cordova.fireDocumentEvent(\"login\", {\"data\":" + refused + "})"));
        assertEquals("F " + refused, page.answer(login));

        // Accepted, but the token can't be had: api.weixin.qq.com can't be reached here.
        login = call("Login", "[]");
        toWeChat();
        // The answer helper isn't used here because the entry finishes only after the token
        // request fails. So the answer is awaited first and finishing is checked after.
        app.pause();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, wx(1, 0).putExtra("wx_code", "c1")).setup().get();
        assertTrue(page.answer(login).startsWith("F s"));
        assertTrue(entry.isFinishing());
        app.resume();
    }

    @Test
    public void payIsAnsweredUnpaidUnlessWeChatSaysPaid() {
        installWeChat(0x21020001);
        // An order missing the other fields fails before anything is sent to WeChat.
        assertEquals("F sJSON error", page.answer(call("Pay", "[{\"appid\":\"wx-test-id\"}]")));
        String order = "[{\"appid\":\"wx-test-id\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}]";
        String pay = call("Pay", order);
        Intent unpaid = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("pre1", unpaid.getStringExtra("wx_prepayId"));
        // The request itself is sent back, and it has no reply extras; the plugin reads that as
        // errCode -2, unpaid.
        answer(WXPayEntryActivity.class, unpaid);
        assertNotNull(page.js("cordova.fireDocumentEvent(\"pay\", {\"data\":{\"errCode\":-2}})"));
        assertEquals("F {\"errCode\":-2}", page.answer(pay));

        pay = call("Pay", order);
        // Only a pay reply with errCode 0 gives a success answer.
        answer(WXPayEntryActivity.class, wx(5, 0));
        assertEquals("S {\"errCode\":0}", page.answer(pay));
    }
}
