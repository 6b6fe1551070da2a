package com.garsadex.pocket.notify.util;

/**
 * 比率计算,映射到0-100内
 */
public class PercentCalc {
    /**
     * 计算占比
     *
     * @param partial 部分
     * @param total   总数
     * @return 最后在0-100内的一个数(单位%)
     */
    public static int calcPercent(int partial, int total) {
        // Returns 0 when total is 0 instead of dividing by zero. Example: 1 of 3 gives 33.33,
        // rounded to 33; 2 of 3 rounds to 67. The result stays in 0-100 only while partial is
        // between 0 and total.
        return total == 0 ? 0 : Math.round((float) partial / total * 100);
    }
}
