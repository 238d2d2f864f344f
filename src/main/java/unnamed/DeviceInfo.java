/*
 * Build.MODEL is read once, when the class is loaded.
 */
package unnamed;

import android.os.Build;

public class DeviceInfo {
    public static final String model = Build.MODEL;
}
