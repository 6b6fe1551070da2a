/*
 * Plain result holder for one organisation-structure load: the member and group choices, the
 * parent group, timing information, and whether the data came from the local cache.
 */
package com.garsadex.pocket.roster.activity;

import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;

import java.util.List;

/**
 * 联系人基本实体数据
 */
public class StructureData {

    /**
     * Holds the update time of a load and whether that load changed anything.
     */
    public static class StructureInfo {
        public long updateTime;
        public boolean changed;
    }

    public List<ContactChoice> members;
    public List<GroupChoice> groups;
    public Group parentGroup;


    public StructureInfo info;

    /**
     * 是本地缓存的数据
     */
    public boolean fromCache = false;


}
