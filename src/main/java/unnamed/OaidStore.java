/*
 * Stores the id under the key oaid in the device_ids preferences using apply; BaseApplication's
 * instance must exist first.
 */
package unnamed;

import android.content.Context;

import com.melsanor.commonlib.base.BaseApplication;

/**
 * Keeps the device's OAID (advertising id) for the app's later requests.
 */
public class OaidStore {
    public static void save(String oaid) {
        BaseApplication.getInstance().getSharedPreferences("device_ids", Context.MODE_PRIVATE).edit().putString("oaid", oaid).apply();
    }
}
