/*
 * Splits startup into three calls for the caller to run in order: initFirst installs the RxJava
 * error hook, initSecond turns on router logging, and initWithContext starts the router with the
 * Application.
 */
package unnamed;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.plugins.RxJavaPlugins;

public class AppInitializer {
    /** Errors that reach no observer (e.g. after a screen is gone) are logged instead of crashing. */
    public static void initFirst() {
        RxJavaPlugins.setErrorHandler(e -> LogUtils.e("AppInitializer", "undelivered: " + e));
    }

    /** Router logs; must be set before the router starts. */
    public static void initSecond() {
        ARouter.openLog();
    }

    public static void initWithContext(Application application) {
        ARouter.init(application);
    }
}
