/*
 * Upload record: a PB_WtPoint with its INT64 position_time, several INT32 status codes, a FLOAT
 * electricity, phone and app info messages, a server_time and an exception_type.
 */
package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WtUplopadInfo extends Message {
	
    @ProtoField(tag = 1)
    public PB_WtPoint point;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long position_time;

    /**
     * INT32 codes like this one carry no enum type, so the message accepts any integer.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer blank_type;

    /**
     * FLOAT on the wire, a 32-bit value held as a boxed Float.
     */
    @ProtoField(tag = 4, type = Datatype.FLOAT)
    public Float electricity;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer network_type;

    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer gps_button;

    @ProtoField(tag = 7, type = Datatype.INT32)
    public Integer simulated_position;

    @ProtoField(tag = 8)
    public PB_WtPhoneInfo phone_info;
    
    @ProtoField(tag = 9)
    public PB_WtAppInfo app_info;
    
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long server_time;
    
    @ProtoField(tag = 11, type = Datatype.INT32)
    public Integer exception_type;

}
