/*
 * Builds count new instances through the no-argument constructor. If any instantiation fails, the
 * error is logged and the list is cleared, so callers get all count objects or none. A count of 0
 * or less gives an empty list.
 */
package com.garsadex.pockettest.utils;

import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用的假数据列表：用无参构造函数建 count 个对象；建不出来时列表为空。
 */
public class MockListFactory {

    public static <T> List<T> createList(Class<T> clazz, int count) {
        List<T> list = new ArrayList<T>();
        try {
            for (int i = 0; i < count; i++) {
                list.add(clazz.newInstance());
            }
        } catch (InstantiationException e) {
            AppLogger.error("MockListFactory", e);
            list.clear();
        } catch (IllegalAccessException e) {
            AppLogger.error("MockListFactory", e);
            list.clear();
        }
        return list;
    }
}
