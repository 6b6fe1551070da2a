/*
 * Carries one schedule search hit on top of the BaseContactVo fields: content, next run time,
 * mdtime, repeat type, a finished flag and the repeat definition (week mask, day list and end
 * time). writeToParcel writes the parent fields and then these eight values, and the Parcel
 * constructor that CREATOR calls reads them back in the same order. toString shows only content,
 * the two times and the repeat type.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

import java.util.List;

/**
 * 日程搜索的对象
 * <p/>
 */
public class SearchScheduleLineVo extends BaseContactVo implements Parcelable {

    public boolean finished;
    /**
     * 正文
     */
    public String content;
    /**
     * 执行时间
     */
    public long nextScheduleTime;
    /**
     * 时间
     */
    public long mdtime;
    /**
     * 重复类型
     */
    public int repeatType;

    /**
     * 重复时间定义
     */
    public int weekMask;// 周信息
    public List<Integer> weekDays;//日信息
    public long endTime;//结束重复


    public SearchScheduleLineVo() {
        super();
    }

    protected SearchScheduleLineVo(Parcel in) {
        super(in);
        content = in.readString();
        nextScheduleTime = in.readLong();
        mdtime = in.readLong();
        repeatType = in.readInt();
        // finished is stored as an int, so 1 reads back as true and any other value reads back as
        // false.
        finished = in.readInt() == 1;
        endTime = in.readLong();
        weekMask = in.readInt();
        // weekDays goes through writeList and readArrayList, so a null list is written as a null
        // marker and reads back as null. Its elements are read with Integer's class loader.
        weekDays = in.readArrayList(Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeLong(nextScheduleTime);
        dest.writeLong(mdtime);
        dest.writeInt(repeatType);
        dest.writeInt(finished ? 1 : 0);
        dest.writeLong(endTime);
        dest.writeInt(weekMask);
        dest.writeList(weekDays);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchScheduleLineVo> CREATOR = new Creator() {
        public SearchScheduleLineVo create(Parcel in) {

            return new SearchScheduleLineVo(in);
        }

        public SearchScheduleLineVo[] createArray(int size) {
            return new SearchScheduleLineVo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toString() {
        return "SearchScheduleLineVo{" +
                "content='" + content + '\'' +
                ", nextScheduleTime=" + nextScheduleTime +
                ", mdtime=" + mdtime +
                ", repeatType=" + repeatType +
                "} " + super.toString();
    }
}
