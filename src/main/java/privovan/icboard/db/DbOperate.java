/*
 * Keeps the Chinese words chosen in tb_select_chinese with a pinyin key, the toned spelling in
 * trans, and a frequency counter. Each public read or write takes the ReentrantLock, opens the
 * database, and closes it in finally before unlocking. As a result, every call is a separate
 * locked open-use-close cycle on the one cached instance. A stored preference can switch on a
 * one-time repair: on first construction the flag is read and then cleared, and the next
 * queryUserGroup rebuilds every pinyin from trans and resets each frequency to 1 before reading.
 */
package privovan.icboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import experiment.entity.WordEntity;

import privovan.icboard.utils.PinyinUtil;
import privovan.icboard.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DbOperate extends BaseOperate {

    private static DbOperate instance;

    /**
     * Reads the flag with a default of true and at once stores false, so only a construction that
     * finds no false stored sees true, even if the repair never runs afterwards.
     */
    private DbOperate(Context context) {
        super(context);
        mContext = context;
        resumeDB = PrefUtil.getBoolean(context, "resume_frequency", true);
        PrefUtil.pushBoolan(context, "resume_frequency", false);
        count = 0;
    }

    private Context mContext;
    private boolean resumeDB;//先修复数据
    private int count;
    /**
     * Serializes the locked methods so one caller's db.close() cannot run while another locked
     * call is using the database.
     */
    final transient ReentrantLock lock = new ReentrantLock();

    /**
     * Class-level synchronization makes concurrent first callers share one instance; the context
     * of the first caller is the one kept.
     */
    public static DbOperate getInstance(Context context) {
        synchronized (DbOperate.class) {
            if (instance == null) {
                instance = new DbOperate(context);
            }
            return instance;
        }
    }

    /**
     * Returns false only when a row was read; an exception is printed and also gives true, the
     * same as an empty table.
     */
    public boolean isEmpty(String tableName) {
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            cursor = db.query(tableName, null, null, null, null, null, null);
            boolean hasRow = cursor.moveToFirst();
            cursor.close();
            if (hasRow) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return true;
    }

    /**
     * Runs on the caller's open database without locking, and returns 0 both when no row matches
     * and when the stored frequency is 0, so callers cannot tell those apart.
     */
    private int containsWord(String chinese, String spell, SQLiteDatabase db) {
        int frequency = 0;
        Cursor cursor = db.query("tb_select_chinese", new String[]{"frequency"}, "chinese = ? and pinyin = ?", new String[]{chinese, spell}, null, null, null);
        if (cursor.moveToFirst()) {
            frequency = cursor.getInt(0);
        }
        cursor.close();
        return frequency;
    }

    /**
     * Rewrites each row's pinyin from its toned trans and sets frequency to 1, matching rows by
     * chinese and trans. The single ContentValues is reused because both keys are overwritten on
     * every pass. It takes no lock; queryUserGroup calls it while holding the lock, and clearing
     * the flag limits it to one run per instance.
     */
    public void resumeDB(SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        Cursor cursor = db.query("tb_select_chinese", new String[]{"chinese", "trans"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String chinese = cursor.getString(0);
                String trans = cursor.getString(1);
                String pinyin = PinyinUtil.pinyinWithoutTone(trans);

                values.put("pinyin", pinyin);
                values.put("frequency", 1);
                db.update("tb_select_chinese", values, "chinese = ? and trans = ?", new String[]{chinese, trans});
            } while (cursor.moveToNext());
        }
        cursor.close();
        resumeDB = false;
    }

    /**
     * Builds a WordEntity per row with emission fixed at 1.0F; the catch takes every Exception,
     * including SQLiteDatabaseLockedException, so callers get whatever list was built so far,
     * possibly empty.
     */
    public List<WordEntity> queryUserGroup() throws SQLiteDatabaseLockedException {
        lock.lock();
        SQLiteDatabase db = null;
        Cursor cursor;
        List<WordEntity> wordList = new ArrayList<>();

        try {
            db = mDatabaseHelper.getWritableDatabase();
            // The repair runs before the read so the returned list already carries rebuilt pinyin.
            if (resumeDB) {
                resumeDB(db);
            }

            cursor = db.query("tb_select_chinese", new String[]{"chinese", "pinyin", "frequency", "trans"}, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    String word = cursor.getString(0);
                    String pinyin = cursor.getString(1);
                    int frequency = cursor.getInt(2);
                    Log.d("frequency", "queryUserGroup: " + frequency);
                    String trans = cursor.getString(3);
                    WordEntity wordEntity = new WordEntity(word);
                    wordEntity.setPinyin(pinyin);
                    wordEntity.setFrequency(frequency);
                    wordEntity.setEmission(1.0F);
                    wordEntity.setSpellWithTone(trans);
                    wordList.add(wordEntity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
        return wordList;
    }

    /**
     * Check and write happen under one lock, so no other locked call slips between them; picking a
     * new word twice gives frequency 1, then 2.
     */
    public void insertIntoSelectWordIntoTable(String chinese, String pinyin, String trans) {
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = mDatabaseHelper.getWritableDatabase();
            int frequency = containsWord(chinese, pinyin, db);
            if (frequency != 0) {
                updateFrequency(chinese, pinyin, frequency, db);
            } else {
                insertSelectWord(chinese, pinyin, trans, db);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            lock.unlock();
        }
    }

    /**
     * Both branches store 1, so every new word starts at frequency 1 whatever its length.
     */
    private void insertSelectWord(String chinese, String spell, String trans, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("chinese", chinese);
        values.put("pinyin", spell);
        values.put("trans", trans);
        if (chinese.length() == 1) {
            values.put("frequency", 1);
        } else {
            values.put("frequency", 1);
        }
        db.insert("tb_select_chinese", null, values);
    }

    /**
     * Both branches add 1; the row is found by chinese and pinyin, and trans is left unchanged.
     */
    private void updateFrequency(String chinese, String pinyin, int frequency, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        if (chinese.length() == 1) {
            values.put("frequency", frequency + 1);
        } else {
            values.put("frequency", frequency + 1);
        }
        db.update("tb_select_chinese", values, "chinese = ? and pinyin = ?", new String[]{chinese, pinyin});
    }

    /**
     * Closes the helper without taking the lock.
     */
    public void close() {
        mDatabaseHelper.close();
    }

}
