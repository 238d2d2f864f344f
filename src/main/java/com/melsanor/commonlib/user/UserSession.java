/*
 * get creates the shared instance with preferences still null, and init opens the private
 * user_session file. login writes all profile fields in one batch, and isLogin decides from
 * sessionId alone. A second init only reopens the same file.
 */
package com.melsanor.commonlib.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in user's session, kept in SharedPreferences so it outlives the process. init must run
 * before the other calls.
 */
public class UserSession {
    private static UserSession INSTANCE;

    /**
     * Null until init runs; every other method reads it and throws before then.
     */
    private SharedPreferences preferences;

    public static UserSession get() {
        if (INSTANCE == null) {
            INSTANCE = new UserSession();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    public void login(String sessionId, String sessionKey, long userId, String nickname, String avatarUrl,
                      int userRole, boolean firstBind, String mobile, String openId) {
        // apply writes to disk in the background, but the in-memory values change at once, so an
        // isLogin right after login already sees the new session.
        preferences.edit()
                .putString("sessionId", sessionId)
                .putString("sessionKey", sessionKey)
                .putLong("userId", userId)
                .putString("nickname", nickname)
                .putString("avatarUrl", avatarUrl)
                .putInt("userRole", userRole)
                .putBoolean("firstBind", firstBind)
                .putString("mobile", mobile)
                .putString("openId", openId)
                .apply();
    }

    public boolean isLogin() {
        // A null or empty sessionId counts as logged out; the other stored fields are not checked.
        return !TextUtils.isEmpty(preferences.getString("sessionId", null));
    }
}
