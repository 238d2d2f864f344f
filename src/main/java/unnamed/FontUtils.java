/*
 * Wraps ResourcesCompat.getFont so callers turn a font resource id into a Typeface with one call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public class FontUtils {
    /** The font resource as a Typeface; null when it cannot be loaded. */
    public static Typeface getTypeface(Context context, int fontRes) {
        return ResourcesCompat.getFont(context, fontRes);
    }
}
