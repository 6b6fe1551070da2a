/*
 * Pairs a message type with a count, bound by Gson to the JSON keys "type" and "count".
 */
package com.garsadex.pocket.IM.activity.untreatevent;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;

public class MsgTypeCount {

    @SerializedName("type")
    public MsgItemVo.MsgType msgType;

    @SerializedName("count")
    public Integer count;


}
