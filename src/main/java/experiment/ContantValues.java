package experiment;

/**
 * Description : 常量
 */
public class ContantValues {

    /*
     * 词汇量
     * */
    public static final int vocSize = 59848;
    /**
     * 实验折扣参数
     * 用于调解平滑过度度
     */
    public static final float startA = 0.037f;
    /**
     * uni_unsmoothed_probability文件起始词汇id
     */
    public static final int startId = 59848;
    /**
     * uni_unsmoothed_probability文件结束词汇id
     */
    public static final int endId = 59849;
    /**
     * uni_current_len 值, 起始id的词频
     */
    public static final int startUniNum = 1405378;
    /**
     * uni unsmoothed total 总和
     */
    public static final int totalUniNum = 13238172;
    /**
     * bi count 的综合
     */
    public static final int bi_total = 2306107;
    /**
     * 有成词集合的拼音最大编号
     */
    public static final int endCombineNumber = 43098;

}
