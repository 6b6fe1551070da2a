/*
 * Holds a permission as lists of person ids and group ids, converts it to and from PB_PermitItem,
 * and carries it through Android Parcels. The copy constructor and both converters copy each list
 * into a new ArrayList, so the result never shares a list with its source, and a null list stays
 * null. Parceling writes pids and then gids, and reads them back in that order.
 */
package com.garsadex.pocket.cloud.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_PermitItem;

import java.util.ArrayList;
import java.util.List;

public class JSON_PermitItem implements Parcelable {
	/**
	 * 人员id列表
	 */
	public List<Long> pids;

	/**
	 * 部门id列表
	 */
	public List<Long> gids;


    //------------构造器-----------------
    public JSON_PermitItem() {
    }

    /**
     * A null source, or null lists inside it, leave the new item's lists null.
     */
    public JSON_PermitItem(JSON_PermitItem from) {
        if (from != null) {
            if (from.pids != null) {
                this.pids = new ArrayList<Long>(from.pids);
            }
            if (from.gids != null) {
                this.gids = new ArrayList<Long>(from.gids);
            }
        }
    }


    //-----------------转换器------------------
    public static JSON_PermitItem convert2JSON(PB_PermitItem from) {
        if (from == null) {
            return null;
        }
        JSON_PermitItem ret = new JSON_PermitItem();
        if (from.pids != null) {
            ret.pids = new ArrayList<Long>(from.pids);
        }
        if (from.gids != null) {
            ret.gids = new ArrayList<Long>(from.gids);
        }
        return ret;
    }

    public static PB_PermitItem convert2JNIObject(JSON_PermitItem from) {
        if(from == null){
            return null;
        }
        PB_PermitItem ret = new PB_PermitItem();
        if(from.pids != null){
            ret.pids = new ArrayList<Long>(from.pids);
        }
        if(from.gids != null) {
            ret.gids = new ArrayList<Long>(from.gids);
        }
        return ret;
    }


    //----------------Parcelable -------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads pids first and then gids.
        dest.writeList(pids);
        dest.writeList(gids);
    }

    @SuppressWarnings("unchecked")
    public JSON_PermitItem(Parcel source){
        // Both lists are created before reading, so a list written as null comes back empty rather
        // than null.
        pids = new ArrayList<Long>();
        source.readList(this.pids, List.class.getClassLoader());
        gids = new ArrayList<Long>();
        source.readList(this.gids, List.class.getClassLoader());
    }

    /**
     * The Creator that Android uses to rebuild items and arrays of items from a Parcel, through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<JSON_PermitItem> CREATOR
            = new Parcelable.Creator<JSON_PermitItem>() {
        @Override
        public JSON_PermitItem createFromParcel(Parcel in) {
            return new JSON_PermitItem(in);
        }

        @Override
        public JSON_PermitItem[] newArray(int size) {
            return new JSON_PermitItem[size];
        }
    };
}
