/*
 * Carries a task to screens as a Parcelable, holding the group object, people, decoded attachments
 * and subtask ids alongside the task's ids, status and times. TaskVoFactory builds it from a Task:
 * it looks up the group in the database and turns stored picture attachments from JSON bytes into
 * picture-or-file items. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Ordering puts failed sends first and newer creation times next, and
 * equality uses serverId, or localId while either side lacks a server id.
 */
package com.garsadex.pocket.task.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements raw Comparable, so compareTo casts its argument and throws ClassCastException for
 * anything other than a TaskVo.
 */
public class TaskVo implements Parcelable, Comparable {

    //region 基础属性

    /**
     * 本地任务id，匹配数据库id，用于前端任务内部逻辑
     */
    public int localId;
    /**
     * 服务器任务id，用于和服务器校对返回
     */
    public long serverId;
    /**
     * 父任务id
     */
    public long parentServerId;
    /**
     * 群组id，用于获取对应的父任务属于的群组
     */
    public long groupId;

    /**
     * 群组对象
     */
    public Group group;

    /**
     * 任务创建者
     */
    public SimpleContact creator;
    /**
     * 任务执行说明和备注
     */
    public String taskContent;

    /**
     * 负责人
     */
    public List<SimpleContact> headPersons;

    /**
     * 参与人
     */
    public List<SimpleContact> memberPersons;

    /**
     * 任务附件
     */
    public List<AnnexViewItemVo> annexAttachments;
    /**
     * Each entry is parsed by the factory from an Attachment's JSON bytes; the list stays null
     * when the task has no pictures, and after unparcelling it is fixed-size.
     */
    public List<ImJsonParser.ImPictureOrFile> pictureAttachments;

    /**
     * 子任务id列表
     */
    public List<Long> subTaskIds;

    /**
     * 任务优先级
     * 0:普通
     * 1:紧急
     */
    public int priority;

    /**
     * 回复数
     */
    public int replyCount;

    //endregion

    //region 任务状态

    /**
     * 任务发送状态
     * <p>{@link SendStatus#NORMAL} 已发送，此条任务已经在服务器存在,属于本地例如编辑等操作没有同步到服务器的任务状态也是这个<br/>
     * {@link SendStatus#SENDING} 发送中，此条任务创建正在向服务器创建中<br/>
     * {@link SendStatus#FAILURE} 发送失败，此条任务创建向服务器创建失败<p/>
     */
    public SendStatus sendStatus;
    /**
     * 任务状态
     * <p>{@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_INIT} 初始化<br/>
     * {@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_HANDING} 正在处理<br/>
     * {@link com.garsadex.pocket.task.pojo.Task.TaskStatue#TS_FINISHED}已完成<p/>
     */
    public Task.TaskStatue taskStatue;

    /**
     * 任务截止时间
     */
    public long deadTime;

    /**
     * 创建时间
     */
    public long createdTime;

    /**
     * 完成id
     */
    public long finishId;

    /**
     * 完成时间
     */
    public long finishTime;

    //endregion

    @Override
    public int compareTo(Object another) {
        TaskVo anotherVo = (TaskVo) another;
        return compareSendOrder(anotherVo);
    }

    /**
     * FAILURE ranks ahead of every other send status; inside the same group a later createdTime
     * comes first. For example, failed at 100 against sent at 500 gives -1, both sent at 500
     * against 100 gives -1, and equal times give 0. A null argument gives -1.
     */
    public int compareSendOrder(TaskVo another) {
        int ret = -1;

        if (this == null && another != null) {
            ret = 1;
        } else if (this != null && another == null) {
            ret = -1;
        } else if (this == null && another == null) {
            ret = 0;
        } else if (this.sendStatus == SendStatus.FAILURE && another.sendStatus != SendStatus.FAILURE) {
            ret = -1;
        } else if (this.sendStatus != SendStatus.FAILURE && another.sendStatus == SendStatus.FAILURE) {
            ret = 1;
        } else if (this.createdTime == another.createdTime) {
            ret = 0;
        } else ret = this.createdTime > another.createdTime ? -1 : 1;

        return ret;
    }

