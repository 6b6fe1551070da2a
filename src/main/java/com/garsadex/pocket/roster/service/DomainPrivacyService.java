/*
 * Two blocking loaders that return their outcome in a CallbackInfo instead of calling back;
 * failures show as error and errorCode. loadHiddenContacts asks the server for the domain's hidden
 * person ids, then resolves them through ContactService, which may fetch again.
 * loadLimitSeeMembers leaves the fetch and the filling of details and relations to RosterService.
 */
package com.garsadex.pocket.roster.service;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.protobuf.PB_RstGetHidePersonReq;
import com.garsadex.pocket.protobuf.PB_RstGetHidePersonRsp;
import com.garsadex.pocket.roster.vo.DomainSetting;
import com.garsadex.pocket.roster.vo.HiddenContactsVo;
import com.garsadex.pocket.roster.vo.LimitSeeNumberVo;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单位的隐私设置：隐藏号码的人员，限制查看号码的记录（阻塞，请在后台线程调用）。
 */
public final class DomainPrivacyService {

    private DomainPrivacyService() {
    }

    /** 隐藏号码的人员；setting 里全员隐藏时 hideAll 为 true */
    public static CallbackInfo<HiddenContactsVo> loadHiddenContacts(DomainSetting setting) {
        CallbackInfo<HiddenContactsVo> info = new CallbackInfo<HiddenContactsVo>();
        PB_RstGetHidePersonReq req = new PB_RstGetHidePersonReq();
        req.did = MoaApplication.getInstance2().getCurrentDid();
        MoaResult result = new MoaResult();
        // A non-zero send status is returned as the error code.
        int status = RequestSender.send((short) 3, ProtocolCodes.RST_GET_HIDE_PERSON, req.toByteArray(), result);
        if (status != 0) {
            info.error = true;
            info.errorCode = status;
            return info;
        }
        List<Long> pids = new ArrayList<Long>();
        // An empty body is not an error; it yields an empty hidden list.
        if (result.objectBytes != null) {
            try {
                PB_RstGetHidePersonRsp rsp = new Wire().parseFrom(result.objectBytes, PB_RstGetHidePersonRsp.class);
                // A missing result code counts as success.
                if (rsp.result != null && rsp.result != 0) {
                    info.error = true;
                    info.errorCode = rsp.result;
                    return info;
                }
                if (rsp.pids != null) {
                    pids.addAll(rsp.pids);
                }
            } catch (IOException e) {
                info.error = true;
                info.errorCode = -1;
                return info;
            }
        }
        HiddenContactsVo vo = new HiddenContactsVo();
        vo.hideAll = setting != null && setting.hideContentNumber == DomainSetting.HIDE;
        vo.hideIds = pids;
        // Blocks again to fetch contacts not stored locally. The list holds only those that could
        // be found.
        vo.hideContacts = ContactService.getContactsByIds(pids);
        // Example: hideAll false with pids [4] still sets enabled to true.
        vo.enabled = vo.hideAll || !pids.isEmpty();
        info.data = vo;
        return info;
    }

    /** 限制查看号码的全部记录（已填上人和部门）；dataList 为 {@link LimitSeeNumberVo} */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static CallbackInfo loadLimitSeeMembers() {
        CallbackInfo info = new CallbackInfo();
        try {
            // The list is filled in place, details first and then relations, before being copied
            // into dataList.
            List<LimitSeeNumberVo> list = RosterService.fetchAll();
            RosterService.fillVoDetails(list);
            RosterService.fillVoRelations(list);
            info.dataList = new ArrayList<LimitSeeNumberVo>(list);
        } catch (IOException e) {
            info.error = true;
            info.errorCode = -1;
        }
        return info;
    }
}
