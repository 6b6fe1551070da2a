/*
 * Describes one sales stage by a type code, a display name, a success percentage and a deletion
 * mark, and moves it through parcels, Java serialization and the protobuf PB_SalesChanceStep.
 * equals and compareTo use different fields: equality looks only at name and percent, while
 * ordering looks at percent and then type, so stages equal under equals can still compare as
 * non-zero.
 */
package com.garsadex.pocket.salesopp.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.protobuf.PB_SalesChanceStep;

import java.io.Serializable;

/**
 * 销售阶段对象
 */

public class SalesStage implements Parcelable, Serializable, Comparable<SalesStage> {

    private static final long serialVersionUID = 1758955766817882205L;

    public static final double UNUSED_PERCENT = 1.0D;
    public static final int UNUSED = -99;
    public static final int EARLY_TALKS = 1;
    public static final int FOLLOW_UP = 2;
    public static final int REPORT_PROJECT = 3;
    public static final int BUSINESS_TALKS = 4;
    public static final int WIN = 5;
    public static final int LOSE = 6;

    public int type; //上面的静态变量
    public String name; //销售阶段名称
    public double percent; //成功几率

    //销售阶段标识，是否已删除
    public boolean isDeleted;

    public SalesStage() {
    }

    public SalesStage(int type, String name, double percent, boolean isDeleted) {
        this.type = type;
        this.name = name;
        this.percent = percent;
        this.isDeleted = isDeleted;
    }

    @Override
    public String toString() {
        // The UNUSED type shows only its name plus a space; other types append the percent
        // truncated to an int, so percent 30.7 prints as "(30%)".
        if (type == UNUSED)
            return this.name + " ";
        else
            return this.name + " (" + (int) this.percent + "%)";
    }

    public SalesStage(Parcel in) {
        type = in.readInt();
        name = in.readString();
        percent = in.readDouble();
        // isDeleted travels as a boxed Serializable and is unboxed here, matching
        // writeSerializable in writeToParcel.
        isDeleted = (Boolean) in.readSerializable();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SalesStage) {
            SalesStage step = (SalesStage) o;
            // A null name on the argument is overwritten with an empty string before comparing,
            // which changes the passed object.
            if (step.name == null) {
                step.name = "";
            }
            return step.name.equals(name) && step.percent == percent;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeDouble(percent);
        dest.writeSerializable(isDeleted);
    }

    public static final Creator<SalesStage> CREATOR = new Creator<SalesStage>() {
        @Override
        public SalesStage createFromParcel(Parcel source) {
            return new SalesStage(source);
        }

        @Override
        public SalesStage[] newArray(int size) {
            return new SalesStage[size];
        }
    };

    /**
     * A null stage gives null; otherwise type maps to scstep and percent to percentage, name is
     * copied, and isDeleted is dropped.
     */
    public static PB_SalesChanceStep convertStep(SalesStage head) {
        PB_SalesChanceStep step = null;
        if (head != null) {
            step = new PB_SalesChanceStep();
            step.name = head.name;
            step.percentage = head.percent;
            step.scstep = head.type;
        }
        return step;
    }

    @Override
    public int compareTo(@NonNull SalesStage that) {
        // Percent exactly 1.0 sorts last, 0.0 just before it, and the rest ascend by percent, with
        // ties broken by type; for percents 30, 0, 60 and 1.0 the order is 30, 60, 0, 1.0.
        // Distinct objects never compare as 0: with equal percent and equal type, both directions
        // return -1.
        int res = -1;
        if (this == that) {
            res = 0;
        } else if (this.percent == 1.0D && that.percent != 1.0D) {
            res = 1;
        } else if (that.percent == 1.0D && this.percent != 1.0D) {
            res = -1;
        } else if (this.percent == 0.0D && that.percent != 0.0D) {
            res = 1;
        } else if (that.percent == 0.0D && this.percent != 0.0D) {
            res = -1;
        } else if (this.percent == that.percent) {
            if (this.type - that.type > 0)
                res = 1;
            else
                res = -1;
        } else if (!(this.percent - that.percent <= 0.0D))
            res = 1;
        else
            res = -1;
        return res;
    }
}
