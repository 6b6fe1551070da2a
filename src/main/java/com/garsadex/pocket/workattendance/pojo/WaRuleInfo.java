/*
 * Holds one attendance rule: server id, type, status, mode, Wi-Fi entries, a list of positions,
 * per-date statuses, and a single position kept apart from the list.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.protobuf.PB_WaDateStatus;
import com.garsadex.pocket.protobuf.PB_WaMode;
import com.garsadex.pocket.protobuf.PB_WaWifiInfo;

import java.util.List;

public class WaRuleInfo{
    public long serverId;

    public int type;

    public int status;

    /** WA_MODE */
    public PB_WaMode mode;

    public List<PB_WaWifiInfo> wifiInfos;
    public List<WaPosition> positions;

    public List<PB_WaDateStatus> dateStatuses;


    public WaPosition position;
}
