/*
 * get creates the shared instance on first use, and init passes the context straight to
 * JVerificationInterface.init.
 */
package unnamed;

import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;

public class SdkInitializer {
    private static SdkInitializer INSTANCE;

    public static SdkInitializer get() {
        if (INSTANCE == null) {
            INSTANCE = new SdkInitializer();
        }
        return INSTANCE;
    }

    /** Starts the carrier one-tap login SDK. */
    public void init(Context context) {
        JVerificationInterface.init(context);
    }
}
