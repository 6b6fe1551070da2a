/*
 * Change event that passes an int change type and a CustomerLineVo unchanged to ChangeMessage.
 */
package com.garsadex.pocket.custmsea.message;

import com.garsadex.pocket.common.event.ChangeMessage;
import com.garsadex.pocket.customer.vo.CustomerLineVo;

public class CustomerLineMessage extends ChangeMessage<CustomerLineVo> {
    public CustomerLineMessage(int changeType, CustomerLineVo data) {
        super(changeType, data);
    }
}
