/*
 * Holds one permission row for the check-in settings page: a person, their order, the groups and
 * contacts the row covers, and its permission types. fromPermission(s) builds rows from
 * LegWorkPermission by querying ContactDaoImpl and GroupDao. fromContact(s) creates new rows
 * holding a Group with serverId 1 and consecutive order ids. toPermission(s) maps rows back to
 * plain server ids. Rows sort by orderId, highest first, and travel as Parcelables.
 */
package com.garsadex.pocket.legwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工作签到设置页面权限设置
 */
public class LegWorkPermissionVo implements Parcelable, Comparable {
    /**
     * The person the row is about; personId mirrors its serverId.
     */
    public Contact contact;
    public long personId;
    /**
     * Sort key for compareVo, where higher values come first.
     */
    public int orderId;
    public List<Group> groups = new ArrayList<Group>();
    public List<Contact> contacts = new ArrayList<Contact>();
    public List<LegWorkPermission.PermissionType> permissionTypes;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        return compareVo((LegWorkPermissionVo) another);
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.personId);
        dest.writeInt(this.orderId);
        dest.writeParcelable(this.contact, flags);
        // Groups are written as a Parcelable array and rebuilt from one when read.
        dest.writeParcelableArray(this.groups.toArray(new Group[groups.size()]), flags);
        dest.writeTypedList(this.contacts);
        dest.writeList(this.permissionTypes);
    }

    public LegWorkPermissionVo() {
    }

    /**
     * After unparceling, groups is a fixed-size list from Arrays.asList, so calling add on it
     * throws UnsupportedOperationException.
     */
    public LegWorkPermissionVo(Parcel source) {
        this.personId = source.readLong();
        this.orderId = source.readInt();
        this.contact = source.readParcelable(Contact.class.getClassLoader());
        Parcelable[] arrayInfo = source.readParcelableArray(Group.class.getClassLoader());
        this.groups = Arrays.asList(Arrays.asList(arrayInfo).toArray(new Group[arrayInfo.length]));
        this.contacts = source.createTypedArrayList(Contact.CREATOR);
        this.permissionTypes = source.readArrayList(LegWorkPermission.PermissionType.class.getClassLoader());

    }

    /**
     * Returns null for null input. It shares the groups list, contact and permissionTypes with the
     * source, so changes to those lists show in both. contacts is not carried over and stays a new
     * empty list.
     */
    public static LegWorkPermissionVo copyOf(LegWorkPermissionVo vo) {
        if (vo == null) {
            return null;
        }
        LegWorkPermissionVo v = new LegWorkPermissionVo();
        v.groups = vo.groups;
        v.personId = vo.personId;
        v.contact = vo.contact;
        v.orderId = vo.orderId;
        v.permissionTypes = vo.permissionTypes;
        return v;
    }

    public static final Parcelable.Creator<LegWorkPermissionVo> CREATOR = new Creator<LegWorkPermissionVo>() {
        @Override
        public LegWorkPermissionVo createFromParcel(Parcel source) {
            return new LegWorkPermissionVo(source);
        }

        @Override
        public LegWorkPermissionVo[] newArray(int size) {
            return new LegWorkPermissionVo[size];
        }
    };

    /**
     * Skips null permissions and null results, and never returns null.
     */
    public static List<LegWorkPermissionVo> fromPermissions(List<LegWorkPermission> pers) {
        List<LegWorkPermissionVo> result = new ArrayList<LegWorkPermissionVo>();

        if (pers != null && pers.size() > 0) {
            for (LegWorkPermission per : pers) {
                if (per != null) {
                    LegWorkPermissionVo vo = fromPermission(per);
                    if (vo != null) {
                        result.add(vo);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Looks up the person by pid. If no contact is found, the row holds only permissionTypes, with
     * personId and orderId at 0. On SQLException, whatever was filled before the failure is
     * returned.
     */
    public static LegWorkPermissionVo fromPermission(LegWorkPermission per) {
        if (per == null) {
            return null;
        }

        LegWorkPermissionVo vo = new LegWorkPermissionVo();
        vo.permissionTypes = per.permissionTypes;
        List<Long> ids = new ArrayList<Long>();
        ids.add(per.pid);

        try {
            List<Contact> contacts = new ContactDaoImpl().listByServerIds(ids);
            if (contacts != null && contacts.size() > 0) {
                vo.contact = contacts.get(0);
                vo.personId = contacts.get(0).serverId;
                vo.orderId = per.orderId;

                // A groupIds list of exactly one id, 1, becomes a Group holding only serverId 1
                // with no database lookup. Otherwise each id is queried, and missing or deleted
                // groups are dropped.
                if (per.groupIds != null && per.groupIds.size() == 1 && per.groupIds.get(0) == 1) {
                    Group groups = new Group();
                    groups.serverId = 1;
                    vo.groups.add(groups);
                } else {
                    for (long gid : per.groupIds) {
                        GroupDao dao = new GroupDao();
                        Group groups = dao.queryByServerId(gid);
                        if (groups != null && groups.isDelete != IsDelete.YES) {
                            vo.groups.add(groups);
                        }
                    }
                }

                List<Long> pids = new ArrayList<Long>();
                for (long cid : per.contactIds) {
                    pids.add(cid);
                }
                // Contact rows come back in whatever order the DAO returns them.
                List<Contact> contactsList = new ContactDaoImpl().listByServerIds(pids);
                if (CollectionUtils.isNotEmpty(contactsList)) {
                    vo.contacts.addAll(contactsList);
                }
            }

        } catch (SQLException e) {
            // 查询失败时返回已填好的部分
        }

        return vo;
    }

    /**
     * Returns null for a null contact. The row gets a Group holding only serverId 1 and uses start
     * as its orderId.
     */
    public static LegWorkPermissionVo fromContact(Contact contact, int start) {
        if (contact == null) {
            return null;
        }

        LegWorkPermissionVo vo = new LegWorkPermissionVo();
        vo.contact = contact;
        Group group = new Group();
        group.setServerId(1);
        vo.groups.add(group);
        vo.personId = contact.serverId;
        vo.orderId = start;

        return vo;
    }

    /**
     * start is incremented before each contact, so start 3 with two contacts gives orderIds 4 and
     * 5. A null contact still uses up a number.
     */
    public static List<LegWorkPermissionVo> fromContacts(List<Contact> contacts, int start) {
        List<LegWorkPermissionVo> result = new ArrayList<LegWorkPermissionVo>();

        if (contacts != null && contacts.size() > 0) {
            for (Contact contact : contacts) {
                start = start + 1;
                LegWorkPermissionVo vo = fromContact(contact, start);
                if (vo != null) {
                    result.add(vo);
                }
            }
        }
        return result;
    }

    public static List<LegWorkPermission> toPermissions(List<LegWorkPermissionVo> vos) {
        List<LegWorkPermission> perList = new ArrayList<LegWorkPermission>();

        if (vos != null && vos.size() > 0) {
            for (LegWorkPermissionVo vo : vos) {
                LegWorkPermission per = toPermission(vo);
                if (per != null) {
                    perList.add(per);
                }
            }
        }
        return perList;
    }

    /**
     * Returns null for null input. Null groups and contacts are skipped, and only their serverIds
     * are copied into the permission.
     */
    public static LegWorkPermission toPermission(LegWorkPermissionVo vo) {
        if (vo == null) {
            return null;
        }

        LegWorkPermission per = new LegWorkPermission();
        per.pid = vo.personId;
        per.orderId = vo.orderId;
        per.permissionTypes = vo.permissionTypes;

        for (Group group : vo.groups) {
            if (group == null) {
                continue;
            }
            per.groupIds.add(group.serverId);
        }

        for (Contact contact : vo.contacts) {
            if (contact == null) {
                continue;
            }
            per.contactIds.add(contact.serverId);
        }

        return per;
    }

    /**
     * Orders by orderId, highest first. Example: 5 against 2 gives -1, so 5 sorts first; a null
     * other row gives -1, so it sorts after this one.
     */
    public int compareVo(LegWorkPermissionVo another) {
        int result = 0;
        if (this == null && another == null) {
            result = 0;
        } else if (this != null && another == null) {
            result = -1;
        } else if (this == null && another != null) {
            result = 1;
        } else {
            if (orderId > another.orderId) {
                result = -1;
            } else if (orderId == another.orderId) {
                result = 0;
            } else {
                result = 1;
            }

        }
        return result;
    }
}
