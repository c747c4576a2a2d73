/*
 * Defines the schema of input.db: downloaded groups, the English unigram and bigram score tables,
 * and the chosen Chinese words.
 */
package privovan.icboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * english is unique, which lets the unigram "insert or ignore" skip known words.
     */
    private final String CREATE_ENGLISH_UNIGRAM = "create table tb_english_unigram(id integer primary key autoincrement,english text unique,times long,translate text)";
    private final String CREATE_ENGLISH_BIGRAM = "create table tb_english_bigram(id integer primary key autoincrement,preEnglish text,nextEnglish text,times long)";
    private final String DELETE_ENGLISH = "drop table if exists tb_english";
    private final String DELETE_ENGLISH_UNIGRAM = "drop table if exists tb_english_unigram";
    private final String DELETE_ENGLISH_BIGRAM = "drop table if exists tb_english_bigram";
    private final String DELETE_RECENT_SEARCH_WORD = "drop table if exists tb_recent";
    private final String DELETE_USER_UNIGRAM = "drop table if exists tb_user_unigram";
    private final String DELETE_USER_BIGRAM = "drop table if exists tb_user_bigram";
    private final String DELETE_USER_GROUP = "drop table if exists tb_user_group";
    /**
     * "if not exists" lets onUpgrade run this and keep existing chosen-word rows.
     */
    private final String CREATE_SELECTCHINESE = "create table if not exists tb_select_chinese(id integer primary key autoincrement,pinyin text,chinese text,trans text,frequency integer)";
    private final String CREATE_DOWNLOAD_GROUP_FILE = "create table tb_download_group(id integer primary key autoincrement,groupName text,groupPath text,createTime text,groupSize text,groupDesc text)";
    /**
     * Keeps one row per word pair; the bigram "insert or ignore" and updates depend on it.
     */
    private final String UNIQUE_PRE_NEXT = "create unique index pre_and_next on tb_english_bigram (preEnglish,nextEnglish)";

    public MyDatabaseHelper(Context context, String name,
                            int version) {
        // A null factory gives default cursors; every caller shown passes version 4.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The index is created after tb_english_bigram because it references that table.
        db.execSQL(CREATE_DOWNLOAD_GROUP_FILE);
        db.execSQL(CREATE_ENGLISH_UNIGRAM);
        db.execSQL(CREATE_ENGLISH_BIGRAM);
        db.execSQL(UNIQUE_PRE_NEXT);
        db.execSQL(CREATE_SELECTCHINESE);
    }

    /**
     * Any version change drops the English tables and rebuilds them empty, so learned counts are
     * lost; the picked Chinese words are kept. oldVersion and newVersion are not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //更新的时候，先删除之前版本遗留下来的
        db.execSQL(DELETE_ENGLISH);
        db.execSQL(DELETE_ENGLISH_BIGRAM);
        db.execSQL(DELETE_ENGLISH_UNIGRAM);
        // The tb_user_* and tb_recent tables are only dropped here; this helper never recreates
        // them.
        db.execSQL(DELETE_USER_BIGRAM);
        db.execSQL(DELETE_USER_GROUP);
        db.execSQL(DELETE_USER_UNIGRAM);
        db.execSQL(DELETE_RECENT_SEARCH_WORD);

        //再创建新的
        db.execSQL(CREATE_ENGLISH_BIGRAM);
        db.execSQL(CREATE_ENGLISH_UNIGRAM);
        // Dropping tb_english_bigram also dropped its index, so it is built again after the table.
        db.execSQL(UNIQUE_PRE_NEXT);
        db.execSQL(CREATE_SELECTCHINESE);
    }
}
