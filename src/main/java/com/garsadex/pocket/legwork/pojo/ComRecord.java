/*
 * ORMLite entity for a communication record tied to a customer or sales opportunity, stored in
 * t_com_record. Attachments exist in two forms: the persisted JSON column jsonAttachments and a
 * parsed list cached in memory. The getter parses the column lazily and keeps the list, while the
 * setter replaces the list and rewrites the column. The two forms stay consistent as long as
 * attachments are changed only through setAttachments.
 */
package com.garsadex.pocket.legwork.pojo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.log.AppLogger;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户（或销售机会）的沟通记录
 */
@DatabaseTable(tableName = "t_com_record")
public class ComRecord extends BaseModel {

    @DatabaseField(columnName = "server_id", index = true)
    public long serverId;

    @DatabaseField(columnName = "f_customer_server_id")
    public long customerServerId;

    @DatabaseField(columnName = "f_sales_opp_server_id")
    public long salesOppServerId;

    @DatabaseField(columnName = "f_content")
    public String content;

    /** 附件，序列化为json存储 */
    @DatabaseField(columnName = "f_json_attachments")
    public String jsonAttachments;

    /** 查看过的人 */
    @DatabaseField(columnName = "json_look_ids", dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> lookIdList;

    @DatabaseField(columnName = "reply_count")
    public int replyCount;

    /** 随记录发出的短信 */
    @DatabaseField(columnName = "sms_uid")
    public long smsUid;

    private transient List<Attachment> attachments;

    public ComRecord() {
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getCustomerServerId() {
        return customerServerId;
    }

    public void setCustomerServerId(long customerServerId) {
        this.customerServerId = customerServerId;
    }

    public long getSalesOppServerId() {
        return salesOppServerId;
    }

    public void setSalesOppServerId(long salesOppServerId) {
        this.salesOppServerId = salesOppServerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** 附件，首次读取时从json解析 */
    public List<Attachment> getAttachments() {
        // Parses only when nothing is cached and the column has text. A failed parse is logged and
        // leaves the list null, so the next call tries again.
        if (attachments == null && jsonAttachments != null && jsonAttachments.length() > 0) {
            try {
                attachments = JSON.parseObject(jsonAttachments, new TypeReference<List<Attachment>>() {
                });
                if (attachments != null) {
                    for (Attachment attachment : attachments) {
                        // Every parsed attachment gets jsonConvertByte before the list is
                        // returned.
                        attachment.jsonConvertByte();
                    }
                }
            } catch (Exception e) {
                AppLogger.error("ComRecord", "parse attachments: " + e);
            }
        }
        return attachments;
    }

    /** 设置附件并同步json列 */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        // Setting null also clears the column, so a later getAttachments returns null.
        if (attachments == null) {
            jsonAttachments = null;
            return;
        }
        // The column is rebuilt from each attachment's toJson. An empty list yields the JSON of an
        // empty array, not null.
        JSONArray arr = new JSONArray();
        for (Attachment attachment : attachments) {
            arr.add(attachment.toJson());
        }
        jsonAttachments = arr.toJSONString();
    }

    @Override
    public String toString() {
        // Prints identifiers only; content and attachments are left out.
        return "ComRecord{id=" + id + ", serverId=" + serverId + ", customerServerId=" + customerServerId
                + ", salesOppServerId=" + salesOppServerId + "}";
    }
}
