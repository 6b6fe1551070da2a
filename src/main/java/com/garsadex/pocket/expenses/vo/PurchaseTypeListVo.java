/*
 * Holds purchase type rows converted from PurchaseType records. The factory sorts the source list
 * in place by PurchaseType's natural order and then converts each record. Nothing in this code
 * sets loaded.
 */
package com.garsadex.pocket.expenses.vo;

import com.garsadex.pocket.expenses.pojo.PurchaseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 报销费用类型列表
 */
public class PurchaseTypeListVo {
    public List<PurchaseTypeVo> purchaseTypes = new ArrayList<PurchaseTypeVo>();
    public boolean loaded;

    public PurchaseTypeListVo() {

    }

    /**
     * A null list throws. Each element goes through the factory, so a null element becomes a null
     * entry.
     */
    public PurchaseTypeListVo(List<PurchaseType> purchaseTypeList) {
        for (PurchaseType p : purchaseTypeList) {
            purchaseTypes.add(PurchaseTypeVo.PurchaseTypeFactory.fromPurchaseType(p));
        }
    }

    public static class PurchaseTypeListFactory {

        public static PurchaseTypeListVo fromPurchaseTypes(List<PurchaseType> purchaseTypeList) {
            PurchaseTypeListVo ret;
            if (purchaseTypeList == null) {
                ret = null;
            } else {
                // Collections.sort reorders the caller's own list, and PurchaseType must be
                // Comparable.
                Collections.sort(purchaseTypeList);
                ret = new PurchaseTypeListVo(purchaseTypeList);
            }
            return ret;
        }

    }
}
