/*
 * A Parcelable value object for one time slot in an attendance setup, holding its text, time
 * limits, position and state fields. writeToParcel and the Parcel constructor move all twelve
 * fields in one fixed order, and copy duplicates them all. Ordering compares position only. equals
 * treats every unselected, unchecked item as the same value.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自定义考勤组-时间条目
 *
 */
public class RepeatTimeItem implements Parcelable, Comparable {

    // 新添加的字段也要在 copy 中复制
    public String key;
    public String value;
    public String extra;
    public int type;
    public int selected;
    public int position;
    public String time;
    public int checkState;
    public int operateState;
    public String startLimit;
    public String endLimit;
    public int index;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public int compareTo(Object o) {
        return compareWith((RepeatTimeItem) o);
    }

    public RepeatTimeItem() {
    }

    /**
     * key, value and extra get fresh String objects, and the other fields are assigned directly.
     * That is enough, because Strings are immutable and the rest are ints.
     */
    public RepeatTimeItem copy() {
        RepeatTimeItem d = new RepeatTimeItem();
        d.key = this.key == null ? null : new String(this.key);
        d.value = this.value == null ? null : new String(this.value);
        d.extra = this.extra == null ? null : new String(this.extra);
        d.type = this.type;
        d.selected = this.selected;
        d.position = this.position;
        d.time = this.time;
        d.checkState = this.checkState;
        d.operateState = this.operateState;
        d.startLimit = this.startLimit;
        d.endLimit = this.endLimit;
        d.index = this.index;
        return d;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field on one side only would shift every later read.
     */
    public RepeatTimeItem(Parcel in) {
        super();
        this.key = in.readString();
        this.value = in.readString();
        this.extra = in.readString();
        this.type = in.readInt();
        this.selected = in.readInt();
        this.position = in.readInt();
        this.time = in.readString();
        this.checkState = in.readInt();
        this.operateState = in.readInt();
        this.startLimit = in.readString();
        this.endLimit = in.readString();
        this.index = in.readInt();
    }

    /**
     * Orders by position ascending, so position 1 comes before position 3. Equal positions compare
     * as 0.
     */
    public int compareWith(RepeatTimeItem o) {
        if (this == null && o != null) {
            return 1;
        } else if (this != null && o == null) {
            return -1;
        } else if (this == null && o == null) {
            return 0;
        } else if (this.position > o.position) {
            return 1;
        } else if (this.position < o.position) {
            return -1;
        }
        return 0;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
     * returns a plain array of the given size.
     */
    public static Parcelable.Creator<RepeatTimeItem> CREATOR = new Parcelable.Creator<RepeatTimeItem>() {
        public RepeatTimeItem createFromParcel(Parcel in) {
            return readFrom(in);
        }

        public RepeatTimeItem[] newArray(int size) {
            return createArray(size);
        }

        public RepeatTimeItem readFrom(Parcel in) {
            return new RepeatTimeItem(in);
        }

        public RepeatTimeItem[] createArray(int size) {
            return new RepeatTimeItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.key);
        out.writeString(this.value);
        out.writeString(this.extra);
        out.writeInt(this.type);
        out.writeInt(this.selected);
        out.writeInt(this.position);
        out.writeString(this.time);
        out.writeInt(this.checkState);
        out.writeInt(this.operateState);
        out.writeString(this.startLimit);
        out.writeString(this.endLimit);
        out.writeInt(this.index);
    }

    public boolean equals(Object o) {
        boolean ret = false;
        if (o == null) {
            // do nothing.
        } else if (o instanceof RepeatTimeItem) {
            RepeatTimeItem r = (RepeatTimeItem) o;
            // Any two items with selected 0 and checkState 0 are equal whatever their other
            // fields, for example value 08:00 and value 09:00. Otherwise value, selected,
            // position, time and checkState must all match, while key, extra, type, index and the
            // limits are ignored.
            if (selected == 0 && selected == r.selected && checkState == 0 && checkState == r.checkState) {
                return true;
            }
            if (android.text.TextUtils.equals(this.value, r.value) && this.selected == r.selected
                    && this.position == r.position && android.text.TextUtils.equals(this.time, r.time)
                    && this.checkState == r.checkState) {
                return true;
            }
        }
        return ret;
    }

}
