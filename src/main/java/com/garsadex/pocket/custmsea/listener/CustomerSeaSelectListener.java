/*
 * Serializable callback that receives the select activity, the chosen sea item and a long id.
 */
package com.garsadex.pocket.custmsea.listener;

import com.garsadex.pocket.custmsea.activity.CustomerSeaSelectActivity;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;

import java.io.Serializable;

public interface CustomerSeaSelectListener extends Serializable {

    void onSelect(CustomerSeaSelectActivity activity, CustmSeaItemVo seaItemVo, long beCheckId);
}
