package com.garsadex.pocket.crm_product.req;

import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;

import java.util.List;

/**
 * An edit of a product: the edited detail and which of its parts changed.
 */
public class EditProductReq {

    public long productId;

    public boolean nameChanged;
    public boolean moneyChanged;
    public boolean stateChanged;
    public boolean descChanged;
    public boolean catalogChanged;
    public boolean unitChanged;
    public boolean propsChanged;
    public boolean picturesChanged;

    /** The product's fields as they were before the edit. */
    public List<CrmProduct2> oldProps;

    public CrmProductDetailVo detail;
}
