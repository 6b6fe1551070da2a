/*
 * Holds a group id and its members as id-version pairs.
 */
package com.garsadex.pocket.roster.net;

import com.garsadex.pocket.common.vo.IdVersion;

import java.util.List;

public class PersonListInfo {
    public long groupId;
    
    public List<IdVersion> members;
}
