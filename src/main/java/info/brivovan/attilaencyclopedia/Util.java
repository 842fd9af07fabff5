/*
 * Builds layout parameters from sizes given in density-independent pixels, for plain linear
 * layouts and for table rows. Each size is scaled by the screen density and cut to an int. At
 * density 1.5, 33 dp becomes 49.5 and then 49 pixels.
 */
package info.brivovan.attilaencyclopedia;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TableRow;

public class Util {
    public static LinearLayout.LayoutParams getLayoutParams(Context ctx, int width, int height) {
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, ctx.getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, ctx.getResources().getDisplayMetrics());

        return new LinearLayout.LayoutParams(w, h);
    }

    public static TableRow.LayoutParams getRowLayoutParams(Context ctx, int width, int height) {
        // The cast truncates the value instead of rounding it.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, ctx.getResources().getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, ctx.getResources().getDisplayMetrics());

        return new TableRow.LayoutParams(w, h);
    }
}
