/*
 * Holds two receiver records for notifications, a group with name, id and group type, and a user
 * with name and id, inside an otherwise empty container class. Each record can be passed between
 * Android components as a Parcelable or stored through Java serialization. Each one also converts
 * itself into the matching nested class of com.garsadex.pocket.notify.pojo.Notification through
 * toNew, which copies its fields one by one.
 */
package com.garsadex.pocket.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Notification {
    public static class NoticeGroupReceiver implements Parcelable, Serializable {
        private static final long serialVersionUID = -7706132392140197280L;

        private String gName;
        private long gid;
        private GroupType groupType;

        public NoticeGroupReceiver() {
        }

        /**
         * Rebuilds a receiver from a parcel. The reads must follow the order used by
         * writeToParcel, the name string first and then the id long, or the fields shift.
         */
        private NoticeGroupReceiver(Parcel in) {
            this.gName = in.readString();
            this.gid = in.readLong();
        }

        public String getgName() {
            return gName;
        }

        public void setgName(String gName) {
            this.gName = gName;
        }

        public long getGid() {
            return gid;
        }

        public void setGid(long gid) {
            this.gid = gid;
        }

        public GroupType getGroupType() {
            return groupType;
        }

        public void setGroupType(GroupType groupType) {
            this.groupType = groupType;
        }

        /**
         * No file descriptors are carried, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the name and then the id, which is the order the parcel constructor reads them
         * back in.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.gName);
            out.writeLong(this.gid);

        }

        /**
         * Lets Android build receivers and receiver arrays from parcels; newArray only allocates,
         * so every slot starts out null.
         */
        public static final Parcelable.Creator<NoticeGroupReceiver> CREATOR = new Parcelable.Creator<NoticeGroupReceiver>() {
            public NoticeGroupReceiver createFromParcel(Parcel in) {
                return new NoticeGroupReceiver(in);
            }

            public NoticeGroupReceiver[] newArray(int size) {
                return new NoticeGroupReceiver[size];
            }
        };

        /**
         * Copies the id and name into a new notify-package receiver. The group type goes through
         * its own toNew only when it is set, so a null group type stays null instead of failing.
         */
        public com.garsadex.pocket.notify.pojo.Notification.NoticeGroupReceiver toNew() {
            com.garsadex.pocket.notify.pojo.Notification.NoticeGroupReceiver newNoticeGroupReceiver = new com.garsadex.pocket.notify.pojo.Notification.NoticeGroupReceiver();
            newNoticeGroupReceiver.setGid(this.getGid());
            newNoticeGroupReceiver.setgName(this.getgName());
            if (this.getGroupType() != null) {
                newNoticeGroupReceiver.setGroupType(this.getGroupType().toNew());
            }
            return newNoticeGroupReceiver;
        }
    }

    /**
     * User counterpart of the group receiver, carrying only a display name and a numeric user id.
     */
    public static class NoticeUserReceiver implements Parcelable, Serializable {
        private static final long serialVersionUID = -7706132392140197280L;

        private String uName;

        private long uid;

        public NoticeUserReceiver() {
        }

        /**
         * Reads the name string and then the uid long, mirroring writeToParcel below.
         */
        private NoticeUserReceiver(Parcel in) {
            this.uName = in.readString();
            this.uid = in.readLong();
        }

        public String getuName() {
            return uName;
        }

        public void setuName(String uName) {
            this.uName = uName;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(this.uName);
            out.writeLong(this.uid);

        }

        public static final Parcelable.Creator<NoticeUserReceiver> CREATOR = new Parcelable.Creator<NoticeUserReceiver>() {
            public NoticeUserReceiver createFromParcel(Parcel in) {
                return new NoticeUserReceiver(in);
            }

            public NoticeUserReceiver[] newArray(int size) {
                return new NoticeUserReceiver[size];
            }
        };

        /**
         * Copies the name and uid into a new notify-package user receiver; there are no nested
         * objects, so no null check is needed.
         */
        public com.garsadex.pocket.notify.pojo.Notification.NoticeUserReceiver toNew() {
            com.garsadex.pocket.notify.pojo.Notification.NoticeUserReceiver newNoticeUserReceiver = new com.garsadex.pocket.notify.pojo.Notification.NoticeUserReceiver();
            newNoticeUserReceiver.setuName(this.getuName());
            newNoticeUserReceiver.setUid(this.getUid());
            return newNoticeUserReceiver;
        }
    }
}
