/*
 * Holds per-group member summaries, each with a group id, a type and a count; null constructor
 * arguments are stored as 0.
 */
package com.garsadex.pocket.roster.net;

import java.util.List;

/**
 * 组内的人员列表内容：分组信息
 */
public class MemberListResult {

    public static class MemberItem {
        public MemberItem(Long _item1, Integer _item2, Integer _item3) {
            // Example: new MemberItem(null, 2, null) gives gid 0, type 2 and count 0.
            gid = _item1 == null ? 0 : _item1;
            type = _item2 == null ? 0 : _item2;
            count = _item3 == null ? 0 : _item3;
        }

        public long gid;
        public int type;
        public int count;
    }

    public List<MemberItem> items;
}
