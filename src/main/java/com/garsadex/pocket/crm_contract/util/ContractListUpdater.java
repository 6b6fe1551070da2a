package com.garsadex.pocket.crm_contract.util;

import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.service.CrmContractLineReq;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;

import java.util.List;

/**
 * Places a new contract row in a loaded list, newest first (equal times put the larger server id
 * first), as the list is sorted.
 */
public class ContractListUpdater {

    private ContractListUpdater() {
    }

    /** -1 when a comes before b. */
    static int compare(CrmContractLineVo a, CrmContractLineVo b) {
        CrmContract x = a == null ? null : a.contract;
        CrmContract y = b == null ? null : b.contract;
        long tx = x == null ? 0 : x.createdTime;
        long ty = y == null ? 0 : y.createdTime;
        if (tx != ty) {
            return tx > ty ? -1 : 1;
        }
        long sx = x == null ? 0 : x.serverId;
        long sy = y == null ? 0 : y.serverId;
        return sx > sy ? -1 : (sx == sy ? 0 : 1);
    }

    /**
     * A row can go in when it is not shown yet and the list is empty or the row sorts before the
     * last loaded one; otherwise it belongs to a page not loaded yet.
     */
    public static boolean canInsert(CrmContractLineVo line, List<CrmContractLineVo> list, CrmContractLineReq req) {
        if (line == null || line.contract == null) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return true;
        }
        if (list.contains(line)) {
            return false;
        }
        return compare(line, list.get(list.size() - 1)) <= 0;
    }

    public static void insert(CrmContractLineVo line, List<CrmContractLineVo> list, CrmContractLineReq req) {
        if (line == null || list == null) {
            return;
        }
        int i = 0;
        while (i < list.size() && compare(list.get(i), line) <= 0) {
            i++;
        }
        list.add(i, line);
    }
}
