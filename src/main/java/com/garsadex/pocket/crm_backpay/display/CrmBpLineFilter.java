/*
 * Decides whether a back-pay line still satisfies a list query. It applies a time range, then a
 * status check, then an ownership check, and returns at the first check that settles the answer.
 * Missing data (a null line, query or backpay) counts as a match, so such items are never filtered
 * out.
 */
package com.garsadex.pocket.crm_backpay.display;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.utils.CollectionUtils;

public class CrmBpLineFilter {

    /**
     * 是否符合查询条件
     */
    public static boolean matches(CrmBpLineVo vo, CrmBpLineReq query) {
        //缺少数据时，视为符合
        if (vo == null) {
            return true;
        }
        if (query == null || vo.backpay == null) {
            return true;
        }
        //时间过滤
        if ((query.endTime != 0 || query.startTime != 0) && (vo.backpay.bpTime > query.endTime || vo.backpay.bpTime < query.startTime)) {
            // The range check runs when either bound is nonzero, and both bounds are inclusive:
            // with startTime 100 and endTime 200, a bpTime of 200 passes and 201 fails.
            return false;
        }

        //状态过滤
        if (query.status == 0 ? false : (vo.backpay.bpStatus != query.status)) {
            // A query status of 0 turns status filtering off; any other value must equal bpStatus
            // exactly.
            return false;
        }

        //isAll过滤
        if (query.isAll) {
            // isAll wins over isMe and lookPids, so once the time and status checks pass the line
            // matches whatever its owner is.
            return true;
        } else {
            //isMe过滤
            if (query.isMe) {
                // Only lines owned by the current user's server id pass.
                return (vo.backpay.ownerPid == ApplicationUtils.getServerId());
            } else {
                //lookPids过滤
                if (query.lookPids != null && CollectionUtils.isNotEmpty(query.lookPids)) {
                    // Only lines whose ownerPid is in the list pass.
                    return (query.lookPids.contains(vo.backpay.ownerPid));
                } else {
                    // A null lookPids means no owner restriction, while a non-null empty list
                    // matches nothing.
                    if (query.lookPids == null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
    }
}
