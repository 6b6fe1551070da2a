/*
 * One row of a subscription or conversation list, built from a Subscribe and parcelable. Equality
 * and hashing use only subscribeId, so two rows for the same subscription are equal whatever their
 * other fields hold. SubscribeLineFactory maps Subscribe objects to rows through copyFrom and can
 * drop rows whose id is not in the shared SubscribeIds.subscribeIds set. Two comparators order
 * rows either by subscribeTime descending or by sortId ascending.
 */
package com.garsadex.pocket.subscribe.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.subscribe.model.Subscribe;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 订阅列表／对话列表，单行的数据结构
 * <p/>
 */
public class SubscribeLineVo implements Parcelable {
    public long subscribeId;
    public long sortId;
    public int version;
    public int status;
    public ImJsonParser.ImPictureOrFile picture;
    public String name;
    public String description;
    public long subscribeTime;
    public long imPid;// 与订阅号的聊天的会话ID

    public SubscribeLineVo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscribeLineVo vo = (SubscribeLineVo) o;

        // Only subscribeId is compared, which keeps equals consistent with hashCode.
        if (subscribeId != vo.subscribeId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same scheme
        // Long.hashCode uses.
        return (int) (subscribeId ^ (subscribeId >>> 32));
    }

    @Override
    public String toString() {
        return "SubscribeLineVo{" +
                "id=" + subscribeId +
                ", name='" + name + '\'' +
                ", status=" + status +
                '}';
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    protected SubscribeLineVo(Parcel in) {
        subscribeId = in.readLong();
        sortId = in.readLong();
        version = in.readInt();
        status = in.readInt();
        picture = in.readParcelable(ImJsonParser.ImPictureOrFile.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        subscribeTime = in.readLong();
        imPid = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subscribeId);
        dest.writeLong(sortId);
        dest.writeInt(version);
        dest.writeInt(status);
        dest.writeParcelable(picture, flags);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeLong(subscribeTime);
        dest.writeLong(imPid);
    }

    public static class SubscribeLineFactory {
        /**
         * Returns null for a null Subscribe; otherwise returns a new row filled by copyFrom.
         */
        public static SubscribeLineVo fromSubscribe(Subscribe subscribe) {
            SubscribeLineVo vo;
            if (subscribe == null) {
                vo = null;
            } else {
                vo = new SubscribeLineVo();
                copyFrom(subscribe, vo);
            }

            return vo;
        }

        /**
         * Null or empty input gives an empty list. Null entries are skipped, so the result holds
         * no nulls and can be shorter than the input.
         */
        public static List<SubscribeLineVo> fromSubscribeList(List<Subscribe> subscribes) {
            List<SubscribeLineVo> vos = new ArrayList<SubscribeLineVo>();
            if (CollectionUtils.isNotEmpty(subscribes)) {
                for (Subscribe subscribe : subscribes) {
                    if (subscribe != null) {
                        vos.add(fromSubscribe(subscribe));
                    }
                }
            }
            return vos;
        }

        // 过滤 当前集合不在订阅id集中的数据 (合法性判断)
        public static void filterByIdSet(List<SubscribeLineVo> vos) {
            if (vos != null) {
                // Stepping i back after a removal rechecks the element that shifted into slot i.
                // For ids [5, 7] with only 7 in the set, 5 is removed, i goes to -1, and 7 is then
                // checked at index 0.
                for (int i = 0; i < vos.size(); i++) {
                    if (!SubscribeIds.subscribeIds.contains(vos.get(i).subscribeId)) {
                        vos.remove(i);
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Orders newer subscriptions first: a subscribeTime of 200 against 100 returns -1, so the 200
     * row comes earlier. Equal times, or equal subscribeIds, return 0.
     */
    public static class SubscribeTimeComparator implements Comparator {
        @Override
        public int compare(@NonNull Object lhs, @NonNull Object rhs) {
            return compareBySubscribeTime((SubscribeLineVo) lhs, (SubscribeLineVo) rhs);
        }

        public int compareBySubscribeTime(@NonNull SubscribeLineVo left, @NonNull SubscribeLineVo right) {
            if (left == right || left.equals(right)) {
                return 0;
            }

            if (left.subscribeTime == right.subscribeTime) {
                return 0;
            } else {
                return left.subscribeTime > right.subscribeTime ? -1 : 1;
            }
        }
    }

    public static class SubscribeIdComparator implements Comparator {
        @Override
        public int compare(@NonNull Object lhs, @NonNull Object rhs) {
            return compareBySortId((SubscribeLineVo) lhs, (SubscribeLineVo) rhs);
        }

        public int compareBySortId(@NonNull SubscribeLineVo left, @NonNull SubscribeLineVo right) {
            // Rows with equal subscribeId or equal sortId compare as 0; otherwise the smaller
            // sortId comes first.
            if (left == right || left.equals(right) || left.sortId == right.sortId) {
                return 0;
            }

            return left.sortId < right.sortId ? -1 : 1;
        }
    }

    /**
     * Shared by both factories. description takes shortDesc here, and the detail factory
     * overwrites it afterwards. picture is parsed from the logo by VoHelper.parsePicture.
     */
    protected static void copyFrom(Subscribe subscribe, SubscribeLineVo vo) {
        vo.subscribeId = subscribe.subscribeId;
        vo.sortId = subscribe.sortId;
        vo.version = subscribe.version;
        vo.status = subscribe.status;
        vo.name = subscribe.name;
        vo.description = subscribe.shortDesc;
        vo.picture = VoHelper.parsePicture(subscribe.logo);
        vo.subscribeTime = subscribe.subscribeTime;
        vo.imPid = subscribe.imPid;
    }

    public static final Creator<SubscribeLineVo> CREATOR = new Creator<SubscribeLineVo>() {
        @Override
        public SubscribeLineVo createFromParcel(Parcel in) {
            return new SubscribeLineVo(in);
        }

        @Override
        public SubscribeLineVo[] newArray(int size) {
            return new SubscribeLineVo[size];
        }
    };
}
