/*
 * Enum of three remind states numbered 0 to 2 on the wire. PB_RemindInfo stores it as an ENUM
 * field under tag 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_RemindState {
  /**
   * 未过期，未完成
   */
  @ProtoEnum(0)
  UNEXPIRED_UNFINISHED,

  /**
   * 过期且未完成
   */
  @ProtoEnum(1)
  EXPIRED_UNFINISHED,

  /**
   * 完成
   */
  @ProtoEnum(2)
  UNEXPIRED_FINISHED
}
