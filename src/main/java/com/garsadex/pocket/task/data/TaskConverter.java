/*
 * Converts between the app's Task and the PB_Task wire message in both directions, with person and
 * status helpers shared by the two paths. Reading turns absent fields into defaults, mostly 0, and
 * for a non-null message always yields non-null person and sub-task lists. Writing sends the
 * optional ids and the deadline only when they are positive. Status travels as the numbers 1 to 3,
 * and each person as a pid and a name with a change type.
 */
package com.garsadex.pocket.task.data;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.protobuf.PB_Task;
import com.garsadex.pocket.protobuf.PB_TaskPerson;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务与协议消息 PB_Task 的转换. 图片附件是 attr, 文件是 files; 状态 1/2/3 为未开始/处理中/已完成.
 */
public class TaskConverter {

    private TaskConverter() {
    }

    /**
     * A null message gives a blank new Task rather than null, so callers need no null check but
     * may get a task whose server id is still its default.
     */
    public static Task fromPb(PB_Task pb) {
        Task task = new Task();
        if (pb == null) {
            return task;
        }
        // Absent ids read as 0, the same value toPb treats as unset for the parent and group ids.
        task.serverId = pb.tid == null ? 0 : pb.tid;
        task.parentServerId = pb.parent_tid == null ? 0 : pb.parent_tid;
        task.groupId = pb.gid == null ? 0 : pb.gid;
        // Without a version in the message, the Task keeps its own default version.
        if (pb.version != null) {
            task.version = pb.version.intValue();
        }
        task.taskContent = pb.content;
        task.pictureAttachments = AttachmentConverter.fromPbAttachments(pb.attr);
        task.annexAttachments = AttachmentConverter.fromPbAttachments(pb.files);
        // createdBy is the creator's server id as text, for example pid 42 gives "42". With no
        // creator it stays unset.
        task.creator = fromPbPerson(pb.creator);
        if (task.creator != null) {
            task.createdBy = String.valueOf(task.creator.serverId);
        }
        task.headPersons = fromPbPersons(pb.heads);
        task.memberPersons = fromPbPersons(pb.members);
        // The ids are copied into a new list, so later edits to the task do not touch the
        // message's list.
        task.subTaskIds = pb.sub_tids == null ? new ArrayList<Long>() : new ArrayList<Long>(pb.sub_tids);
        task.taskStatue = toStatus(pb.state);
        task.deadTime = pb.deadline == null ? 0 : pb.deadline;
        task.priority = pb.priority == null ? Task.PRIORITY_NORMAL : pb.priority;
        task.finishId = pb.finish_id == null ? 0 : pb.finish_id;
        task.finishTime = pb.finish_time == null ? 0 : pb.finish_time;
        task.createdTime = pb.create_time == null ? 0 : pb.create_time;
        // A missing modify time falls back to the created time, for example create_time 1000 with
        // no modify_time gives updatedTime 1000.
        task.updatedTime = pb.modify_time == null ? task.createdTime : pb.modify_time;
        if (pb.modifier != null && pb.modifier.pid != null) {
            task.updatedBy = String.valueOf(pb.modifier.pid);
        }
        // Anything read from a message is marked as not deleted.
        task.isDelete = IsDelete.NO;
        return task;
    }

    /**
     * A null list gives an empty list, and null entries are skipped, so the result can be shorter
     * than the input.
     */
    public static List<Task> fromPbList(List<PB_Task> list) {
        List<Task> tasks = new ArrayList<Task>();
        if (list != null) {
            for (PB_Task pb : list) {
                if (pb != null) {
                    tasks.add(fromPb(pb));
                }
            }
        }
        return tasks;
    }

