/*
 * Sort orders for customer lists by follow-up, creation or modification time, or by distance. The
 * numbering starts at 1, so no constant has the value 0.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

public enum PB_CustmSortType
{
    @ProtoEnum(1) CST_FOLLOW_TIME,          /* 跟进降序*/
    @ProtoEnum(2) CST_CREATE_TIME,          /* 创建时间降序 */
    @ProtoEnum(3) CST_MODIFY_TIME,          /* 上次修改时间降序 */
    @ProtoEnum(4) CST_LOCATION_DISTANCE,    /* 按distance降序 */
    @ProtoEnum(5) CST_LAST_FOLLOW_TIME,     /* 最近跟进 */
    @ProtoEnum(6) CST_CREATE_TIME_ASC,      /* 客户创建时间升序 */
    @ProtoEnum(7) CST_MODIFY_TIME_ASC       /* 修改时间升序 */
}
