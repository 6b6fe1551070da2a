/*
 * Carries one contract record as a Wire protobuf message, and the request and response messages in
 * this package embed it either singly or in lists. Each field is matched on the wire by its tag
 * number, so existing tags must keep their numbers once peers exchange these messages.
 */
package com.garsadex.pocket.protobuf.order;

import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_Contract extends Message {
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;
    /**
     * Together with id, this forms the pair that PB_ContractIdVer sends back in list requests.
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long version;
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long order_id;
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long owner_pid;
    @ProtoField(tag = 5)
    public PB_Customer customer;
    @ProtoField(tag = 6, type = Datatype.STRING)
    public String title;
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String serial_number;
    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long create_time;
    @ProtoField(tag = 9, type = Datatype.INT64)
    public Long create_pid;
    @ProtoField(tag = 10, type = Datatype.INT64)
    public Long start_time;
    @ProtoField(tag = 11, type = Datatype.INT64)
    public Long end_time;
    @ProtoField(tag = 12, type = Datatype.STRING)
    public String remark;
    /**
     * Repeated field, so each tag 13 entry on the wire becomes one PB_Attachment in this list.
     */
    @ProtoField(tag = 13, label = Label.REPEATED)
    public List<PB_Attachment> picture;
    /**
     * Values for custom properties, using the same type that the custom-setting messages use for
     * property definitions.
     */
    @ProtoField(tag = 14, label = Label.REPEATED)
    public List<PB_ContractCustomProperty> custom_propertys;
    @ProtoField(tag = 15, type = Datatype.INT64)
    public Long modify_time;
    @ProtoField(tag = 16, type = Datatype.INT64)
    public Long modify_pid;
    /**
     * Stored as a plain INT32 rather than as one of this package's enums.
     */
    @ProtoField(tag = 17, type = Datatype.INT32)
    public Integer status;
}
