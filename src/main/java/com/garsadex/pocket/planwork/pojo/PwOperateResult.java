/*
 * Turns protobuf replies from create, create-list and modify-list operations into a CallbackInfo
 * that wraps a PwOperateResult. Each factory treats a null reply as an error with the caller's
 * default code. A negative result counts as an error only when neither err_sf_id nor any err_pids
 * came back. Otherwise the call is reported as a success, the error ids are carried in the data,
 * and contacts for err_pids are looked up through ContactService. A partial failure therefore
 * arrives with error false and errSfId or errPids set, and callers must check those fields.
 */
package com.garsadex.pocket.planwork.pojo;

import android.support.annotation.NonNull;

import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.vo.PwBaseVo;
import com.garsadex.pocket.planwork.vo.PwRecordVo;
import com.garsadex.pocket.protobuf.PB_PwBaseCreateRsp;
import com.garsadex.pocket.protobuf.PB_PwBaseModifyListRsp;
import com.garsadex.pocket.protobuf.PB_PwCreateBaseListRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.HashSet;
import java.util.List;

/**
 * 操作结果，成功时包含结果数据，人员对象， 失败时包含人员id列表，人员对象列表
 */

public class PwOperateResult<R> {
    /** 返回结果数据 */
    public R value;

    /** 错误权限相关，人员id */
    public Long errSfId;
    /** 错误排班相关, 人员id列表 */
    public List<Long> errPids;

    /** 关联人员列表 */
    public List<Contact> contacts;

    /**
     * Writes the server id and version into the passed base object when they are present, and
     * returns that same object as value. For example, result -3 with err_pids [7] yields error
     * false, errPids [7] and the contact for id 7.
     */
    public static CallbackInfo<PwOperateResult> fromCreateRsp(@NonNull PwBaseVo base, PB_PwBaseCreateRsp create, int defError) {
        CallbackInfo<PwOperateResult> returnValue = new CallbackInfo<PwOperateResult>();

        if (create == null) {
            returnValue.error = true;
            returnValue.errorCode = defError;
        } else {
            // With result -2, a null err_sf_id and empty err_pids, the outcome is an error with
            // code -2. A null or non-negative result always falls through to success.
            if (create.result != null && create.result < 0 && create.err_sf_id == null && !CollectionUtils.isNotEmpty(create.err_pids)) {
                returnValue.error = true;
                returnValue.errorCode = create.result;
            } else {
                returnValue.error = false;
                PwOperateResult<PwBaseVo> result = new PwOperateResult<PwBaseVo>();
                if (create.b_id != null) {
                    base.setServerId(create.b_id);
                }
                if (create.version != null) {
                    base.version = create.version;
                }
                result.value = base;
                result.errSfId = create.err_sf_id;
                result.errPids = create.err_pids;
                // The HashSet drops duplicate ids before the contact lookup, while errPids itself
                // keeps them.
                if (CollectionUtils.isNotEmpty(result.errPids)) {
                    // 设置关联人员
                    result.contacts = ContactService.getContactsByIds(new HashSet<Long>(result.errPids));
                }
                returnValue.data = result;
            }
        }

        return returnValue;
    }

    /**
     * Uses the same error rules as fromCreateRsp. The value is built from r_bs using pwType, and
     * it stays null when r_bs is absent.
     */
    public static CallbackInfo<PwOperateResult> fromCreateListRsp(PB_PwCreateBaseListRsp create, int pwType, int defError) {
        CallbackInfo<PwOperateResult> returnValue = new CallbackInfo<PwOperateResult>();

        if (create == null) {
            returnValue.error = true;
            returnValue.errorCode = defError;
        } else {
            if (create.result != null && create.result < 0 && create.err_sf_id == null && !CollectionUtils.isNotEmpty(create.err_pids)) {
                returnValue.error = true;
                returnValue.errorCode = create.result;
            } else {
                returnValue.error = false;
                PwOperateResult<PwRecordVo> result = new PwOperateResult<PwRecordVo>();
                if (create.r_bs != null) {
                    PwRecordVo record = PwRecordVo.fromPb(create.r_bs, pwType);
                    result.value = record;
                }
                result.errSfId = create.err_sf_id;
                result.errPids = create.err_pids;
                if (CollectionUtils.isNotEmpty(result.errPids)) {
                    // 设置关联人员
                    result.contacts = ContactService.getContactsByIds(new HashSet<Long>(result.errPids));
                }
                returnValue.data = result;
            }
        }

        return returnValue;
    }

    /**
     * Uses the same error rules, but never sets value, so only the error ids and contacts reach
     * the caller.
     */
    public static CallbackInfo<PwOperateResult> fromModifyListRsp(PB_PwBaseModifyListRsp listRsp, int defError) {
        CallbackInfo<PwOperateResult> returnValue = new CallbackInfo<PwOperateResult>();

        if (listRsp == null) {
            returnValue.error = true;
            returnValue.errorCode = defError;
        } else {
            if (listRsp.result != null && listRsp.result < 0 && listRsp.err_sf_id == null && !CollectionUtils.isNotEmpty(listRsp.err_pids)) {
                returnValue.error = true;
                returnValue.errorCode = listRsp.result;
            } else {
                returnValue.error = false;
                PwOperateResult<PwRecordVo> result = new PwOperateResult<PwRecordVo>();
                result.errSfId = listRsp.err_sf_id;
                result.errPids = listRsp.err_pids;
                if (CollectionUtils.isNotEmpty(result.errPids)) {
                    // 设置关联人员
                    result.contacts = ContactService.getContactsByIds(new HashSet<Long>(result.errPids));
                }
                returnValue.data = result;
            }
        }

        return returnValue;
    }
}
