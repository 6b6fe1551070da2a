/*
 * Stores and queries contact rows through an ORMLite Dao that is fetched from DaoResolver on each
 * call, and it finds records by the server_id column rather than the local id. Writes go from save
 * either to insert or to mergeContact followed by updateExisting. After each successful create or
 * update through insert or updateExisting, the contact searcher is kept in step: leavers are
 * removed, public and subscription contacts are skipped, and others are added or updated. A rename
 * or a new thumbnail also rewrites the name in the message cache. Most list queries return an
 * empty list when no Dao is available, while single-row lookups return null.
 */
package com.garsadex.pocket.roster.dao;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import net.sqlcipher.database.SQLiteConstraintException;

/**
 * Implements both BaseDao2 and BaseDao. The untyped BaseDao insert and update overloads are stubs,
 * and the Contact-typed methods do the real work.
 */
public class ContactDaoImpl extends BaseDao2<Contact> implements BaseDao<Contact> {
    static String TAG = "ContactDaoImpl";
    /**
     * The synchronized methods lock on the instance, so writes made through this shared INSTANCE
     * run one at a time. An object built separately with new would hold its own lock.
     */
    public static ContactDaoImpl INSTANCE = new ContactDaoImpl();

    /**
     * 暂时不用
     */
    @Override
    @Deprecated
    public long insert(Dao dao, Object entity) throws SQLException{
        // Returns 0 without touching the database, whatever Dao or entity is passed.
        return 0;
    };
    
    /**
     * 暂时不用
     */
    @Override
    @Deprecated
    public long update(Dao dao, Object newEntity, Object existingEntity) throws SQLException{
        return 0;
    };
    
    /**
     * 保存联系人数据
     *
     * @param t 联系人实体
     * @return int 0没有更新任何数据 -1出错 其他则成功
     */
    public synchronized int save(Contact t) throws SQLException {
        if (t == null) {
            return -1;
        }

        int result = 0;

        // A stored row whose id is not positive is treated the same as no row at all.
        Contact exist = findByServerId(t.serverId);
        if (exist == null || exist.id <= 0) {
            // Clearing the id makes insert take its create branch, because insert only creates a
            // row when contact.id is 0 and no row holds the serverId. If a row with a non-positive
            // id does exist, insert still routes to updateExisting.
            t.setId(0);
            result = insert(t);
        } else {
            //上传过来的版本和本地的版本相同，则不需要更新
            if(t.version <= exist.version){
                // When the incoming version is not newer, the stored id is copied back for the
                // caller. For two non-admin contacts the method then returns 1 without writing
                // anything. Example: incoming version 3, stored version 5, both PERSONAL, returns
                // 1. If either side is ADMIN, execution falls through to the merge, and
                // mergeContact then copies version 3 over 5.
                t.setId(exist.id);
                if (t.pidType != PidType.ADMIN && exist.pidType != PidType.ADMIN)
                    return 1;
            }
            
            ContactCache.beforeSave(t);
            // mergeContact copies the new values into exist, so the object written next is the
            // merged stored row, not t.
            mergeContact(t, exist);
            t.setId(exist.id);
            // updateExisting fetches the row again by serverId inside its batch task. Its rename
            // check therefore compares against the values still in the database, not against the
            // already merged exist.
            result = updateExisting(exist);
        }

        return result;
    }

    /**
     * Acts only on leavers: it drops their entry from the contact searcher by serverId. insert and
     * updateExisting call it in place of adding or updating the searcher entry.
     */
    private void onLeave(Contact c) throws SQLException {  // 离职

        if (c.workStatus == WorkStatus.LEAVE) {
            // 处理离职搜索数据
            ContactSearcherImpl searcher = new ContactSearcherImpl();
            searcher.remove(c.serverId);
        }
    }

