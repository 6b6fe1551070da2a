/*
 * Converts protobuf group-selection info into RosterGroupSelect objects, each holding a list of
 * RosterGroupSelectGid entries. Null or empty input gives an empty list, and null entries at
 * either level are skipped.
 */
package com.garsadex.pocket.crm_order.pojo;

import com.garsadex.pocket.protobuf.order.PB_GroupSelectGidsInfo;
import com.garsadex.pocket.protobuf.order.PB_GroupSelectInfo;
import com.garsadex.pocket.roster.activity.chooser.select.model.RosterGroupSelect;
import com.garsadex.pocket.roster.activity.chooser.select.model.RosterGroupSelectGid;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectInfoConverter {

    public static List<RosterGroupSelect> convertGroupSelects(List<PB_GroupSelectInfo> info) {

        List<RosterGroupSelect> data = new ArrayList<RosterGroupSelect>();
        if (!CollectionUtils.isNotEmpty(info)) {
            return data;
        }
        for (PB_GroupSelectInfo i : info) {
            if (i == null) {
                continue;
            }
            RosterGroupSelect select = new RosterGroupSelect();
            // type, and below it gid, parent_gid and status, are unboxed directly, so each must be
            // set or a NullPointerException is thrown.
            select.setGroupType(i.type.intValue());
            // Each select gets its own list, which stays empty when gidsinfo is null or empty.
            List<RosterGroupSelectGid> gidsinfo = new ArrayList<RosterGroupSelectGid>();
            if (CollectionUtils.isNotEmpty(i.gidsinfo)) {
                for (PB_GroupSelectGidsInfo inner : i.gidsinfo) {
                    if (inner == null) {
                        continue;
                    }
                    RosterGroupSelectGid gid = new RosterGroupSelectGid();
                    gid.setGid(inner.gid.longValue());
                    gid.setParentGid(inner.parent_gid.longValue());
                    gid.setStatus(inner.status.intValue());
                    gidsinfo.add(gid);
                }
            }
            select.setSelectedGids(gidsinfo);
            data.add(select);
        }
        return data;
    }
}
