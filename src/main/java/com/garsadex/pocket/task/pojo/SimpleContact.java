/*
 * Holds a reduced view of a contact (server id, name, label and delete flag) that can be passed
 * between Android components as a Parcelable, and that fastjson maps to and from JSON through the
 * field annotations. Identity rests only on serverId: equals, hashCode and the comparator each
 * read that field alone, so two instances with different names but the same serverId count as the
 * same contact. The nested converter copies the same four fields between this type and Contact in
 * both directions.
 */
package com.garsadex.pocket.task.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Also serves as its own Comparator, so an instance can be handed to sort routines to order
 * contacts by ascending serverId.
 */
public class SimpleContact implements Parcelable, Comparator<SimpleContact> {
    @JSONField(name = "serverId")
    public long serverId;
    @JSONField(name = "name")
    public String name;
    /**
     * Filled from Contact.thumbLabel and written back to it by the converter; the JSON key is
     * spelled the same way, so changing either one changes the serialized name.
     */
    @JSONField(name = "lable")
    public String lable;
    @JSONField(name = "isDelete")
    public IsDelete isDelete;
    /**
     * No constructor here sets this, and writeToParcel does not write it, so it is always null
     * after an instance is rebuilt from a Parcel.
     */
    @JSONField(name = "contact")
    public Contact contact;

    public SimpleContact() {
    }

    /**
     * The argument must be non-null; only four fields are copied and the Contact reference itself
     * is not kept.
     */
    public SimpleContact(Contact contact) {
        this.serverId = contact.serverId;
        this.name = contact.name;
        this.lable = contact.thumbLabel;
        this.isDelete = contact.isDelete;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null or empty delete string
     * leaves isDelete null, otherwise the stored enum name is turned back with valueOf.
     */
    public SimpleContact(Parcel in) {
        serverId = in.readLong();
        name = in.readString();
        lable = in.readString();
        String isDeleteStr = in.readString();
        if (!TextUtils.isEmpty(isDeleteStr)) {
            isDelete = IsDelete.valueOf(isDeleteStr);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        dest.writeString(name);
        dest.writeString(lable);
        // Writes the enum's name, or null when unset, which the reading constructor detects with
        // TextUtils.isEmpty.
        dest.writeString(isDelete == null ? null : isDelete.name());
    }

    /**
     * Name, label and delete flag are ignored; a null or non-SimpleContact argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (null != o) {
            if (this == o) {
                ret = true;
            } else if (o instanceof SimpleContact) {
                SimpleContact sc = (SimpleContact) o;
                ret = this.serverId == sc.serverId;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
        // consistent with equals because both use only serverId.
        return (int) (serverId ^ (serverId >>> 32));
    }

    @Override
    @Deprecated
    public String toString() {
        return "[serverId:" + serverId + "  name:" + name + " lable" + lable + " isDelete-"+isDelete+"]";
    }

    /**
     * Nulls sort first (null against non-null gives -1), then ids ascend; for example ids 5 and 9
     * give -1, 9 and 5 give 1, and equal ids give 0.
     */
    @Override
    public int compare(SimpleContact simpleContact, SimpleContact simpleContact2) {
        int ret = 1;
        if (null == simpleContact && null == simpleContact2) {
            ret = 0;
        } else if ((null == simpleContact && null != simpleContact2)) {
            ret = -1;
        } else if ((null != simpleContact && null == simpleContact2)) {
            ret = 1;
        } else if (simpleContact.serverId == simpleContact2.serverId) {
            ret = 0;
        } else {
            ret = (simpleContact.serverId - simpleContact2.serverId) <= 0 ? -1 : 1;
        }

        return ret;
    }

    //region 转换器

    public static class SimpleContactConverter {
        /**
         * Returns null for null input instead of throwing.
         */
        public static SimpleContact fromContact(Contact contact) {
            SimpleContact ret;
            if (contact == null) {
                ret = null;
            } else {
                ret = new SimpleContact(contact);
            }
            return ret;
        }

        /**
         * A null list maps to null, not to an empty list; each element goes straight to the
         * copying constructor.
         */
        public static List<SimpleContact> fromContactList(List<Contact> contactList) {
            List<SimpleContact> ret;
            if (contactList == null) {
                ret = null;
            } else {
                ret = new ArrayList<SimpleContact>();
                for (Contact contact : contactList) {
                    ret.add(new SimpleContact(contact));
                }
            }
            return ret;
        }

        /**
         * Builds a fresh Contact carrying only serverId, name, thumbLabel and isDelete; every
         * other Contact field keeps its default.
         */
        public static Contact toContact(SimpleContact simpleContact){
            Contact contact;
            if(simpleContact == null){
                contact = null;
            }else{
                contact = new Contact();
                contact.serverId = simpleContact.serverId;
                contact.name = simpleContact.name;
                contact.thumbLabel = simpleContact.lable;
                contact.isDelete = simpleContact.isDelete;
            }
            return contact;
        }

        /**
         * Copies the same four fields as toContact for each element, and returns null for null
         * input.
         */
        public static List<Contact> toContactList(List<SimpleContact> list){
            List<Contact> contactList;
            if(list == null){
                contactList = null;
            }else{
                contactList = new ArrayList<Contact>();
                for (SimpleContact sc : list){
                    Contact contact = new Contact();
                    contact.serverId = sc.serverId;
                    contact.name = sc.name;
                    contact.thumbLabel = sc.lable;
                    contact.isDelete = sc.isDelete;
                    contactList.add(contact);
                }
            }
            return contactList;
        }
    }
    //endregion

    public static final Creator<SimpleContact> CREATOR = new Creator<SimpleContact>() {
        public SimpleContact createFromParcel(Parcel in) {
            return new SimpleContact(in);
        }

        public SimpleContact[] newArray(int size) {
            return new SimpleContact[size];
        }
    };
}
