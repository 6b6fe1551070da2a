/*
 * A participant or sharer entry: an IdVersion built from a boxed id and version, plus a nullable
 * extra id and checked flag.
 */
package com.garsadex.pocket.schedule.pojo;

import com.garsadex.pocket.common.vo.IdVersion;

/**
 * 参与人、共享人
 */
public class TypedIdItem extends IdVersion {

    /** 额外的id */
    public Long extraId;

    public Boolean checked;

    public TypedIdItem(long mId, int mVersion, Long extraId, Boolean checked) {
        super(Long.valueOf(mId), Integer.valueOf(mVersion));
        this.extraId = extraId;
        this.checked = checked;
    }

}
