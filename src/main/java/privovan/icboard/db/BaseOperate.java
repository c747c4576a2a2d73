package privovan.icboard.db;

import android.content.Context;

public abstract class BaseOperate {

    public final MyDatabaseHelper mDatabaseHelper;

    protected BaseOperate(Context context) {
        // input.db is at schema version 4 here and in GroupFileOperate; raising it runs onUpgrade.
        mDatabaseHelper = new MyDatabaseHelper(context, "input.db", 4);
    }

}
