/*
 * Plain holder for one user's attendance setting: id, open flag, level, protobuf type values and a
 * begin and end time.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.protobuf.PB_WaUserType;

public class WaUserSetting {
    public long userId;

    public boolean isOpen;

    public int level;

    public PB_WaType waType;

    public PB_WaUserType userType;

    public long beginTime;

    public long endTime;
}
