/*
 * Monthly sales point for a product, built either from a protobuf month record or from a total
 * value. Entries from fromTotal have empty set to true and no year-month, which sets them apart
 * from month entries.
 */
package com.garsadex.pocket.crm_product.vo;

import com.garsadex.pocket.protobuf.product.PB_PdMonthSales;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个产品在某一月份的销售信息
 */
public class ProductMonthSalesVo {
    /**
     * 月份,可空null
     */
    public CrmPdYearMonth yearMonth;

    /**
     * 产生的新销量
     */
    public double newSales;

    /**
     * True marks a total entry built by fromTotal; month entries keep false.
     */
    public boolean empty = false;

    public static List<ProductMonthSalesVo> fromList(List<PB_PdMonthSales> pbList) {
        List<ProductMonthSalesVo> voList = null;
        // Null or empty input returns null rather than an empty list.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            return voList;
        }
        voList = new ArrayList<>();
        for (PB_PdMonthSales pb : pbList) {
            ProductMonthSalesVo vo = fromPb(pb);
            if (vo != null) {
                voList.add(vo);
            }
        }
        return voList;
    }

    public static ProductMonthSalesVo fromPb(PB_PdMonthSales pb) {
        if (pb == null) {
            return null;
        }

        ProductMonthSalesVo vo = new ProductMonthSalesVo();
        vo.empty = false;

        if (pb.new_sales != null) {
            vo.newSales = pb.new_sales;
        }

        // yearMonth is rebuilt from pb.ym through CrmPdYearMonth.fromPb.
        vo.yearMonth = CrmPdYearMonth.fromPb(pb.ym);
        return vo;
    }

    /**
     * 必须保证参数值非空，否则返回null
     */
    public static ProductMonthSalesVo fromTotal(Double total) {
        ProductMonthSalesVo vo = null;
        if (total != null) {
            vo = new ProductMonthSalesVo();
            vo.empty = true;
            vo.yearMonth = null;
            vo.newSales = total;
        }
        return vo;
    }
}
