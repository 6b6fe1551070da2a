package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 返回结果   */

public final class PB_GetFinishedSubTaskCountRsp extends Message {

  /**
     * 结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 任务id 与已完成子任务的对应
     */
  @ProtoField(label = Label.REPEATED, tag = 2)
  public List<PB_Finished> finished;

  /**
     * 总的任务数
     */
  @ProtoField(tag = 3, type = Datatype.INT32)
  public Integer total;

  /**
     * 已完成数量
     */
  public static final class PB_Finished extends Message {

    /**
     * 任务id
     */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public Long tid;

    /**
     * 已完成
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer finished;

    /**
     * 总数
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer total;

  }

}
