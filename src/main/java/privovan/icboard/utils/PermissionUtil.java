/*
 * Answers three permission questions for a context: whether the app may show alert windows,
 * whether it may draw floating windows (with the check chosen by Android version), and whether a
 * named runtime permission is granted. The older checks call AppOpsManager.checkOp through
 * reflection with op code 24 and the caller's uid. Any failure there yields false.
 */
package privovan.icboard.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PermissionUtil {

    /**
     * 判断当前应用是否已经获取到弹框权限
     * @param context 上下文
     * @return 已获取时为 true
     */
    public static boolean checkAlertWindowsPermission(final Context context) {
        boolean result = false;
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return result;
            }
            // The method is looked up by name on the service's runtime class. If it is missing, an
            // exception is thrown and caught below, and the result is false.
            Class<?> appOpsClass = appOps.getClass();
            Class<?>[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return result;
            }
            Object[] args = new Object[3];
            args[0] = 24;
            // Outside an incoming binder call, this is the app's own uid.
            args[1] = Binder.getCallingUid();
            args[2] = context.getPackageName();
            int mode = ((Integer) method.invoke(appOps, args)).intValue();
            // Only MODE_ALLOWED counts; any other mode gives false.
            result = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断是否具有悬浮窗权限
     * @param context 可以传入ApplicationContext
     * @return 具有时为 true
     */
    public static boolean checkFloatPermission(Context context) {
        // Below Android 4.4, no check is made and the answer is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        //兼容到4.4版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // For Android 4.4 to 5.1 (API 19 to 22), both the service name and MODE_ALLOWED are
            // read through reflection instead of the constants.
            try {
                Class cls = Class.forName("android.content.Context");
                Field declaredField = cls.getDeclaredField("APP_OPS_SERVICE");
                declaredField.setAccessible(true);
                // The field is static, so the object passed to get is ignored.
                Object obj = declaredField.get(cls);
                if (!(obj instanceof String)) {
                    return false;
                }
                String serviceName = (String) obj;
                obj = cls.getMethod("getSystemService", String.class).invoke(context, serviceName);
                cls = Class.forName("android.app.AppOpsManager");
                Field declaredField2 = cls.getDeclaredField("MODE_ALLOWED");
                declaredField2.setAccessible(true);
                Method checkOp = cls.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
                int result = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                // Only an exact match with MODE_ALLOWED returns true. Any reflection or invocation
                // failure lands in the catch and returns false.
                if (result == declaredField2.getInt(cls)) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        } else {   // 6.0以后的再用检查权限的方法
           // Android 8.0 and later ask app ops directly, using this process's uid rather than
           // Binder.getCallingUid.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
               if (appOpsMgr == null){
                   return false;
               }
               int mode = appOpsMgr.checkOpNoThrow("android:system_alert_window", android.os.Process.myUid(),
                        context.getPackageName());
               // MODE_IGNORED is counted as granted along with MODE_ALLOWED.
               return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED;
            } else {
                // Android 6.0 to 7.1 (API 23 to 25) rely on the overlay setting.
                return Settings.canDrawOverlays(context);
            }
        }
    }

    /**
     * 是否具有某个权限
     * @param context 上下文
     * @param permission 权限名
     * @return 已授予时为 true
     */
    public static boolean havePermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
