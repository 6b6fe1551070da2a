/*
 * Display setting for one person field: its key, its category, its visibility and a label.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

public final class PB_PersonDataStatusDetail extends Message {
    @ProtoField(tag = 1, type = STRING)
    public String key;                  // 字段名称

    /**
     * Plain INT32 holding a PB_PersonDataStatusType number, from 0 to 3.
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer type;                // 字段类型 PB_PersonDataStatusType 
    
    @ProtoField(tag = 3, type = INT32)
    public Integer hide;                // 是否隐藏 0表示显示，1表示隐藏

    /**
     * Text label to display, separate from the key that names the field.
     */
    @ProtoField(tag = 4, type = STRING)
    public String show_name;

}
