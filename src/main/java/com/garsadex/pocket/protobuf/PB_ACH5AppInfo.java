/*
 * Message holding a UINT32 servertype plus five strings: a client version, and a URL and a file
 * check string for each of iOS and Android.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACH5AppInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.UINT32)
    public Integer servertype;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String client_version;
    /**
     * The platform pairs interleave by tag: iOS uses tags 3 and 5, Android uses tags 4 and 6.
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String ios_url;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String android_url;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String ios_file_check;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String android_file_check;

}
