/*
 * Orders opportunities by sales stage, then by newest updatedTime first; a null on either side
 * makes the pair compare as equal.
 */
package com.garsadex.pocket.salesopp;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;

import java.util.Comparator;

/**
 * 按销售阶段排序：阶段按 SalesStage 的顺序（无阶段信息时按阶段类型），同一阶段内按更新时间降序
 */
public class StageSortComparator implements Comparator<SalesOpp> {

    @Override
    public int compare(SalesOpp a, SalesOpp b) {
        if (a == null || b == null) {
            return 0;
        }
        int c;
        if (a.stage != null && b.stage != null) {
            // compareTo gives 0 only for the same instance, so equal types are matched first.
            c = a.stage.type == b.stage.type ? 0 : a.stage.compareTo(b.stage);
        } else {
            // If either stage object is missing, both sides fall back to their salesStep numbers,
            // e.g. 2 versus 5 gives -1 so step 2 comes first.
            c = a.salesStep < b.salesStep ? -1 : (a.salesStep == b.salesStep ? 0 : 1);
        }
        if (c != 0) {
            return c;
        }
        if (a.updatedTime != b.updatedTime) {
            return a.updatedTime < b.updatedTime ? 1 : -1;
        }
        return 0;
    }
}
