/*
 * Request sending a PB_WtSettingCtrl, whose flags share names with PB_WtSetting fields, together
 * with the PB_WtSetting values.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtSettingModifyReq extends Message {

    @ProtoField(tag = 1)
    public PB_WtSettingCtrl ctrl;

    @ProtoField(tag = 2)
    public PB_WtSetting setting;

}
