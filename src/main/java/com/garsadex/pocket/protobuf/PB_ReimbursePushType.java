package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * 报销审批推送类型
 */
public enum PB_ReimbursePushType {
  /**
   * 抄送人
   */
  @ProtoEnum(0)
  RE_COPY_TO,

  /**
   * 待我审批
   */
  @ProtoEnum(1)
  RE_APPROVAL,

  /**
   * 审批通过
   */
  @ProtoEnum(2)
  RE_ACCEPT,

  /**
   * 审批驳回
   */
  @ProtoEnum(3)
  RE_REJECT,

  /**
   * 无顶部文字的数据推送
   */
  @ProtoEnum(4)
  RE_DATAONLY
}
