/*
 * Copies two serialized English language models from the app's assets into the English database. A
 * word-to-count map goes into the unigram table, and a list of word pairs with counts goes into
 * the bigram table. writeEnglishFileToTable hands each load to its own pool thread and returns at
 * once. Both loads therefore use the one DBEnglishOperate instance at the same time, and the
 * caller gets no signal when they finish. Read errors are printed and swallowed, which can leave a
 * table partly filled.
 */
package privovan.icboard.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import experiment.entity.EnglishBigram;

import privovan.icboard.db.DBEnglishOperate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取保存的文件信息
 */
public class FileTools {
    public static void writeEnglishFileToTable(Context context) throws IOException {
        final DBEnglishOperate mOp = DBEnglishOperate.getInstance(context);
        // Two threads, one per table, so the bigram load does not wait behind the unigram load.
        ExecutorService executorService = Executors.newFixedThreadPool(2);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                writeEnglishUnigram(mOp);
            }
        });
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                writeEnglishBigram(mOp);
            }
        });
        // the two loads still run; the pool's threads end after them
        executorService.shutdown();
    }

    /**
     * 将英文的unigram数据写入数据库表
     *
     * @param mOp 存储数据 database 操作类
     */
    private static void writeEnglishUnigram(DBEnglishOperate mOp) {
        Kryo kryo = new Kryo();
        Input input = null;
        try {
            input = new Input(BaseApplication.getContext().getAssets()
                    .open("model/english_unigram" + ".bin.data"));
            // This is read as a raw HashMap, so the file must hold String keys and Integer values.
            // Rows are inserted in the map's unordered iteration order.
            Map<String, Integer> resultMap = kryo.readObject(input, HashMap.class);
            if (resultMap != null) {
                for (Map.Entry<String, Integer> entry : resultMap.entrySet()) {
                    mOp.insertValueIntoUnigram(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                input.close();
            }
        }



    }

    /**
     * 将英文的bigram数据写入数据库
     *
     * @param mOp 存储数据的操作类
     */
    private static void writeEnglishBigram(DBEnglishOperate mOp)  {

        Kryo kryo = new Kryo();
        Input input = null;

        try {
            input = new Input(BaseApplication.getContext().getAssets()
                    .open("model/english_bigram" + ".bin.data"));
            // This is read as a raw ArrayList, so each element must be an EnglishBigram whose
            // previous word, next word and count make one row.
            List<EnglishBigram> resultList = kryo.readObject(input, ArrayList.class);
            if (resultList != null) {
                for (EnglishBigram en : resultList) {
                    mOp.insertValueIntoBigram(en.getPreWord(), en.getNextWord(), en.getCount());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLiteDiskIOException e) {
            e.printStackTrace();
        } finally {
            // The input is null only when the asset failed to open, the one case that skips the
            // close.
            if (input != null) {
                input.close();
            }
        }
    }
}
