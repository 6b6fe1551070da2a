package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;

/**
 * 合同自定义字段修改的影响信息
 *
 */
public final class PB_ContractCustomPropertysPushChangeInfo extends Message {
}
