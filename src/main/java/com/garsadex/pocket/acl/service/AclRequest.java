/*
 * Keeps module permissions in the local ACL table and mirrors server changes into it, using module
 * 1 (posting notices) by default. Permission checks and member queries read only the local table.
 * fetchPrivileges pulls a contact's module list, and applyModuleList turns it into an add or a
 * delete of the module 1 row. addMembers and removeMember send the server request first and change
 * the table only after a success reply. Network calls and member queries are tasks on one static
 * single-thread executor, so they run in the order submitted and their callbacks arrive on that
 * thread.
 */
package com.garsadex.pocket.acl.service;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.dao.AclDao;
import com.garsadex.pocket.acl.net.AclItem;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.pojo.ACL;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_AddPrivilegeRecordReq;
import com.garsadex.pocket.protobuf.PB_AddPrivilegeRecordRsp;
import com.garsadex.pocket.protobuf.PB_Privilege;
import com.garsadex.pocket.protobuf.PB_PrivilegeCancelReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeCancelRsp;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListRsp;
import com.garsadex.pocket.protobuf.PB_PrivilegeOwner;
import com.garsadex.pocket.protobuf.PB_PrivilegeRecord;
import com.garsadex.pocket.protobuf.PB_PrivilegeRecordAddOp;
import com.garsadex.pocket.protobuf.PB_PrivilegeRecordChkOp;
import com.garsadex.pocket.protobuf.PB_PrivilegeType;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模块权限 (acl): 哪些人员拥有某个模块的权限 (1 为发公告, 27 为短信群发...).
 * <p>
 * 本地表 t_acl (AclDao) 保存同步下来的模块权限; 当前用户的模块列表由 PRIVILEGE_GET_MODULE_LIST
 * 取得 (fetchPrivileges, 启动同步时由 RequestAgentService 写入). 查询读本地表. 增删模块成员
 * (PB_AddPrivilegeRecord / PB_PrivilegeCancel) 发往服务端, 成功后改本地表.
 */
public class AclRequest {

    private static final String TAG = "AclRequest";

    /** 发公告的模块号. */
    private static final int MODULE_NOTIFY = 1;

    /**
     * Category derived from the module-list protocol code; the add and cancel requests below are
     * sent under this same category with their own protocol codes.
     */
    private static final short SERVER_TYPE = (short) ProtocolCodes.toCategory(ProtocolCodes.PRIVILEGE_GET_MODULE_LIST);

    /**
     * Static, so every instance, AclService included, shares one worker thread; fetch, query, add
     * and remove tasks run strictly one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public AclRequest() {
    }

    // ======== 当前用户 ========

    /** 当前用户有发公告的权限. */
    public boolean isAllowed() {
        try {
            // Any row that queryByModelId finds for module 1 counts as allowed; a database error
            // is logged and read as not allowed.
            return AclDao.getInstance().queryByModelId(MODULE_NOTIFY) != null;
        } catch (SQLException e) {
            AppLogger.error(TAG, "query acl", e);
            return false;
        }
    }

    public boolean isRestricted() {
        // Plain negation of isAllowed, so a database error there reads as restricted.
        return !isAllowed();
    }

