/*
 * Represents one group's row in a statistics list: a group id, its count and the resolved Group,
 * and it is parcelable. The factory turns id/count pairs into rows and skips pairs whose id is not
 * positive. It then resolves groups through a single EntityCache built for all collected ids and
 * removes rows whose group is not returned as active. A null pairs list yields an empty list.
 */
package com.garsadex.pocket.subscribe.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.subscribe.model.response.IdCountPairResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupStatisticsLineVo implements Parcelable {
    public long groupId;
    public Group group;
    public long count;

    public GroupStatisticsLineVo(long groupId, long count) {
        this.groupId = groupId;
        this.count = count;
    }

    /**
     * Reads groupId, group and count in the same order writeToParcel writes them, so both must
     * change together.
     */
    protected GroupStatisticsLineVo(Parcel in) {
        groupId = in.readLong();
        group = in.readParcelable(Group.class.getClassLoader());
        count = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeParcelable(group, flags);
        dest.writeLong(count);
    }

    public static class GroupLineVoFactory {
        public static List<GroupStatisticsLineVo> buildFromPairs(List<IdCountPairResponse> pairs) {
            List<GroupStatisticsLineVo> vos = new ArrayList<GroupStatisticsLineVo>();

            if (pairs != null) {
                GroupStatisticsLineVo vo;
                // A duplicate id is stored once in the set, but each pair still produces its own
                // row.
                Set<Long> idSet = new HashSet<Long>();
                for (IdCountPairResponse pair : pairs) {
                    if (pair.id > 0) {
                        vo = new GroupStatisticsLineVo(pair.id, pair.count);
                        vos.add(vo);
                        idSet.add(pair.id);
                    }
                }
                // The cache is built with the full id set before any lookup.
                EntityCache<Group> cache = new EntityCache<>(Group.class, idSet);

                Group group;
                // Stepping i back after a removal rechecks the row that shifted into slot i. For
                // rows [A, B] with A missing, A is removed, i goes to -1, and B is then checked at
                // index 0.
                for (int i = 0; i < vos.size(); i++) {
                    group = cache.getActive(vos.get(i).groupId);
                    if (group == null) {
                        vos.remove(i);
                        --i;
                    } else {
                        vos.get(i).group = group;
                    }
                }
            }
            return vos;
        }
    }

    public static final Creator<GroupStatisticsLineVo> CREATOR = new Creator<GroupStatisticsLineVo>() {
        @Override
        public GroupStatisticsLineVo createFromParcel(Parcel in) {
            return new GroupStatisticsLineVo(in);
        }

        @Override
        public GroupStatisticsLineVo[] newArray(int size) {
            return new GroupStatisticsLineVo[size];
        }
    };
}
