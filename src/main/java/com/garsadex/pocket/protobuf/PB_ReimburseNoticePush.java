/*
 * Push message with a required INT32 type and three optional strings. The type field is plain
 * INT32 rather than ENUM, so nothing ties it to PB_ReimbursePushType and any integer value
 * decodes.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReimburseNoticePush extends Message {
  /**
   * 推送类型
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer type;

  /**
   * 申请者
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String proposer;

  /**
   * 流程名字
   */
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public String workflow_name;

  /**
   * 推送的字符串
   */
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public String pushData;
}