    /**
     * 插入联系人数据
     *
     * @param contact 联系人实体
     * @return int -1出错 其他则成功
     */
    public synchronized int insert(Contact contact) throws SQLException {
        if (contact == null) {
            return -1;
        }

        Contact exists = findByServerId(contact.serverId);
        if (contact.id == 0 && exists == null) {
            // Spelling is derived from the word data first. The full spell-and-acronym fill is
            // only a fallback for when that leaves spell empty.
            ModelUtil.fillSpellFromWords(contact);
            if (TextUtils.isEmpty(contact.spell)) {
                ModelUtil.fillSpellAndAcronym(contact);
            }
            
            // An existing createdTime is kept. updatedTime, clientId (the device id) and ownId
            // (the current user) are always overwritten.
            if (contact.createdTime == 0)
                contact.createdTime = System.currentTimeMillis();
            contact.updatedTime = System.currentTimeMillis();
            contact.clientId = ApplicationUtils.getDid();
            contact.ownId = MoaApplication.getInstance2().getCurrentUserId();
            
            ContactCache.beforeSave(contact);
            try {
                Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
                if (dao == null) {
                    AppLogger.info(TAG, "dao is null");
                    return -1;
                }
                // create returns the number of rows written, and only a positive count triggers
                // the searcher step.
                int result = dao.create(contact);
                if (result > 0) {
                    // 执行新增同步之后的操作

                    if (contact.workStatus == WorkStatus.LEAVE) {
                        onLeave(contact);
                    } else {
                        syncCreated(contact);
                    }
                }

                return result;
            } catch (SQLiteConstraintException e) {
                // A constraint violation from SQLCipher is reported as -1 instead of being thrown;
                // other SQLExceptions still propagate.
                return -1;
            }
        } else {
            // Carrying over the stored id lets dao.update, which matches by id, hit the existing
            // row. When no row exists but the id was non-zero, the caller's id is kept as is.
            if (exists != null)
                contact.setId(exists.id);
            return updateExisting(contact);
        }
    }

    /**
     * <合并新老联系人>
     * <p/>
     * 即合并新老联系人的属性。 exist保存合并后的联系人对象
     *
     * @param contact 新联系人
     * @param exist   老联系人
     */
    private void mergeContact(Contact contact, Contact exist) {
        if (contact == null || exist == null) {
            return;
        }

        // serverId is always copied. Every other field is copied only inside the name guard below,
        // so when both names are empty only serverId changes.
        exist.serverId = contact.serverId;
        String oldName = exist.name == null ? "" : exist.name;

        // a row stored before the person's data came (the login's own contact) takes it too
        if (!TextUtils.isEmpty(oldName) || !TextUtils.isEmpty(contact.name)) {
            // Some fields keep their stored value when the update lacks them: saWords, name,
            // jobNumber, thumbLabel, workStatus, pidType, and did (which needs a positive value).
            // The rest, such as department, post, address and the blobs, are overwritten even with
            // null.
            if (contact.saWords != null)
                exist.saWords = contact.saWords;

            String newName = contact.name;
            if (!TextUtils.isEmpty(newName)) {
                exist.name = newName;
            }

            // Spell is rebuilt from exist after its name and saWords have been updated. Example:
            // stored 'Li' and incoming 'Lee' rebuilds it. An incoming 'Li' rebuilds it only when
            // exist.spell is empty. An incoming null name with stored 'Li' takes this branch, but
            // the empty check skips the rebuild.
            if (!oldName.equals(contact.name)) {
                if (!TextUtils.isEmpty(contact.name)) {
                    ModelUtil.fillSpellFromWords(exist);
                }
            } else {
                if (oldName.equals(contact.name) && TextUtils.isEmpty(exist.spell)) {
                    ModelUtil.fillSpellFromWords(exist);
                }
            }
            String number = contact.jobNumber;
            if (!TextUtils.isEmpty(number)) {
                exist.jobNumber = number;
            }

            exist.age = contact.age;
            exist.sex = contact.sex;
            exist.department = contact.department;
            exist.departmentId = contact.departmentId;
            exist.employeeId = contact.employeeId;
            exist.hideAccount = contact.hideAccount;
            String thumbLabel = contact.thumbLabel;
            if (!TextUtils.isEmpty(thumbLabel)) {
                exist.thumbLabel = thumbLabel;
            }

            exist.post = contact.post;
            exist.address = contact.address;
            if (contact.workStatus != null) {
                exist.workStatus = contact.workStatus;
            }
            exist.changeWorkStatusReason = contact.changeWorkStatusReason;
            exist.contactBlob = contact.contactBlob;
            exist.blob = contact.blob;
            if (contact.pidType != null) {
                // Admin role changes in either direction are logged with both full objects before
                // pidType is replaced.
                if( exist.pidType == PidType.ADMIN || contact.pidType == PidType.ADMIN)
                    AppLogger.info(TAG, "exist = " + exist.toString() + " \tcontact = "
                    + contact.toString());
                exist.pidType = contact.pidType;
            }
            exist.autoAttendanceStatus = contact.autoAttendanceStatus;
            exist.version = contact.version;
            if(contact.did > 0)
                exist.did = contact.did;
        }
    }

