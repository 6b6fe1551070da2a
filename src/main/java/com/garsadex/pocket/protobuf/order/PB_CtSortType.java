package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.ProtoEnum;

/**
 * 合同搜索的排序方式
 *
 */
public enum PB_CtSortType {
    // 降序
    @ProtoEnum(1)
    CST_DESC,
    // 升序
    @ProtoEnum(2)
    CST_ASC
}
