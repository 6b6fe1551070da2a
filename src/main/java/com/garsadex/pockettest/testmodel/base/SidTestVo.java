/*
 * Holds person, customer and group ids, each as one value and as a list, each field marked with a
 * VoSids key and type, with one type per kind of id.
 */
package com.garsadex.pockettest.testmodel.base;

import com.garsadex.pocket.common.vo.annotation.VoSids;

import java.util.List;

public class SidTestVo {
    @VoSids(key = "pid", type = 1)
    public long personId;

    @VoSids(key = "pids", type = 1)
    public List<Long> personIds;

    @VoSids(key = "cid", type = 2)
    public long customerId;

    @VoSids(key = "cids", type = 2)
    public List<Long> customerIds;

    @VoSids(key = "gid", type = 3)
    public long groupId;

    @VoSids(key = "gids", type = 3)
    public List<Long> groupIds;
}
