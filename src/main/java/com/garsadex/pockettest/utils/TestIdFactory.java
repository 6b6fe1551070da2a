/*
 * Reads server ids from the local contact, customer and group tables with a raw query and returns
 * at most count ids. A database error is logged, and the ids read before it are returned.
 */
package com.garsadex.pockettest.utils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.j256.ormlite.dao.GenericRawResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Ids for test objects, taken from the local database so that they resolve to real persons,
 * customers and groups.
 */
public class TestIdFactory {
    private static final String TAG = "TestIdFactory";

    private TestIdFactory() {
    }

    /**
     * Up to count person ids; with withLoginUser the logged-in user's own id comes first.
     */
    public static List<Long> createPersonIds(boolean withLoginUser, int count) {
        List<Long> ids = new ArrayList<Long>();
        // -1 marks that there is no self id. The filter below then removes nothing, since the
        // query returns only server_id > 0.
        long selfId = -1;
        Contact self = MoaApplication.getInstance2().getCurrentContact();
        if (withLoginUser && self != null && count > 0) {
            selfId = self.serverId;
            ids.add(selfId);
        }
        // Asks for count + 1 rows because the user's own row may be among them and is skipped. For
        // example, count 3 with self first gives self plus the first two other ids.
        for (Long id : queryIds(Contact.class, "t_contact", count + 1)) {
            // With a count of 0 or less the list stays empty.
            if (ids.size() >= count) {
                break;
            }
            // id is unboxed against the primitive long selfId, so this compares values, not
            // references.
            if (id != selfId) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static List<Long> createCustomerIds(int count) {
        return queryIds(Customer.class, "t_customer", count);
    }

    public static List<Long> createGroupIds(int count) {
        return queryIds(Group.class, "t_group", count);
    }

    private static List<Long> queryIds(Class<?> cls, String table, int count) {
        List<Long> ids = new ArrayList<Long>();
        GenericRawResults<String[]> results = null;
        try {
            results = DaoResolver.daoFor(cls).queryRaw(
                    "select server_id from " + table + " where server_id > 0 limit ?", String.valueOf(count));
            for (String[] row : results) {
                ids.add(Long.valueOf(row[0]));
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        } finally {
            // Closes the raw results whether or not reading failed; a failing close is ignored.
            if (results != null) {
                try {
                    results.close();
                } catch (Exception ignored) {
                }
            }
        }
        return ids;
    }
}
