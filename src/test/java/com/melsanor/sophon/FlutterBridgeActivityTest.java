/*
 * Drives FlutterBridgeActivity under Robolectric and checks what it sends to Dart on the event
 * channel, reading the calls the executor recorded in its sent map through Host.lastEvent. Each
 * test starts the app through Host.startApp, then launch builds the activity with an optional
 * intent and keeps its controller so later intents can be delivered. Delayed sends are checked by
 * advancing the main looper's clock with idleFor, so the exact millisecond where an event appears
 * is part of each assertion. Statistics, startup requests to StubServer and the saved OAID are
 * checked against the same running activity.
 */
package com.melsanor.sophon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.melsanor.backend.StubServer;
import com.melsanor.commonlib.statistic.UserProfileManger;
import com.melsanor.commonlib.user.UserSession;
import com.melsanor.sophon.main.FlutterBridgeActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import io.flutter.embedding.engine.dart.DartExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FlutterBridgeActivityTest {
    /**
     * The Application created by Host.startApp; tests read its SharedPreferences and configValues
     * directly.
     */
    private MainApplication app;
    /**
     * Kept so tests can deliver further intents with newIntent after launch.
     */
    private ActivityController<FlutterBridgeActivity> controller;
    private FlutterBridgeActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        app = Host.startApp();
    }

    /**
     * setup() runs create, start and resume, so the Flutter engine exists before its DartExecutor
     * is read.
     */
    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(FlutterBridgeActivity.class, intent).setup();
        activity = controller.get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    /**
     * Arguments of the most recent call with that name on the event channel, or null when none was
     * sent; lastEvent is asked twice, once to test for null and once to read.
     */
    private Object event(String name) {
        return Host.lastEvent(dart, name) == null ? null : Host.lastEvent(dart, name).arguments;
    }

    /**
     * An IdSupplier answering with fixed values, so OnSupport can be fed each supported and empty
     * combination.
     */
    private IdSupplier supplier(boolean supported, String oaid) {
        return new IdSupplier() {
            @Override
            public boolean isSupported() {
                return supported;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
    }

    @Test
    public void deepLinkSendsNewsIdNowAndAgainTwoSecondsLater() {
        launch(null);
        // The id from the query arrives at once and as an Integer: newsId=42 gives 42, not the
        // string "42".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.local/newsDetail?newsId=42")));
        assertEquals(42, event("nav_to_news_detail"));
        // Clearing the record makes the later assert prove a fresh send rather than the one above.
        dart.sent.clear();
        // After Dart asks, the stored id is sent again only once 2000 ms have passed: nothing at
        // 1999 ms, 42 after one more millisecond.
        Host.dartCalls(dart, "navToNewsDetail", null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(event("nav_to_news_detail"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(42, event("nav_to_news_detail"));

        // Extra query parameters are ignored and the id 7 is still picked out.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.local/newsDetail?newsId=7&from=share")));
        assertEquals(7, event("nav_to_news_detail"));
        // Neither an empty newsId nor another path sends a different id, so the last event stays
        // 7.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.local/newsDetail?newsId=")));
        assertEquals(7, event("nav_to_news_detail"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.local/course?courseId=3")));
        assertEquals(7, event("nav_to_news_detail"));
    }

    @Test
    public void mainScreenStartsWithTransparentBarAndPushUrlFromLaunch() {
        // The url extra of the launch intent is what navToPushUrl later sends as
        // push_notification.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("url", "https://news.local/9"));
        // A status bar colour of 0 is fully transparent.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        Host.dartCalls(dart, "navToPushUrl", null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertNull(event("push_notification"));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("https://news.local/9", event("push_notification"));
    }

    @Test
    public void tappedNotificationSendsItsUrl() {
        // Launched without a url extra, so navToPushUrl has nothing to send even after 3 s.
        launch(null);
        Host.dartCalls(dart, "navToPushUrl", null);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(event("push_notification"));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("mobpush_link_k", "news");
        // The receiver registered last is used; extras with a link key but no url send nothing.
        MobPush.receivers.get(MobPush.receivers.size() - 1).onNotifyMessageOpenedReceive(app, new MobPushNotifyMessage("t", extras));
        assertNull(event("push_notification"));
        // Once the extras carry a url it is sent at once, with no looper time in between.
        extras.put("url", "https://news.local/5");
        MobPush.receivers.get(MobPush.receivers.size() - 1).onNotifyMessageOpenedReceive(app, new MobPushNotifyMessage("t", extras));
        assertEquals("https://news.local/5", event("push_notification"));
    }

    @Test
    public void eachStatisticReachesDartWithItsCode() {
        launch(null);
        UserProfileManger.get().statisticQuickLogin();
        // Quick login, quick login action and WeChat auth success reach Dart as type codes 1, 2
        // and 3 in a one-entry map.
        assertEquals(Collections.singletonMap("type", 1), event("sophon_statistical_event"));
        UserProfileManger.get().statisticQuickLoginAction();
        assertEquals(Collections.singletonMap("type", 2), event("sophon_statistical_event"));
        UserProfileManger.get().statisticWeChatAuthSuccess();
        assertEquals(Collections.singletonMap("type", 3), event("sophon_statistical_event"));
    }

    @Test
    public void startupDataLoadsConfigWhenLoggedOutAndHomeDataWhenLoggedIn() throws Exception {
        launch(null);
        // Cleared after launch so only requests caused by initStartupData are counted.
        StubServer.requests.clear();
        Host.dartCalls(dart, "initStartupData", null);
        // The requests finish asynchronously, so waitFor runs the looper until both config
        // endpoints were hit and app_share_url was stored.
        assertTrue(Host.waitFor(() -> StubServer.requests.containsAll(Arrays.asList("/config/app", "/config/common"))
                && app.configValues.containsKey("app_share_url")));
        assertFalse(StubServer.requests.contains("/study/courses"));

        // Logging in switches initStartupData from the app config to the home data endpoints;
        // /config/common is fetched in both states.
        UserSession.get().login("s", "k", 1, "n", "", 1, false, "m", "");
        StubServer.requests.clear();
        Host.dartCalls(dart, "initStartupData", null);
        assertTrue(Host.waitFor(() -> StubServer.requests.containsAll(Arrays.asList("/study/courses", "/discover/list",
                "/discover/banners", "/discover/suggestionTabs", "/config/common"))));
        assertFalse(StubServer.requests.contains("/config/app"));
    }

    @Test
    public void oaidIsSavedOnlyWhenSupportedAndNotEmpty() {
        launch(null);
        String key = "oaid";
        assertFalse(app.getSharedPreferences("device_ids", Context.MODE_PRIVATE).contains(key));
        // Neither a supported supplier with an empty OAID nor an unsupported one writes the key;
        // only a supported, non-empty value is saved under device_ids.
        activity.OnSupport(true, supplier(true, ""));
        activity.OnSupport(false, supplier(false, "unsupported"));
        assertFalse(app.getSharedPreferences("device_ids", Context.MODE_PRIVATE).contains(key));
        activity.OnSupport(true, supplier(true, "oaid-1"));
        assertEquals("oaid-1", app.getSharedPreferences("device_ids", Context.MODE_PRIVATE).getString(key, null));
    }
}
