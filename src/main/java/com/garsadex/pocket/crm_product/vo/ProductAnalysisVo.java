/*
 * One ranked entry of a product analysis, with name, id, sales and percentage. buildList maps
 * protobuf records through fromPb. When building customer rankings, it replaces empty names with a
 * localized deleted-customer label.
 */
package com.garsadex.pocket.crm_product.vo;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.product.PB_PdAnalysisInfo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析结果中的某项排名
 */
public class ProductAnalysisVo {
    public String name;
    public long id;
    public double newSales;
    public double percentage;
    /**
     * Cached deleted-customer label, loaded from application resources on first use and shared by
     * all later calls.
     */
    private static String deletedCustomerText;

    public static List<ProductAnalysisVo> buildList(List<PB_PdAnalysisInfo> pbList, boolean forCustomer) {
        List<ProductAnalysisVo> voList;

        // Null or empty input returns an empty list.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            voList = new ArrayList<>();
        } else {
            voList = new ArrayList<>();

            for (PB_PdAnalysisInfo pb : pbList) {
                ProductAnalysisVo vo = ProductAnalysisVo.fromPb(pb);
                if (vo != null) {
                    voList.add(vo);
                }
            }

            // Only customer lists get the substitution; an entry with a null or empty name is
            // shown as a deleted customer.
            if (forCustomer && CollectionUtils.isNotEmpty(voList)) {
                if (TextUtils.isEmpty(deletedCustomerText)) {
                    deletedCustomerText = MoaApplication.getInstance2().getString(R.string.customers_deleted);
                }

                for (ProductAnalysisVo vo : voList) {
                    if (TextUtils.isEmpty(vo.name)) {
                        vo.name = deletedCustomerText;
                    }
                }
            }
        }
        return voList;
    }

    public static ProductAnalysisVo fromPb(PB_PdAnalysisInfo pb) {
        if (pb == null) {
            return null;
        }

        ProductAnalysisVo vo = new ProductAnalysisVo();
        // Name is copied as-is and may be null; missing numbers stay 0.
        vo.name = pb.name;

        if (pb.new_sales != null) {
            vo.newSales = pb.new_sales;
        }

        if (pb.percentage != null) {
            vo.percentage = pb.percentage;
        }

        if (pb.id != null) {
            vo.id = pb.id;
        }

        return vo;
    }
}
