/* Stand-in for MobSDK (push and deep-link services, not served by any registry): it keeps the application context. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }
}
