/*
 * Represents one carbon-copy group row: group id, name, type, and whether the group was found
 * locally. The factory turns each item of a MemberListResult into a row, looking up its gid
 * through GroupService2. A group that is not found gets unresolved set to true and keeps a null
 * name. Rows travel as Parcelables and are equal when their groupIds match.
 */
package com.garsadex.pocket.legwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.net.MemberListResult;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;

import java.util.ArrayList;
import java.util.List;

/**
 * 抄送人  vo
 * 分组
 */
public class LegWorkCCGroupLineVo implements Parcelable {
    public long groupId;
    public String groupName;
    public int groupType;
    /**
     * True when GroupService2 returned no group for groupId, so groupName is null.
     */
    public boolean unresolved;
    /** 部门已不在通讯录中（已删除） */
    public boolean deleted;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.groupName);
        dest.writeInt(this.groupType);
        dest.writeByte((byte) (this.unresolved ? 1 : 0));
    }

    /**
     * Only groupId counts, so rows differing in name, type or flags are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean b;
        if (obj instanceof LegWorkCCGroupLineVo) {
            LegWorkCCGroupLineVo vo = (LegWorkCCGroupLineVo) obj;
            b = (vo.groupId == groupId);
        } else {
            b = super.equals(obj);
        }
        return b;
    }

    @Override
    public String toString() {
        return "[groupname:" + groupName + "]";
    }

    public static final Parcelable.Creator<LegWorkCCGroupLineVo> CREATOR = new Creator<LegWorkCCGroupLineVo>() {

        @Override
        public LegWorkCCGroupLineVo createFromParcel(Parcel source) {
            LegWorkCCGroupLineVo vo = new LegWorkCCGroupLineVo();
            vo.groupId = source.readLong();
            vo.groupName = source.readString();
            vo.groupType = source.readInt();
            vo.unresolved = source.readByte() != 0;
            return vo;
        }

        @Override
        public LegWorkCCGroupLineVo[] newArray(int size) {
            return new LegWorkCCGroupLineVo[size];
        }

    };

    public static class GroupLineVoFactory {
        /**
         * Returns null for null input and an empty list when items is null. Rows keep the item
         * order.
         */
        public static List<LegWorkCCGroupLineVo> fromRosterGroups(MemberListResult memberListResult) {
            if (memberListResult == null) {
                return null;
            }
            List<LegWorkCCGroupLineVo> result = new ArrayList<LegWorkCCGroupLineVo>();

            List<MemberListResult.MemberItem> items = memberListResult.items;
            if (items != null) {
                for (MemberListResult.MemberItem item : items) {
                    LegWorkCCGroupLineVo vo = new LegWorkCCGroupLineVo();
                    // A new GroupService2 is created for each item.
                    Group group = new GroupService2().getGroup(item.gid);
                    vo.groupId = item.gid;
                    vo.groupType = item.type;
                    if (group != null) {
                        vo.groupName = group.name;
                        vo.unresolved = false;
                    } else {
                        vo.unresolved = true;
                    }
                    result.add(vo);
                }
            }
            return result;
        }
    }
}
