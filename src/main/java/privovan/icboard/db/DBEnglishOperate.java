/*
 * Stores and ranks English words for completion and next-word suggestions, using two score tables.
 * tb_english_unigram holds single words and tb_english_bigram holds word pairs, each with a times
 * score. Lookups return up to 20 entries, highest times first. The update methods either raise a
 * score by 10 or add a row that starts at 1, so repeated updates soon outweigh rows loaded with
 * small counts. The insertValueInto methods load rows with given counts, stop at row limits from
 * ConstantValus and leave existing rows untouched; one cached instance reuses the helper from
 * BaseOperate.
 */
package privovan.icboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import privovan.icboard.utils.ConstantValus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBEnglishOperate extends BaseOperate {

    private static DBEnglishOperate instance;

    private DBEnglishOperate(Context context) {
        super(context);
    }

    /**
     * Caps every lookup by being appended as "limit 20" to the orderBy text.
     */
    private final int showMaxCount = 20;
    /**
     * Returned in this fixed order by the bigram lookup when no pair starts with the given word.
     */
    private String[] defalutEnglishFill = {"to", "the", "and", "for", "in", "is", "of", "you"};

    public static DBEnglishOperate getInstance(Context context) {
        if (instance == null) {
            instance = new DBEnglishOperate(context);
        }
        return instance;
    }

    /**
     * Matches with LIKE on the typed prefix and drops the exact word itself; because SQLite's LIKE
     * ignores ASCII case, typing "Th" finds "the", and the replace turns its leading "th" into
     * "Th", giving "The".
     */
    public List<String> findEnglishWordUnigram(String english) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_english_unigram", new String[]{"english"}, "english like ? and english != ?", new String[]{english + "%", english}, null, null, "times desc limit " + showMaxCount);
        List<String> englishList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // keep the typed prefix (with its case) in front of the suggestion
                String enWord = cursor.getString(0).replaceAll("^" + Pattern.quote(english.toLowerCase()), Matcher.quoteReplacement(english));
                englishList.add(enWord);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return englishList;
    }

    /**
     * tableName is pasted into the SQL text rather than bound as an argument, so callers pass a
     * fixed table name.
     */
    public long getTotal(String tableName) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + tableName, null);
        // count(*) yields one row whose first column holds the number of rows
        long total = cursor.moveToFirst() ? cursor.getLong(0) : 0;
        cursor.close();
        return total;
    }

    /**
     * A known word gains 10 and a new word starts at 1, so a word updated twice scores 11; the
     * cursor is closed before the write in both branches.
     */
    public void updateEnglishUnigram(String english) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_english_unigram", null, "english = ?", new String[]{english}, null, null, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            db.execSQL("update tb_english_unigram set times = times+10 where english = ?", new String[]{english});
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("english", english);
            values.put("times", 1);
            db.insert("tb_english_unigram", null, values);
        }
    }

    /**
     * Matches the previous word exactly, not by prefix, and never returns an empty list, because a
     * missing pair yields the eight default words.
     */
    public List<String> findEnglishWordBigram(String preEnglish) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_english_bigram", new String[]{"nextEnglish"}, "preEnglish = ?", new String[]{preEnglish}, null, null, "times desc limit " + showMaxCount);
        List<String> englishList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                String english = cursor.getString(0);
                englishList.add(english);
            } while (cursor.moveToNext());
        } else {

            for (String english : defalutEnglishFill) {
                englishList.add(english);
            }
        }
        cursor.close();
        return englishList;
    }

    /**
     * Same scoring as the unigram update but per pair; the unique index on (preEnglish,
     * nextEnglish) keeps one row per pair, so the update touches at most one row.
     */
    public void updateEnglishBigram(String preEnglish, String candidate) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.query("tb_english_bigram", null, "preEnglish = ? and nextEnglish = ?", new String[]{preEnglish, candidate}, null, null, null);

        if (cursor.moveToFirst()) {
            cursor.close();
            db.execSQL("update tb_english_bigram set times = times+10 where preEnglish = ? and nextEnglish = ?", new String[]{preEnglish, candidate});
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("preEnglish", preEnglish);
            values.put("nextEnglish", candidate);
            values.put("times", 1);
            db.insert("tb_english_bigram", null, values);
        }
    }

    /**
     * Writes nothing once the row count is above the cap; because english is unique, "insert or
     * ignore" keeps an existing word and its times as they are, and count is bound as text.
     */
    public void insertValueIntoUnigram(String word, long count) {
        if (getTotal("tb_english_unigram") > ConstantValus.TABLE_ENGLISH_UNIGRAM_COUNT) {
            return;
        }
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.execSQL("insert or ignore into tb_english_unigram (english,times) values (?,?)", new String[]{word, count + ""});
    }

    /**
     * Each call runs a count query first and stops once the count reaches the cap; a pair already
     * present is skipped by "insert or ignore" through the unique pair index.
     */
    public void insertValueIntoBigram(String preEnglish, String nextEnglish, long count) throws SQLiteDiskIOException {
        if (getTotal("tb_english_bigram") >= ConstantValus.TABLE_ENGLISH_BIGRAM_COUNT) {
            return;
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        db.execSQL("insert or ignore into tb_english_bigram(preEnglish,nextEnglish,times) values (?,?,?)", new String[]{preEnglish, nextEnglish, count + ""});
    }

    /**
     * Closes the shared helper; a later call to getWritableDatabase on the cached instance opens
     * the database again.
     */
    public void close() {
        mDatabaseHelper.close();
    }

}
