/*
 * Gson-mapped lists of the person ids and group ids that a user may see.
 */
package com.garsadex.pocket.roster.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.PB_RstUserPermit;

import java.util.List;

public class UserPermit {

    /**
     * 用户允许看到的人的PId列表
     */
    @SerializedName("pids")
    public List<Long> permitPids;

    /**
     * 用户允许看到群item
     */
    @SerializedName("gids")
    public List<Long> permitGids;


    /**
     * Returns null for null input; otherwise it assigns the protobuf's pids and gids lists
     * directly to the fields.
     */
    public static UserPermit fromPermit(PB_RstUserPermit p) {
        if (p == null)
            return null;

        UserPermit up = new UserPermit();
        up.permitPids = p.pids;
        up.permitGids = p.gids;
        return up;
    }
}