    /** 权限申请已提交、等待结果 (模块列表同步成功后清除). */
    public boolean hasPendingApply() {
        // A pending apply is marked by a configure entry under PERMISSION_NOTIFY_MODULE with
        // non-empty JSON; applyModuleList clears it by saving null after each successful
        // module-list sync.
        List<PersonalConfigure> configures = PersonalConfigureService.queryConfigures(ConfigureModule.PERMISSION_NOTIFY_MODULE);
        if (configures != null) {
            for (PersonalConfigure configure : configures) {
                // Null entries and empty JSON are skipped and the first non-empty one is enough; a
                // null list, or one with no such entry, gives false.
                if (configure != null && !TextUtils.isEmpty(configure.configureJson)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 重新取该人员的模块列表并存入本地表. 回调为成功 (无数据) 或错误码. */
    public void fetchPrivileges(final long contactId, final Callback callback) {
        // Queued on the shared executor, so the request goes out after any earlier queued task;
        // the caller returns at once.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_PrivilegeGetModuleListRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_PrivilegeGetModuleListReq req = new PB_PrivilegeGetModuleListReq();
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        req.pid = contactId;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_PrivilegeGetModuleListRsp rsp) throws IOException {
                        // No response gives EMPTY_RESULT, and a non-null, non-zero result is
                        // passed on as the error code; a null result counts as success and the
                        // module list is applied.
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            applyModuleList(contactId, rsp.module_ids, callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PRIVILEGE_GET_MODULE_LIST, callback);
            }
        });
    }

    /** 列表首项为 -1 表示无权限 (需要管理员授权), 否则有发公告的权限. */
    private void applyModuleList(long contactId, List<Integer> moduleIds, Callback callback) {
        try {
            // Only the first id is tested. For example, [-1] or [-1, 27] deletes the module 1 row,
            // while [3, 27], an empty list, null, or a null first element all add module 1,
            // whatever ids follow.
            if (moduleIds != null && !moduleIds.isEmpty() && moduleIds.get(0) != null && moduleIds.get(0) == -1) {
                AclDao.getInstance().deleteByConSidAndModel(contactId, MODULE_NOTIFY);
            } else {
                // addPermission logs and drops its own database errors, so a failed insert here
                // still ends in the success callback.
                addPermission(contactId, MODULE_NOTIFY);
            }
            // Runs on both branches before the success callback, clearing the marker that
            // hasPendingApply reads; a database error in the delete skips this step and reports
            // DATABASE_ERROR instead.
            PersonalConfigureService.saveConfigure(ConfigureModule.PERMISSION_NOTIFY_MODULE, null, null);
            CallbackUtils.successCallback(callback);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save acl", e);
            CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
        }
    }

    // ======== 本地表 ========

    /** 记下该人员拥有该模块的权限. */
    public void addPermission(long contactId, int moduleId) {
        try {
            // Writes one row pairing the contact with the module; errors are only logged, so
            // callers are never told whether the row was stored.
            ACL acl = new ACL();
            acl.conSId = contactId;
            acl.moduleId = moduleId;
            AclDao.getInstance().save(acl);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save acl", e);
        }
    }

    public void addModulePermission(List<Long> contactIds, int moduleId) {
        // A null list does nothing and null ids are skipped; each id is saved on its own, so one
        // failed insert does not stop the rest.
        if (contactIds == null) {
            return;
        }
        for (Long id : contactIds) {
            if (id != null) {
                addPermission(id, moduleId);
            }
        }
    }

    // ======== 查询 (info.data 为 AclResponse, 一项) ========

    public void queryPrivileges(Callback callback) {
        queryMembers(MODULE_NOTIFY, callback);
    }

    /** 拥有该模块权限的人员, 在后台读本地表后回调. */
    public void queryMembers(final int moduleId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response always holds exactly one AclItem for the requested module; a
                    // module with no rows yields an item with an empty id list, not an error.
                    List<AclItem> items = new ArrayList<AclItem>();
                    items.add(new AclItem(moduleId, loadMemberIds(moduleId)));
                    CallbackUtils.successCallback(callback, new AclResponse(items));
                } catch (SQLException e) {
                    AppLogger.error(TAG, "query acl members", e);
                    CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<Long> loadMemberIds(int moduleId) throws SQLException {
        List<Long> ids = new ArrayList<Long>();
        // The resolver's DAO is untyped, hence the unchecked cast to an ACL DAO keyed by Integer.
        Dao<ACL, Integer> dao = (Dao<ACL, Integer>) DaoResolver.daoFor(ACL.class);
        QueryBuilder<ACL, Integer> qb = dao.queryBuilder();
        Where<ACL, Integer> where = qb.where();
        where.eq("model_id", moduleId);
        // Rows are matched on the model_id column, and DaoUtils then narrows the same where clause
        // with its owner/client filter, so only rows both admit are counted.
        DaoUtils.addOwnerClientFilter(where);
        for (ACL acl : qb.query()) {
            // Rows can repeat a contact; the contains check keeps the first occurrence and its
            // order, so rows for contacts 7, 9, 7 give [7, 9].
            if (!ids.contains(acl.conSId)) {
                ids.add(acl.conSId);
            }
        }
        return ids;
    }

    // ======== 修改 ========

    public void addContacts(List<Long> contactIds, Callback callback) {
        addMembers(contactIds, MODULE_NOTIFY, callback);
    }

    /** 给这些人员该模块的权限 (PB_AddPrivilegeRecord); 成功后记入本地表. */
    public void addMembers(final List<Long> contactIds, final int moduleId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_AddPrivilegeRecordRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_Privilege privilege = new PB_Privilege();
                        privilege.module = moduleId;
                        PB_PrivilegeRecord record = new PB_PrivilegeRecord();
                        // A single new personal record (id 0, version 0) owns all the given
                        // contacts and carries one privilege for the module; a null contact list
                        // is sent as an empty owner list.
                        record.id = 0L;
                        record.version = 0;
                        record.type = PB_PrivilegeType.PERSONAL;
                        record.owner = new PB_PrivilegeOwner();
                        record.owner.pids = contactIds == null ? new ArrayList<Long>() : contactIds;
                        record.privileges = Collections.singletonList(privilege);
                        PB_AddPrivilegeRecordReq req = new PB_AddPrivilegeRecordReq();
                        req.records = Collections.singletonList(record);
                        req.add_op = PB_PrivilegeRecordAddOp.APPEND;
                        req.chk_op = PB_PrivilegeRecordChkOp.NO_CHECK_BY_ROSTER;
                        return req;
                    }

                    @Override
                    public void onResponse(PB_AddPrivilegeRecordRsp rsp) throws IOException {
                        // Same reply rules as fetchPrivileges: no response is EMPTY_RESULT, and a
                        // non-null, non-zero result is reported as its own error code.
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            // Local rows are written only after the server accepts the record;
                            // insert failures are logged inside addPermission, and the callback
                            // still reports success.
                            addModulePermission(contactIds, moduleId);
                            CallbackUtils.successCallback(callback);
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PRIVILEGE_ADD_RECORD, callback);
            }
        });
    }

    public void removeContact(long contactId, Callback callback) {
        removeMember(contactId, callback, new int[]{MODULE_NOTIFY});
    }

    /** 收回该人员这些模块的权限 (PB_PrivilegeCancel); 成功后从本地表删去. */
    public void removeMember(final long contactId, final Callback callback, final int[] moduleIds) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                new ProtoRequest2<PB_PrivilegeCancelRsp>() {
                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        PB_PrivilegeCancelReq req = new PB_PrivilegeCancelReq();
                        req.did = MoaApplication.getInstance2().getCurrentDid();
                        // The request's pid is the current user, not the contact; the contact
                        // appears inside each privilege instead.
                        req.pid = MoaApplication.getInstance2().getCurrentUserId();
                        req.privileges = new ArrayList<PB_Privilege>();
                        // One PB_Privilege per module, each listing just this contact; moduleIds
                        // {1, 27} gives two entries, both with pids [contactId], and an empty
                        // array sends none.
                        for (int moduleId : moduleIds) {
                            PB_Privilege privilege = new PB_Privilege();
                            privilege.module = moduleId;
                            privilege.pids = Collections.singletonList(contactId);
                            req.privileges.add(privilege);
                        }
                        return req;
                    }

                    @Override
                    public void onResponse(PB_PrivilegeCancelRsp rsp) throws IOException {
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else if (rsp.privileges != null && !rsp.privileges.isEmpty()) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
                        } else {
                            try {
                                // Rows are deleted module by module; a database error partway
                                // through leaves the earlier deletions in place and reports
                                // DATABASE_ERROR.
                                for (int moduleId : moduleIds) {
                                    AclDao.getInstance().deleteByConSidAndModel(contactId, moduleId);
                                }
                                CallbackUtils.successCallback(callback);
                            } catch (SQLException e) {
                                AppLogger.error(TAG, "delete acl", e);
                                CallbackUtils.errorCallback(callback, ErrorCodes.DATABASE_ERROR);
                            }
                        }
                    }
                }.send(SERVER_TYPE, ProtocolCodes.PRIVILEGE_CANCEL, callback);
            }
        });
    }
}
