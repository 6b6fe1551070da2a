/*
 * Carries the settings for the shared map screen across an Intent as a Parcelable, set field by
 * field or through the chained Builder. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them: four ints, three booleans as single bytes, the location, and
 * then the extras Bundle.
 */
package com.garsadex.pocket.map;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.location.LocationPointInfo;

/**
 * 通用地图界面（选点、查看、分享）的选项，经 Intent 传给 BaseMapActivity。
 */
public class CommonMapOptions implements Parcelable {
    /** 标题文字资源，0 为默认 */
    public int title;
    /** 顶部提示文字资源，0 为不显示 */
    public int tip;
    /** 标题栏按钮文字资源 */
    public int iconResId;
    /** 定位点图标资源 */
    public int locationIconRes;
    /** 是否显示搜索栏 */
    public boolean searchable = true;
    /** 是否可以选点 */
    public boolean interactive;
    /** 以浮层方式打开（带进出动画，左上角为“取消”） */
    public boolean showLocation;
    /** 初始位置 */
    public LocationPointInfo location;
    /** 原样带回给调用方的数据 */
    public Bundle extras;

    public CommonMapOptions() {
    }

    public static class Builder {
        /**
         * build returns this same instance every time, so setters called after build also change
         * options that were already handed out.
         */
        private final CommonMapOptions options = new CommonMapOptions();

        public Builder setTitle(int title) {
            options.title = title;
            return this;
        }

        public Builder setTip(int tip) {
            options.tip = tip;
            return this;
        }

        public Builder setIconResId(int iconResId) {
            options.iconResId = iconResId;
            return this;
        }

        public Builder setSearchable(boolean searchable) {
            options.searchable = searchable;
            return this;
        }

        /**
         * The choosable flag is stored in the interactive field.
         */
        public Builder setChoosable(boolean choosable) {
            options.interactive = choosable;
            return this;
        }

        public Builder setLocation(LocationPointInfo location) {
            options.location = location;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            options.extras = extras;
            return this;
        }

        public CommonMapOptions build() {
            return options;
        }
    }

    /**
     * Any change to field order or type here must be mirrored in writeToParcel, or the later
     * fields are read from the wrong bytes.
     */
    protected CommonMapOptions(Parcel in) {
        title = in.readInt();
        tip = in.readInt();
        iconResId = in.readInt();
        locationIconRes = in.readInt();
        searchable = in.readByte() != 0;
        interactive = in.readByte() != 0;
        showLocation = in.readByte() != 0;
        // The LocationPointInfo class loader lets the nested Parcelable be rebuilt, and a null
        // location written by writeParcelable reads back as null.
        location = in.readParcelable(LocationPointInfo.class.getClassLoader());
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(title);
        dest.writeInt(tip);
        dest.writeInt(iconResId);
        dest.writeInt(locationIconRes);
        dest.writeByte((byte) (searchable ? 1 : 0));
        dest.writeByte((byte) (interactive ? 1 : 0));
        dest.writeByte((byte) (showLocation ? 1 : 0));
        dest.writeParcelable(location, flags);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; the platform uses it to recreate instances and arrays
     * from a Parcel.
     */
    public static final Creator<CommonMapOptions> CREATOR = new Creator<CommonMapOptions>() {
        @Override
        public CommonMapOptions createFromParcel(Parcel in) {
            return new CommonMapOptions(in);
        }

        @Override
        public CommonMapOptions[] newArray(int size) {
            return new CommonMapOptions[size];
        }
    };
}
