/*
 * Holds a named group with three GroupMember slots, each listing departments (GroupItem) and
 * persons (PersonItem). A member can be built from JSON through parseMember, which passes a
 * JsonObject to Gson and relies on the @SerializedName keys of the nested types. Every type here
 * is Parcelable. Each writeToParcel writes its fields in a fixed order, and the matching Parcel
 * constructor reads them back in that same order, so the two must be changed together. Writing the
 * group writes each member, and each member writes its two lists item by item.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudFileGroupEntity implements Parcelable {

    public String groupName;
    public GroupMember firstMember;
    public GroupMember secondMember;
    public GroupMember thirdMember;

    /**
     * Maps the object's "departments" and "persons" arrays onto a GroupMember, using the "gid",
     * "pid" and "name" keys of the items. Any exception is printed and swallowed, so callers get
     * null for a failed parse and must check for it.
     */
    public static GroupMember parseMember(JsonObject object) {
        GroupMember result = null;
        try {
            Gson gson = new Gson();
            result = gson.fromJson(object, GroupMember.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public CloudFileGroupEntity() {
    }

    /**
     * Reads groupName and then the three members in the order writeToParcel wrote them. A member
     * written as null comes back null.
     */
    protected CloudFileGroupEntity(Parcel in) {
        this.groupName = in.readString();
        this.firstMember = in.readParcelable(GroupMember.class.getClassLoader());
        this.secondMember = in.readParcelable(GroupMember.class.getClassLoader());
        this.thirdMember = in.readParcelable(GroupMember.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout: the name string first, then the first, second and
        // third member. writeParcelable also records each member's class name and accepts null, so
        // any slot may be empty.
        dest.writeString(this.groupName);
        dest.writeParcelable(this.firstMember, flags);
        dest.writeParcelable(this.secondMember, flags);
        dest.writeParcelable(this.thirdMember, flags);
    }

    public static final Creator<CloudFileGroupEntity> CREATOR
            = new Creator<CloudFileGroupEntity>() {

        @Override
        public CloudFileGroupEntity createFromParcel(Parcel source) {
            return new CloudFileGroupEntity(source);
        }

        @Override
        public CloudFileGroupEntity[] newArray(int size) {
            return new CloudFileGroupEntity[size];
        }
    };

    /**
     * One department entry, read from the JSON keys "gid" and "name" and parceled as a long
     * followed by a string.
     */
    public static class GroupItem implements Parcelable {
        @SerializedName("gid")
        public long groupId;
        @SerializedName("name")
        public String groupItemName;

        public GroupItem(long gid, String name) {
            groupId = gid;
            groupItemName = name;
        }

        protected GroupItem(Parcel in) {
            this.groupId = in.readLong();
            this.groupItemName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.groupId);
            dest.writeString(this.groupItemName);
        }

        public static final Creator<GroupItem> CREATOR = new Creator<GroupItem>() {

            @Override
            public GroupItem createFromParcel(Parcel source) {
                return new GroupItem(source);
            }

            @Override
            public GroupItem[] newArray(int size) {
                return new GroupItem[size];
            }
        };
    }

    /**
     * One member slot holding a department list and a person list. The constructor stores the
     * given list references without copying them.
     */
    public static class GroupMember implements Parcelable {
        @SerializedName("departments")
        public List<GroupItem> departmentItems;
        @SerializedName("persons")
        public List<PersonItem> personItems;

        public GroupMember(List<GroupItem> gis, List<PersonItem> pis) {
            departmentItems = gis;
            personItems = pis;
        }

        protected GroupMember(Parcel in) {
            // createTypedArrayList reverses writeTypedList. A list written as null comes back
            // null, an empty list comes back empty, and each element is rebuilt by the CREATOR
            // passed in, which must match the element type that was written.
            this.departmentItems = in.createTypedArrayList(GroupItem.CREATOR);
            this.personItems = in.createTypedArrayList(PersonItem.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(departmentItems);
            dest.writeTypedList(personItems);
        }

        public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {

            @Override
            public GroupMember createFromParcel(Parcel source) {
                return new GroupMember(source);
            }

            @Override
            public GroupMember[] newArray(int size) {
                return new GroupMember[size];
            }
        };
    }

    /**
     * One person entry, read from the JSON keys "pid" and "name".
     */
    public static class PersonItem implements Parcelable {
        @SerializedName("pid")
        public long personId;
        @SerializedName("name")
        public String personName;

        public PersonItem(long pid, String name) {
            personId = pid;
            personName = name;
        }

        @Override
        public boolean equals(Object o) {
            // Equality rests only on personId. Two items with pid 7 are equal even if their names
            // differ, so List.contains or indexOf on a PersonItem list matches by id alone.
            return o instanceof PersonItem
                            && this.personId == ((PersonItem) o).personId;
        }

        protected PersonItem(Parcel in) {
            this.personId = in.readLong();
            this.personName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.personId);
            dest.writeString(this.personName);
        }

        public static final Creator<PersonItem> CREATOR = new Creator<PersonItem>() {

            @Override
            public PersonItem createFromParcel(Parcel source) {
                return new PersonItem(source);
            }

            @Override
            public PersonItem[] newArray(int size) {
                return new PersonItem[size];
            }
        };
    }
}
