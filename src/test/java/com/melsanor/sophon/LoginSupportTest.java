/*
 * Tests the login flow started from FlutterBridgeActivity: LoginSupport.toLogin either routes
 * straight to SMS login or, when the device reports a SIM operator, opens LoginAuthActivity, whose
 * clicks and JVerificationInterface results decide the next step. Navigation is read from
 * Host.routerWarnings, the sign-in and preload requests from StubServer.requests, and messages
 * from Robolectric's latest toast. The agreement links and WebActivity2's progress bar, SSL
 * handling and back button are checked as well. Every test starts a fresh app and bridge in setUp.
 */
package com.melsanor.sophon;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsanor.backend.StubServer;
import com.melsanor.commonlib.R;
import com.melsanor.commonlib.http.WebActivity2;
import com.melsanor.commonlib.user.LoginSupport;
import com.melsanor.commonlib.user.UserSession;
import com.melsanor.sophon.main.FlutterBridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import cn.jiguang.verifysdk.LoginAuthActivity;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import io.flutter.embedding.engine.dart.DartExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginSupportTest {
    private MainApplication app;
    private FlutterBridgeActivity bridge;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        app = Host.startApp();
        // The bridge is the activity toLogin starts from and may finish; its executor receives the
        // statistic events.
        bridge = Robolectric.buildActivity(FlutterBridgeActivity.class).setup().get();
        dart = bridge.getFlutterEngine().getDartExecutor();
    }

    /** The device reports a SIM, so one-tap is available and toLogin opens the carrier's page. */
    private LoginAuthActivity openAuthPage() {
        // Setting a SIM operator is what makes one-tap available; without it toLogin takes the SMS
        // route.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("46000");
        LoginSupport.get().toLogin(bridge);
        // toLogin starts the carrier page through the bridge, so the intent is taken from the
        // bridge's shadow and then used to build the page.
        Intent intent = shadowOf(bridge).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first view of the type whose text equals text; with a null text
     * any instance matches. A non-null text casts to TextView, so only TextView types can be
     * searched by text.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Routes here have no screen, so ARouter's warning naming the path shows where navigation
     * went.
     */
    private boolean routedTo(String path) {
        return Host.routerWarnings.stream().anyMatch(warning -> warning.contains(path));
    }

    @Test
    public void withoutOneTapGoesToSmsLoginAndClosesTheScreen() {
        // No SIM operator is set, so the SMS login route is taken and the bridge finishes.
        LoginSupport.get().toLogin(bridge);
        assertTrue(routedTo("/user/login"));
        assertTrue(bridge.isFinishing());
    }

    @Test
    public void oneTapTokenSignsInPreloadsAndOpensHome() throws Exception {
        LoginAuthActivity page = openAuthPage();
        String screen = Host.screen(page);
        for (String shown : new String[]{"欢迎登录", "其他号码登录", "及", "《用户服务协议》", "《隐私政策》", "本机号码一键登录"}) {
            assertTrue(shown, screen.contains("\"" + shown + "\""));
        }
        // The first ProgressBar on the page is the loading indicator; it starts hidden, and
        // opening the page has already sent statistic type 1.
        ProgressBar loading = find(page.getWindow().getDecorView(), ProgressBar.class, null);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(Collections.singletonMap("type", 1), Host.lastEvent(dart, "sophon_statistical_event").arguments);
        // Cleared so the first request recorded below is the sign-in itself.
        StubServer.requests.clear();

        find(page.getWindow().getDecorView(), TextView.class, "其他号码登录").performClick();
        assertTrue(routedTo("/user/login"));

        // The click shows the loader while the page stays open; the page finishes, the user is
        // logged in and the loader hides only once the home route is taken.
        find(page.getWindow().getDecorView(), Button.class, "本机号码一键登录").performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(page.isFinishing());
        assertTrue(Host.waitFor(() -> routedTo("/home/main")));
        assertTrue(page.isFinishing());
        assertTrue(UserSession.get().isLogin());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        // Sign-in is requested first, then the home data is preloaded.
        assertEquals(Arrays.asList("/user/quickLogin"), StubServer.requests.subList(0, 1));
        assertTrue(StubServer.requests.containsAll(Arrays.asList("/study/courses", "/discover/list", "/discover/banners", "/discover/suggestionTabs")));
        // Running init again does not drop the login that the sign-in created.
        UserSession.get().init(app);
        assertTrue(UserSession.get().isLogin());
    }

    @Test
    public void serverRefusalShowsItsMessageAndStays() throws Exception {
        ProgressBar loading = find(openAuthPage().getWindow().getDecorView(), ProgressBar.class, null);
        // The listener is called directly with code 6000 and an empty token; the toast appears
        // only once the reply has been handled on the looper, hence waitFor.
        JVerificationInterface.loginListener.onResult(6000, "", "46000");
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // After the refusal the user stays logged out, the loader is hidden and no home route is
        // taken.
        assertEquals("登录凭证无效，请用短信登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertFalse(UserSession.get().isLogin());
        assertFalse(routedTo("/home/main"));
    }

    @Test
    public void unavailableGoesToSmsLoginLaterAndOtherCodesOnlyLog() {
        openAuthPage();
        // Code 6002 shows no toast; 6001 shows its message at once and routes to SMS login only
        // after 1500 ms, not at 1400.
        JVerificationInterface.loginListener.onResult(6002, "cancelled", "46000");
        assertNull(ShadowToast.getTextOfLatestToast());
        JVerificationInterface.loginListener.onResult(6001, "failed", "46000");
        assertEquals("一键登录唤起失败，请用短信登录", ShadowToast.getTextOfLatestToast());
        shadowOf(bridge.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(routedTo("/user/login"));
        shadowOf(bridge.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(routedTo("/user/login"));
    }

    @Test
    public void agreementLinksOpenTheWebPage() throws Exception {
        LoginAuthActivity page = openAuthPage();
        // Each row holds the link text on the page, the expected web page title and the expected
        // URL from the string resources.
        String[][] links = {{"《用户服务协议》", "用户协议", app.getString(R.string.user_protocol_url)},
                {"《隐私政策》", "隐私政策", app.getString(R.string.privacy_policy_url)}};
        for (String[] link : links) {
            find(page.getWindow().getDecorView(), TextView.class, link[0]).performClick();
            // The web page is started from the application context, so it is looked up on the
            // app's shadow; waitFor allows for the start happening after the click returns.
            assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent intent = shadowOf(app).getNextStartedActivity();
            WebActivity2 web = Robolectric.buildActivity(WebActivity2.class, intent).setup().get();
            assertEquals(link[1], web.title);
            assertEquals(link[2], shadowOf(web.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void webPageShowsProgressCancelsSslErrorsAndGoesBack() {
        // The page takes its title and URL from the web_title and web_url extras.
        Intent intent = new Intent(app, WebActivity2.class).putExtra("web_title", "t").putExtra("web_url", "http://localhost:18080/web/p");
        WebActivity2 web = Robolectric.buildActivity(WebActivity2.class, intent).setup().get();
        WebView view = web.webView;
        assertEquals("http://localhost:18080/web/p", shadowOf(view).getLastLoadedUrl());
        // Progress uses a 0 to 100 scale: 40 shows the bar and 100 hides it, and starting and
        // finishing a page show and hide it the same way.
        assertEquals(100, web.progressBar.getMax());
        view.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, web.progressBar.getProgress());
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        view.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
        view.getWebViewClient().onPageStarted(view, "http://localhost:18080/web/q", null);
        assertEquals(View.VISIBLE, web.progressBar.getVisibility());
        view.getWebViewClient().onPageFinished(view, "http://localhost:18080/web/q");
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());
        boolean[] cancelled = {false};
        // The client answers an SSL error by calling cancel on the handler; the SslError argument
        // itself is null here.
        view.getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // The back layout in the header finishes the page.
        web.findViewById(R.id.head_return_layout).performClick();
        assertTrue(web.isFinishing());
    }
}
