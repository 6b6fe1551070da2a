/*
 * Each get or set call sends a Wire protobuf request through ProtoRequest2 to server 56. The
 * request is built in buildRequest, the reply is decoded in parseResponse, and the outcome is
 * reported through the given Callback via CallbackUtils. toPmtModule and toPermissionType
 * translate between app permission types and protocol modules. toPermits and toPermission
 * translate permission rows in each direction. A plain permission request names a single module.
 * CRM requests can list several modules, and each person's CRM reply row fans out into one
 * LegWorkPermission per module that the app knows.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission.PermissionType;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitReq;
import com.garsadex.pocket.protobuf.PB_GetCrmPermitRsp;
import com.garsadex.pocket.protobuf.PB_GetPermitReq;
import com.garsadex.pocket.protobuf.PB_GetPermitRsp;
import com.garsadex.pocket.protobuf.PB_Permit;
import com.garsadex.pocket.protobuf.PB_PmtModule;
import com.garsadex.pocket.protobuf.PB_SetCrmPermitReq;
import com.garsadex.pocket.protobuf.PB_SetCrmPermitRsp;
import com.garsadex.pocket.protobuf.PB_SetPermitReq;
import com.garsadex.pocket.protobuf.PB_SetPermitRsp;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 外勤及CRM查看权限的网络请求：读取、设置，以及权限应答到 LegWorkPermission 的转换。
 */
public class LegWorkPermissionNet {

    /** 权限服务 */
    private static final short SERVER_PERMIT = 56;

    /** 权限类型对应的模块 */
    public static PB_PmtModule toPmtModule(PermissionType type) {
        // A null type falls back to the legwork module, and so does any type without its own case,
        // through the default branch.
        if (type == null) {
            return PB_PmtModule.PMT_LEGWORK;
        }
        switch (type) {
            case PERMISSION_WRK_REPORT:
                return PB_PmtModule.PMT_WORKREPORT;
            case PERMISSION_CUSTOMER:
                return PB_PmtModule.PMT_CUSTOMER;
            case PERMISSION_SALES_CHANGE:
                return PB_PmtModule.PMT_SALECHANCE;
            case PERMISSION_CRM_ORDER:
                return PB_PmtModule.PMT_ORDER;
            case PERMISSION_CRM_BACKPAY:
                return PB_PmtModule.PMT_RT;
            case PERMISSION_CRM_CONTRACT:
                return PB_PmtModule.PMT_CONTRACT;
            case PERMISSION_CRM_REFUND:
                return PB_PmtModule.PMT_REFUND;
            case PERMISSION_CLOUD_DISK:
                return PB_PmtModule.PMT_CLOUDDISK;
            case PERMISSION_WORK_TRACK:
                return PB_PmtModule.PMT_WORKTRACK;
            // Because of this default, a round trip through toPermissionType gives back the same
            // type for the nine listed cases. Any other type comes back as PERMISSION_LEG_WRK.
            default:
                return PB_PmtModule.PMT_LEGWORK;
        }
    }

    /** 模块对应的权限类型，未知模块为 null */
    public static PermissionType toPermissionType(PB_PmtModule module) {
        if (module == null) {
            return null;
        }
        switch (module) {
            case PMT_CUSTOMER:
                return PermissionType.PERMISSION_CUSTOMER;
            case PMT_WORKREPORT:
                return PermissionType.PERMISSION_WRK_REPORT;
            case PMT_LEGWORK:
                return PermissionType.PERMISSION_LEG_WRK;
            case PMT_SALECHANCE:
                return PermissionType.PERMISSION_SALES_CHANGE;
            case PMT_CLOUDDISK:
                return PermissionType.PERMISSION_CLOUD_DISK;
            case PMT_ORDER:
                return PermissionType.PERMISSION_CRM_ORDER;
            case PMT_RT:
                return PermissionType.PERMISSION_CRM_BACKPAY;
            case PMT_CONTRACT:
                return PermissionType.PERMISSION_CRM_CONTRACT;
            case PMT_REFUND:
                return PermissionType.PERMISSION_CRM_REFUND;
            case PMT_WORKTRACK:
                return PermissionType.PERMISSION_WORK_TRACK;
            // Modules with no case map to null. getCrmPermission drops those modules, while
            // handleGetPermitRsp keeps its rows with a null type.
            default:
                return null;
        }
    }