    /**
     * 更新联系人数据
     *
     * @param contact 联系人实体
     * @return int 0没有更新任何数据 -1出错 其他则成功
     */
    public synchronized int updateExisting(final Contact contact) throws SQLException {
        if (contact == null) {
            return -1;
        }

        // Stays -1 when the Dao is missing or callBatchTasks throws, because the catch below only
        // logs.
        int result = -1;
        try {
            final Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
            if (dao == null) {
                AppLogger.info(TAG, "dao is null");
                return result;
            }
            // The lookup, the update and the follow-up writes run inside callBatchTasks, which
            // ORMLite runs as one batch, in a transaction where the database supports it.
            result = dao.callBatchTasks(new Callable<Integer>() {
                public Integer call() throws SQLException {
                    // Re-reading by serverId gives dao.update the stored id, which it matches on,
                    // and keeps the old name and thumbnail for comparison after the write.
                    Contact exists = findByServerId(contact.serverId);

                    Integer result = -1;
                    Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
                    if (dao == null) {
                        AppLogger.info(TAG, "dao is null");
                        return result;
                    }
                    // Unlike insert, this path sets only updatedTime and clientId; ownId and
                    // createdTime are left as they are.
                    contact.setUpdatedTime(System.currentTimeMillis());
                    if (exists != null) {
                        contact.id = exists.id;
                    }
                    contact.clientId = ApplicationUtils.getDid();
                    
                    ContactCache.beforeSave(contact);
                    result = dao.update(contact);
                    // A positive count means the id matched a row. Zero leaves both the searcher
                    // and the message cache untouched.
                    if (result > 0) {
                        // 执行更新之后的同步操作

                        if (contact.workStatus == WorkStatus.LEAVE) {
                            onLeave(contact);
                        } else {
                            syncUpdated(contact);
                        }                        
                        //如果名字或缩略图有改变的话，需要同步更新聊天历史中的名字
                        if(exists != null 
                                && ( (exists.name != null && !exists.name.equals(contact.name)) || (!TextUtils.isEmpty(contact.thumbLabel) && !contact.thumbLabel.equals(exists.thumbLabel))) ){
                            // A name change counts only when the stored name was non-null. A
                            // thumbnail change counts only when the new label is non-empty, so
                            // clearing a label never rewrites the message cache. The conversation
                            // type is derived from the contact before its team name is updated.
                            ImListVO.ImType imType = new EntityConvert().contactImType(contact);
                            new MessageCacheDaoImpl().updateTeamName(contact.serverId, imType, contact.name, contact.thumbLabel);
                        }
                    }

                    return result;
                }
            });

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return result;
    }

    private void syncUpdated(Contact contact) throws SQLException {
        // 执行更新同步之后的操作
        if (contact == null)
            return;
        
        // Public and subscription contacts are kept out of the searcher. Searcher failures are
        // logged instead of propagated, so they do not abort the surrounding batch task.
        if(isPublicPid(contact))
            return;

        ContactSearcher searcher = new ContactSearcherImpl();

        try {
            searcher.update(contact);
        } catch (SQLException e) {
            AppLogger.logException(TAG, e);
        }
    }

    /**
     * Writes only the did column, for every row with this serverId, without touching updatedTime
     * or the searcher. Returns the number of rows changed, or -1 without a Dao.
     */
    public int updateDid(Contact contact) throws SQLException {
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return -1;
        }
        int result;
        UpdateBuilder<Contact, Integer> builder = dao.updateBuilder();
        builder.where().eq("server_id", contact.serverId);
        builder.updateColumnValue("did", contact.did);
        result = builder.update();
        return result;
    }

