/*
 * Request with two tag groups: tags 1 to 4 hold an INT32 count, an INT64 prev_lwtime, a repeated
 * next list of PB_Idver and an INT32 skip, while tags 11 to 14 hold a PB_Type, customer_id, did
 * and uid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetLegworksReq extends Message {
    
    /**
     * The trailing comma after CUSTOMER is legal Java; the numbers 0 and 1 match the PB_Type in
     * PB_GetLegworksNumReq.
     */
    public enum PB_Type {
        /**
         * 发布拜访记录
         */
        @ProtoEnum(0)
        PUBLISH,
        
        /**
         * 客户的拜访记录
         */
        @ProtoEnum(1)
        CUSTOMER,
    }
    
    /**
     * 获取拜访记录结果的最大个数
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer count;
    
    /**
     * 上次拜访记录最后一条的时间戳
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long prev_lwtime;
    
    /**
     * 接着拉取的拜访记录id、时间戳和版本号
     */
    @ProtoField(label = Label.REPEATED, tag = 3)
    public List<PB_Idver> next;
    
    /**
     * 跳过的记录数
     */
    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer skip;
    
    /**
     * 类型
     */
    @ProtoField(tag = 11, type = Datatype.ENUM)
    public PB_Type type;
    
    /**
     * 客户id
     */
    @ProtoField(tag = 12, type = Datatype.INT64)
    public Long customer_id;
    
    /**
     * 拜访记录所属分组id
     */
    @ProtoField(tag = 13, type = Datatype.INT64)
    public Long did;
    
    /**
     * 所属用户id
     */
    @ProtoField(tag = 14, type = Datatype.INT64)
    public Long uid;
    
    /**
     * All three fields are required, so every PB_Idver placed in next must have lwid, lwtime and
     * ver set, or the whole message is invalid.
     */
    public static final class PB_Idver extends Message {
        
        /**
         * 拜访记录id
         */
        @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
        public Long lwid;
        
        /**
         * 拜访记录时间戳
         */
        @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.INT64)
        public Long lwtime;
        
        /**
         * 拜访记录版本号
         */
        @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
        public Integer ver;
        
    }
    
}
