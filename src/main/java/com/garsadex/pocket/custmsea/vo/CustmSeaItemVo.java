package com.garsadex.pocket.custmsea.vo;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.custmsea.proto.CustmSea;

/**
 * One row of a customer sea list: wraps the sea, shows its name and is keyed by the sea's server id.
 */
public class CustmSeaItemVo implements StringValue {

    public CustmSea data;

    public CustmSeaItemVo() {
    }

    public CustmSeaItemVo(CustmSea sea) {
        this.data = sea;
    }

    public Long getServerId() {
        return data != null ? data.sId : null;
    }

    @Override
    public String string() {
        return data != null ? data.name : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CustmSeaItemVo)) {
            return false;
        }
        CustmSeaItemVo other = (CustmSeaItemVo) o;
        if (data == null || other.data == null) {
            return data == other.data;
        }
        return data.sId == other.data.sId;
    }

    @Override
    public int hashCode() {
        return data != null ? (int) (data.sId ^ (data.sId >>> 32)) : 0;
    }
}
