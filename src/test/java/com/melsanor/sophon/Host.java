/*
 * Prepares and plays the host side for the Robolectric tests: startApp starts the backend port,
 * writes ARouter's cached route list, resets ARouter's static flags and installs a
 * warning-collecting logger, and only then asks Robolectric for the Application, which with lazy
 * loading is created at that moment. dartCalls feeds calls into the plugin channel and lastEvent
 * reads back what the app sent on the event channel. waitFor and screen let tests wait for
 * asynchronous work and read a view tree as text.
 */
package com.melsanor.sophon;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.DefaultLogger;
import com.melsanor.backend.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device and the outside world for the app under Robolectric (classes that use it run with
 * LazyApplication ON, so the app starts here).
 */
public final class Host {
    /**
     * Channel name under which the executor's sent map keeps the app's events to Dart.
     */
    public static final String EVENTS = "com.melsanor.sophon/event";

    /** ARouter's warnings: a route with no screen in this project is reported there. */
    public static final List<String> routerWarnings = new ArrayList<>();

    /**
     * Starts the stand-in backend, writes ARouter's route cache (on a device ARouter finds the routes
     * by scanning the dex files, which Robolectric has not), clears ARouter's static state left by an
     * earlier test, then lets Robolectric create the Application from the manifest.
     */
    public static MainApplication startApp() throws Exception {
        StubServer.start(18080);
        // The shared_prefs folder inside the app's data directory, so the file written below is
        // read back as a SharedPreferences file.
        Path prefs = Files.createDirectories(RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("com.melsanor.sophon-dataDir").resolve("shared_prefs"));
        // Each entry is a generated ARouter class name; these four are the only route classes put
        // in the cache.
        StringBuilder routes = new StringBuilder();
        for (String name : new String[]{"Root$$arouterapi", "Providers$$arouterapi", "Root$$app", "Providers$$app"}) {
            routes.append("<string>com.alibaba.android.arouter.routes.ARouter$$").append(name).append("</string>");
        }
        // A version name and code are stored next to the set; ARouter compares them with the app's
        // before using the cached set instead of scanning.
        Files.write(prefs.resolve("SP_AROUTER_CACHE.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                + "<map><set name=\"ROUTER_MAP\">" + routes + "</set><string name=\"LAST_VERSION_NAME\">1.0</string>"
                + "<int name=\"LAST_VERSION_CODE\" value=\"1\" /></map>").getBytes(StandardCharsets.UTF_8));
        // hasInit is static on both classes, hence the null target; setting it false lets ARouter
        // initialise again in this test's new Application.
        for (Class<?> router : new Class<?>[]{ARouter.class, Class.forName("com.alibaba.android.arouter.launcher._ARouter")}) {
            Field hasInit = router.getDeclaredField("hasInit");
            hasInit.setAccessible(true);
            hasInit.setBoolean(null, false);
        }
        LogisticsCenter.suspend();
        routerWarnings.clear();
        // Installed before the Application exists so warnings logged during start are captured
        // too.
        ARouter.setLogger(new DefaultLogger() {
            @Override
            public void warning(String tag, String message) {
                routerWarnings.add(message);
            }
        });
        // Getting the application is what triggers its creation under LazyApplication, so every
        // step above runs before its onCreate.
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of idle plus a 10 ms sleep bound the wait near 10 s; the condition is
        // checked after each idle, so one that already holds returns after the first round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Dart calls the plugin channel and the main looper runs; the answer, or "notImplemented". */
    public static Object dartCalls(DartExecutor dart, String method, Object arguments) {
        // A one-element array lets the callback store the answer; it stays null if no Result
        // method is called before the looper idles.
        Object[] answer = {null};
        dart.deliver("com.melsanor.sophon/plugin", new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error answers with its code only, so callers can't tell it from a success
                // returning the same string.
                answer[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        // Lets work the handler posted to the main looper run before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    /** The last call Dart got on the event channel under that name, or null. */
    public static MethodCall lastEvent(DartExecutor dart, String name) {
        MethodCall last = null;
        // A channel that has sent nothing yields an empty list; the whole list is scanned and the
        // latest match wins.
        for (MethodCall call : dart.sent.containsKey(EVENTS) ? dart.sent.get(EVENTS) : java.util.Collections.<MethodCall>emptyList()) {
            if (call.method.equals(name)) {
                last = call;
            }
        }
        return last;
    }

    /** The texts a screen shows, one per line, indented by depth. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), 0, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no positive id get no name; a line is written only for TextViews, Buttons
        // included, or named views.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView || !name.isEmpty()) {
            // The indent is depth spaces; e.g. a TextView with id title at depth 2 showing Hi
            // gives two spaces, then TextView #title "Hi".
            out.append(new String(new char[depth]).replace('\0', ' ')).append(view.getClass().getSimpleName())
                    .append(name.isEmpty() ? "" : " #" + name)
                    .append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
