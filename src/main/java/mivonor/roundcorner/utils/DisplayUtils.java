/*
 * Helpers that measure the whole display and convert density-independent pixels to pixels.
 */
package mivonor.roundcorner.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The whole panel, system bars included.
     */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Scales by the display density: 20 dp is 40 px on an xhdpi screen, where the density is 2.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
