/*
 * Registers one lifecycle callback per Application and mirrors activity creation and destruction
 * into ActivityStack. All the other callbacks do nothing, so the stack follows create and destroy
 * only, not pause or resume.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Feeds ActivityStack from the application's activity lifecycle. init runs from the launcher
 * activity, which is already created, so it is pushed there.
 */
public class ActivityHelper implements Application.ActivityLifecycleCallbacks {
    /**
     * Remembers which Application already has the callback, so a repeated init adds no second
     * callback.
     */
    private static Application registered;

    public static void init(Activity activity) {
        if (registered != activity.getApplication()) {
            registered = activity.getApplication();
            registered.registerActivityLifecycleCallbacks(new ActivityHelper());
        }
        // Pushes even when the callback is already registered; push skips an activity that is
        // already in the stack.
        ActivityStack.push(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing the activity on destroy keeps finished activities out of finishCurrent and
        // finishOthers.
        ActivityStack.remove(activity);
    }
}
