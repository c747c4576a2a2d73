/*
 * Base class for the database operators; each subclass instance builds its own helper over
 * input.db at version 4.
 */
package privovan.icboard.db;

import android.content.Context;

public abstract class BaseOperate {

    public final MyDatabaseHelper mDatabaseHelper;

    protected BaseOperate(Context context) {
        mDatabaseHelper = new MyDatabaseHelper(context, "input.db", 4);
    }

}
