/*
 * Keeps a back-pay line list ordered for the active query. sortType 0 orders by createdTime and
 * sortType 1 by money, both descending, with the larger serverId first on ties. isAfterLast checks
 * whether a new line ranks above the row returned by SelectionDiffer.findSelected under that same
 * ordering. addAndSort appends the line and then re-sorts the whole list in place. For any other
 * sortType, addAndSort only appends and isAfterLast returns true.
 */
package com.garsadex.pocket.crm_backpay.display;

import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.SelectionDiffer;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CrmBpLineSorter {

    /**
     * 新记录是否排在当前列表最后一条之前（参数缺失或列表为空时也返回true）
     */
    public static boolean isAfterLast(CrmBpLineVo newVo, List<CrmBpLineVo> origVoList, CrmBpLineReq query) {
        // Null arguments, a null backpay, or a null or empty list short-circuit to true.
        if (newVo == null || query == null || newVo.backpay == null || !CollectionUtils.isNotEmpty(origVoList)) {
            return true;
        }
        // A null result from findSelected, or one without backpay, also gives true.
        CrmBpLineVo lastVo = SelectionDiffer.findSelected(origVoList);
        if (lastVo == null || lastVo.backpay == null) {
            return true;
        }
        if (query.sortType == 0) {
            // Example: the new line has createdTime 2000 and the reference row has 1000, so the
            // result is true; with both at 1000 and serverIds 7 against 5, the larger serverId
            // decides and the result is still true.
            if (newVo.backpay.createdTime > lastVo.backpay.createdTime) {
                return true; // 创建时间晚于最后一条记录
            }else{
                if(newVo.backpay.createdTime == lastVo.backpay.createdTime){
                    return newVo.backpay.serverId > lastVo.backpay.serverId;
                }
                return false;
            }
        } else if (query.sortType == 1) {
            // Same rule as the time branch, keyed on money, with serverId breaking ties.
            if (newVo.backpay.money > lastVo.backpay.money) {
                return true;
            } else {
                if (newVo.backpay.money == lastVo.backpay.money) {
                    return newVo.backpay.serverId > lastVo.backpay.serverId;
                }
                return false;
            }
        }
        return true;
    }


    /**
     * 添加并且排序
     */
    public static void addAndSort(CrmBpLineVo newVo, List<CrmBpLineVo> origVoList,
                                  CrmBpLineReq query) {
        // Nothing is added when any argument or newVo.backpay is null; otherwise the caller's list
        // is modified in place.
        if (newVo == null || query == null || newVo.backpay == null || origVoList == null) {
            return;
        }
        // 先加入新记录
        origVoList.add(newVo);

        if (query.sortType == 0) {

            // Orders by createdTime descending with the larger serverId first on ties, matching
            // the rule isAfterLast uses for sortType 0.
            Collections.sort(origVoList, new Comparator<CrmBpLineVo>() {

                @Override
                public int compare(CrmBpLineVo lflv, CrmBpLineVo rflv) {
                    if(lflv.backpay != null && rflv.backpay != null){
                        if(lflv.backpay.createdTime > rflv.backpay.createdTime || (lflv.backpay.createdTime == rflv.backpay.createdTime && (lflv.backpay.serverId > rflv.backpay.serverId))){
                            return -1;
                        }
                        return 1;
                    }else{
                        // Items without backpay move toward the end of the list.
                        if(lflv.backpay == null){
                            return 1;
                        }else{
                            return -1;
                        }
                    }
                }
            });
        } else if (query.sortType == 1) {
            // Orders by money descending with the larger serverId first on ties, matching
            // isAfterLast for sortType 1.
            Collections.sort(origVoList, new Comparator<CrmBpLineVo>() {

                @Override
                public int compare(CrmBpLineVo lflv, CrmBpLineVo rflv) {
                    if(lflv.backpay != null && rflv.backpay != null){
                        if(lflv.backpay.money > rflv.backpay.money || (lflv.backpay.money == rflv.backpay.money && lflv.backpay.serverId > rflv.backpay.serverId)){
                            return -1;
                        }else {
                            return 1;
                        }
                    }else{
                        if(lflv.backpay == null){
                            return 1;
                        }else{
                            return -1;
                        }
                    }
                }
            });
        }
    }

}
