/*
 * A static list with no locking. It is written from lifecycle callbacks, which Android runs on the
 * main thread.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities in the order they were created; the last is the current one.
 * ActivityHelper keeps it in step.
 */
public class ActivityStack {
    public static final List<Activity> activities = new ArrayList<>();

    public static void push(Activity activity) {
        // contains keeps an activity from appearing twice, as when both init and onActivityCreated
        // push the launcher.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    public static void finishCurrent() {
        if (!activities.isEmpty()) {
            // finish only asks the activity to end; it stays in the list until onActivityDestroyed
            // removes it.
            activities.get(activities.size() - 1).finish();
        }
    }

    /** Finishes every activity but the current one. */
    public static void finishOthers() {
        // Walks down from the entry below the top. With one activity i starts at -1 and nothing
        // runs; with three, indexes 1 and then 0 are finished.
        for (int i = activities.size() - 2; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}
