/*
 * Records which word groups have been downloaded, one row each in tb_download_group. It compares a
 * group's stored createTime with a fresh one to tell whether a newer copy exists. It uses its own
 * helper over the same input.db file and version as the BaseOperate subclasses.
 */
package privovan.icboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import privovan.icboard.entity.GroupFileInfo;

/**
 * Records downloaded word groups in tb_download_group. Each method opens and closes the database
 * itself, one call at a time, so no call closes it under another.
 */
public class GroupFileOperate {

    /**
     * A second helper over input.db, separate from the one in BaseOperate.
     */
    private MyDatabaseHelper mHelper = null;

    private static GroupFileOperate instance;

    private GroupFileOperate(Context context){
        mHelper = new MyDatabaseHelper(context, "input.db", 4);
    }

    public static GroupFileOperate getInstance(Context context) {
        if (instance == null) {
            instance = new GroupFileOperate(context);
        }
        return instance;
    }

    /**
     * The id comes from groupFileInfo, not from autoincrement.
     */
    public synchronized void insertFileIntoGroup(GroupFileInfo groupFileInfo){
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", groupFileInfo.getId());
        values.put("groupName", groupFileInfo.getGroupName());
        values.put("groupPath", groupFileInfo.getGroupPath());
        values.put("createTime", groupFileInfo.getCreateTime());
        values.put("groupSize", groupFileInfo.getGroupSize());
        values.put("groupDesc", groupFileInfo.getGroupDesc());

        db.insert("tb_download_group", null, values);
        db.close();
    }

    /**
     * True only when a row with this groupName exists and its createTime text differs; a group
     * with no row gives false. Comparison is plain string equality, so stored "a" against given
     * "b" is true even if "b" is older, and only the first matching row is checked.
     */
    public synchronized boolean isUpdate(GroupFileInfo groupFileInfo) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_download_group", new String[]{"createTime"}, "groupName=?", new String[]{groupFileInfo.getGroupName()}, null, null, null);
        if (cursor.moveToFirst()) {
            String createTime = cursor.getString(0);
            cursor.close();
            if (!createTime.equals(groupFileInfo.getCreateTime())) {
                db.close();
                return true;
            }
            db.close();
            return false;
        }

        cursor.close();
        db.close();
        return false;
    }

    /**
     * True when any row has this groupName.
     */
    public synchronized boolean isDownload(String groupName) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_download_group", null, "groupName=?", new String[]{groupName}, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return true;
        } else {
            cursor.close();
            db.close();
            return false;
        }
    }

    /**
     * Finds the row by id and rewrites every other column, groupName included; the id is bound as
     * text.
     */
    public synchronized void updateGroupFile(GroupFileInfo groupFileInfo) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("groupName", groupFileInfo.getGroupName());
        values.put("groupPath", groupFileInfo.getGroupPath());
        values.put("createTime", groupFileInfo.getCreateTime());
        values.put("groupSize", groupFileInfo.getGroupSize());
        values.put("groupDesc", groupFileInfo.getGroupDesc());

        db.update("tb_download_group", values, "id = ?", new String[]{groupFileInfo.getId() + ""});
        db.close();
    }
}
