package com.garsadex.pocket.task.data;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.pojo.SimpleContact;

/**
 * 任务的一条操作记录 (修改历史): 记录 id、时间、操作人和内容.
 */
public class ContactInfo {
    /** 记录 id, 加载更多时作为起点 */
    public long contactId;
    /** 操作时间 */
    public long ownerId;
    /** 操作人 */
    public SimpleContact contact;
    /** 操作人的 pid */
    public long rosterId;
    /** 操作人在通讯录中的信息, 加载后补上 */
    public Contact rosterContact;
    /** 操作内容 */
    public String remark = "";
}
