/*
 * Stores a delivered admin contact locally. Null info, errors and data that is not a Contact are
 * ignored. Otherwise pidType is set to ADMIN before ContactDaoImpl saves the contact, and a save
 * failure is only logged.
 */
package com.garsadex.pocket.roster.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;

import java.sql.SQLException;

/** 管理员的同步结果：data 为管理员联系人，存入本地。 */
public class AdminCallback implements Callback {

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info == null || info.error || !(info.data instanceof Contact)) {
            return;
        }
        Contact admin = (Contact) info.data;
        admin.pidType = PidType.ADMIN;
        try {
            ContactDaoImpl.INSTANCE.save(admin);
        } catch (SQLException e) {
            AppLogger.error("AdminCallback", "deliver: " + e);
        }
    }
}
