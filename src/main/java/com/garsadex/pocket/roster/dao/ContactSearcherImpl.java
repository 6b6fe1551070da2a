/*
 * Maintains one search row per contact and runs keyword searches over a chosen text column.
 * toDefinition flattens a contact into three columns: names, then phone numbers, then post,
 * department, job and employee numbers plus emails. add stores that row, and update replaces it by
 * first deleting every row for the contact. search builds one SQL LIKE per keyword, ANDs them with
 * the optional id filters, then reloads each hit from ContactDaoImpl so callers get current
 * contacts.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.EmailType;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.pojo.SearchDataType;
import com.garsadex.pocket.roster.pojo.SearchDefinition;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactSearcherImpl implements ContactSearcher {

    private Dao<SearchDefinition, Integer> dao() throws SQLException {
        return DbHelperManager.getInstance().getSearchDefinitionDao();
    }

    /**
     * Joins the non-empty parts with single spaces; e.g. ("Li Lei", null, "LL") gives "Li Lei LL",
     * and all-empty input gives "".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p != null && p.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private static SearchDefinition toDefinition(Contact c) {
        // Decoding the blob first makes the phone and email lists readable, even for a contact
        // just loaded from the table.
        ContactCache.afterLoad(c);
        SearchDefinition d = new SearchDefinition();
        d.contact = c;
        d.dataType = SearchDataType.CONTACT;
        d.nameAcronym = c.nameAcronym;
        d.column1 = join(c.name, c.spell, c.nameAcronym);
        StringBuilder phones = new StringBuilder();
        StringBuilder mails = new StringBuilder();
        if (c.contactBlob != null) {
            if (c.contactBlob.phoneTypeList != null) {
                for (PhoneType p : c.contactBlob.phoneTypeList) {
                    if (p != null && p.value != null) {
                        phones.append(p.value).append(' ');
                    }
                }
            }
            if (c.contactBlob.emailTypeList != null) {
                for (EmailType e : c.contactBlob.emailTypeList) {
                    if (e != null && e.value != null) {
                        mails.append(e.value).append(' ');
                    }
                }
            }
        }
        d.column2 = phones.toString().trim();
        d.column3 = join(c.post, c.department, c.jobNumber, c.employeeId, mails.toString().trim());
        return d;
    }

    @Override
    public void add(Contact contact) throws SQLException {
        // Contacts without a positive server id get no search row.
        if (contact == null || contact.serverId <= 0) {
            return;
        }
        dao().create(toDefinition(contact));
    }

    @Override
    public void update(Contact contact) throws SQLException {
        if (contact == null || contact.serverId <= 0) {
            return;
        }
        // Removing first keeps at most one row per contact, even when update is called for a
        // contact that was never added.
        remove(contact.serverId);
        add(contact);
    }

    @Override
    public void remove(long contactServerId) throws SQLException {
        DeleteBuilder<SearchDefinition, Integer> db = dao().deleteBuilder();
        db.where().eq("f_contact_id", contactServerId);
        db.delete();
    }

    @Override
    public List<SearchDefinition> search(String column, long cursor, int limit, Collection<Long> excluded,
            Collection<Long> only, String[] keywords) throws SQLException {
        List<SearchDefinition> result = new ArrayList<SearchDefinition>();
        if (keywords == null || keywords.length == 0 || limit <= 0) {
            return result;
        }
        QueryBuilder<SearchDefinition, Integer> qb = dao().queryBuilder();
        Where<SearchDefinition, Integer> w = qb.where();
        int clauses = 0;
        for (String k : keywords) {
            if (k == null || k.length() == 0) {
                continue;
            }
            // Each keyword must appear anywhere in the column; percent signs are removed first, so
            // e.g. "13%8" becomes the pattern %138%.
            w.like(column, "%" + k.replace("%", "") + "%");
            clauses++;
        }
        if (clauses == 0) {
            return result;
        }
        if (excluded != null && !excluded.isEmpty()) {
            w.notIn("f_contact_id", excluded);
            clauses++;
        }
        if (only != null && !only.isEmpty()) {
            w.in("f_contact_id", only);
            clauses++;
        }
        // and(n) combines the last n clauses added to the Where; e.g. two keywords plus an
        // exclusion list give and(3), while a single clause needs no combining.
        if (clauses > 1) {
            w.and(clauses);
        }
        qb.offset(cursor).limit((long) limit);
        for (SearchDefinition d : qb.query()) {
            // Rows whose contact no longer exists locally are dropped, so a page can hold fewer
            // than limit results even when more matches follow.
            if (d.contact != null) {
                Contact c = ContactDaoImpl.INSTANCE.getContact(d.contact.serverId);
                if (c != null) {
                    d.contact = c;
                    result.add(d);
                }
            }
        }
        return result;
    }
}
