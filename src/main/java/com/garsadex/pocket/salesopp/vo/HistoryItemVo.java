package com.garsadex.pocket.salesopp.vo;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 修改记录的一行：操作人、时间、修改内容
 */
public class HistoryItemVo {

    /** 操作人serverId */
    public long operatorId;

    /** 操作人 */
    public Contact contact;

    /** 显示的时间 */
    public String time;

    /** 每项修改一行文字 */
    public List<String> changes = new ArrayList<String>();

    /** 行文字 -> 原始值（地址等），用于点击查看 */
    public Map<String, String> searchMap = new HashMap<String, String>();

    /** 附带的理由，可为 null */
    public DeleteReasonVo deleteReason;

    // The customer history screen fills these names; the adapter reads them when the ones above
    // are empty. rawValues is the same map as searchMap.

    public Contact operatorContact;

    public List<String> contents;

    public Map<String, String> rawValues = searchMap;

    public DeleteReasonVo reason;
}
