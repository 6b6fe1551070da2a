/*
 * Carries one notification search hit (title, content and time) on top of the BaseContactVo fields
 * and lets it pass between Android components as a Parcelable. writeToParcel writes the parent's
 * fields first and then title, content and time. The Parcel constructor reads them back in that
 * same order, and CREATOR routes createFromParcel and newArray to that constructor and to a typed
 * array.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

/**
 * 通知搜索的对象
 * <p/>
 */
public class SearchNotifyLineVo extends BaseContactVo implements Parcelable {
    /**
     * 正文
     */
    public String content;
    /**
     * 标题
     */
    public String title;
    /**
     * 时间
     */
    public long time;

    public SearchNotifyLineVo() {
        super();
    }

    /**
     * Reads must match writeToParcel exactly: super first, then title before content, then time.
     * Swapping any two reads would shift every later value.
     */
    protected SearchNotifyLineVo(Parcel in) {
        super(in);
        title = in.readString();
        content = in.readString();
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchNotifyLineVo> CREATOR = new Creator() {
        public SearchNotifyLineVo create(Parcel in) {
            return new SearchNotifyLineVo(in);
        }

        public SearchNotifyLineVo[] createArray(int size) {
            return new SearchNotifyLineVo[size];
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
        return "SearchNotifyLineVo{" +
                "content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", time=" + time +
                "} " + super.toString();
    }
}
