/*
 * Converts intelligent recommendation protobuf records into view objects carrying product, price,
 * unit, sales, customer count and risk reason. fromPbList delegates to buildVoList, which maps
 * each record through fromPb and drops null results.
 */
package com.garsadex.pocket.crm_product.vo;

import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.product.PB_PdIntelRecInfo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能推荐产品条目
 */
public class CrmPdIntelRecInfoVo extends BaseUnitClassVo {

    public long productId;

    public long price;

    public String productName;

    public long unitId2;

    /**
     * 产生的新销量
     */
    public double newSales;

    public long custmNum;

    public String riskReason;

    public static List<CrmPdIntelRecInfoVo> fromPbList(List<PB_PdIntelRecInfo> pbList) {
        return buildVoList(pbList);
    }

    public static List<CrmPdIntelRecInfoVo> buildVoList(List<PB_PdIntelRecInfo> pbList) {
        List<CrmPdIntelRecInfoVo> voList;
        // Null or empty input returns an empty list.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            voList = new ArrayList<>();
        } else {
            voList = new ArrayList<>();
            for (PB_PdIntelRecInfo pb : pbList) {
                CrmPdIntelRecInfoVo vo = fromPb(pb);
                if (vo != null) {
                    voList.add(vo);
                }
            }
        }
        return voList;
    }

    public static CrmPdIntelRecInfoVo fromPb(PB_PdIntelRecInfo pb) {
        if (pb == null) {
            return null;
        }

        CrmPdIntelRecInfoVo vo = new CrmPdIntelRecInfoVo();
        if (pb.pdid != null) {
            vo.productId = pb.pdid;
        }

        // Name and risk reason are copied as-is and may be null; numeric fields missing from the
        // record stay 0.
        vo.productName = pb.pd_name;


        if (pb.price != null) {
            vo.price = pb.price;
        }

        // The unit id goes into both unitId2 and the inherited unitId. A unit object is built only
        // when the name is also present; otherwise a warning with the product id is logged and
        // unit stays null.
        if (pb.unit_id != null) {
            vo.unitId2 = pb.unit_id;
            vo.unitId = pb.unit_id;

            if (pb.unit_name != null) {
                vo.unit = new CrmProductUnit(pb.unit_id, pb.unit_name);
            } else {
                AppLogger.warn("CrmPdIntelRecInfoVo", "pb.unit_name != null " + pb.pdid);
            }
        }

        if (pb.new_sales != null) {
            vo.newSales = pb.new_sales;
        }

        if (pb.custm_num != null) {
            vo.custmNum = pb.custm_num;
        }

        vo.riskReason = pb.risk_reason;

        return vo;
    }
}
