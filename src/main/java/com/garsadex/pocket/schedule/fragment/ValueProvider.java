package com.garsadex.pocket.schedule.fragment;

/**
 * 数据提供器
 */
public interface ValueProvider {
    /**
     * 提供数据
     *
     * @return 数据
     */
    Object provideValue();
}