    /**
     * A null task gives an empty message. Version, finish and time fields are not written here.
     */
    public static PB_Task toPb(Task task) {
        PB_Task pb = new PB_Task();
        if (task == null) {
            return pb;
        }
        // tid is a required field: a task not created yet goes as 0
        pb.tid = task.serverId > 0 ? task.serverId : 0L;
        // Non-positive parent and group ids leave the fields unset, matching the 0 that fromPb
        // produces for absent ones.
        if (task.parentServerId > 0) {
            pb.parent_tid = task.parentServerId;
        }
        if (task.groupId > 0) {
            pb.gid = task.groupId;
        }
        pb.content = task.taskContent;
        pb.attr = AttachmentConverter.attachmentsToPb(task.pictureAttachments);
        pb.files = AttachmentConverter.attachmentsToPb(task.annexAttachments);
        pb.creator = toPbPersonWithType(task.creator, ChangeType.TYPE_NONE);
        pb.heads = toPbPersons(task.headPersons);
        pb.members = toPbPersons(task.memberPersons);
        // The task's own list object goes into the message, not a copy.
        pb.sub_tids = task.subTaskIds;
        if (task.taskStatue != null) {
            // This writes the ordinal plus one. It inverts toStatus only if the enum is declared
            // in the order init, handling, finished; in that case TS_HANDING at ordinal 1 sends 2.
            pb.state = task.taskStatue.ordinal() + 1;
        }
        if (task.deadTime > 0) {
            pb.deadline = task.deadTime;
        }
        // Priority is always written, even when it equals PRIORITY_NORMAL.
        pb.priority = task.priority;
        return pb;
    }

    /**
     * Null in gives null out. A missing pid becomes 0, and the name is taken as it is.
     */
    public static SimpleContact fromPbPerson(PB_TaskPerson person) {
        if (person == null) {
            return null;
        }
        SimpleContact contact = new SimpleContact();
        contact.serverId = person.pid == null ? 0 : person.pid;
        contact.name = person.name;
        return contact;
    }

    /** 人员及其变动 (新增、删除、不变) */
    public static PB_TaskPerson toPbPersonWithType(SimpleContact contact, ChangeType changeType) {
        // A null contact gives null, which the list helper then drops.
        if (contact == null) {
            return null;
        }
        PB_TaskPerson person = new PB_TaskPerson();
        person.pid = contact.serverId;
        person.name = contact.name;
        // Any change type other than add or delete, null included, is sent as CT_NONE.
        if (changeType == ChangeType.TYPE_ADD) {
            person.type = PB_TaskPerson.PB_ChangeType.CT_ADD;
        } else if (changeType == ChangeType.TYPE_DEL) {
            person.type = PB_TaskPerson.PB_ChangeType.CT_DEL;
        } else {
            person.type = PB_TaskPerson.PB_ChangeType.CT_NONE;
        }
        return person;
    }

    /**
     * Always returns a list. Null persons are dropped because fromPbPerson returns null for them.
     */
    private static List<SimpleContact> fromPbPersons(List<PB_TaskPerson> persons) {
        List<SimpleContact> contacts = new ArrayList<SimpleContact>();
        if (persons != null) {
            for (PB_TaskPerson person : persons) {
                SimpleContact contact = fromPbPerson(person);
                if (contact != null) {
                    contacts.add(contact);
                }
            }
        }
        return contacts;
    }

    /**
     * Every person is marked CT_NONE, so whole lists carry no add or delete changes. Null contacts
     * are skipped.
     */
    private static List<PB_TaskPerson> toPbPersons(List<SimpleContact> contacts) {
        List<PB_TaskPerson> persons = new ArrayList<PB_TaskPerson>();
        if (contacts != null) {
            for (SimpleContact contact : contacts) {
                PB_TaskPerson person = toPbPersonWithType(contact, ChangeType.TYPE_NONE);
                if (person != null) {
                    persons.add(person);
                }
            }
        }
        return persons;
    }

    /**
     * Null or unknown numbers, for example 0, 1 or 7, all map to TS_INIT. Only 2 and 3 map
     * elsewhere.
     */
    private static Task.TaskStatue toStatus(Integer state) {
        if (state == null) {
            return Task.TaskStatue.TS_INIT;
        }
        switch (state) {
            case 2:
                return Task.TaskStatue.TS_HANDING;
            case 3:
                return Task.TaskStatue.TS_FINISHED;
            default:
                return Task.TaskStatue.TS_INIT;
        }
    }
}
