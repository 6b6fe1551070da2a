/*
 * Reads and writes membership rows that link a contact server id to a group server id, with a
 * manager flag marking the owner and a join time for ordering. Lookups and deletes of a single
 * relation match on the pair of group_server_id and contact_server_id. Save uses the same pair to
 * update an existing row instead of adding a duplicate. Member lists are resolved into full
 * contacts through ContactDaoImpl.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.ContactRelatedType;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.YesNo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人与部门/群组的成员关系表（t_contact_group）。
 */
public class ContactGroupDao {

    public static final ContactGroupDao INSTANCE = new ContactGroupDao();

    private Dao<ContactGroup, Integer> dao() throws SQLException {
        return DbHelperManager.getInstance().getContactGroupDao();
    }

    /** 该联系人与该群组的关系，没有则为 null */
    public ContactGroup queryContactGroup(long groupServerId, long contactServerId) throws SQLException {
        // The argument order here is group then contact, the reverse of isMember and
        // deleteRelation.
        return dao().queryBuilder().where().eq("group_server_id", groupServerId).and()
                .eq("contact_server_id", contactServerId).queryForFirst();
    }

    public boolean isMember(long contactServerId, long groupServerId) throws SQLException {
        return queryContactGroup(groupServerId, contactServerId) != null;
    }

    /** 群组成员关系 */
    public List<ContactGroup> queryRelations(long groupServerId) throws SQLException {
        // Oldest join comes first, so member lists keep the order in which people joined.
        return dao().queryBuilder().orderBy("join_time", true).where().eq("group_server_id", groupServerId).query();
    }

    /** 群组成员（本地联系人表里有的），按加入时间 */
    public List<Contact> queryGroupMembers(long groupServerId) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        for (ContactGroup cg : queryRelations(groupServerId)) {
            ids.add(cg.contactServerId);
        }
        List<Contact> members = new ArrayList<Contact>();
        // Relations whose contact isn't in the local contact table are dropped, so this list can
        // be shorter than countMembers.
        for (Long id : ids) {
            Contact c = ContactDaoImpl.INSTANCE.getContact(id);
            if (c != null) {
                members.add(c);
            }
        }
        return members;
    }

    public long countMembers(long groupServerId) throws SQLException {
        return dao().queryBuilder().where().eq("group_server_id", groupServerId).countOf();
    }

    /** 群主的 serverId，没有时为 0 */
    public long findOwnerId(long groupServerId) throws SQLException {
        // If several rows are flagged as manager, only the first one the query returns is used.
        ContactGroup cg = dao().queryBuilder().where().eq("group_server_id", groupServerId).and()
                .eq("manager", YesNo.YES).queryForFirst();
        return cg == null ? 0 : cg.contactServerId;
    }

    /** 群主由 from 换成 to */
    public int changeGroupManager(long fromServerId, long toServerId, long groupServerId) throws SQLException {
        // The old manager is cleared before the new one is set, so if both ids are the same the
        // row ends up flagged YES. The returned count comes only from the second update; e.g. it
        // is 0 when toServerId has no relation row in this group.
        UpdateBuilder<ContactGroup, Integer> ub = dao().updateBuilder();
        ub.updateColumnValue("manager", YesNo.NO);
        ub.where().eq("group_server_id", groupServerId).and().eq("contact_server_id", fromServerId);
        ub.update();
        UpdateBuilder<ContactGroup, Integer> ub2 = dao().updateBuilder();
        ub2.updateColumnValue("manager", YesNo.YES);
        ub2.where().eq("group_server_id", groupServerId).and().eq("contact_server_id", toServerId);
        return ub2.update();
    }

    /** 保存关系：已有同一联系人与群组的记录则更新 */
    public int save(ContactGroup cg) throws SQLException {
        // A relation without a type defaults to a group relation.
        if (cg.type == null) {
            cg.type = ContactRelatedType.Related_Group;
        }
        // relatedSId serves as the group server id for the match, the same field that delete uses.
        ContactGroup exist = queryContactGroup(cg.relatedSId, cg.contactServerId);
        if (exist == null) {
            return dao().create(cg);
        }
        cg.id = exist.id;
        return dao().update(cg);
    }

    public int delete(ContactGroup cg) throws SQLException {
        if (cg == null) {
            return 0;
        }
        return deleteRelation(cg.contactServerId, cg.relatedSId);
    }

    public int deleteRelation(long contactServerId, long groupServerId) throws SQLException {
        DeleteBuilder<ContactGroup, Integer> db = dao().deleteBuilder();
        db.where().eq("group_server_id", groupServerId).and().eq("contact_server_id", contactServerId);
        return db.delete();
    }

    public int deleteRelation(Contact contact, Group group) throws SQLException {
        return deleteRelation(contact.serverId, group.serverId);
    }
}
