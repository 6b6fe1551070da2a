/*
 * Three BOOL flags named after the pids, gids and frequency fields of PB_WtSetting;
 * PB_WtSettingModifyReq sends it next to a PB_WtSetting.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSettingCtrl extends Message {
	
    @ProtoField(tag = 1, type = Datatype.BOOL)
    public Boolean pids;

    @ProtoField(tag = 2, type = Datatype.BOOL)
    public Boolean gids;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean frequency;
    
}
