/*
 * Holds one instant-message search hit and groups hits by conversation. addMerged first resolves
 * each hit's partner: the other contact for a CONTACT hit, or the group and its members loaded
 * from the database for a GROUP hit. It then appends the hit to an existing head in the list with
 * the same type and partner server id, or makes it a new head whose mergedList starts with a copy
 * of itself. compareByServerId orders hits by newest sortTime first. Parceling includes the nested
 * mergedList.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.BaseContactVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchImLineVo extends BaseContactVo implements Parcelable,Cloneable {

    /**
     * addMerged takes the partner from fromContact and toContact for CONTACT, and from fromGroup
     * for GROUP.
     */
    public static enum LineType {
        CONTACT,GROUP;
    }

    public String content;

    public int localId;

    public long orderById;

    public long sortTime;

    public Contact fromContact;

    public Contact toContact;

    public Group fromGroup;

    public LineType type;

    /**
     * For heads built by addMerged this starts at 1 and rises with each merged hit, so it equals
     * mergedList.size().
     */
    public int mergeCount;

    public List<SearchImLineVo> mergedList;

    public Contact contact;

    public Group group;

    public List<Contact> members;

    public SearchImLineVo() {

    }

    /**
     * type is neither read nor written, so it is null after a Parcel round trip. mergedList is
     * rebuilt recursively through CREATOR.
     */
    protected SearchImLineVo(Parcel in) {
        super(in);
        localId = in.readInt();
        orderById = in.readLong();
        sortTime = in.readLong();
        fromContact = in.readParcelable(Contact.class.getClassLoader());
        toContact = in.readParcelable(Contact.class.getClassLoader());
        fromGroup = in.readParcelable(Group.class.getClassLoader());
        content = in.readString();
        mergeCount = in.readInt();
        mergedList = in.createTypedArrayList(SearchImLineVo.CREATOR);
        contact = in.readParcelable(Contact.class.getClassLoader());
        group = in.readParcelable(Group.class.getClassLoader());
        members = in.createTypedArrayList(Contact.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(localId);
        dest.writeLong(orderById);
        dest.writeLong(sortTime);
        dest.writeParcelable(fromContact, flags);
        dest.writeParcelable(toContact, flags);
        dest.writeParcelable(fromGroup, flags);
        dest.writeString(content);
        dest.writeInt(mergeCount);
        dest.writeTypedList(mergedList);
        dest.writeParcelable(contact, flags);
        dest.writeParcelable(group, flags);
        dest.writeTypedList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchImLineVo> CREATOR = new Creator<SearchImLineVo>() {
        @Override
        public SearchImLineVo createFromParcel(Parcel in) {
            return new SearchImLineVo(in);
        }

        @Override
        public SearchImLineVo[] newArray(int size) {
            return new SearchImLineVo[size];
        }
    };

    @Override
    public String toString() {
        return "SearchImLineVo{" +
                "content='" + content + '\'' +
                ", localId=" + localId +
                ", orderById=" + orderById +
                ", type=" + type +
                ", mergeCount=" + mergeCount +
                "} " + super.toString();
    }

    @Override
    public int compareByServerId(BaseContactVo another) {
        if (this == another) return 0;

        // The cast is unchecked, so comparing with another BaseContactVo subclass throws
        // ClassCastException.
        SearchImLineVo lineVo = (SearchImLineVo) another;
        // A larger sortTime sorts first, so 2000 comes before 1000. Equal times fall back to the
        // superclass order.
        if (this.sortTime > lineVo.sortTime) {
            return -1;
        }else if (this.sortTime < lineVo.sortTime) {
            return 1;
        } else {
            return super.compareByServerId(another);
        }
    }

    /**
     * Shallow copy: contacts, group and the members list are shared with the original. mergeCount
     * and mergedList are left unset, so a copy carries no nested list.
     */
    public SearchImLineVo copy() throws CloneNotSupportedException {
        super.clone();
        SearchImLineVo newOne = new SearchImLineVo();
        newOne.serverId = this.serverId;
        newOne.createBy = this.createBy;
        newOne.createdById = this.createdById;

        newOne.localId = this.localId;
        newOne.orderById = this.orderById;
        newOne.sortTime = this.sortTime;
        newOne.type = this.type;
        newOne.content = this.content;
        newOne.fromContact = this.fromContact;
        newOne.toContact = this.toContact;
        newOne.fromGroup = this.fromGroup;

        newOne.contact = this.contact;
        newOne.group = this.group;
        newOne.members = this.members;

        return newOne;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public static void addMerged(List<SearchImLineVo> list, SearchImLineVo lineVo){
        boolean merged = false;
        if (lineVo.type == LineType.CONTACT) {
            if (lineVo.fromContact != null &&
                    lineVo.toContact != null) {
                // The partner is whichever side is not the current user. With user id 100, both
                // 100→200 and 200→100 resolve to contact 200 and so merge together.
                if (ApplicationUtils.getServerId() == lineVo.fromContact.serverId) {
                    lineVo.contact = lineVo.toContact;
                } else {
                    lineVo.contact = lineVo.fromContact;
                }
            }
        } else if (lineVo.type == LineType.GROUP) {
            if (lineVo.fromContact != null &&
                    lineVo.fromGroup != null) {
                lineVo.group = lineVo.fromGroup;
                try {
                    // A database failure is only printed; members keeps its previous value and the
                    // hit is still merged.
                    lineVo.members = new ContactGroupDao().queryGroupMembers(lineVo.group.serverId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Scans the existing heads, assuming each has a non-null mergedList, which holds for heads
        // added by this method. The first head with the same type and partner server id takes the
        // hit.
        for (SearchImLineVo temp : list) {
            if (temp.type == lineVo.type && lineVo.type == LineType.CONTACT &&
                    temp.contact != null && lineVo.contact != null && temp.contact.serverId == lineVo.contact.serverId) {
                temp.mergeCount ++;
                temp.mergedList.add(lineVo);
                merged = true;
                break;
            } else if (temp.type == lineVo.type && lineVo.type == LineType.GROUP &&
                    temp.group != null && lineVo.group != null && temp.group.serverId == lineVo.group.serverId) {
                temp.mergeCount ++;
                temp.mergedList.add(lineVo);
                merged = true;
                break;
            }
        }

        // A new head stores a copy, not itself, in mergedList. The list therefore never contains
        // its own owner, and writeTypedList does not recurse into it.
        if (!merged) {
            lineVo.mergeCount = 1;
            lineVo.mergedList =new ArrayList<SearchImLineVo>();
            try {
                lineVo.mergedList.add(lineVo.copy());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            list.add(lineVo);
        }

    }
}
