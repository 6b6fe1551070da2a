/*
 * Looks up Group rows by server id through a process-wide ObjectCache, falling back to GroupDao
 * for ids the cache lacks and caching what the database returns. queryGroup wraps the batch lookup
 * for a single id.
 */
package com.garsadex.pocket.roster.cache;

import com.garsadex.pocket.cache.ObjectCache;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupCacheService extends BaseService{
    
    /**
     * Static, so every instance and cacheGroup share it; entries are stored by server id and read
     * back with Group.class and that id.
     */
    private static ObjectCache cache = ObjectCache.getInstance();
    
    private final String cacheName = "GroupCache";

    public GroupCacheService(){
        
    }

    public static void cacheGroup(Group group) {
        cache.put((long)group.serverId, group);
    }
    
    
    public List<Group> queryGroups(Set<Long> groupSids) {
        List<Group> groups = new ArrayList<Group>();
        // Null or empty input returns an empty list without touching the cache or database.
        if (groupSids == null||groupSids.size() == 0) {
            return groups;
        }
        
        Set<Long> notHitsGroupSids = new HashSet<Long>();
        
        //先从缓存中查询组数据
        for(Long sid : groupSids){
            Group group = (Group) cache.get(Group.class, sid);
            if(group == null){
                notHitsGroupSids.add(sid);
            }else{
                groups.add(group);
            }
        }
        
        if(notHitsGroupSids.size()>0){
            log(cacheName, "queryGroups", "部分命中缓存，总查询数量=" + groupSids.size() + ", 未命中数量=" + notHitsGroupSids.size());
            
            List<Group> dbGroups = null;
            try {
                GroupDao dao = new GroupDao();
                dbGroups = dao.queryByServerIds(notHitsGroupSids);
            } catch (SQLException e) {
                // A database failure is only logged; the result then holds the cache hits alone.
                com.garsadex.pocket.log.AppLogger.error("exception", e);
            }
            //存缓存
            if(dbGroups != null){
                for(Group group : dbGroups){
                    cache.put((long)group.serverId, group);
                }
                // Cached groups come first, then database rows; e.g. ids {1,2,3} with 1 cached and
                // only 2 in the database give [group 1, group 2].
                groups.addAll(dbGroups);
            }
        }else{
            log(cacheName, "queryGroups", "完全命中缓存");
        }
        
        return groups;
    }

    /**
     * 获取组详情
     */
    public Group queryGroup(long groupSid) {
        Group group = null;
        
        Set<Long> groupSids = new HashSet<Long>(1);
        groupSids.add(groupSid);
        
        List<Group> groups = queryGroups(groupSids);
        
        // Null when the id is neither cached nor found in the database.
        if(CollectionUtils.isNotEmpty(groups)){
            group = groups.get(0);
        }
        
        return group;
    }
}
