/*
 * Request carrying a custom category list in the field named categries, with a version, under tags
 * 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 设置自定义分类 请求 */
public final class PB_WorkMomentSetCategoryReq extends Message {
	// 自定义分类列表
    @ProtoField(tag = 1, label = Label.REPEATED)
    public java.util.List<PB_WorkMomentCategory> categries;
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version; // version用来检验客户端和服务器自定义分类是否一致
}
