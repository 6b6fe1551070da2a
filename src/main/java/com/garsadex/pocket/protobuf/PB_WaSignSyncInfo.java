/*
 * Pairs a repeated list of PB_WaSignSyncInfoItem entries with one PB_WaSyncSignCtrl; both are
 * optional and may be absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaSignSyncInfo extends Message {

	@ProtoField(label = Message.Label.REPEATED, tag = 1)
	public List<PB_WaSignSyncInfoItem> sync_sign_items;

	@ProtoField(tag = 2)
	public PB_WaSyncSignCtrl sync_sign_ctrl;
}
