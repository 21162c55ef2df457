package podcast.widget.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Screen size in pixels as an Integer width and height pair.
 */
public class DisplayUtils {
    /**
     * Get screen size in pixel
     *
     * @param context Application context
     * @return a pair of screen size, first for width, second for height
     */
    public static Pair getScreenSize(Context context) {
        // API 17 and above read real metrics directly; older devices go through reflection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? getRealScreenSize
                (context) : getRawScreenSize(context);
    }

    /**
     * Get screen size in pixel for android devices before 17(4.2)
     *
     * @param context Application context
     * @return a pair of screen size
     */
    private static Pair getRawScreenSize(Context context) {
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            // getRawWidth and getRawHeight are looked up reflectively, so any failure falls back
            // below.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            return new Pair<>(realWidth, realHeight);
        } catch (Exception e) {
            // Fallback metrics come from resources and may not cover the whole physical screen.
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Pair<>(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Get screen size in pixel for android 17(4.2) or above
     *
     * @param context Application context
     * @return a pair of screen size
     */
    @TargetApi(17)
    private static Pair getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // Real metrics report the full display size, system bars included.
        display.getRealMetrics(realMetrics);
        return new Pair<>(realMetrics.widthPixels, realMetrics.heightPixels);
    }
}
