/*
 * Reply with an INT32 result, an INT64 version of the same type the request sends, and a repeated
 * list of nested PB_Apply entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetJoinApplyRsp extends Message {

  /**
     * 返回结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 版本号
     */
  @ProtoField(tag = 2, type = Datatype.INT64)
  public Long version;

  @ProtoField(label = Label.REPEATED, tag = 3)
  public List<PB_Apply> apply;
  
  
  /**
   * 加入申请的信息
   */
  public static final class PB_Apply extends Message {
    
    /**
       * 申请id
       */
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
    public Long apply_id;

    /**
       * 申请人手机
       */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
    public String phone;

    /**
       * 申请人姓名
       */
    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public String username;

    /**
     * apply_time is required like the other three fields, so every entry on the wire must carry an
     * id, a phone, a name and an INT64 time, or the message is invalid.
     */
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT64)
    public Long apply_time;
    
    
  }

}
