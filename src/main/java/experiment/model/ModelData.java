/*
 * Loads bigram and label count tables from asset text files into int arrays once, through a lazily
 * built singleton, and answers lookups by binary search. A bigram lookup picks a bucket from the
 * combined key, reads that bucket's bounds from an index array, and searches the sorted key array
 * within them, returning the value at the same position. Non-negative keys use the first set of
 * arrays, and negative keys are negated and use the second.
 */
package experiment.model;

import privovan.icboard.utils.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class ModelData {

    /**
     * volatile makes the assignment at the end of GetInstance publish the loaded arrays to threads
     * that skip the lock.
     */
    private static volatile ModelData instance;

    // 二元词频相关
    private static final int gap = 10000;
    private static final int gap2 = 200;
    private static final int key_length = 2438858;
    private static final int key2_length = 342411;
    private int[] keyIndex;
    private int[] keys;
    private int[] values;
    private int[] keyIndex2;
    private int[] keys2;
    private int[] values2;


    // 前词的字典数目
    private int[] labelKeys;
    // 前词对应的字典数目
    private int[] labelValues;
    private static final int slice = 214747;
    private static final int slice2 = 8873873;
    private static final int label_length = 101;


    // Map<前词数字,字典总数>
    Map<Integer, Integer> labelData;


    private ModelData() {
    }

    /**
     * Builds and loads on first call under the class lock, and hands the instance out only once
     * it has loaded; later calls return the same instance.
     */
    public static ModelData GetInstance() {
        if (instance == null) {
            synchronized (ModelData.class) {
                if (instance == null) {
                    ModelData data = new ModelData();
                    data.init();
                    instance = data;
                }
            }
        }
        return instance;
    }

    private void init() {
        try {
            // Each index array has two slots more than the bucket count, so keyIndex[firstNum + 1]
            // exists for the highest bucket.
            keyIndex = getArr("index.txt", gap + 1 + 1);
            keys = getArr("keys.txt", key_length);
            values = getArr("value.txt", key_length);

            keyIndex2 = getArr("index_fu.txt", gap2 + 1 + 1);
            keys2 = getArr("keys_fu.txt", key2_length);
            values2 = getArr("value_fu.txt", key2_length);

            labelKeys = getArr("label_keys.txt", label_length);
            labelValues = getArr("label_values.txt", label_length);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads one integer per line into an array of fixed length. Fewer lines leave trailing zeros,
     * while an open failure, a bad number or too many lines return null.
     */
    public int[] getArr(String fileName, int length) {
        int i = 0;
        BufferedReader br = null;
        int[] arr = new int[length];
        try {
            br = new BufferedReader(new InputStreamReader(BaseApplication.getContext().getAssets().open(fileName)));
            String temp;
            while ((temp = br.readLine()) != null) {
                arr[i] = Integer.parseInt(temp);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }

    /***
     * 二分查找value在数组arr中的位置, arr须按升序排列
     *
     * @param arr 一维标号数组
     * @param p 起始位置
     * @param r 结束位置
     * @param value 需要比较的元素
     * @return arr中存在value则返回value在arr中的位置 不存在返回-1
     */
    private int find(int[] arr, int p, int r, int value) {
        while (p <= r) {
            int mid = (p + r) / 2;
            if (value == arr[mid]) {
                return mid;
            } else if (arr[mid] < value) {
                p = mid + 1;
            } else {
                r = mid - 1;
            }
        }
        return -1;
    }

    public int findValue(int[] keyIndex,
                         int[] keyArr,
                         int[] valueArr,
                         int wordId,
                         int firstNum) {
        // The range starts one past keyIndex[firstNum] and ends at keyIndex[firstNum + 1]
        // inclusive; with keyIndex[2] = 9 and keyIndex[3] = 15, positions 10 to 15 are searched.
        int index = find(keyArr, keyIndex[firstNum] + 1, keyIndex[firstNum + 1], wordId);
        if (index == -1) {
            return -1;
        } else {
            return valueArr[index];
        }
    }


    /**
     * 查询组合键对应的二元词频
     *
     * @param wordIndex 组合键, 负数在第二组数据中查找
     * @return 对应的数目, 不存在返回null
     */
    public Integer getBiWordNum(int wordIndex) {
        int res;
        if (wordIndex >= 0) {
            // The bucket is the key divided by slice; key 500000 falls in bucket 2.
            int firstNum = wordIndex / slice;
            res = findValue(keyIndex, keys, values, wordIndex, firstNum);
        } else {
            int wordIndex2 = wordIndex * -1;
            // The negated key is shifted down by a fixed base before dividing by slice2 to pick
            // the bucket.
            int firstNum = (wordIndex2 - 372708821) / slice2;
            res = findValue(keyIndex2, keys2, values2, wordIndex2, firstNum);
        }

        // The -1 that findValue returns for an absent key becomes null for callers.
        return res == -1 ? null : res;
    }

    public Integer getLabelNum(int labelIndex) {
        // Searches all label_length positions, 0 to 100, of the sorted label keys.
        int index = find(labelKeys, 0, 100, labelIndex);
        if (index == -1) {
            return null;
        } else {
            return labelValues[index];
        }
    }
}
