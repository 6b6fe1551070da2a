/*
 * Holds the sales-amount breakdown for one label. It has a list of named money items and their
 * total, and the nested converter builds it from a protobuf message. The converter copies each
 * non-null sub-stat into an item and adds that item's money to sum as it goes, so after conversion
 * sum equals the total of the item amounts. TurnoverItemVo orders items by money, highest first.
 */
package com.garsadex.pocket.customer.vo;

import android.support.annotation.NonNull;

import com.garsadex.pocket.protobuf.PB_CustmOaList;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户分析-销售额vo
 *
 */
public class CustomerAnalysisTurnoverVo {
    public List<TurnoverItemVo> items;
    public long labelId;
    /**
     * Starts at 0 so that fromProto can add into it directly.
     */
    public long sum=0;

    @Override
    public String toString() {
        return "CustomerAnalysisTurnoverVo{" + "items=" + items + ", labelId=" + labelId + ", sum=" + sum + '}';
    }

    public static class TurnoverItemVo implements Comparable{
        public String name;
        public long money;


        @Override
        public int compareTo(@NonNull Object o) {
            // 金额大的在前面
            TurnoverItemVo b = (TurnoverItemVo) o;
            return compareByMoney(b);
        }

        /**
         * Returns -1 when this item has more money. For example, 500 against 200 gives -1, so the
         * 500 item sorts first. Equal amounts give 0.
         */
        public int compareByMoney(@NonNull TurnoverItemVo b){
            if(money>b.money) {
                return -1;
            }
            if(money<b.money) {
                return 1;
            }
            return 0;
        }
    }

    public static class TurnoverVoConverter{
        public static CustomerAnalysisTurnoverVo fromProto(PB_CustmOaList pb){
            if(pb==null) {
                return null;
            }
            CustomerAnalysisTurnoverVo vo = new CustomerAnalysisTurnoverVo();
            // lable_id is boxed, and a null value leaves labelId at 0.
            if (pb.lable_id != null) {
                vo.labelId = pb.lable_id;
            }

            // The converter always returns a non-null items list, which is empty when substats is
            // null or empty.
            vo.items = new ArrayList<TurnoverItemVo>();
            if(CollectionUtils.isNotEmpty(pb.substats)){
                for(PB_CustmOaList.PB_SubStat s:pb.substats) {
                    if(s!=null){
                        TurnoverItemVo i = new TurnoverItemVo();
                        // A null money leaves the item at 0 and adds nothing to sum.
                        if(s.money!=null) {
                            i.money = s.money;
                            vo.sum+=s.money;
                        }
                        i.name=s.sub_name;
                        vo.items.add(i);
                    }
                }
            }
            return vo;
        }

    }

}
