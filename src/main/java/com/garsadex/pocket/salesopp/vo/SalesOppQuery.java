/*
 * Holds the filters for the sales opportunity list: an optional period, a sort type, and lists of
 * owner, department and stage ids, each list starting empty rather than null.
 */
package com.garsadex.pocket.salesopp.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商机列表的筛选条件
 */
public class SalesOppQuery {

    /** 时间段：某年，或该年的某季度（1-4），或该年的某月（1-12）；0 为不限 */
    public static class Period {
        public int year;
        public int quarter;
        public int month;

        @Override
        public String toString() {
            // Prints all three fields, so a query for quarter 2 of a year shows quarter=2 and
            // month=0.
            return "Period{year=" + year + ", quarter=" + quarter + ", month=" + month + "}";
        }
    }

    /** 时间段，null 为不限 */
    public Period period;

    /** 排序方式 */
    public int sortType;

    /** 负责人 */
    public List<Long> memberIds = new ArrayList<Long>();

    /** 部门 */
    public List<Long> groupIds = new ArrayList<Long>();

    /** 阶段类型，空或只有 0 为全部 */
    public List<Integer> stages = new ArrayList<Integer>();

    public SalesOppQuery() {
    }
}