    public TaskVo() {

    }

    /**
     * Reads in the same order writeToParcel writes, so a new field has to be added at the same
     * position in both methods.
     */
    public TaskVo(Parcel in) {
        serverId = in.readLong();
        parentServerId = in.readLong();
        localId = in.readInt();
        groupId = in.readLong();
        group = in.readParcelable(Group.class.getClassLoader());
        taskContent = in.readString();
        creator = in.readParcelable(SimpleContact.class.getClassLoader());
        // readArrayList returns an untyped list that is assigned without checking its elements;
        // SimpleContact's class loader is used to rebuild them.
        headPersons = in.readArrayList(SimpleContact.class.getClassLoader());
        memberPersons = in.readArrayList(SimpleContact.class.getClassLoader());
        String statueName = in.readString();
        // writeToParcel writes an empty string for a null status, and this check turns that back
        // into null.
        if (!TextUtils.isEmpty(statueName)) {
            taskStatue = Task.TaskStatue.valueOf(statueName);
        }
        String sendStatusName = in.readString();
        if (!TextUtils.isEmpty(sendStatusName)) {
            sendStatus = SendStatus.valueOf(sendStatusName);
        }
        deadTime = in.readLong();
        createdTime = in.readLong();

        // Long values written by writeList come back boxed, so the list holds Long objects.
        subTaskIds = in.readArrayList(Long.class.getClassLoader());
        finishId = in.readLong();
        finishTime = in.readLong();
        // Arrays come back typed as Parcelable[]; copying them through toArray into a typed array
        // yields a fixed-size list of the concrete type, so add or remove on it throws. A null
        // array leaves the field null.
        Parcelable[] pictures = in.readParcelableArray(ImJsonParser.ImPictureOrFile.class.getClassLoader());
        if (pictures != null) {
            pictureAttachments = Arrays.asList(Arrays.asList(pictures).toArray(new ImJsonParser.ImPictureOrFile[pictures.length]));
        }
        Parcelable[] annexes = in.readParcelableArray(AnnexViewItemVo.class.getClassLoader());
        if (annexes != null) {
            annexAttachments = Arrays.asList(Arrays.asList(annexes).toArray(new AnnexViewItemVo[annexes.length]));
        }
        replyCount = in.readInt();
        priority = in.readInt();
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link PARCELABLE_WRITE_RETURN_VALUE}.
     */

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        dest.writeLong(parentServerId);
        dest.writeInt(localId);
        dest.writeLong(groupId);
        // group and creator may be null; writeParcelable records that, and readParcelable returns
        // null for it on the other side.
        dest.writeParcelable(group, flags);
        dest.writeString(taskContent);
        dest.writeParcelable(creator, flags);
        dest.writeList(headPersons);
        dest.writeList(memberPersons);
        // A null enum becomes an empty string, which the reading constructor skips.
        dest.writeString(taskStatue == null ? "" : taskStatue.name());
        dest.writeString(sendStatus == null ? "" : sendStatus.name());
        dest.writeLong(deadTime);
        dest.writeLong(createdTime);
        dest.writeList(subTaskIds);
        dest.writeLong(finishId);
        dest.writeLong(finishTime);
        // Lists are written as typed arrays, or as null when unset, to match the
        // readParcelableArray calls in the constructor.
        dest.writeParcelableArray(pictureAttachments != null ? pictureAttachments.toArray(new ImJsonParser.ImPictureOrFile[pictureAttachments.size()]) : null, flags);
        dest.writeParcelableArray(annexAttachments != null ? annexAttachments.toArray(new AnnexViewItemVo[annexAttachments.size()]) : null, flags);
        // These two must stay last, in this order, because the constructor reads them after the
        // attachment arrays.
        dest.writeInt(replyCount);
        dest.writeInt(priority);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<TaskVo> CREATOR = new Creator<TaskVo>() {
        public TaskVo createFromParcel(Parcel in) {
            return new TaskVo(in);
        }

        public TaskVo[] newArray(int size) {
            return new TaskVo[size];
        }
    };


