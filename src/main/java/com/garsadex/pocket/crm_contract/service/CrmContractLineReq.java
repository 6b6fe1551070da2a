/*
 * Turns caller-set paging and visibility settings into a PB_ContractGetListReq for the contract
 * list. The caller fills the public fields, then calls buildRequest, which reads them without
 * changing them. The visibility scope follows a fixed priority: isAll first, then isMe, then the
 * explicit lookPids list. Paging uses count and the last row already shown. The id and version of
 * each locally held contract with a positive server id are added as well.
 */
package com.garsadex.pocket.crm_contract.service;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.protobuf.order.PB_ContractGetListReq;
import com.garsadex.pocket.protobuf.order.PB_ContractIdVer;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmContractLineReq {

    /**
     * A negative value leaves req.count unset, while zero is sent as zero.
     */
    public int count;
    /**
     * Paging cursor: its contract's serverId becomes last_id, so when it is set its contract must
     * be non-null.
     */
    public CrmContractLineVo last;
    /**
     * Locally held rows. Each row's contract must be non-null, because buildRequest reads
     * contract.serverId without a null check.
     */
    public List<CrmContractLineVo> local;
    public int sortType;
    public boolean isAll;
    public boolean isMe;
    public List<Long> lookPids;

    /**
     * Each call builds a new request, with the look_person scope set on the first branch that
     * matches.
     */
    public PB_ContractGetListReq buildRequest() {
        PB_ContractGetListReq req = new PB_ContractGetListReq();
        req.look_person = new PB_LookPerson();
        // isAll wins even when isMe is also true, and then only the group id 1 is sent, with no
        // pids.
        if (isAll) {
            req.look_person.gids = new ArrayList<Long>();
            req.look_person.gids.add(1L);
        } else if (isMe) {
            // When isMe applies, the only pid sent is ApplicationUtils.getServerId().
            req.look_person.pids = new ArrayList<Long>();
            req.look_person.pids.add(ApplicationUtils.getServerId());
        } else {
            req.look_person = new PB_LookPerson();
            // A null or empty lookPids leaves pids unset, so look_person is sent with neither gids
            // nor pids. Null entries are dropped, so [5, null, 7] sends [5, 7].
            if (CollectionUtils.isNotEmpty(lookPids)) {
                req.look_person.pids = new ArrayList<Long>();
                for (Long l : lookPids) {
                    if (l != null) {
                        req.look_person.pids.add(l);
                    }
                }
            }
        }
        req.sort_type = sortType;
        if (count >= 0) {
            req.count = count;
        }
        if (last != null) {
            req.last_id = last.contract.serverId;
        }
        if (CollectionUtils.isNotEmpty(local)) {
            req.id_ver = new ArrayList<PB_ContractIdVer>();
            for (CrmContractLineVo vo : local) {
                // Rows with serverId <= 0 are skipped, so they never appear in id_ver. If every
                // row is skipped, id_ver is still sent as an empty list.
                if (vo.contract.serverId > 0) {
                    PB_ContractIdVer ver = new PB_ContractIdVer();
                    ver.id = vo.contract.serverId;
                    ver.version = (long) vo.contract.version;
                    req.id_ver.add(ver);
                }
            }
        }
        return req;
    }

    @Override
    public String toString() {
        return "CrmContractLineReq{" +
                "count=" + count +
                ", last=" + last +
                ", local=" + local +
                ", sortType=" + sortType +
                ", isAll=" + isAll +
                ", isMe=" + isMe +
                ", lookPids=" + lookPids +
                '}';
    }
}
