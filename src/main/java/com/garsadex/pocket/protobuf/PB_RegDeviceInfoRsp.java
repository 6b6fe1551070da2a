/*
 * Response message whose single INT32 result field is marked required in the schema.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegDeviceInfoRsp extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;
}
