/*
 * Wire message that carries an extra sign-in id, its repeated sync items and one sync control.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 额外加班同步协议 **/
public final class PB_WaExtraSignSyncInfo extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long extra_id;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaExtraSignSyncInfoItem> sync_extra_sign_items;

	/**
	 * This is the same control type that PB_WaGetListCtrlReq sends as ctrl.
	 */
	@ProtoField(tag = 3)
	public PB_WaSyncSignCtrl sync_sign_ctrl;
}
