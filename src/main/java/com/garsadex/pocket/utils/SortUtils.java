/*
 * Orders chat list items. Nulls are removed from the caller's list in place, and the rest are
 * copied into an array. The array is ordered with a pairwise swap sort driven by isInOrder and
 * returned as a new list.
 */
package com.garsadex.pocket.utils;

import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortUtils {

    public static List<MsgItemVo> sortMsgItems(List<MsgItemVo> items) {

        AppLogger.info("SortUtils", "开始排序");
        
        Iterator<MsgItemVo> iterator = items.iterator();
        while (iterator.hasNext()) {
            MsgItemVo item = iterator.next();
            if(item == null) {
                // Requires a list whose iterator supports remove.
                iterator.remove();
            }
        }
        
        List<MsgItemVo> sortedItems = new ArrayList<MsgItemVo>();

        MsgItemVo[] vos = new MsgItemVo[items.size()];

        // 数组赋值
        for (int i = 0; i < vos.length; i++) {
            vos[i] = items.get(i);
        }

        int vosLen = vos.length;
        for (int i = 0; i < vosLen; i++) {
            // For each slot i, every later item j that should come before it is swapped in, so
            // slot i ends up holding the first remaining item by isInOrder; n items take about
            // n²/2 comparisons.
            for (int j = vosLen - 1; j > i; j--) {

                if (!isInOrder(vos[i], vos[j])) {
                    MsgItemVo temp = vos[i];
                    vos[i] = vos[j];
                    vos[j] = temp;
                }

            }
        }

        for (MsgItemVo vo : vos) {
            sortedItems.add(vo);
        }

        AppLogger.info("SortUtils", "结束排序");
        return sortedItems;
    }

    private static boolean isInOrder(MsgItemVo i, MsgItemVo j) {
        // 未完成的 WA 消息排最前，未完成的排在已完成前，其余按时间从新到旧
        boolean v = true;

        // Returns true when i may stay ahead of j. An incomplete WA item i always stays ahead.
        // Otherwise an incomplete WA item j moves ahead, a completed i yields to an incomplete j,
        // and an incomplete i stays ahead of a completed j. Between items of the same completion
        // state the newer wins: receiveTime 100 against 200 returns false, so 200 moves first;
        // equal times also return false.
        if (i.msgType != MsgItemVo.MsgType.WA || i.complete) {
            if (j.msgType == MsgItemVo.MsgType.WA && !j.complete) {
                v = false;
            } else if (i.complete || !j.complete) {
                if (i.complete && !j.complete) {
                    v = false;
                } else if (i.receiveTime <= j.receiveTime) {
                    v = false;
                }
            }
        }

        return v;
    }

}
