/*
 * Values for PB_RegDomainReq.reg_type. The @ProtoEnum numbers, not the declaration order, define
 * the encoded value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RegDomainType {
  @ProtoEnum(0)
  REG_TYPE_PUBLIC,

  @ProtoEnum(1)
  REG_TYPE_YDJW
}
