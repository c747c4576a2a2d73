/*
 * Shows a short toast from one of two string resources: the Chinese one when the system language
 * constant equals "zh", otherwise the English one.
 */
package privovan.icboard.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(int englishId,int chineseId,Context mContext){
        boolean isChinese = ConstantValus.SYSTEM_LANGUAGE.equals("zh");
        if (isChinese) {
            Toast.makeText(mContext, chineseId, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, englishId, Toast.LENGTH_SHORT).show();
        }
    }
}
