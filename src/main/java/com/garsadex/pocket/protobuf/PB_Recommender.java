package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 推荐人
 */
public final class PB_Recommender extends Message {
  /**
   * 企业ID
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public Long did;

  /**
   * 企业名字
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String name;

  /**
   * 企业账号
   */
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public String account;

  /**
   * 企业创建人姓名
   */
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public String dname;

  /**
   * 创建人id
   */
  @ProtoField(tag = 5, type = Message.Datatype.INT64)
  public Long pid;

  /**
   * 加入时间
   */
  @ProtoField(tag = 6, type = Message.Datatype.INT64)
  public Long join_time;

  /**
   * 充值总额
   */
  @ProtoField(tag = 7, type = Message.Datatype.INT64)
  public Long pay;

  /**
   * 上次成功充值时间
   */
  @ProtoField(tag = 8, type = Message.Datatype.INT64)
  public Long last_pay_time;

  /**
   * 推荐的企业
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 10)
  public List<PB_RecommendDomain> rd_domains;

  /**
   * 充值记录
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 11)
  public List<PB_RecommendPayRecord> pay_records;

  /**
   * 上次修改单位价格
   */
  @ProtoField(tag = 9, type = Message.Datatype.INT64)
  public Long unit_pay;

  /**
   * 上次修改最大上限
   */
  @ProtoField(tag = 12, type = Message.Datatype.INT64)
  public Long limit_person;

  /**
   * 最后充值
   */
  @ProtoField(tag = 13, type = Message.Datatype.INT64)
  public Long pay_call;

}
