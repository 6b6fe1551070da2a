/*
 * Reads and writes Apply records through ORMLite, always limited to records that are not deleted
 * and passed through the owner/client filter from DaoUtils. A lazily created synchronized
 * singleton gives one shared instance. saveApply depends on getApplyByPhone, so a second save for
 * the same phone while an earlier apply is still pending updates that row instead of adding a new
 * one.
 */
package com.garsadex.pocket.roster.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.ApplyStatus;

import java.sql.SQLException;
import java.util.List;

public class ApplyManager {
    private ApplyManager() {
    }
    
    private static ApplyManager instance;
    
    public synchronized static ApplyManager getInstance() {
        if (instance == null) {
            instance = new ApplyManager();
        }
        return instance;
    }
    
    @SuppressWarnings("unchecked")
    public List<Apply> listPendingApplies() throws SQLException {
        QueryBuilder<?, Integer> qb = DaoResolver.daoFor(Apply.class).queryBuilder();
        Where where = qb.where();
        where.eq("applyStatus", ApplyStatus.NO);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        return (List<Apply>) qb.query();
    }
    
    @SuppressWarnings("unchecked")
    public Apply getApplyById(long applyId) throws SQLException {
        QueryBuilder<?, Integer> qb = DaoResolver.daoFor(Apply.class).queryBuilder();
        Where where = qb.where();
        where.eq("apply_id", applyId);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(where);
        
        // Only the first match is returned if several rows share the apply id; none gives null.
        List<Apply> applies = (List<Apply>) qb.query();
        if (applies == null || applies.size() < 1) {
            return null;
        }
        
        return applies.get(0);
    }

    @SuppressWarnings("unchecked")
    public void saveApply(Apply apply) throws SQLException {
        if (apply == null) {
            return;
        }

        Apply local = getApplyByPhone(apply.phone);

        Dao dao = DaoResolver.daoFor(Apply.class);

        // Owner id and client id are stamped after the lookup, so the phone match depends on the
        // filter applied inside getApplyByPhone, not on these values.
        apply.setOwnId(MoaApplication.getInstance2().getCurrentUserId());
        apply.clientId = ApplicationUtils.getDid();

        if (local == null) {
            dao.createIfNotExists(apply);
        } else {
            // Reusing the local primary key makes update overwrite the existing row with every
            // field of the incoming apply.
            apply.setId(local.getId());
            dao.update(apply);
        }
    }

    @SuppressWarnings("unchecked")
    public Apply getApplyByPhone(String phone) throws SQLException {
        // A null or empty phone never matches, so saveApply then always goes to createIfNotExists.
        if (TextUtils.isEmpty(phone)) {
            return null;
        }
        QueryBuilder<?, Integer> qb = DaoResolver.daoFor(Apply.class).queryBuilder();
        Where where = qb.where();
        where.eq("phone", phone);
        where.and();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("applyStatus", ApplyStatus.NO);
        DaoUtils.addOwnerClientFilter(where);
        List<Apply> applies = (List<Apply>) qb.query();
        if (applies == null || applies.size() < 1) {
            return null;
        }
        return applies.get(0);
    }
    
}
