/*
 * Wire enum of group system-message kinds. The @ProtoEnum numbers 0 to 3 are the encoded values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum SystemMsgType {
    // Leader放弃领导者
    @ProtoEnum(0) CHANGE_GROUP_OWNER,
    // 删除除Leader以外的成员
    @ProtoEnum(1) DEL_GROUP_MEMBERS,
    // 添加新成员
    @ProtoEnum(2) ADD_GROUP_MEMBERS,
    // Leader解散组
    @ProtoEnum(3) DESTROY_GROUP
}