    public static class TaskVoFactory {
        /**
         * Returns null for null input. headPersons, memberPersons and subTaskIds point to the
         * Task's own list objects, not copies, so changes made through either object show in both.
         */
        public static TaskVo fromTask(Task task) {
            TaskVo vo;
            if (task == null) {
                vo = null;
            } else {
                {
                    vo = new TaskVo();
                    vo.serverId = task.serverId;
                    vo.parentServerId = task.parentServerId;
                    vo.localId = task.id;
                    vo.groupId = task.groupId;
                    try {
                        // Runs one database lookup per task; any exception leaves group null and
                        // the conversion carries on.
                        vo.group = new GroupDao().queryById(task.groupId);
                    } catch (Exception e) {
                    }
                    vo.taskContent = task.taskContent;
                    vo.creator = task.creator;
                    vo.headPersons = task.headPersons;
                    vo.memberPersons = task.memberPersons;
                    vo.taskStatue = task.taskStatue;
                    vo.sendStatus = task.sendStatus;
                    vo.deadTime = task.deadTime;
                    vo.createdTime = task.createdTime;
                    vo.subTaskIds = task.subTaskIds;
                    vo.finishId = task.finishId;
                    vo.finishTime = task.finishTime;
                    vo.priority = task.priority;
                    //region 构造附件
                    vo.annexAttachments = AnnexViewItemVo.AnnexConverter.fromAttachments(task.annexAttachments);

                    //region 构造附件
                    if (task.pictureAttachments != null && task.pictureAttachments.size() > 0) {
                        vo.pictureAttachments = new ArrayList<ImJsonParser.ImPictureOrFile>();
                        Gson gson = new Gson();
                        for (Attachment attachment : task.pictureAttachments) {
                            if (attachment.attachValue != null) {
                                ImJsonParser.ImPictureOrFile pictureOrFile = gson.fromJson(new String(attachment.attachValue), ImJsonParser.ImPictureOrFile.class);
                                vo.pictureAttachments.add(pictureOrFile);
                            }
                        }
                    }
                    //endregion
                    vo.replyCount = task.replyCount;
                    //endregion
                }
            }

            return vo;
        }

        /**
         * Never returns null; null tasks produce null from fromTask and are skipped, and an empty
         * input returns an empty list.
         */
        public static List<TaskVo> fromTaskList(List<Task> taskList) {
            List<TaskVo> ret = new ArrayList<TaskVo>();
            if (taskList != null && taskList.size() > 0) {
                for (Task task : taskList) {
                    TaskVo vo = TaskVoFactory.fromTask(task);
                    if (vo != null) {
                        ret.add(vo);
                    }
                }
            }
            return ret;
        }
    }

    //region toString

    @Override
    public String toString() {
        // Shows only the three ids, and the entries are appended without separators between them.
        StringBuilder builder = new StringBuilder();
        builder.append("serverId: ").append(serverId);
        builder.append("parentServerId: ").append(parentServerId);
        builder.append("localId: ").append(localId);

        return builder.toString();
    }
    //endregion

    @Override
    public boolean equals(Object o) {
        // serverIds decide only when both are nonzero; otherwise localIds are compared, and a 0 on
        // either side gives false. For example, serverIds 0 and 30 with localIds 4 and 4 are
        // equal, while localIds 0 and 0 are not.
        boolean ret = false;
        if (o instanceof TaskVo) {
            TaskVo vo = (TaskVo) o;
            if (vo.serverId == 0 || this.serverId == 0) {
                if (vo.localId == 0 || this.localId == 0) {
                    //都是无效数据
                    ret = false;
                } else {
                    //用localId来比较
                    ret = vo.localId == this.localId;
                }
            } else {
                //用serverId来比较
                ret = vo.serverId == this.serverId;
            }
        } else {
            // Any other type falls back to Object identity, which gives false here.
            ret = super.equals(o);
        }

        return ret;
    }
}
