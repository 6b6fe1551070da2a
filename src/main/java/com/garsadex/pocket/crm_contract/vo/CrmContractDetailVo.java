package com.garsadex.pocket.crm_contract.vo;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.protobuf.order.PB_Contract;

import java.util.List;

/**
 * Detail of one contract: the contract, its custom field values, its pictures and its order.
 */
public class CrmContractDetailVo {

    public CrmContract contract;

    public List<CrmContractProperty> properties;

    public List<ImJsonParser.ImPictureOrFile> pictures;

    public CrmOrderLineVo orderLine;

    public CrmContractDetailVo() {
    }

    public static CrmContractDetailVo fromPb(PB_Contract pb, CrmOrderLineVo orderLine) {
        if (pb == null) {
            return null;
        }
        CrmContractDetailVo vo = new CrmContractDetailVo();
        vo.contract = CrmContract.fromPb(pb);
        vo.properties = vo.contract.properties;
        vo.pictures = AttachmentConverter.parsePbAttachmentList(pb.picture);
        vo.orderLine = orderLine;
        return vo;
    }
}
