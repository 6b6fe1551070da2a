/*
 * Holds the display order of work orders. Converter turns each ReplyNum of a ReplyNumList into an
 * order, using subid as id, likeNum as type and liked as selected, then sorts the list so larger
 * ids come first. Equality is by id alone.
 */
package com.garsadex.pocket.legwork.vo;

import com.garsadex.pocket.legwork.dto.ReplyNumList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *外勤功能查看详细工单的顺序Vo
 */
public class LegWorkOrder implements Comparable{

    public long id;//工单id
    public int type;//类型
    public boolean selected;//是否被选中展示，true=展示，false不展示

    @Override
    public int compareTo(Object object) {
        return compareWith((LegWorkOrder)object);
    }

    public int compareWith(LegWorkOrder oth) {
        // A null argument yields -1; otherwise ids 3, 7, 5 sort to 7, 5, 3, and equal ids give 0.
        int re = -1;//放在比较数组的最后面
        if (oth != null) {
            if (this == oth) {
                re = 0;
            }else if(this.id<oth.id){
                re = 1;//id大的排在前面
            }else if(this.id>oth.id){
                re = -1;
            }else if(this.id==oth.id){
                re=0;
            }
        }
        return re;
    }

    public static class Converter {
        public static List<LegWorkOrder> convert(ReplyNumList replyNumList) {
            List<LegWorkOrder> legWorkOrders = null;
            // Null input gives null, while a list whose items are null gives an empty list, so
            // callers must tell the two apart.
            if (replyNumList == null) {
                legWorkOrders = null;
            } else {
                legWorkOrders = new ArrayList<LegWorkOrder>();
                List<ReplyNumList.ReplyNum> replyNums = replyNumList.items;
                if (replyNums != null) {
                    for (ReplyNumList.ReplyNum r : replyNums) {
                        LegWorkOrder legWorkOrder = new LegWorkOrder();
                        legWorkOrder.id = r.subid;
                        legWorkOrder.type = r.likeNum;
                        legWorkOrder.selected = r.liked;
                        legWorkOrders.add(legWorkOrder);
                    }
                    Collections.sort(legWorkOrders);
                }
            }
            return legWorkOrders;
        }
    };
    @Override
    public boolean equals(Object o) {
        boolean re = false;
        if (o instanceof LegWorkOrder){
            LegWorkOrder s = (LegWorkOrder)o;
            // Only id is compared; type and selected are ignored, so two orders with the same id
            // but different selection are equal.
            re = (this.id == s.id);
        } else {
            re = super.equals(o);
        }
        return re;
    }
}
