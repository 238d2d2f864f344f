/*
 * Runs the app's start path once and prints the outcome: Host.startApp, the launcher activity
 * built from the package manager's launch intent, initStartupData over the plugin channel, then a
 * wait for the server config before printing the status bar colour, the visible texts,
 * configValues and the calls sent to Dart.
 */
package com.melsanor.sophon;

import android.content.Intent;

import com.melsanor.sophon.main.FlutterBridgeActivity;
import com.melsanor.user.config.UserConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The app's start (README): not a test. It plays the host: the stand-in backend, the route cache,
 * the Application from the manifest and the launcher activity, then prints what the screen shows
 * and what Dart was sent.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launch {
    @Test
    public void start() throws Exception {
        MainApplication app = Host.startApp();
        System.out.println("Application: " + app.getClass().getName() + ", started");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        FlutterBridgeActivity activity = Robolectric.buildActivity(FlutterBridgeActivity.class, launcher).setup().get();
        Host.dartCalls(activity.getFlutterEngine().getDartExecutor(), "initStartupData", null);
        // The waitFor result is ignored; if the config never arrives, the printout shows whatever
        // configValues holds after about 10 s.
        Host.waitFor(() -> app.configValues.containsKey(UserConfig.class.getName())
                && app.configValues.containsKey("app_share_url"));
        // Integer.toHexString prints 0 for a fully transparent bar.
        System.out.println("Launcher: " + launcher.getComponent().getClassName() + ", status bar colour #"
                + Integer.toHexString(activity.getWindow().getStatusBarColor()));
        System.out.println("Screen (the Flutter view is drawn by the engine, not here):\n" + Host.screen(activity));
        System.out.println("Config from the server: " + app.configValues);
        System.out.println("Sent to Dart: " + activity.getFlutterEngine().getDartExecutor().sent);
    }
}
