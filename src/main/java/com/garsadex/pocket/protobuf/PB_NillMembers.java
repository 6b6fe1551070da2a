/*
 * Enum whose constants carry explicit wire numbers 0 to 6; the @ProtoEnum value, not the
 * declaration order, is what gets encoded, so reordering constants is harmless but renumbering
 * breaks peers.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_NillMembers {
    // 客户名，客户联系人姓名，客户联系人移动电话
    // 客户联系人（Llocation,Lmap），客户联系人职务（Ltitle），客户联系人的IM账号（Lim）
    @ProtoEnum(0) NM_CUSTM_NAME,
    @ProtoEnum(1) NM_CONTACT_NAME,
    @ProtoEnum(2) NM_CONTACT_MOBILE,
    @ProtoEnum(3) NM_CONTACT_ADDR,
    @ProtoEnum(4) NM_CONTACT_MAP,
    @ProtoEnum(5) NM_CONTACT_TITLE,
    @ProtoEnum(6) NM_CONTACT_IM
}
