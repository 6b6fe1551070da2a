/*
 * Push carrying the fixed category list and its fixed_version, the same pair
 * PB_WorkMomentGetFixedCategoryRsp returns.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 固定分类推送 */
public final class PB_WorkMomentFixedCategoryPush extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> categories;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long fixed_version;
}
