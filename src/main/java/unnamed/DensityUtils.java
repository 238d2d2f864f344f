/*
 * Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
 */
package unnamed;

import android.content.Context;

public class DensityUtils {
    /** dp to whole pixels for the screen's density, rounded. */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
