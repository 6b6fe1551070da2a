/*
 * Sales opportunity model whose only nested type is the Follower record: a follower contact, the
 * follow-up time and a pid. Follower moves between components as a Parcelable and converts to the
 * salesopp-package Follower through toNew. Because the contact field is transient, Java
 * serialization drops it, and only the parcel carries it.
 */
package com.garsadex.pocket.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;

public class SalesOpp extends BaseModel {

    public static class Follower implements Parcelable, Serializable {
        public transient com.garsadex.pocket.roster.pojo.Contact follower;
        /** 跟进时间 */
        public long followTime;
        public long pid;

        private static final long serialVersionUID = -1472030932924689115L;


        /**
         * Copies the pid, the time and the contact reference; the contact object itself is shared,
         * not copied.
         */
        public com.garsadex.pocket.salesopp.pojo.SalesOpp.Follower toNew(){
            com.garsadex.pocket.salesopp.pojo.SalesOpp.Follower newFollower = new com.garsadex.pocket.salesopp.pojo.SalesOpp.Follower();
            newFollower.pid = this.pid;
            newFollower.followTime = this.followTime;
            newFollower.follower = this.follower;

            return newFollower;
        }

        /**
         * Reads the pid, then followTime, then the contact, in the order writeToParcel used. The
         * contact's class loader is passed so its Parcelable type can be resolved.
         */
        public Follower(Parcel in) {
            pid = in.readLong();
            followTime = in.readLong();
            follower = in.readParcelable(com.garsadex.pocket.roster.pojo.Contact.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(pid);
            dest.writeLong(followTime);
            dest.writeParcelable(follower, flags);
        }

        public static final Creator<Follower> CREATOR = new Creator<Follower>() {

            @Override
            public Follower createFromParcel(Parcel source) {
                return new Follower(source);
            }

            @Override
            public Follower[] newArray(int size) {
                return new Follower[size];
            }
        };

    }

}
