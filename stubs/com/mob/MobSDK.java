/* Stand-in for MobSDK (push and deep-link services, not served by any registry): it keeps the context. */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
