/*
 * Link target modules, whose wire numbers 1 to 5 fill relate_module and module fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_SdRelateModule {
    @ProtoEnum(1) SD_RELATE_NONE,
    @ProtoEnum(2) SD_RELATE_CUSTOMER,
    @ProtoEnum(3) SD_RELATE_COMPACT, // 合同
    @ProtoEnum(4) SD_RELATE_CUSTOMER_TWO, // 关联二级客户
    @ProtoEnum(5) SD_RELATE_REMIND // 提醒
}
