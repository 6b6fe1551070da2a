/*
 * Sales trend point converted from protobuf trend results, holding sales and a trend number.
 * fromList maps each record through fromPb and drops null ones.
 */
package com.garsadex.pocket.crm_product.vo;

import com.garsadex.pocket.protobuf.product.PB_PdTrendAnaResult;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品销量趋势
 */
public class ProductTrendVo {

    public double newSales;

    /**
     * Defaults to 1 and keeps that value when the record has no number.
     */
    public int trendNo = 1;


    public static List<ProductTrendVo> fromList(List<PB_PdTrendAnaResult> pbList) {
        List<ProductTrendVo> voList = null;

        // Null or empty input returns null, not an empty list.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            return voList;
        }

        voList = new ArrayList<>();
        for (PB_PdTrendAnaResult pb : pbList) {
            ProductTrendVo vo = fromPb(pb);
            if (vo != null) {
                voList.add(vo);
            }
        }
        return voList;
    }

    public static ProductTrendVo fromPb(PB_PdTrendAnaResult pb) {
        if (pb == null) {
            return null;
        }

        ProductTrendVo vo = new ProductTrendVo();

        // Missing sales stays 0.
        if (pb.new_sales != null) {
            vo.newSales = pb.new_sales;
        }

        if (pb.no != null) {
            vo.trendNo = pb.no;
        }

        return vo;
    }
}
