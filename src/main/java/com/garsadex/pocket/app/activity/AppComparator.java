/*
 * Orders App objects for sorting: null entries go to the end, then apps are ordered by ascending
 * no, with ties broken by ascending appID. The raw compare casts both arguments to App and
 * delegates to compareApps.
 */
package com.garsadex.pocket.app.activity;

import com.garsadex.pocket.app.pojo.App;

import java.util.Comparator;

/**
 * 应用的比较类
 */
public class AppComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareApps((App) lhs, (App) rhs);
    }

    /**
     * nullable的比较器
     */
    public int compareApps(App lhs, App rhs) {
        int result = 0;
        // The same reference, including two nulls, yields 0 without reading any field.
        if (lhs != rhs) {
            if (lhs == null) {
                result = 1;
            } else if (rhs == null) {
                result = -1;
            } else if (lhs.no > rhs.no) {
                // lhs大于rhs,排列靠后
                result = 1;
            } else if (lhs.no < rhs.no) {
                // lhs小于rhs,排列靠前
                result = -1;
            } else if (lhs.appID > rhs.appID) {
                result = 1;
            } else if (lhs.appID < rhs.appID) {
                result = -1;
            }
        }
        return result;
    }
}
