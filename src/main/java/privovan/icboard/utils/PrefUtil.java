/*
 * Reads and writes boolean and string values in the private preferences file "ePinyin". Every
 * method here shares that one store, so a value pushed under a key is read back by the matching
 * getter.
 */
package privovan.icboard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    /**
     * 存入一个boolean值
     */
    public static void pushBoolan(Context context, String key, boolean value) {
        // commit() writes on the calling thread, so the value is stored before this method
        // returns.
        context.getSharedPreferences("ePinyin",
                Activity.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 取出一个boolean值
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences("ePinyin",
                Activity.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 存入一个String
     */
    public static void pushString(Context context, String key, String value) {
        context.getSharedPreferences("ePinyin", Activity.MODE_PRIVATE).edit().putString(key, value).commit();

    }

    /**
     * 取出一个String
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("ePinyin", Activity.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
