/*
 * Gives the top inset in dp, using the status bar resource and, from Android P on with an
 * Activity, the display cutout's safe inset.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class NotchUtils {
    /**
     * Height of the top cutout, or of the status bar where it is taller, in dp.
     */
    public static int getNotchHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is absent, and the height then starts at 0 px.
        int heightPx = id > 0 ? resources.getDimensionPixelSize(id) : 0;
        // Below API 28, or for a non-Activity context, only the status bar height counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            // Root insets are null while the decor view is not attached, and then the cutout is
            // skipped.
            DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
            if (cutout != null) heightPx = Math.max(heightPx, cutout.getSafeInsetTop());
        }
        // Pixels are divided by density and rounded: 96 px at density 3 gives 32 dp, and 100 px
        // gives 33.
        return Math.round(heightPx / resources.getDisplayMetrics().density);
    }
}
