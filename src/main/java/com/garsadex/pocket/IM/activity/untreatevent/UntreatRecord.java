package com.garsadex.pocket.IM.activity.untreatevent;

import com.google.gson.annotations.SerializedName;

/**
 * 未处理事件的刷新记录
 */
class UntreatRecord {
    /**
     * 记录时间， 时间戳
     */
    public @SerializedName("time") Long lastTime;

    /**
     * 刷新的标识位
     */
    public @SerializedName("refresh") int refreshFlags;
}
