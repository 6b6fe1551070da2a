/*
 * Change event that passes an int change type and a CustmSeaItemVo unchanged to ChangeMessage.
 */
package com.garsadex.pocket.custmsea.message;

import com.garsadex.pocket.common.event.ChangeMessage;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;

public class CustmSeaVoMessage extends ChangeMessage<CustmSeaItemVo> {

    public CustmSeaVoMessage(int changeType, CustmSeaItemVo data) {
        super(changeType, data);
    }
}
