/*
 * Defines the task record that ORMLite stores in the t_task table, along with in-memory fields
 * that hold decoded forms of data kept in its string and byte columns. Only fields annotated with
 * DatabaseField are stored, and enums are written by name. The people, creator, subtask-id,
 * attachment and group-change fields have no column, so ORMLite leaves them at their defaults when
 * a row is loaded. MissionListVo and TaskVo read both kinds of field to build list rows and detail
 * views.
 */
package com.garsadex.pocket.task.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.moacache.annotation.CacheDataKey;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.ChangeType;

import java.util.List;

/**
 * Extends BaseModel, which supplies the id, createdTime and updatedTime that the view objects read
 * from a Task.
 */
@DatabaseTable(tableName = "t_task")
public class Task extends BaseModel {

    /**
     * The priority field below starts at PRIORITY_NORMAL (0); PRIORITY_HIGH (1) is the only other
     * value named here.
     */
    public static int PRIORITY_NORMAL = 0;
    public static int PRIORITY_HIGH = 1;
    /**
     * 标记：服务端
     */
    @DatabaseField(columnName = "server_id", index = true)
    @CacheDataKey
    public long serverId;

    /**
     * 父任务id
     */
    @DatabaseField(columnName = "parent_serverid")
    public long parentServerId;

    /**
     * 任务完成id
     */
    @DatabaseField(columnName = "f_task_finish_id")
    public long finishId;

    /**
     * 发送状态
     * <p>{@link SendStatus#NORMAL} 已发送，此条任务已经在服务器存在,属于本地例如编辑等操作没有同步到服务器的任务状态也是这个<br/>
     * {@link SendStatus#SENDING} 发送中，此条任务创建正在向服务器创建中<br/>
     * {@link SendStatus#FAILURE} 发送失败，此条任务创建向服务器创建失败<p/>
     */
    @DatabaseField(columnName = "f_send_status", dataType = DataType.ENUM_STRING)
    public SendStatus sendStatus;

    /**
     * 任务内容
     */
    @DatabaseField(columnName = "f_task_content", dataType = DataType.STRING)
    public String taskContent;

    /**
     * 任务状态
     * <p>{@link TaskStatue#TS_INIT} 初始化<br/>
     * {@link TaskStatue#TS_HANDING} 正在处理<br/>
     * {@link TaskStatue#TS_FINISHED}已完成<p/>
     */
    @DatabaseField(columnName = "f_task_status", dataType = DataType.ENUM_STRING)
    public TaskStatue taskStatue;

    /**
     * 责任人员
     */
    @DatabaseField(columnName = "f_head_person", dataType = DataType.STRING)
    public String headPersonJson;

    /**
     * Has no DatabaseField annotation, so ORMLite neither stores nor loads this list; only the
     * JSON string column above is persisted.
     */
    public List<SimpleContact> headPersons;

    /**
     * 参与人员
     */
    @DatabaseField(columnName = "f_member_person", dataType = DataType.STRING)
    public String memberPersonJson;

    /**
     * Not persisted either; only memberPersonJson reaches the database.
     */
    public List<SimpleContact> memberPersons;

    /**
     * 任务创建者
     */
    @DatabaseField(columnName = "f_cre_person", dataType = DataType.STRING)
    public String createPersonJson;

    /**
     * Not persisted; only createPersonJson reaches the database.
     */
    public SimpleContact creator;

    /**
     * 任务截止时间
     */
    @DatabaseField(columnName = "f_dead_time")
    public long deadTime;

    /**
     * 完成时间
     */
    @DatabaseField(columnName = "f_task_finish_time")
    public long finishTime;

    /**
     * Stored as a plain string column; this class does not interpret its content.
     */
    @DatabaseField(columnName = "f_ctrl", dataType = DataType.STRING)
    public String ctrl;

    /**
     * 子任务id
     */
    public List<Long> subTaskIds;

    /**
     * Raw bytes stored as they are by ORMLite; nothing in this class decodes them.
     */
    @DatabaseField(columnName = "f_task_subs", dataType = DataType.BYTE_ARRAY)
    public byte[] blob;

    /**
     * 任务下面非ImCommon格式的文件
     */
    @DatabaseField(columnName = "file_attach",dataType = DataType.STRING)
    public String jsonFiles;
    /**
     * Not persisted; ORMLite only handles jsonFiles.
     */
    public List<Attachment> annexAttachments;

    /**
     * 任务下面ImCommon格式的文件(图片)
     */
    @DatabaseField(columnName = "b_attachments",dataType = DataType.STRING)
    public String jsonAttachments;
    /**
     * Not persisted; TaskVo's factory reads each entry's attachValue bytes as JSON for a
     * picture-or-file item.
     */
    public List<Attachment> pictureAttachments;

    /**
     * 群组id，group表中的id
     */
    @DatabaseField(columnName = "group_id")
    public long groupId;

    /**
     * 群组{@link #groupId}相关改变信息
     */
    public ChangeType groupInfo;

    /**
     * 任务回复数目
     */
    @DatabaseField(columnName="reply_count")
    public int replyCount;

    /**
     * 优先级
     * 0:普通
     * 1:紧急
     */
    @DatabaseField(columnName = "priority")
    public int priority = PRIORITY_NORMAL;

    public Task() {
    }


    /**
     * Stored by name in f_task_status, and TaskVo parcels it by name too, so renaming a constant
     * stops rows and parcels that carry the old name from reading back.
     */
    public enum TaskStatue {
        TS_INIT, TS_HANDING, TS_FINISHED
    }

    public enum TaskSection {
        /**
         * 任务内容段
         */
        CONTENT,
        /**
         * 任务填写属性段
         */
        ATTR,
        /**
         * 任务负责人段
         */
        HEAD,
        /**
         * 任务参与者段
         */
        MEMBER,
        /**
         * 任务执行时间
         */
        DEADLINE,
        /**
         * 任务附件段
         */
        FILE,
        /**
         * 任务优先级
         */
        PRIORITY
    }

    /**
     * Meant for logging: it shows only the ids, send status, content and parent id, and leaves out
     * people, times and attachments.
     */
    @Override
    public String toString() {
        return "task [serverid=" + serverId + "finishId: " + finishId + "  sendStatus=" + sendStatus + "  taskContent="
                + taskContent + "  parentsid" + parentServerId + "]";
    }

}
