/*
 * One page of the real-time position list, held in public fields. users starts as an empty list,
 * so callers can add to it without a null check; topCount stays null until it is set.
 */
package com.garsadex.pocket.worktrack.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时位置列表的一页：员工位置、是否还有更多，以及在线/失联/无需定位的人数。
 */
public class WtUserRealTimeVo {
    public List<WtUserPointVo> users = new ArrayList<WtUserPointVo>();
    public boolean hasMore;
    public TopCount topCount;

    /** 各标签页的人数 */
    public static class TopCount {
        /**
         * These are boxed Integers, so a count that was never filled in prints as null in
         * toString, not as 0.
         */
        public Integer onlineCount;
        public Integer lostCount;
        public Integer noPositionCount;

        public TopCount() {
        }

        @Override
        public String toString() {
            return "TopCount{online=" + onlineCount + ", lost=" + lostCount + ", noPosition=" + noPositionCount + '}';
        }
    }
}
