/*
 * Gson model pairing an address with its IpPriority, under JSON keys ip and ipPriority.
 */
package com.garsadex.pocket.connect;

import com.google.gson.annotations.SerializedName;

public class FixedIp {
    @SerializedName("ip")
    public String ip;
    @SerializedName("ipPriority")
    public IpPriority ipPriority;
}
