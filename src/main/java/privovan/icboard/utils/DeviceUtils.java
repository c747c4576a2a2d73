/*
 * Reads two device facts: the default display's metrics, filled into a fresh DisplayMetrics
 * through the window manager service, and the build's serial string, which NetUtil.insertRecord
 * sends as the user id.
 */
package privovan.icboard.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The screen's metrics and the device's serial number.
 */
public class DeviceUtils {

    public static DisplayMetrics getScreenDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }
}
