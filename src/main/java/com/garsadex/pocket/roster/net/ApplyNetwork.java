/*
 * Sends requests about joining a domain (a company) to service type 2 and turns the Wire-decoded
 * replies into callback data: a join request, a lookup of a company by its number, and, for an
 * administrator, fetching pending applies and approving or rejecting them. Every method goes
 * through send, which stops on a transport failure, then decodes the optional body, maps a
 * non-zero server result to an error callback and delivers the result once. The methods block
 * while the request runs and keep no state between calls.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.protobuf.PB_GetJoinApplyReq;
import com.garsadex.pocket.protobuf.PB_GetJoinApplyRsp;
import com.garsadex.pocket.protobuf.PB_JoinDomainReq;
import com.garsadex.pocket.protobuf.PB_JoinDomainRsp;
import com.garsadex.pocket.protobuf.PB_SetJoinApplyReq;
import com.garsadex.pocket.protobuf.PB_SetJoinApplyRsp;
import com.garsadex.pocket.roster.pojo.Apply;
import com.garsadex.pocket.roster.pojo.ApplyStatus;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 加入单位的申请：提交申请、管理员取申请列表与审批（阻塞，请在后台线程调用）。
 */
public final class ApplyNetwork {

    /**
     * Not instantiable: every entry point is static.
     */
    private ApplyNetwork() {
    }

    /** 发送请求；失败时回调错误并返回 null */
    private static MoaResult send(int code, byte[] body, Callback callback) {
        // The result object is filled in by RequestSender; returning null tells the caller that
        // the error callback has already fired, so it must return without delivering anything.
        MoaResult result = new MoaResult();
        int status = RequestSender.send((short) 2, code, body, result);
        if (status != 0) {
            CallbackUtils.errorCallback(callback, status);
            return null;
        }
        return result;
    }

    /** 申请加入单位 companyId；成功时 data 为 0 */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void applyJoinCompany(long companyId, String phone, String name, Callback callback) {
        PB_JoinDomainReq req = new PB_JoinDomainReq();
        req.did = companyId;
        req.phone = phone;
        req.username = name;
        MoaResult result = send(ProtocolCodes.JOIN_DOMAIN, req.toByteArray(), callback);
        if (result == null) {
            return;
        }
        // Starting at 0 makes an empty body, or a reply without a result field, count as success;
        // only a body that fails to parse becomes -1.
        int code = 0;
        if (result.objectBytes != null) {
            try {
                PB_JoinDomainRsp rsp = new Wire().parseFrom(result.objectBytes, PB_JoinDomainRsp.class);
                code = rsp.result == null ? 0 : rsp.result;
            } catch (IOException e) {
                code = -1;
            }
        }
        if (code != 0) {
            CallbackUtils.errorCallback(callback, code);
            return;
        }
        CallbackInfo info = new CallbackInfo();
        // Success carries 0 in data, not a domain object.
        info.data = 0;
        callback.deliver(info);
    }

