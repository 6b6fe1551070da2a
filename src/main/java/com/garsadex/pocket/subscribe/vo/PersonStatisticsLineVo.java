/*
 * A contact row in a person statistics list that stores the count as sortKey on top of
 * BaseContactVo. The factory builds rows from pairs with positive ids, passes the list through
 * VoHelper.filterContacts, then sorts it. compareTo delegates to compareByServerId, which here
 * compares by sortKey descending, so higher counts come first. A null pairs list yields an empty
 * list.
 */
package com.garsadex.pocket.subscribe.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.subscribe.model.response.IdCountPairResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PersonStatisticsLineVo extends BaseContactVo {
    public long sortKey;

    /**
     * Passes 0 as the first superclass argument, and the pair's id becomes the server id.
     */
    private PersonStatisticsLineVo(long serverId, long sortKey) {
        super(0L, serverId);
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(Object other) {
        return compareByServerId((BaseContactVo) other);
    }

    /**
     * The superclass fields are read first and sortKey last, matching writeToParcel.
     */
    protected PersonStatisticsLineVo(Parcel in) {
        super(in);
        sortKey = in.readLong();
    }

    @Override
    public int compareByServerId(BaseContactVo another) {
        if (this == another) {
            return 0;
        }

        // Subtracts this key from the other's, so larger keys sort first. For keys 10 and 3 the
        // result is 3 - 10 = -7, so the row with 10 comes earlier.
        return (int) (((PersonStatisticsLineVo) another).sortKey - sortKey);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(sortKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static class PersonLineVoFactory {
        public static List<PersonStatisticsLineVo> buildFromPairs(List<IdCountPairResponse> pairs) {
            List<PersonStatisticsLineVo> vos = new ArrayList<PersonStatisticsLineVo>();

            if (pairs != null) {
                PersonStatisticsLineVo vo;
                for (IdCountPairResponse pair : pairs) {
                    if (pair.id > 0) {
                        vo = new PersonStatisticsLineVo(pair.id, pair.count);
                        vos.add(vo);
                    }
                }
                VoHelper.filterContacts(vos);
                Collections.sort(vos);
            }

            return vos;
        }
    }

    public static final Creator<PersonStatisticsLineVo> CREATOR = new Creator<PersonStatisticsLineVo>() {
        @Override
        public PersonStatisticsLineVo createFromParcel(Parcel in) {
            return new PersonStatisticsLineVo(in);
        }

        @Override
        public PersonStatisticsLineVo[] newArray(int size) {
            return new PersonStatisticsLineVo[size];
        }
    };
}
