/*
 * Holds chosen contacts and groups in two lists that travel between screens as a Parcelable. The
 * default and copy constructors always leave both lists non-null.
 */
package com.garsadex.pocket.cloud.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 选中的成员：联系人和部门
 */
public class MemberEntitys implements Parcelable {
    public ArrayList<Contact> contacts;
    public ArrayList<Group> groups;

    public MemberEntitys() {
        contacts = new ArrayList<Contact>();
        groups = new ArrayList<Group>();
    }

    /**
     * 复制两个列表(元素共用)
     */
    public MemberEntitys(MemberEntitys from) {
        // A null source or list gives an empty list; otherwise a new list of the same Contact
        // objects, so adding or removing changes only this copy.
        contacts = from == null || from.contacts == null ? new ArrayList<Contact>() : new ArrayList<Contact>(from.contacts);
        groups = from == null || from.groups == null ? new ArrayList<Group>() : new ArrayList<Group>(from.groups);
    }

    protected MemberEntitys(Parcel in) {
        // Reads contacts before groups, matching writeToParcel; swapping the order would decode
        // each list as the wrong type.
        contacts = in.createTypedArrayList(Contact.CREATOR);
        groups = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(contacts);
        dest.writeTypedList(groups);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberEntitys> CREATOR = new Creator<MemberEntitys>() {
        @Override
        public MemberEntitys createFromParcel(Parcel in) {
            return new MemberEntitys(in);
        }

        @Override
        public MemberEntitys[] newArray(int size) {
            return new MemberEntitys[size];
        }
    };
}
