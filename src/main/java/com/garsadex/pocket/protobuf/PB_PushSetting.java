/*
 * Wire message of push-notification preferences: nullable Boolean switches plus an optional
 * working-time window. The window is its own nested message, PB_WorkingTime, embedded under tag 4.
 * A null Boolean is left out of the encoding, which differs from sending false.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PushSetting extends Message {

    /**
     * 工作到的时间点
     */
    public static final class PB_WorkingTime extends Message {
        /**
         * Both bounds are declared REQUIRED, so a window is only well-formed with starttime and
         * endtime both set.
         */
        @ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
        public Long starttime;
        @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
        public Long endtime;
    }

    /**
     * 是否推送（总开关）
     */
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean enable;

    /**
     * 是否显示消息内容
     */
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean show_detail;

    /**
     * 是否全天在线推送
     */
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean all_day;

    /**
     * 在线推送的时间点
     */
    @ProtoField(tag = 4)
    public PB_WorkingTime workingtime;

    /**
     * 是否开启声音提醒
     */
    @ProtoField(tag = 5, type = Datatype.BOOL)
    public Boolean voice;
    
    /**
     * 是否开启振动提醒
     */
    @ProtoField(tag = 6, type = Datatype.BOOL)
    public Boolean shake;
}
