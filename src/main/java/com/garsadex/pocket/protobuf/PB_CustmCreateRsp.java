package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * PB_CustmCreateRsp
 * 创建客户的应答:
 */
public final class PB_CustmCreateRsp extends Message {

    /**
     * 返回结果码参考rescode.proto
     * 如果v中已经存在一样的则是CUSTM_RESCODE_CREATE_CONFLICT
     * 如果代表相似则是CUSTM_RESCODE_CREATE_SIMILAR
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result;

    //客户id
    @ProtoField(tag = 2, type = INT64)
    public Long custmid;

    //客户ctime的客户端的时间戳a_ctime
    @ProtoField(tag = 3, type = INT64)
    public Long create_time;

    //客户版本号a_version
    @ProtoField(tag = 4, type = INT64)
    public Long version;

    /**
     * result == CUSTM_RESCODE_CREATE_CONFLICT时填充，包含的为一个冲突客户（后台库中的）
     * 这里的PB_Customer只需要包含客户id、name、company字段即可
     */
    @ProtoField(label = REPEATED, tag = 5)
    public List<PB_Customer> conflict_custms;

    /**
     * 返回客户
     * result== 0 && exit 时返回该字段。表示登录者已存在该客户（一个人创建相同名称和公司的客户）
     */
    @ProtoField(tag = 6)
    public PB_Customer custm;

    /**
     * 相似客户列表
     */
    @ProtoField(label = REPEATED, tag = 7)
    public List<PB_CustmSimilar> similars;

    /**
     * 创建的上限
     */
    @ProtoField(tag = 8, type = INT32)
    public Integer limit_count;

}
