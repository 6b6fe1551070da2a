/*
 * Links one person to one group, with that membership's notify mode, join time and change version.
 * Both ids are required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PB_PersonGroupInfo extends Message {
    @ProtoField(tag = 1, type = INT64, label = REQUIRED)
    public Long pid;                 // 人员id

    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public Long gid;       // 分组Id
    
    /**
     * Group notification mode as a PB_GroupNotifyType constant.
     */
    @ProtoField(tag = 3, type = ENUM)
    public PB_GroupNotifyType gnt;         //分组通知方式，app专用

    @ProtoField(tag = 4, type = INT64)
    public Long join_time;                  // 加入时间
    
    /**
     * INT32 at tag 20 here, unlike PB_Person's udversion, which is UINT32 at tag 41.
     */
    @ProtoField(tag = 20, type = INT32)
    public Integer udversion;//异动版本，管理员对客户的操作都会更新该值
}