    /** 读取某类型的全部权限，callback 的 dataList 为 LegWorkPermission */
    public static void getPermission(Callback callback, final PermissionType type, boolean isLoadDb) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetPermitReq req = new PB_GetPermitReq();
                req.type = PB_GetPermitReq.PB_Type.ALL;
                req.module = toPmtModule(type);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetPermitRsp rsp = new Wire().parseFrom(in, PB_GetPermitRsp.class);
                // A reply without a module gets the requested one filled in. That way,
                // handleGetPermitRsp maps it back to the requested type instead of null.
                if (rsp.module == null) {
                    rsp.module = toPmtModule(type);
                }
                // This path keeps every row: it does not filter to the current user and does not
                // skip empty rows.
                handleGetPermitRsp(rsp, cb, false, false);
            }
        }.send(SERVER_PERMIT, ProtocolCodes.GET_PERMIT, callback);
    }

    /**
     * 把读取权限的应答转成 LegWorkPermission 交给 callback（dataList）；onlyCurrentUser 时只留当前用户的，
     * skipEmpty 时去掉既没有部门也没有成员的。
     */
    public static void handleGetPermitRsp(PB_GetPermitRsp rsp, Callback callback, boolean onlyCurrentUser, boolean skipEmpty) {
        // A null reply is reported as error code -1.
        if (rsp == null) {
            CallbackUtils.errorCallback(callback, -1);
            return;
        }
        // A missing result counts as success. Only a non-zero result is an error, and that value
        // becomes the error code.
        if (rsp.result != null && rsp.result != 0) {
            CallbackUtils.errorCallback(callback, rsp.result);
            return;
        }
        PermissionType type = toPermissionType(rsp.module);
        long currentUser = MoaApplication.getInstance2().getCurrentUserId();
        List<LegWorkPermission> permissions = new ArrayList<LegWorkPermission>();
        if (rsp.perms != null) {
            for (PB_Permit p : rsp.perms) {
                // Null rows are always dropped. With onlyCurrentUser set, rows with no uid or a
                // different uid are also dropped. Comparing a Long with the primitive currentUser
                // unboxes it, so values are compared rather than references.
                if (p == null || (onlyCurrentUser && (p.uid == null || p.uid != currentUser))) {
                    continue;
                }
                LegWorkPermission permission = toPermission(p.uid, p.sortid, p.gids, p.pids, type);
                // The check looks at the converted lists, so a row whose gids and pids are both
                // null also counts as empty.
                if (skipEmpty && permission.groupIds.isEmpty() && permission.contactIds.isEmpty()) {
                    continue;
                }
                permissions.add(permission);
            }
        }
        // Success is reported even when no rows remain, in which case the callback gets an empty
        // list.
        CallbackUtils.successCallback(callback, permissions);
    }

    /** 设置某类型的权限 */
    public static void setPermission(final List<LegWorkPermission> configs, final ChangeType changeType,
                                     final PermissionType type, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_SetPermitReq req = new PB_SetPermitReq();
                req.type = toSetType(changeType);
                req.module = toPmtModule(type);
                // Passing null for modules gives each permit an empty module list; the module is
                // set once, on the request itself.
                req.perms = toPermits(configs, null);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SetPermitRsp rsp = new Wire().parseFrom(in, PB_SetPermitRsp.class);
                // The same result rule applies here: a missing or zero result means success, with
                // 0 as the payload.
                if (rsp.result == null || rsp.result == 0) {
                    CallbackUtils.successCallback(cb, 0);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }.send(SERVER_PERMIT, ProtocolCodes.SET_PERMIT, callback);
    }

    /**
     * 读取CRM权限，callback 的 dataList 为 LegWorkPermission：每人每个模块一条（type 为该模块），
     * permissionTypes 为此人的全部模块。
     */
    public static void getCrmPermission(Callback callback, final PermissionType type, boolean isLoadDb) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_GetCrmPermitReq req = new PB_GetCrmPermitReq();
                req.type = PB_GetCrmPermitReq.PB_Type.ALL;
                req.module = toPmtModule(type);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_GetCrmPermitRsp rsp = new Wire().parseFrom(in, PB_GetCrmPermitRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(cb, rsp.result);
                    return;
                }
                List<LegWorkPermission> permissions = new ArrayList<LegWorkPermission>();
                if (rsp.perms != null) {
                    for (PB_GetCrmPermitRsp.PB_PmtInfo info : rsp.perms) {
                        // A person with a null module list is skipped entirely and produces no
                        // entries.
                        if (info == null || info.modules == null) {
                            continue;
                        }
                        List<PermissionType> types = new ArrayList<PermissionType>();
                        for (PB_PmtModule m : info.modules) {
                            // Unknown modules are dropped. For example, modules [CUSTOMER,
                            // unknown, ORDER] produce two entries for that person, one with the
                            // customer type and one with the order type.
                            PermissionType t = toPermissionType(m);
                            if (t != null) {
                                types.add(t);
                            }
                        }
                        for (PermissionType t : types) {
                            LegWorkPermission permission = toPermission(info.uid, info.sortid, info.gids, info.pids, t);
                            // All entries for one person share this same list instance, so
                            // changing permissionTypes on one of them changes it on all of them.
                            permission.permissionTypes = types;
                            permissions.add(permission);
                        }
                    }
                }
                CallbackUtils.successCallback(cb, permissions);
            }
        }.send(SERVER_PERMIT, ProtocolCodes.GET_CRM_PERMIT, callback);
    }

    /** 设置CRM权限（同一组规则用于给出的多个模块） */
    public static void setCrmPermission(final List<LegWorkPermission> permissions, final ChangeType changeType,
                                        final List<PermissionType> permissionTypes, Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                // A null permissionTypes sends an empty module list. A null element inside it maps
                // to the legwork module through toPmtModule.
                List<PB_PmtModule> modules = new ArrayList<PB_PmtModule>();
                if (permissionTypes != null) {
                    for (PermissionType t : permissionTypes) {
                        modules.add(toPmtModule(t));
                    }
                }
                PB_SetCrmPermitReq req = new PB_SetCrmPermitReq();
                req.modules = modules;
                // The CRM set type is picked by position. ADD, OVERWRITE_PERSON or OVERWRITE_ALL
                // is taken at the same ordinal in the CRM enum, so both enums must list their
                // constants in the same order.
                req.type = PB_SetCrmPermitReq.PB_Type.values()[toSetType(changeType).ordinal()];
                // Every permit carries the same modules list that is also set on the request.
                req.perms = toPermits(permissions, modules);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream in, Callback cb) throws IOException {
                PB_SetCrmPermitRsp rsp = new Wire().parseFrom(in, PB_SetCrmPermitRsp.class);
                if (rsp.result == null || rsp.result == 0) {
                    CallbackUtils.successCallback(cb, 0);
                } else {
                    CallbackUtils.errorCallback(cb, rsp.result);
                }
            }
        }.send(SERVER_PERMIT, ProtocolCodes.SET_CRM_PERMIT, callback);
    }

    /** 新增为 ADD，修改和删除只覆盖所列人员，其余覆盖全部 */
    private static PB_SetPermitReq.PB_Type toSetType(ChangeType changeType) {
        // A null or any other unlisted change type falls through to OVERWRITE_ALL.
        if (changeType == ChangeType.TYPE_ADD) {
            return PB_SetPermitReq.PB_Type.ADD;
        } else if (changeType == ChangeType.TYPE_MODIFY || changeType == ChangeType.TYPE_DEL) {
            return PB_SetPermitReq.PB_Type.OVERWRITE_PERSON;
        }
        return PB_SetPermitReq.PB_Type.OVERWRITE_ALL;
    }

    /**
     * A null config list yields an empty permit list, and null configs are skipped. When a
     * config's lists are non-null, the permit holds those same list objects rather than copies.
     */
    private static List<PB_Permit> toPermits(List<LegWorkPermission> configs, List<PB_PmtModule> modules) {
        List<PB_Permit> perms = new ArrayList<PB_Permit>();
        if (configs == null) {
            return perms;
        }
        for (LegWorkPermission config : configs) {
            if (config == null) {
                continue;
            }
            PB_Permit p = new PB_Permit();
            p.uid = config.pid;
            p.sortid = config.orderId;
            p.gids = config.groupIds == null ? new ArrayList<Long>() : config.groupIds;
            p.pids = config.contactIds == null ? new ArrayList<Long>() : config.contactIds;
            p.modules = modules == null ? new ArrayList<PB_PmtModule>() : modules;
            perms.add(p);
        }
        return perms;
    }

    /**
     * A null uid or sortid becomes 0. The group and contact ids are appended to the permission's
     * own groupIds and contactIds, which must already be non-null lists for addAll to work.
     */
    private static LegWorkPermission toPermission(Long uid, Integer sortid, List<Long> gids, List<Long> pids, PermissionType type) {
        LegWorkPermission permission = new LegWorkPermission();
        permission.pid = uid == null ? 0 : uid;
        permission.orderId = sortid == null ? 0 : sortid;
        permission.type = type;
        if (gids != null) {
            permission.groupIds.addAll(gids);
        }
        if (pids != null) {
            permission.contactIds.addAll(pids);
        }
        return permission;
    }
}
