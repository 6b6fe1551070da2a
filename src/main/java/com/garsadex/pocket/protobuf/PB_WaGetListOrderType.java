/*
 * Sort order shared by PB_WaGetListReq and PB_WaGetListCtrlReq through their order_type fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

// 列表排序枚举类
public enum PB_WaGetListOrderType {

	@ProtoEnum(0) WA_ASC_TYPE, @ProtoEnum(1) WA_DES_TYPE;
}
