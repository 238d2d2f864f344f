/*
 * Robolectric tests that give each variant's WeChat entry activity a built SendAuth reply and
 * check what it passes on. answer starts the app and a FlutterBridgeActivity once, keeping that
 * activity's DartExecutor, then creates the entry with the intent from weChatAnswer. The tests
 * read the app's broadcasts and the calls that executor recorded. app and dart are set only in
 * answer, so it must run before events or any assertion on them.
 */
package com.melsanor.sophon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melsanor.sophon.main.FlutterBridgeActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WeChatLoginTest {
    private MainApplication app;
    private DartExecutor dart;

    /** WeChat's answer to an auth request, in the envelope its OpenSDK checks. */
    private Intent weChatAnswer(Class<? extends Activity> entry, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        // The three envelope extras and a.a's arguments share one content, version 1 and package;
        // change them together.
        return new Intent(app, entry).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, 1, "com.tencent.mm"));
    }

    private Activity answer(Class<? extends Activity> entry, int errCode, String code) throws Exception {
        if (app == null) {
            app = Host.startApp();
            // Only the engine's executor is kept; it records each call native code sends toward
            // Dart, by channel.
            dart = Robolectric.buildActivity(FlutterBridgeActivity.class).setup().get().getFlutterEngine().getDartExecutor();
        }
        // Only create() runs on the entry activity, so the tests see what its onCreate alone does.
        Activity activity = Robolectric.buildActivity(entry, weChatAnswer(entry, errCode, code)).create().get();
        Host.waitFor(() -> true);
        return activity;
    }

    private List<?> events() {
        // A channel with nothing sent gives an empty list, so a test can assert that nothing went
        // out without a null check.
        return dart.sent.containsKey(Host.EVENTS) ? dart.sent.get(Host.EVENTS) : Collections.emptyList();
    }

    @Test
    public void authCodeFromEachEntryReachesDart() throws Exception {
        String[] entries = {"hr", "finance", "health"};
        for (String name : entries) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName("com.melsanor.sophon." + name + ".wxapi.WXEntryActivity");
            Activity activity = answer(entry, 0, "code-" + name);
            assertTrue(activity.isFinishing());
            // app is kept across passes, so broadcasts pile up and the newest is read; if each
            // entry sends one broadcast, the finance pass reads index 1.
            Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            // Defaulting to false makes a missing extra fail as well as a false one.
            assertTrue(broadcast.getBooleanExtra("auth_success", false));
            // This must equal this pass's code, so a leftover code-hr on the finance pass fails
            // the assert.
            assertEquals("code-" + name, Host.lastEvent(dart, "we_chat_login_code").arguments);
            assertEquals(Collections.singletonMap("type", 3), Host.lastEvent(dart, "sophon_statistical_event").arguments);
        }
    }

    @Test
    public void failedAuthSendsNothingToDart() throws Exception {
        Activity activity = answer(com.melsanor.sophon.hr.wxapi.WXEntryActivity.class, SendAuth.Resp.ErrCode.ERR_USER_CANCEL, null);
        assertTrue(activity.isFinishing());
        // app is null at the start of each test, so answer starts it anew and this cancel's
        // broadcast is at index 0.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertFalse(broadcast.getBooleanExtra("auth_success", true));
        assertFalse(broadcast.hasExtra("key_code"));
        assertTrue(events().isEmpty());
    }

    @Test
    public void emptyCodeIsCountedButNotLoggedIn() throws Exception {
        // errCode 0 with an empty code: the statistic must still go out, while no login code is
        // sent.
        answer(com.melsanor.sophon.finance.wxapi.WXEntryActivity.class, 0, "");
        assertEquals(Collections.singletonMap("type", 3), Host.lastEvent(dart, "sophon_statistical_event").arguments);
        assertNull(Host.lastEvent(dart, "we_chat_login_code"));
    }
}
