/*
 * Carries one task search hit on top of the BaseContactVo fields: content, status, finish time,
 * due time and priority. writeToParcel appends these after the parent fields, and the Parcel
 * constructor, reached through CREATOR, reads them in the same order.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.task.pojo.Task;

/**
 * 任务搜索的对象
 * <p/>
 */
public class SearchTaskLineVo extends BaseContactVo implements Parcelable {
    /**
     * 正文
     */
    public String content;

    public Task.TaskStatue status;

    public long finishedTime;

    public long dueTime;

    /**
     * 优先级
     */
    public int priority;

    protected SearchTaskLineVo(Parcel in) {
        super(in);
        content = in.readString();
        // Status travels through writeSerializable and readSerializable, so a null status comes
        // back as null. The cast assumes this slot holds the Task.TaskStatue that writeToParcel
        // stored.
        status = (Task.TaskStatue) in.readSerializable();
        finishedTime = in.readLong();
        dueTime=in.readLong();
        priority=in.readInt();
    }

    public SearchTaskLineVo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeSerializable(status);
        dest.writeLong(finishedTime);
        dest.writeLong(dueTime);
        dest.writeInt(priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchTaskLineVo> CREATOR = new Creator() {
        public SearchTaskLineVo create(Parcel in) {
            return new SearchTaskLineVo(in);
        }

        public SearchTaskLineVo[] createArray(int size) {
            return new SearchTaskLineVo[size];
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
        // The text omits dueTime and priority, so log output shows only content, status and
        // finishedTime plus the parent's text.
        return "SearchTaskLineVo{" +
                "content='" + content + '\'' +
                ", status=" + status +
                ", finishedTime=" + finishedTime +
                "} " + super.toString();
    }
}
