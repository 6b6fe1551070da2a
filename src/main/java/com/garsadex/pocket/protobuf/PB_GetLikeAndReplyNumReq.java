package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/*
 *  获取好评和评论的数量
 */

public final class PB_GetLikeAndReplyNumReq extends Message {
  /**
   * 要获取好评和评论数量的id
   */
  @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
  public List<Long> nid;

}
