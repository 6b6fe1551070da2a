/*
 * Request for one page of files, given as a start offset, a page size and a type filter.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

/**获取客户文件
*2.可以拉取所有
*/
public final class PB_OprtManGetAllFileReq extends Message {
	
    @ProtoField(tag = 1, type = INT32)
    public Integer start_pos; // 开始位置
    
    /**
     * Tag 2 is not used by this message, so count sits at tag 3.
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer count; // 1次拉取的数量
    
    @ProtoField(tag = 4, type = INT32)
    public Integer type; // 类型，0所有  1公有 2 私有
    
}
