package com.garsadex.pocket.crm_contract.util;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.crm_contract.service.CrmContractLineReq;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;

/**
 * Whether a contract row belongs in a list queried with the given request: the same viewer scope
 * the request sends (everyone, the user, or the chosen owners).
 */
public class ContractItemMatcher {

    private ContractItemMatcher() {
    }

    public static boolean matches(CrmContractLineVo line, CrmContractLineReq req) {
        if (line == null || line.contract == null || req == null) {
            return false;
        }
        if (req.isAll) {
            return true;
        }
        if (req.isMe) {
            return line.contract.ownerPid == ApplicationUtils.getServerId();
        }
        return req.lookPids != null && req.lookPids.contains(line.contract.ownerPid);
    }
}
