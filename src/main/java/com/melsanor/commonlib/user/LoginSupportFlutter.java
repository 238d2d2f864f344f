/*
 * The shared instance holds the auth activity and a resumed flag. Setting an activity resets the
 * flag to false until setActivityResumed runs, and clearing drops both.
 */
package com.melsanor.commonlib.user;

import android.app.Activity;

/**
 * Knows the carrier's auth page while it is open, and whether it is in front, so the Flutter side of
 * the login flow can reach it.
 */
public class LoginSupportFlutter {
    private static LoginSupportFlutter INSTANCE;

    /**
     * Kept until clearCurrentActivity or a new setCurrentActivity replaces it.
     */
    public Activity currentActivity;
    public boolean resumed;

    public static LoginSupportFlutter get() {
        if (INSTANCE == null) {
            INSTANCE = new LoginSupportFlutter();
        }
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        resumed = false;
    }

    public void setActivityResumed() {
        resumed = true;
    }

    public void clearCurrentActivity() {
        currentActivity = null;
        resumed = false;
    }
}