    /** 按单位号 companyId 查单位；成功时 data 为 {@link CompanyInfo} */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void getCompanyInfo(long companyId, Callback callback) {
        com.garsadex.pocket.protobuf.PB_SearchDomainReq req = new com.garsadex.pocket.protobuf.PB_SearchDomainReq();
        req.did = companyId;
        MoaResult result = send(ProtocolCodes.SEARCH_DOMAIN, req.toByteArray(), callback);
        if (result == null) {
            return;
        }
        // Built before parsing, so an empty body still delivers a CompanyInfo, with null names and
        // adminSex 0.
        CompanyInfo company = new CompanyInfo();
        if (result.objectBytes != null) {
            try {
                com.garsadex.pocket.protobuf.PB_SearchDomainRsp rsp = new Wire().parseFrom(result.objectBytes,
                        com.garsadex.pocket.protobuf.PB_SearchDomainRsp.class);
                // A missing result counts as success; any non-zero value is passed to the callback
                // as the error code.
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                company.name = rsp.dname;
                company.adminName = rsp.admin_name;
                // A missing sex becomes 0, the first Sex ordinal.
                company.adminSex = rsp.sex == null ? 0 : rsp.sex;
            } catch (IOException e) {
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
        }
        CallbackInfo info = new CallbackInfo();
        info.data = company;
        callback.deliver(info);
    }

    /** 取比 version 新的申请；data 为 {@link ApplyListResponse} */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void fetchApplies(long version, Callback callback) {
        PB_GetJoinApplyReq req = new PB_GetJoinApplyReq();
        req.version = version;
        MoaResult result = send(ProtocolCodes.GET_JOIN_APPLY, req.toByteArray(), callback);
        if (result == null) {
            return;
        }
        ApplyListResponse response = new ApplyListResponse();
        // Defaults to the version asked for, so an empty body or a reply without version hands the
        // same cursor back: fetching with 5 and getting no version yields version 5 and an empty
        // list.
        response.version = version;
        response.applies = new ArrayList<Apply>();
        if (result.objectBytes != null) {
            try {
                PB_GetJoinApplyRsp rsp = new Wire().parseFrom(result.objectBytes, PB_GetJoinApplyRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                if (rsp.version != null) {
                    response.version = rsp.version;
                }
                if (rsp.apply != null) {
                    for (PB_GetJoinApplyRsp.PB_Apply a : rsp.apply) {
                        Apply apply = new Apply();
                        // A missing id or apply time becomes 0.
                        apply.applyId = a.apply_id == null ? 0 : a.apply_id;
                        apply.phone = a.phone;
                        apply.username = a.username;
                        apply.applyTime = a.apply_time == null ? 0 : a.apply_time;
                        // Each apply is marked ApplyStatus.NO here; the reply carries no status
                        // for it.
                        apply.applyStatus = ApplyStatus.NO;
                        response.applies.add(apply);
                    }
                }
            } catch (IOException e) {
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
        }
        CallbackInfo info = new CallbackInfo();
        info.data = response;
        callback.deliver(info);
    }

    /** 同意或拒绝这些申请；dataList 为各申请的 {@link OperateResult}（只含失败的） */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void setJoinApply(List<Long> applyIds, PB_SetJoinApplyReq.PB_Action action, Callback callback) {
        PB_SetJoinApplyReq req = new PB_SetJoinApplyReq();
        // The caller's list becomes the request field as is, so one call can act on several
        // applies with the same action.
        req.apply_id = applyIds;
        req.action = action;
        MoaResult result = send(ProtocolCodes.SET_JOIN_APPLY, req.toByteArray(), callback);
        if (result == null) {
            return;
        }
        // Stays empty when the body is empty or reports no failures, so an empty dataList with no
        // error means none were reported as failed.
        List<OperateResult> failed = new ArrayList<OperateResult>();
        if (result.objectBytes != null) {
            try {
                PB_SetJoinApplyRsp rsp = new Wire().parseFrom(result.objectBytes, PB_SetJoinApplyRsp.class);
                if (rsp.result != null && rsp.result != 0) {
                    CallbackUtils.errorCallback(callback, rsp.result);
                    return;
                }
                if (rsp.failed != null) {
                    for (PB_SetJoinApplyRsp.PB_Fail f : rsp.failed) {
                        OperateResult r = new OperateResult();
                        r.id = f.apply_id == null ? 0 : f.apply_id;
                        // A failure entry without its own code gets -1, so it still reads as a
                        // failure rather than 0.
                        r.code = f.result == null ? -1 : f.result;
                        failed.add(r);
                    }
                }
            } catch (IOException e) {
                CallbackUtils.errorCallback(callback, -1);
                return;
            }
        }
        CallbackInfo info = new CallbackInfo();
        // Delivered in dataList, not data, unlike the other methods here.
        info.dataList = failed;
        callback.deliver(info);
    }
}
