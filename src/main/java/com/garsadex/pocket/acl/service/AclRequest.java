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
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListReq;
import com.garsadex.pocket.protobuf.PB_PrivilegeGetModuleListRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 模块权限 (acl): 哪些人员拥有某个模块的权限 (1 为发公告, 27 为短信群发...).
 * <p>
 * 本地表 t_acl (AclDao) 保存同步下来的模块权限; 当前用户的模块列表由 PRIVILEGE_GET_MODULE_LIST
 * 取得 (fetchPrivileges, 启动同步时由 RequestAgentService 写入). 查询读本地表. 增删模块成员的
 * 请求 (PB_AddPrivilegeRecord / PB_PrivilegeCancel) 没有协议码, 不能发往服务端, 回调报错.
 */
public class AclRequest {

    private static final String TAG = "AclRequest";

    /** 发公告的模块号. */
    private static final int MODULE_NOTIFY = 1;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public AclRequest() {
    }

    // ======== 当前用户 ========

    /** 当前用户有发公告的权限. */
    public boolean isAllowed() {
        try {
            return AclDao.getInstance().queryByModelId(MODULE_NOTIFY) != null;
        } catch (SQLException e) {
            AppLogger.error(TAG, "query acl", e);
            return false;
        }
    }

    public boolean isRestricted() {
        return !isAllowed();
    }

    /** 权限申请已提交、等待结果 (模块列表同步成功后清除). */
    public boolean hasPendingApply() {
        List<PersonalConfigure> configures = PersonalConfigureService.queryConfigures(ConfigureModule.PERMISSION_NOTIFY_MODULE);
        if (configures != null) {
            for (PersonalConfigure configure : configures) {
                if (configure != null && !TextUtils.isEmpty(configure.configureJson)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 重新取该人员的模块列表并存入本地表. 回调为成功 (无数据) 或错误码. */
    public void fetchPrivileges(final long contactId, final Callback callback) {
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
                        if (rsp == null) {
                            CallbackUtils.errorCallback(callback, ErrorCodes.EMPTY_RESULT);
                        } else if (rsp.result != null && rsp.result != 0) {
                            CallbackUtils.errorCallback(callback, rsp.result);
                        } else {
                            applyModuleList(contactId, rsp.module_ids, callback);
                        }
                    }
                }.send((short) ProtocolCodes.toCategory(ProtocolCodes.PRIVILEGE_GET_MODULE_LIST),
                        ProtocolCodes.PRIVILEGE_GET_MODULE_LIST, callback);
            }
        });
    }

    /** 列表首项为 -1 表示无权限 (需要管理员授权), 否则有发公告的权限. */
    private void applyModuleList(long contactId, List<Integer> moduleIds, Callback callback) {
        try {
            if (moduleIds != null && !moduleIds.isEmpty() && moduleIds.get(0) != null && moduleIds.get(0) == -1) {
                AclDao.getInstance().deleteByConSidAndModel(contactId, MODULE_NOTIFY);
            } else {
                addPermission(contactId, MODULE_NOTIFY);
            }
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
            ACL acl = new ACL();
            acl.conSId = contactId;
            acl.moduleId = moduleId;
            AclDao.getInstance().save(acl);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save acl", e);
        }
    }

    public void addModulePermission(List<Long> contactIds, int moduleId) {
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
        Dao<ACL, Integer> dao = (Dao<ACL, Integer>) DaoResolver.daoFor(ACL.class);
        QueryBuilder<ACL, Integer> qb = dao.queryBuilder();
        Where<ACL, Integer> where = qb.where();
        where.eq("model_id", moduleId);
        DaoUtils.addOwnerClientFilter(where);
        for (ACL acl : qb.query()) {
            if (!ids.contains(acl.conSId)) {
                ids.add(acl.conSId);
            }
        }
        return ids;
    }

    // ======== 修改 (无协议码) ========

    public void addContacts(List<Long> contactIds, Callback callback) {
        addMembers(contactIds, MODULE_NOTIFY, callback);
    }

    public void addMembers(List<Long> contactIds, int moduleId, Callback callback) {
        unsupported("add members of module " + moduleId, callback);
    }

    public void removeContact(long contactId, Callback callback) {
        removeMember(contactId, callback, new int[]{MODULE_NOTIFY});
    }

    public void removeMember(long contactId, Callback callback, int[] moduleIds) {
        unsupported("remove member " + contactId, callback);
    }

    private void unsupported(final String what, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AppLogger.warn(TAG, what + ": no protocol code for acl changes");
                CallbackUtils.errorCallback(callback, ErrorCodes.DEFAULT_ERROR);
            }
        });
    }
}
