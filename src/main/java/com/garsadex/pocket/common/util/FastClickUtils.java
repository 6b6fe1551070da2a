/*
 * Debounces clicks across the whole process with one static timestamp. A call within 700 ms after
 * the last accepted call counts as fast and does not move the timestamp; a zero or negative gap
 * counts as not fast.
 */
package com.garsadex.pocket.common.util;

/**
 * 快速点击方法工具(执行间隔小于700毫秒视为快速点击)
 */
public class FastClickUtils {
    /**
     * 上一次处理消息的时间
     */
    private static long lastClickTime;
    private static int PROCESS_MESSAGE_DELAY = 700;

    /**
     * 是否为快速输入
     *
     * @return true 为是 ,false 为不是
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < PROCESS_MESSAGE_DELAY) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
