/*
 * Wire message bundling text fields, an INT64 unit price, an INT64 limit, two message strings and
 * two repeated lists. The lists are PB_RecommendUrlInfo sources and PB_RecommendExplainInfo
 * question and answer pairs. It reaches callers nested in PB_RecommendGetRsp.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags 1 to 9 are each field's identity on the wire, so renumbering or reusing one breaks decoding
 * of bytes written with the old numbers. Reordering the declarations does not change the encoding.
 */
public final class PB_RecommendInfo extends Message {
  /**
   * 版本号
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer version;

  /**
   * 简述
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String brief;

  /**
   * 来源
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 3)
  public List<PB_RecommendUrlInfo> urls;

  /**
   * 疑问解答
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 4)
  public List<PB_RecommendExplainInfo> explains;

  /**
   * 单位价格
   */
  @ProtoField(tag = 5, type = Message.Datatype.INT64)
  public Long unit_pay;

  /**
   * 企业消息
   */
  @ProtoField(tag = 6, type = Message.Datatype.STRING)
  public String pay_msg_psa;

  /**
   * 短信消息
   */
  @ProtoField(tag = 7, type = Message.Datatype.STRING)
  public String pay_msg_sms;

  /**
   * 企业上限
   */
  @ProtoField(tag = 8, type = Message.Datatype.INT64)
  public Long limit_person;

  /**
   * 详细说明
   */
  @ProtoField(tag = 9, type = Message.Datatype.STRING)
  public String brief_all;
}