    private void syncCreated(Contact contact) throws SQLException {
        // 执行新增同步之后的操作
        if(contact == null)
            return;
        
        // Uses the same public/subscription skip as syncUpdated. SQLException and
        // IllegalStateException from the searcher are logged as stack traces rather than thrown,
        // leaving the created row in place.
        if(isPublicPid(contact))
            return;

        ContactSearcher searcher = new ContactSearcherImpl();

        try {
            searcher.add(contact);
        } catch (SQLException | IllegalStateException e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }
    }

    private boolean isPublicPid(Contact contact) {
        // PUBLIC and SUBSCRIPTION are the two pid types kept out of the searcher; a null pidType
        // gives false.
        return contact.pidType == PidType.PUBLIC || contact.pidType == PidType.SUBSCRIPTION;
    }

    /**
     * Batch worker for saveAll: each list handed to processBatch is inserted within one
     * callBatchTasks call.
     */
    private class BatchSaver extends BatchTaskOptimize<Contact> {
        @Override
        public boolean processBatch(final List<Contact> list) {
            boolean result = false;
            try {
                final Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
                if (dao == null) {
                    AppLogger.info(TAG, "dao is null");
                    return result;
                }
                result = dao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Every non-null contact goes through insert, so an existing serverId
                        // becomes an update. The batch reports false when any insert returns 0 or
                        // -1, but it still processes the rest, and null entries are skipped
                        // without affecting the result.
                        boolean re = true;
                        for (Contact contact : list) {
                            if (contact != null) {
                                if (insert(contact) <= 0)
                                    re = false;
                            }
                        }
                        return re;
                    }
                });
            } catch (Exception e) {
                // Any exception raised by the batch is printed and reported as false; a missing
                // Dao also gives false.
                e.printStackTrace();
                return false;
            }
            return result;
        }
    }

    /**
     * 同步一批联系人
     */
    public synchronized boolean saveAll(List<Contact> list) throws SQLException {
        BatchSaver batchSaver = new BatchSaver();
        // Batches are sized at 40 contacts, and the result is whatever batchProcess returns for
        // the whole list.
        batchSaver.setBatchSize(40);
        return batchSaver.batchProcess(list);
    }

    /**
     * 通过联系人id查找联系人
     *
     * @param serverId 联系人id
     * @return Contact 找到的联系人
     */
    public Contact getContact(long serverId) throws SQLException {
        // Goes through listByServerIds and, unlike findByServerId, passes the first match through
        // ContactCache.afterLoad before returning it. Returns null when no row matches.
        Set<Long> ids = new HashSet<Long>();
        ids.add(serverId);
        List<Contact> contacts = listByServerIds(ids);

        Contact cacheContact = null;

        if (contacts != null && contacts.size() >= 1) {
            cacheContact = contacts.get(0);

            ContactCache.afterLoad(cacheContact);
        }
        return cacheContact;
    }

    public List<Contact> listByServerIds(Iterable<Long> serverIds) throws SQLException {
        // A null argument or a missing Dao gives an empty list; results are sorted by server_id in
        // ascending order.
        if(serverIds == null)
            return new ArrayList();
        List<Contact> list = null;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        builder.where().in("server_id", serverIds);
        builder.orderBy("server_id", true);
        list = builder.query();

        if (list == null) {
            list = new ArrayList<Contact>();
        }
        return list;
    }

    /**
     * 通过serverId返回contacts表中满足条件的第一条数据
     *
     * @return Contact
     */
    public Contact getFirstByServerId(long serverId) throws SQLException {
        Set<Long> ids = new HashSet<Long>();
        ids.add(serverId);
        // Rows come from queryByServerIds, so only id, name, server_id, thumb_label and is_delete
        // are loaded; the other fields are not read from the database.
        List<Contact> result = queryByServerIds(ids);
        return result.size() > 0 ? result.get(0) : null;
    }

    /**
     * 按serverId查询联系人，只取id、名称、serverId、缩略图和删除标记
     */
    public List<Contact> queryByServerIds(Set<Long> serverIds) throws SQLException {
        List<Contact> list = null;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList<Contact>();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        builder.selectColumns("id", "name", "server_id", "thumb_label", "is_delete");
        builder.where().in("server_id", serverIds);
        list = builder.query();
        if (list == null) {
            list = new ArrayList<Contact>();
        }
        return list;
    }

    /**
     * 通过联系人id获取联系人
     *
     * @param serverId 联系人id
     * @return Contact 找到的联系人
     * @throws SQLException
     */
    public Contact findByServerId(long serverId) throws SQLException {
        Contact result = null;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return result;
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        // No ordering is set, so if several rows share a serverId, the first one the database
        // returns is used. ContactCache.afterLoad is not applied here.
        builder.where().eq("server_id", serverId);
        List<Contact> list = builder.query();
        if (list != null && list.size() >= 1) {
            result = list.get(0);
        }
        return result;
    }

    /**
     * 删除联系人
     *
     * @param serverId 联系人id
     * @return int 更新的条数 -1表示联系人不存在或出错
     */
    public synchronized int markDeleted(long serverId) throws SQLException {
        // A soft delete: every row with this serverId stays in the table, with is_delete set to
        // YES and updated_by and updated_time stamped.
        Contact exist = findByServerId(serverId);
        if (exist == null || exist.id <= 0) {
            return -1;
        }

        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return -1;
        }
        UpdateBuilder<Contact, Integer> builder = dao.updateBuilder();
        long updatedBy = MoaApplication.getInstance2().getCurrentUserId();
        builder.where().eq("server_id", serverId);
        builder.updateColumnValue("is_delete", IsDelete.YES);
        builder.updateColumnValue("updated_by", updatedBy);
        builder.updateColumnValue("updated_time", System.currentTimeMillis());
        int result = builder.update();
        // The contact is dropped from the searcher only when a row actually changed.
        if (result > 0) {
            ContactSearcherImpl searcher = new ContactSearcherImpl();
            searcher.remove(serverId);
        }
        return result;
    }

    /**
     * 取serverId 和 version的组合
     */
    @SuppressLint("UseSparseArrays")
    public Map<Long, Integer> getVersionMap() throws SQLException {
        Map<Long, Integer> versionMap = null;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new HashMap<Long, Integer>();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> where = builder.where();
        // The client filter from DaoUtils is applied first. When several rows share a serverId,
        // the last one read wins in the map.
        DaoUtils.addClientFilter(where);
        // server_id and version are selected, so every version put in the map is the stored
        // version.
        builder.selectColumns("server_id", "version");
        List<Contact> list = builder.query();
        versionMap = new HashMap<Long, Integer>();
        if (list != null) {
            for (Contact contact : list) {
                versionMap.put(contact.serverId, contact.version);
            }
        }
        return versionMap;
    }

    public Contact findAdmin() throws SQLException {
        Contact result = null;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return null;
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> w = builder.where();
        // Returns the first ADMIN row that passes the client filter, or null when there is none or
        // no Dao.
        w.eq("pid_type", PidType.ADMIN);
        DaoUtils.appendClientFilter(w);
        List<Contact> list = builder.query();
        if (list != null && list.size() >= 1) {
            result = list.get(0);
        }
        return result;
    }

    @NonNull
    public List<Contact> randomPersonals(int limit) throws SQLException {
        if (limit <= 0) {
            return new ArrayList<Contact>();
        }
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList<Contact>();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> w = builder.where();
        DaoUtils.addClientFilter(w);
        w.and();
        w.eq("pid_type", PidType.PERSONAL);
        // All matching PERSONAL rows are loaded, then up to limit are drawn without repeats by
        // removing each picked entry. Example: 5 rows and limit 3 give 3 distinct contacts; limit
        // 10 stops after 5, once the list is empty.
        List<Contact> total = builder.query();
        List<Contact> result = new ArrayList<Contact>();
        if (CollectionUtils.isNotEmpty(total)) {
            Random rand = new Random();
            for (int i = 0; i < limit; i++) {
                if (!CollectionUtils.isNotEmpty(total))
                    break;
                int index = rand.nextInt(total.size());
                Contact c = total.get(index);
                result.add(c);
                total.remove(index);
            }
        }
        return result;
    }

    @NonNull
    public List<Contact> randomPersonalsExcludingSelf(int limit) throws SQLException {
        if (limit <= 0) {
            return new ArrayList<Contact>();
        }
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList<Contact>();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> w = builder.where();
        DaoUtils.addClientFilter(w);
        w.and();

        // The current user's serverId is compared as a string in the not-equal clause, which keeps
        // self out of the draw.
        long selfId = ApplicationUtils.getServerId();
        w.ne("server_id", String.valueOf(selfId));
        w.and();
        w.eq("pid_type", PidType.PERSONAL);
        List<Contact> total = builder.query();
        List<Contact> result = new ArrayList<Contact>();
        if (CollectionUtils.isNotEmpty(total)) {
            Random rand = new Random();
            for (int i = 0; i < limit; i++) {
                if (!CollectionUtils.isNotEmpty(total))
                    break;
                int index = rand.nextInt(total.size());
                Contact c = total.get(index);
                result.add(c);
                total.remove(index);
            }
        }

        return result;
    }

    public List<Contact> listByDepartment(long departmentId) throws SQLException {
        List<Contact> result;
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList<Contact>();
        }
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> w = builder.where();
        // Returns only this device's rows (client_id equal to the device id) of ADMIN or PERSONAL
        // type that are neither LEAVE nor deleted. The query result is returned directly.
        w.and(w.eq("department_id", departmentId),
                w.eq("client_id", ApplicationUtils.getDid()),
                w.in("pid_type", PidType.ADMIN, PidType.PERSONAL),
                w.ne("work_status", WorkStatus.LEAVE),
                w.eq("is_delete", IsDelete.NO)
        );
        result = builder.query();
        return result;
    }

    public List<Long> listServerIdsByDepartments(List<Long> departmentIds) throws SQLException {
        Dao<Contact, Integer> dao = (Dao<Contact, Integer>) DaoResolver.daoFor(Contact.class);
        if (dao == null) {
            AppLogger.info(TAG, "dao is null");
            return new ArrayList<Long>();
        }
        //部门为空,直接返回空
        if (!CollectionUtils.isNotEmpty(departmentIds)) {
            // A missing Dao yields an empty list, but a null or empty department list yields null,
            // so callers see both shapes.
            return null;
        }
        List<Long> result = null;
        QueryBuilder<Contact, Integer> builder = dao.queryBuilder();
        Where<Contact, Integer> w = builder.where();
        // Only server_id and department_id are selected. Unlike listByDepartment, this query has
        // no filter on work status or is_delete.
        builder.selectColumns("server_id", "department_id");
        w.and(
                w.in("department_id", departmentIds),
                w.eq("client_id", ApplicationUtils.getDid()),
                w.in("pid_type", PidType.ADMIN, PidType.PERSONAL)
        );
        List<Contact> list = builder.query();
        // Null entries in the query result are skipped; the result stays null only if the query
        // itself returned null.
        if (list != null) {
            result = new ArrayList<Long>();
            for (Contact c : list) {
                if (c != null) {
                    result.add(c.serverId);
                }
            }
        }
        return result;
    }
}
