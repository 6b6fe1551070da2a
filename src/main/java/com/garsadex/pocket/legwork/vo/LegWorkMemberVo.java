/*
 * Packages one page of member statistics: the query it came from, counts derived from that query,
 * and display entries for members who have not replied. Factory.create copies fields from the
 * ReplyQuery and loads the contacts for all no-reply keys through a single EntityCache. It then
 * turns each found contact, plus that key's start and end times, into a MemberEntry.
 */
package com.garsadex.pocket.legwork.vo;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.legwork.dto.ReplyQuery;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 外勤成员统计VO
 */
public class LegWorkMemberVo {

    private static String logTag="GetLegWorkStaticVo";

    /**
     * 查询集合
     */
    public ReplyQuery detail;
    /**
     * 成员数量
     */
    public int memberCount;
    /**
     * 标记位
     */
    public int flag;
    /**
     * 记录总数
     */
    public int totalCount;
    public List<Long> contactIds;
    /**
     *成员明细列表
     */
    public List<MemberEntry> members;


    public static class MemberEntry {
        public long uid;
        public String name;
        public String label;
        public long startTime;
        public long endTime;
    }

    public static class Factory{
        public static LegWorkMemberVo create(ReplyQuery replyQuery,int passTotal, List<ReplyQuery.QueryKey> noReplyQueryKeys, boolean isEnd) {
            LegWorkMemberVo legWorkMemberVo=new LegWorkMemberVo();

            legWorkMemberVo.detail=replyQuery;
            legWorkMemberVo.flag=replyQuery.limit;
            legWorkMemberVo.memberCount=replyQuery.keys==null?0:replyQuery.keys.size();
            // On the last page totalCount is 0; otherwise it is passTotal plus the no-reply key
            // count, e.g. 20 + 5 = 25. Because the size is read here, noReplyQueryKeys must be
            // non-null whenever isEnd is false.
            legWorkMemberVo.totalCount=(isEnd)?0:(passTotal+noReplyQueryKeys.size());//最后一页直接赋0
            legWorkMemberVo.contactIds=replyQuery.ids;//contact id
            legWorkMemberVo.members=new ArrayList<MemberEntry>();
            if (CollectionUtils.isNotEmpty(noReplyQueryKeys)){
                // A set, so a subId repeated across keys is requested from the cache once, while
                // each key still yields its own entry below.
                Set<Long> contactIds=new HashSet<Long>();
                for (ReplyQuery.QueryKey q : noReplyQueryKeys) {
                    contactIds.add(q.subId);
                }
                EntityCache<Contact> contactCache = new EntityCache<Contact>(Contact.class, contactIds);
                // 封装到展示数据类
                for (ReplyQuery.QueryKey q : noReplyQueryKeys) {
                    Contact contact = contactCache.getActive(q.subId);
                    // Keys whose contact is not returned are logged and skipped, so members can be
                    // shorter than noReplyQueryKeys.
                    if (contact == null) {
                        AppLogger.error(logTag, "person deleted, uid: " + q.subId);
                    } else {
                        MemberEntry memberEntry = new MemberEntry();
                        memberEntry.uid=contact.serverId;
                        memberEntry.name = contact.name;
                        memberEntry.label = contact.thumbLabel;
                        memberEntry.startTime = q.startTime;
                        memberEntry.endTime = q.endTime;
                        legWorkMemberVo.members.add(memberEntry);
                    }
                }
            }

            return legWorkMemberVo;
        }
    };

}
