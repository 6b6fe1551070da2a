// Stand-in for the company server (not part of the app): its task service (server type 52).
// Creating a task, the task lists (to do / created by me), reading one task with its
// subtasks, finishing and reopening, the login sync of unfinished tasks, the company's finish
// rule, and the templates (server type 71) the login sync and the report template screens ask.
// Also editing a task (its sections), deleting it (its creator) or leaving it (the others),
// changing its principal and members, its discussion group, its history and the search.
// Tasks are kept in the Store's records (collection "task"): the PB_Task as the server
// completed it, with the ids the lists filter on; templates in "template", the rule in "taskrule",
// each change of a task as a line of its history in "taskopt".
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CreateTaskReq;
import com.garsadex.pocket.protobuf.PB_CreateTaskRsp;
import com.garsadex.pocket.protobuf.PB_DeleteTaskReq;
import com.garsadex.pocket.protobuf.PB_DeleteTaskRsp;
import com.garsadex.pocket.protobuf.PB_ExitTaskReq;
import com.garsadex.pocket.protobuf.PB_ExitTaskRsp;
import com.garsadex.pocket.protobuf.PB_FilterTaskReq;
import com.garsadex.pocket.protobuf.PB_FilterTaskRsp;
import com.garsadex.pocket.protobuf.PB_GetTaskReq;
import com.garsadex.pocket.protobuf.PB_GetTaskRsp;
import com.garsadex.pocket.protobuf.PB_GroupType;
import com.garsadex.pocket.protobuf.PB_ModifyTaskReq;
import com.garsadex.pocket.protobuf.PB_ModifyTaskRsp;
import com.garsadex.pocket.protobuf.PB_SearchTasksReq;
import com.garsadex.pocket.protobuf.PB_SearchTasksRsp;
import com.garsadex.pocket.protobuf.PB_TPDelTemplatesReq;
import com.garsadex.pocket.protobuf.PB_TPDelTemplatesRsp;
import com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosReq;
import com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosRsp;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesReq;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesRsp;
import com.garsadex.pocket.protobuf.PB_TPLimitGidInfo;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateReq;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateRsp;
import com.garsadex.pocket.protobuf.PB_Task;
import com.garsadex.pocket.protobuf.PB_TaskChangeHeadReq;
import com.garsadex.pocket.protobuf.PB_TaskChangeHeadRsp;
import com.garsadex.pocket.protobuf.PB_TaskChangeMembersReq;
import com.garsadex.pocket.protobuf.PB_TaskChangeMembersRsp;
import com.garsadex.pocket.protobuf.PB_TaskCreateGroupReq;
import com.garsadex.pocket.protobuf.PB_TaskCreateGroupRsp;
import com.garsadex.pocket.protobuf.PB_TaskCtrl;
import com.garsadex.pocket.protobuf.PB_TaskFilter;
import com.garsadex.pocket.protobuf.PB_TaskFinishReq;
import com.garsadex.pocket.protobuf.PB_TaskFinishRsp;
import com.garsadex.pocket.protobuf.PB_TaskGetOptListReq;
import com.garsadex.pocket.protobuf.PB_TaskGetOptListRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleReq;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskOptRecord;
import com.garsadex.pocket.protobuf.PB_TaskPerson;
import com.garsadex.pocket.protobuf.PB_TaskSyncReq;
import com.garsadex.pocket.protobuf.PB_TaskSyncRsp;
import com.garsadex.pocket.protobuf.PB_TaskUnFinishReq;
import com.garsadex.pocket.protobuf.PB_TaskUnFinishRsp;
import com.garsadex.pocket.protobuf.PB_Template;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The task handlers, and a reader of the stored tasks. */
public final class TaskHandlers {

    static final String TASKS = "task";
    private static final String TEMPLATES = "template";
    private static final String RULE = "taskrule";
    private static final String HISTORY = "taskopt";
    /** PB_TaskState: created, in hand, finished. */
    private static final int TS_INIT = 1;
    private static final int TS_HANDING = 2;
    private static final int TS_FINISHED = 3;
    /** PB_TaskFinishRule: every participant may finish (0), only the principal (1). */
    private static final int TFR_ALL = 0;
    private static final int TFR_HEAD = 1;

    private final Store store;
    private final Wire wire = new Wire();

    private TaskHandlers(Store store) {
        this.store = store;
    }

    static void register(MoaServer server) {
        final TaskHandlers h = new TaskHandlers(server.store);
        server.on(ProtocolCodes.CREATE_TASK, (s, body) -> h.create(s, h.wire.parseFrom(body, PB_CreateTaskReq.class)));
        server.on(ProtocolCodes.FILTER_TASK, (s, body) -> h.filter(s, h.wire.parseFrom(body, PB_FilterTaskReq.class)));
        server.on(ProtocolCodes.GET_TASK, (s, body) -> h.get(s, h.wire.parseFrom(body, PB_GetTaskReq.class)));
        server.on(ProtocolCodes.FINISH_TASK, (s, body) -> h.finish(s, h.wire.parseFrom(body, PB_TaskFinishReq.class)));
        server.on(ProtocolCodes.UNFINISH_TASK, (s, body) -> h.unfinish(s, h.wire.parseFrom(body, PB_TaskUnFinishReq.class)));
        server.on(ProtocolCodes.TASK_SYNC, (s, body) -> h.sync(s, h.wire.parseFrom(body, PB_TaskSyncReq.class)));
        server.on(ProtocolCodes.TASK_MNG_GET_FINISH_RULE, (s, body) -> h.finishRule());
        server.on(ProtocolCodes.GET_TASK_FINISH_RULE, (s, body) -> h.finishRule());
        server.on(ProtocolCodes.SET_TASK_FINISH_RULE, (s, body) -> h.setFinishRule(s, h.wire.parseFrom(body, PB_TaskMngSetFinishRuleReq.class)));
        server.on(ProtocolCodes.TM_GET_TEMPLATES, (s, body) -> h.templates(s, h.wire.parseFrom(body, PB_TPGetTemplatesReq.class)));
        server.on(ProtocolCodes.TP_GET_TEMPLATES, (s, body) -> h.templates(s, h.wire.parseFrom(body, PB_TPGetTemplatesReq.class)));
        server.on(ProtocolCodes.TP_SET_TEMPLATE, (s, body) -> h.setTemplate(s, h.wire.parseFrom(body, PB_TPSetTemplateReq.class)));
        server.on(ProtocolCodes.MODIFY_TASK, (s, body) -> h.modify(s, h.wire.parseFrom(body, PB_ModifyTaskReq.class)));
        server.on(ProtocolCodes.DELETE_TASK, (s, body) -> h.delete(s, h.wire.parseFrom(body, PB_DeleteTaskReq.class)));
        server.on(ProtocolCodes.EXIT_TASK, (s, body) -> h.exit(s, h.wire.parseFrom(body, PB_ExitTaskReq.class)));
        server.on(ProtocolCodes.CHANGE_TASK_MEMBERS, (s, body) -> h.changeMembers(s, h.wire.parseFrom(body, PB_TaskChangeMembersReq.class)));
        server.on(ProtocolCodes.CHANGE_TASK_HEAD, (s, body) -> h.changeHead(s, h.wire.parseFrom(body, PB_TaskChangeHeadReq.class)));
        server.on(ProtocolCodes.CREATE_TASK_GROUP, (s, body) -> h.createGroup(s, h.wire.parseFrom(body, PB_TaskCreateGroupReq.class)));
        server.on(ProtocolCodes.GET_TASK_OPT_LIST, (s, body) -> h.history(s, h.wire.parseFrom(body, PB_TaskGetOptListReq.class)));
        server.on(ProtocolCodes.SEARCH_TASKS, (s, body) -> h.search(s, h.wire.parseFrom(body, PB_SearchTasksReq.class)));
        server.on(ProtocolCodes.TP_DEL_TEMPLATES, (s, body) -> h.deleteTemplates(s, h.wire.parseFrom(body, PB_TPDelTemplatesReq.class)));
        server.on(ProtocolCodes.TP_GET_LIMIT_GID_INFOS, (s, body) -> h.limitGids(s, h.wire.parseFrom(body, PB_TPGetLimitGidInfosReq.class)));
    }

    /** The stored tasks, oldest first (for tests and tools). */
    public static List<PB_Task> tasks(Store store) throws IOException {
        return new TaskHandlers(store).all();
    }

    // ---------------------------------------------------------------- create

    /**
     * Content and at least one principal (head) are needed; heads and members must be persons
     * of the company; a subtask's parent must exist. The creator is the session's person.
     */
    private PB_CreateTaskRsp create(Session s, PB_CreateTaskReq req) throws IOException {
        PB_CreateTaskRsp rsp = new PB_CreateTaskRsp();
        PB_Task task = req.task;
        if (task == null || task.content == null || task.content.trim().isEmpty()
                || task.heads == null || task.heads.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<PB_TaskPerson> heads = persons(task.heads);
        List<PB_TaskPerson> members = persons(task.members);
        if (heads == null || members == null) {
            rsp.result = ErrorCodes.USER_NOT_EXIST;
            return rsp;
        }
        JsonObject parent = null;
        if (task.parent_tid != null && task.parent_tid > 0) {
            parent = store.record(TASKS, task.parent_tid);
            if (parent == null) {
                rsp.result = ErrorCodes.TASK_NOT_EXIST;
                return rsp;
            }
        }
        long now = System.currentTimeMillis();
        task.tid = store.newId();
        task.creator = person(s.pid);
        task.heads = heads;
        task.members = members;
        task.version = 1L;
        task.state = TS_INIT;
        task.sub_tids = new ArrayList<Long>();
        task.create_time = now;
        task.modify_time = now;
        task.modifier = task.creator;
        task.finisher = null;
        task.finish_time = null;
        task.finish_id = null;
        save(task);
        if (parent != null) {
            PB_Task p = decode(parent);
            List<Long> subs = p.sub_tids == null ? new ArrayList<Long>() : new ArrayList<Long>(p.sub_tids);
            subs.add(task.tid);
            p.sub_tids = subs;
            p.version = p.version == null ? 2L : p.version + 1;
            save(p);
        }
        log(task.tid, s.pid, "创建了任务");
        MoaServer.log("task " + task.tid + " created by pid " + s.pid + ", head " + heads.get(0).pid);
        rsp.result = 0;
        rsp.tid = task.tid;
        rsp.create_time = now;
        return rsp;
    }

    /** The persons with the store's names; null when one is not a person of the company. */
    private List<PB_TaskPerson> persons(List<PB_TaskPerson> given) {
        List<PB_TaskPerson> list = new ArrayList<PB_TaskPerson>();
        Set<Long> seen = new HashSet<Long>();
        if (given != null) {
            for (PB_TaskPerson g : given) {
                PB_TaskPerson p = g == null || g.pid == null ? null : person(g.pid);
                if (p == null) {
                    return null;
                }
                if (seen.add(p.pid)) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private PB_TaskPerson person(long pid) {
        Store.Person p = store.persons.get(pid);
        if (p == null) {
            return null;
        }
        PB_TaskPerson tp = new PB_TaskPerson();
        tp.pid = p.pid;
        tp.name = p.name;
        tp.type = PB_TaskPerson.PB_ChangeType.CT_NONE;
        return tp;
    }

    // ---------------------------------------------------------------- lists

    /**
     * list_type 0: the top-level tasks the person heads or takes part in; 1: those the person
     * created. pids keeps the tasks headed by one of them; start/end_time bound the creation
     * time. Unfinished ones all come, sorted by sort_type; finished ones newest first, a page
     * of finished_count after start_finished_id (-1: from the newest). dels: the tasks the
     * client listed that it may no longer see.
     */
    private PB_FilterTaskRsp filter(Session s, PB_FilterTaskReq req) throws IOException {
        PB_TaskFilter cond = req.cond == null ? new PB_TaskFilter() : req.cond;
        int listType = cond.list_type == null ? 0 : cond.list_type;
        List<PB_Task> unfinished = new ArrayList<PB_Task>();
        List<PB_Task> finished = new ArrayList<PB_Task>();
        Set<Long> matched = new HashSet<Long>();
        for (PB_Task t : all()) {
            if (t.parent_tid != null && t.parent_tid > 0) {
                continue;
            }
            boolean mine = listType == 1 ? pid(t.creator) == s.pid : has(t.heads, s.pid) || has(t.members, s.pid);
            if (!mine || !byPersons(t, cond.pids) || !inTime(t, cond.start_time, cond.end_time)) {
                continue;
            }
            matched.add(t.tid);
            if (t.state != null && t.state == TS_FINISHED) {
                finished.add(t);
            } else {
                unfinished.add(t);
            }
        }
        sort(unfinished, cond.sort_type == null ? 1 : cond.sort_type);
        Collections.sort(finished, new Comparator<PB_Task>() {
            public int compare(PB_Task a, PB_Task b) {
                return Long.compare(finishId(b), finishId(a));
            }
        });
        long start = req.start_finished_id == null ? -1 : req.start_finished_id;
        int count = req.finished_count == null ? 0 : req.finished_count;
        List<PB_Task> page = new ArrayList<PB_Task>();
        for (PB_Task t : finished) {
            if ((start <= 0 || finishId(t) < start) && (count <= 0 || page.size() < count)) {
                page.add(t);
            }
        }
        List<Long> dels = new ArrayList<Long>();
        if (req.locals != null) {
            for (PB_FilterTaskReq.PB_TaskIdver local : req.locals) {
                if (local.tid != null && !matched.contains(local.tid)) {
                    dels.add(local.tid);
                }
            }
        }
        PB_FilterTaskRsp rsp = new PB_FilterTaskRsp();
        rsp.result = 0;
        rsp.unfinisheds = unfinished;
        rsp.finisheds = page;
        rsp.total_count = matched.size();
        rsp.dels = dels;
        return rsp;
    }

    private static boolean byPersons(PB_Task t, List<Long> pids) {
        if (pids == null || pids.isEmpty()) {
            return true;
        }
        for (Long pid : pids) {
            if (pid != null && has(t.heads, pid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inTime(PB_Task t, Long start, Long end) {
        long created = t.create_time == null ? 0 : t.create_time;
        return (start == null || start <= 0 || created >= start) && (end == null || end <= 0 || created <= end);
    }

    /** 1 creation time, 2 modification time (both newest first), 3 deadline (soonest first, none last). */
    private static void sort(List<PB_Task> list, final int sortType) {
        Collections.sort(list, new Comparator<PB_Task>() {
            public int compare(PB_Task a, PB_Task b) {
                if (sortType == 3) {
                    long da = a.deadline == null || a.deadline <= 0 ? Long.MAX_VALUE : a.deadline;
                    long db = b.deadline == null || b.deadline <= 0 ? Long.MAX_VALUE : b.deadline;
                    return Long.compare(da, db);
                }
                if (sortType == 2) {
                    return Long.compare(value(b.modify_time), value(a.modify_time));
                }
                return Long.compare(value(b.create_time), value(a.create_time));
            }
        });
    }

    // ---------------------------------------------------------------- one task

    /** The task and its subtasks, for its creator, heads and members. */
    private PB_GetTaskRsp get(Session s, PB_GetTaskReq req) throws IOException {
        PB_GetTaskRsp rsp = new PB_GetTaskRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.TASK_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        PB_Task top = t;
        if (t.parent_tid != null && t.parent_tid > 0 && store.record(TASKS, t.parent_tid) != null) {
            top = decode(store.record(TASKS, t.parent_tid));
        }
        if (!sees(t, s.pid) && !sees(top, s.pid)) {
            rsp.result = ErrorCodes.TASK_NO_PERMISSION;
            return rsp;
        }
        List<PB_Task> tasks = new ArrayList<PB_Task>();
        tasks.add(t);
        if (t.sub_tids != null) {
            for (Long sub : t.sub_tids) {
                JsonObject r = sub == null ? null : store.record(TASKS, sub);
                if (r != null) {
                    tasks.add(decode(r));
                }
            }
        }
        rsp.result = 0;
        rsp.tasks = tasks;
        return rsp;
    }

    // ---------------------------------------------------------------- finishing

    /**
     * The creator and the principals finish a task; its other members only while the company's
     * rule lets every participant finish. A finished task keeps its first finish.
     */
    private PB_TaskFinishRsp finish(Session s, PB_TaskFinishReq req) throws IOException {
        PB_TaskFinishRsp rsp = new PB_TaskFinishRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.TASK_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (!mayChangeState(t, s.pid)) {
            rsp.result = ErrorCodes.TASK_NO_PERMISSION;
            return rsp;
        }
        if (t.state == null || t.state != TS_FINISHED) {
            long now = System.currentTimeMillis();
            t.state = TS_FINISHED;
            t.finisher = person(s.pid);
            t.finish_time = now;
            t.finish_id = (int) store.newId();
            t.modifier = t.finisher;
            t.modify_time = now;
            t.version = value(t.version) + 1;
            save(t);
            log(t.tid, s.pid, "完成了任务");
            MoaServer.log("task " + t.tid + " finished by pid " + s.pid);
        }
        rsp.result = 0;
        rsp.state = t.state;
        rsp.finish_time = t.finish_time;
        rsp.finish_id = (long) finishId(t);
        return rsp;
    }

    /** Reopens a finished task: the same persons as finishing it. */
    private PB_TaskUnFinishRsp unfinish(Session s, PB_TaskUnFinishReq req) throws IOException {
        PB_TaskUnFinishRsp rsp = new PB_TaskUnFinishRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.TASK_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (!mayChangeState(t, s.pid)) {
            rsp.result = ErrorCodes.TASK_NO_PERMISSION;
            return rsp;
        }
        if (t.state != null && t.state == TS_FINISHED) {
            t.state = TS_HANDING;
            t.finisher = null;
            t.finish_time = null;
            t.finish_id = null;
            t.modifier = person(s.pid);
            t.modify_time = System.currentTimeMillis();
            t.version = value(t.version) + 1;
            save(t);
            log(t.tid, s.pid, "重新打开了任务");
            MoaServer.log("task " + t.tid + " reopened by pid " + s.pid);
        }
        rsp.result = 0;
        rsp.state = t.state;
        return rsp;
    }

    private boolean mayChangeState(PB_Task t, long pid) {
        return pid(t.creator) == pid || has(t.heads, pid) || (has(t.members, pid) && rule() == TFR_ALL);
    }

    /**
     * The login sync: of the unfinished tasks the client holds, those changed since its version,
     * and the ones it may no longer see or that are gone (dels); and the unfinished top-level
     * tasks the person heads or takes part in that it does not hold yet.
     */
    private PB_TaskSyncRsp sync(Session s, PB_TaskSyncReq req) throws IOException {
        List<PB_Task> changed = new ArrayList<PB_Task>();
        List<Long> dels = new ArrayList<Long>();
        Set<Long> held = new HashSet<Long>();
        if (req.unfinishes != null) {
            for (PB_TaskSyncReq.PB_TaskUnfinish u : req.unfinishes) {
                if (u.tid == null) {
                    continue;
                }
                held.add(u.tid);
                JsonObject record = store.record(TASKS, u.tid);
                PB_Task t = record == null ? null : decode(record);
                if (t == null || !sees(t, s.pid)) {
                    dels.add(u.tid);
                } else if (u.version == null || value(t.version) != u.version) {
                    changed.add(t);
                }
            }
        }
        for (PB_Task t : all()) {
            boolean top = t.parent_tid == null || t.parent_tid <= 0;
            boolean open = t.state == null || t.state != TS_FINISHED;
            if (top && open && !held.contains(t.tid) && (has(t.heads, s.pid) || has(t.members, s.pid))) {
                changed.add(t);
            }
        }
        PB_TaskSyncRsp rsp = new PB_TaskSyncRsp();
        rsp.result = 0;
        rsp.tasks = changed;
        rsp.dels = dels;
        return rsp;
    }

    // ---------------------------------------------------------------- edit, delete, leave

    /**
     * Changes the sections ctrl names and raises the version: content, pictures, files, deadline
     * and priority by the creator; principal and members by the creator or a principal (the
     * principal may be left out, as the settings screen does when its only person is removed).
     */
    private PB_ModifyTaskRsp modify(Session s, PB_ModifyTaskReq req) throws IOException {
        PB_ModifyTaskRsp rsp = new PB_ModifyTaskRsp();
        PB_Task given = req.task;
        PB_TaskCtrl ctrl = req.ctrl;
        JsonObject record = given == null || given.tid == null ? null : store.record(TASKS, given.tid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (ctrl == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        boolean creator = pid(t.creator) == s.pid;
        boolean own = on(ctrl.content) || on(ctrl.attr) || on(ctrl.files) || on(ctrl.deadline) || on(ctrl.priority);
        boolean people = on(ctrl.head) || on(ctrl.member);
        if ((own && !creator) || (people && !creator && !has(t.heads, s.pid))) {
            rsp.result = ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        List<PB_TaskPerson> heads = persons(on(ctrl.head) ? given.heads : t.heads);
        List<PB_TaskPerson> members = persons(on(ctrl.member) ? given.members : t.members);
        if (heads == null || members == null) {
            rsp.result = ErrorCodes.USER_NOT_EXIST;
            return rsp;
        }
        if (on(ctrl.content) && (given.content == null || given.content.trim().isEmpty())) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        List<String> changes = new ArrayList<String>();
        if (on(ctrl.content)) {
            t.content = given.content;
            changes.add("修改了任务内容");
        }
        if (on(ctrl.attr)) {
            t.attr = given.attr;
            changes.add("修改了图片");
        }
        if (on(ctrl.files)) {
            t.files = given.files;
            changes.add("修改了附件");
        }
        if (on(ctrl.deadline)) {
            t.deadline = given.deadline;
            changes.add("修改了截止时间");
        }
        if (on(ctrl.priority)) {
            t.priority = given.priority;
            changes.add("修改了优先级");
        }
        if (on(ctrl.head)) {
            t.heads = heads;
            changes.add(heads.isEmpty() ? "移除了负责人" : "将负责人改为" + names(heads));
        }
        if (on(ctrl.member) || on(ctrl.head)) {
            List<PB_TaskPerson> others = new ArrayList<PB_TaskPerson>();
            for (PB_TaskPerson m : members) {
                if (!has(t.heads, m.pid)) {
                    others.add(m);
                }
            }
            t.members = others;
        }
        if (on(ctrl.member)) {
            changes.add(t.members.isEmpty() ? "移除了全部参与人" : "将参与人改为" + names(t.members));
        }
        changed(t, s.pid, changes);
        rsp.result = 0;
        rsp.version = t.version;
        return rsp;
    }

    /**
     * Only its creator deletes a task, with its subtasks and history. A task that can't be
     * deleted is named in failed; when none of the asked ones could be, the result says why.
     */
    private PB_DeleteTaskRsp delete(Session s, PB_DeleteTaskReq req) throws IOException {
        PB_DeleteTaskRsp rsp = new PB_DeleteTaskRsp();
        List<PB_DeleteTaskRsp.PB_DelFail> failed = new ArrayList<PB_DeleteTaskRsp.PB_DelFail>();
        List<Long> tids = req.tids == null ? new ArrayList<Long>() : req.tids;
        for (Long tid : tids) {
            JsonObject record = tid == null ? null : store.record(TASKS, tid);
            PB_Task t = record == null ? null : decode(record);
            int r = t == null ? ErrorCodes.MISSION_NOT_EXIST : pid(t.creator) != s.pid ? ErrorCodes.NO_OPERATION_PERMISSION : 0;
            if (r != 0) {
                PB_DeleteTaskRsp.PB_DelFail f = new PB_DeleteTaskRsp.PB_DelFail();
                f.tid = tid;
                f.result = r;
                failed.add(f);
                continue;
            }
            remove(t);
            if (t.parent_tid != null && t.parent_tid > 0 && store.record(TASKS, t.parent_tid) != null) {
                PB_Task p = decode(store.record(TASKS, t.parent_tid));
                List<Long> subs = p.sub_tids == null ? new ArrayList<Long>() : new ArrayList<Long>(p.sub_tids);
                subs.remove(t.tid);
                p.sub_tids = subs;
                p.version = value(p.version) + 1;
                save(p);
            }
            MoaServer.log("task " + t.tid + " deleted by pid " + s.pid);
        }
        rsp.result = !tids.isEmpty() && failed.size() == tids.size() ? failed.get(0).result : 0;
        rsp.failed = failed;
        return rsp;
    }

    private void remove(PB_Task t) throws IOException {
        if (t.sub_tids != null) {
            for (Long sub : t.sub_tids) {
                JsonObject r = sub == null ? null : store.record(TASKS, sub);
                if (r != null) {
                    remove(decode(r));
                }
            }
        }
        store.deleteRecord(TASKS, t.tid);
        for (JsonElement e : store.listRecords(HISTORY, "tid", String.valueOf(t.tid))) {
            store.deleteRecord(HISTORY, e.getAsJsonObject().get("id").getAsLong());
        }
    }

    /** A member leaves a task himself; its creator deletes it instead, a principal hands it on first. */
    private PB_ExitTaskRsp exit(Session s, PB_ExitTaskReq req) throws IOException {
        PB_ExitTaskRsp rsp = new PB_ExitTaskRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (req.pid == null || req.pid != s.pid || !has(t.members, s.pid)) {
            rsp.result = pid(t.creator) == s.pid ? ErrorCodes.MISSION_DELETE_CREATOR
                    : has(t.heads, s.pid) ? ErrorCodes.MISSION_DELETE_PRINCIPAL : ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        t.members = without(t.members, s.pid);
        changed(t, s.pid, Collections.singletonList("退出了任务"));
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- principal, members

    /**
     * Adds (CT_ADD) or removes (CT_DEL) members: whoever takes part adds; the creator and the
     * principals remove, a member only himself. An unknown person, the principal, or a removal
     * not allowed fails for that person (failed); the rest are done.
     */
    private PB_TaskChangeMembersRsp changeMembers(Session s, PB_TaskChangeMembersReq req) throws IOException {
        PB_TaskChangeMembersRsp rsp = new PB_TaskChangeMembersRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (!sees(t, s.pid)) {
            rsp.result = ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        boolean manager = pid(t.creator) == s.pid || has(t.heads, s.pid);
        List<PB_TaskChangeMembersRsp.PB_ChangeMemberFail> failed = new ArrayList<PB_TaskChangeMembersRsp.PB_ChangeMemberFail>();
        List<PB_TaskPerson> added = new ArrayList<PB_TaskPerson>();
        List<PB_TaskPerson> removed = new ArrayList<PB_TaskPerson>();
        List<PB_TaskPerson> members = t.members == null ? new ArrayList<PB_TaskPerson>() : new ArrayList<PB_TaskPerson>(t.members);
        for (PB_TaskPerson given : req.persons == null ? new ArrayList<PB_TaskPerson>() : req.persons) {
            PB_TaskPerson p = given.pid == null ? null : person(given.pid);
            boolean add = given.type == PB_TaskPerson.PB_ChangeType.CT_ADD;
            int r = p == null ? ErrorCodes.USER_NOT_EXIST
                    : has(t.heads, p.pid) ? (add ? ErrorCodes.MISSION_ADD_PRINCIPAL : ErrorCodes.MISSION_DELETE_PRINCIPAL)
                    : !add && given.type != PB_TaskPerson.PB_ChangeType.CT_DEL ? ErrorCodes.INVALID_PARAM
                    : !add && !manager && p.pid != s.pid ? ErrorCodes.NO_OPERATION_PERMISSION : 0;
            if (r != 0) {
                PB_TaskChangeMembersRsp.PB_ChangeMemberFail f = new PB_TaskChangeMembersRsp.PB_ChangeMemberFail();
                f.pid = given.pid;
                f.result = r;
                failed.add(f);
            } else if (add && !has(members, p.pid)) {
                members.add(p);
                added.add(p);
            } else if (!add && has(members, p.pid)) {
                members = without(members, p.pid);
                removed.add(p);
            }
        }
        List<String> changes = new ArrayList<String>();
        if (!added.isEmpty()) {
            changes.add("添加了参与人" + names(added));
        }
        if (!removed.isEmpty()) {
            changes.add("移除了参与人" + names(removed));
        }
        if (!changes.isEmpty()) {
            t.members = members;
            changed(t, s.pid, changes);
        }
        rsp.result = 0;
        rsp.failed = failed;
        return rsp;
    }

    /**
     * The creator or a principal makes the person the task's principal; the former principals
     * become members, the new one is no longer a member.
     */
    private PB_TaskChangeHeadRsp changeHead(Session s, PB_TaskChangeHeadReq req) throws IOException {
        PB_TaskChangeHeadRsp rsp = new PB_TaskChangeHeadRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (pid(t.creator) != s.pid && !has(t.heads, s.pid)) {
            rsp.result = ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        PB_TaskPerson head = req.head == null || req.head.pid == null ? null : person(req.head.pid);
        if (head == null) {
            rsp.result = ErrorCodes.USER_NOT_EXIST;
            return rsp;
        }
        if (t.heads == null || t.heads.size() != 1 || !has(t.heads, head.pid)) {
            List<PB_TaskPerson> members = without(t.members, head.pid);
            if (t.heads != null) {
                for (PB_TaskPerson old : t.heads) {
                    if (pid(old) != head.pid) {
                        members.add(old);
                    }
                }
            }
            t.heads = new ArrayList<PB_TaskPerson>(Collections.singletonList(head));
            t.members = members;
            changed(t, s.pid, Collections.singletonList("将负责人改为" + head.name));
        }
        rsp.result = 0;
        return rsp;
    }

    /**
     * The task's discussion: a group (GT_JOB_RELATED) of its creator, principals and members,
     * made the first time one of them asks and kept as the task's gid.
     */
    private PB_TaskCreateGroupRsp createGroup(Session s, PB_TaskCreateGroupReq req) throws IOException {
        PB_TaskCreateGroupRsp rsp = new PB_TaskCreateGroupRsp();
        JsonObject record = req.tid == null ? null : store.record(TASKS, req.tid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        if (!sees(t, s.pid)) {
            rsp.result = ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        synchronized (store) {
            if (t.gid == null || !store.groups.containsKey(t.gid)) {
                Store.Group g = new Store.Group();
                g.gid = store.newId();
                g.type = PB_GroupType.GT_JOB_RELATED.name();
                g.name = t.content.length() > 20 ? t.content.substring(0, 20) : t.content;
                g.owner = pid(t.creator);
                g.version = 1;
                Set<Long> pids = new java.util.LinkedHashSet<Long>();
                pids.add(pid(t.creator));
                for (PB_TaskPerson p : t.heads == null ? new ArrayList<PB_TaskPerson>() : t.heads) {
                    pids.add(pid(p));
                }
                for (PB_TaskPerson p : t.members == null ? new ArrayList<PB_TaskPerson>() : t.members) {
                    pids.add(pid(p));
                }
                g.pids.addAll(pids);
                store.groups.put(g.gid, g);
                t.gid = g.gid;
                t.version = value(t.version) + 1;
                save(t);
                MoaServer.log("task " + t.tid + " discussion group " + g.gid + " for " + pids);
            }
        }
        rsp.result = 0;
        rsp.group_id = t.gid;
        rsp.version = t.version;
        return rsp;
    }

    // ---------------------------------------------------------------- history, search

    /** The task's history, newest first: count lines older than start_optlogid (0: from the newest). */
    private PB_TaskGetOptListRsp history(Session s, PB_TaskGetOptListReq req) throws IOException {
        PB_TaskGetOptListRsp rsp = new PB_TaskGetOptListRsp();
        JsonObject record = req.taskid == null ? null : store.record(TASKS, req.taskid);
        if (record == null) {
            rsp.result = ErrorCodes.MISSION_NOT_EXIST;
            return rsp;
        }
        PB_Task t = decode(record);
        JsonObject parent = t.parent_tid == null || t.parent_tid <= 0 ? null : store.record(TASKS, t.parent_tid);
        if (!sees(t, s.pid) && (parent == null || !sees(decode(parent), s.pid))) {
            rsp.result = ErrorCodes.NO_OPERATION_PERMISSION;
            return rsp;
        }
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords(HISTORY, "tid", String.valueOf(t.tid))) {
            lines.add(e.getAsJsonObject());
        }
        Collections.reverse(lines);
        long start = req.start_optlogid == null ? 0 : req.start_optlogid;
        int count = req.count == null || req.count <= 0 ? lines.size() : req.count;
        List<PB_TaskOptRecord> records = new ArrayList<PB_TaskOptRecord>();
        rsp.next_optlogid = 0L;
        for (JsonObject line : lines) {
            long id = line.get("id").getAsLong();
            if (start > 0 && id >= start) {
                continue;
            }
            if (records.size() == count) {
                rsp.next_optlogid = records.get(count - 1).log_id;
                break;
            }
            PB_TaskOptRecord r = new PB_TaskOptRecord();
            r.log_id = id;
            r.opt_person = person(line.get("pid").getAsLong());
            r.opt_time = line.get("time").getAsLong();
            r.contents = Collections.singletonList(line.get("text").getAsString());
            records.add(r);
        }
        rsp.result = 0;
        rsp.records = records;
        return rsp;
    }

    /**
     * The tasks the person takes part in whose content holds the keyword: unfinished ones
     * (search_status_flag 0), then finished ones (1), newest first, count of them before
     * from_task. from_task answers the last one while more follow; end_flag 1 when the finished
     * ones are all given.
     */
    private PB_SearchTasksRsp search(Session s, PB_SearchTasksReq req) throws IOException {
        PB_SearchTasksRsp rsp = new PB_SearchTasksRsp();
        String keyword = req.keyword == null ? "" : req.keyword.trim().toLowerCase();
        boolean finished = req.search_status_flag != null && req.search_status_flag == 1;
        long from = req.from_task == null ? 0 : req.from_task;
        int count = req.count == null || req.count <= 0 ? 20 : req.count;
        List<PB_Task> found = new ArrayList<PB_Task>();
        for (PB_Task t : all()) {
            boolean done = t.state != null && t.state == TS_FINISHED;
            if (sees(t, s.pid) && done == finished && !keyword.isEmpty() && t.content != null
                    && t.content.toLowerCase().contains(keyword) && (from <= 0 || t.tid < from)) {
                found.add(t);
            }
        }
        Collections.reverse(found);
        boolean more = found.size() > count;
        rsp.result = 0;
        rsp.tasks = more ? new ArrayList<PB_Task>(found.subList(0, count)) : found;
        rsp.from_task = more ? rsp.tasks.get(count - 1).tid : 0L;
        rsp.end_flag = !more && finished ? 1 : 0;
        return rsp;
    }

    /** Raises the version and keeps who changed it, when, and the lines of its history. */
    private void changed(PB_Task t, long pid, List<String> changes) {
        t.version = value(t.version) + 1;
        t.modifier = person(pid);
        t.modify_time = System.currentTimeMillis();
        save(t);
        for (String change : changes) {
            log(t.tid, pid, change);
        }
        MoaServer.log("task " + t.tid + " changed by pid " + pid + ": " + changes);
    }

    private void log(long tid, long pid, String text) {
        JsonObject line = new JsonObject();
        line.addProperty("tid", tid);
        line.addProperty("pid", pid);
        line.addProperty("time", System.currentTimeMillis());
        line.addProperty("text", text);
        store.saveRecord(HISTORY, line, pid);
    }

    private static String names(List<PB_TaskPerson> persons) {
        StringBuilder b = new StringBuilder();
        for (PB_TaskPerson p : persons) {
            b.append(b.length() == 0 ? " " : "、").append(p.name);
        }
        return b.toString();
    }

    private static List<PB_TaskPerson> without(List<PB_TaskPerson> persons, long pid) {
        List<PB_TaskPerson> list = new ArrayList<PB_TaskPerson>();
        if (persons != null) {
            for (PB_TaskPerson p : persons) {
                if (pid(p) != pid) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private static boolean on(Integer flag) {
        return flag != null && flag != 0;
    }

    // ---------------------------------------------------------------- finish rule

    /** The company's rule: what an administrator set, else only the principal (TFR_HEAD). */
    private int rule() {
        JsonObject record = store.record(RULE, 1);
        return record == null ? TFR_HEAD : record.get("finish_rule").getAsInt();
    }

    private PB_TaskMngGetFinishRuleRsp finishRule() {
        PB_TaskMngGetFinishRuleRsp rsp = new PB_TaskMngGetFinishRuleRsp();
        rsp.result = 0;
        rsp.finish_rule = rule();
        return rsp;
    }

    /** Administrators set the rule. */
    private PB_TaskMngSetFinishRuleRsp setFinishRule(Session s, PB_TaskMngSetFinishRuleReq req) {
        PB_TaskMngSetFinishRuleRsp rsp = new PB_TaskMngSetFinishRuleRsp();
        Store.Person me = store.persons.get(s.pid);
        if (me == null || !me.admin) {
            rsp.result = ErrorCodes.ERR_NO_PERMISSION;
            return rsp;
        }
        if (req.finish_rule == null || (req.finish_rule != TFR_ALL && req.finish_rule != TFR_HEAD)) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", 1);
        record.addProperty("finish_rule", req.finish_rule);
        store.saveRecord(RULE, record, s.pid);
        rsp.result = 0;
        return rsp;
    }

    // ---------------------------------------------------------------- templates

    /**
     * type 1 (PERSON): of the templates the client names, those changed since its version, and
     * the ids of those gone (del_ids). Otherwise (0, ALL: the report template management list)
     * the company's templates of the module and module type, newest first, limit of them after skip.
     */
    private PB_TPGetTemplatesRsp templates(Session s, PB_TPGetTemplatesReq req) throws IOException {
        PB_TPGetTemplatesRsp rsp = new PB_TPGetTemplatesRsp();
        List<PB_Template> found = new ArrayList<PB_Template>();
        List<Long> dels = new ArrayList<Long>();
        if (req.type != null && req.type == 1) {
            if (req.templates != null) {
                for (PB_Template wanted : req.templates) {
                    JsonObject record = wanted.id == null ? null : store.record(TEMPLATES, wanted.id);
                    if (record == null) {
                        dels.add(wanted.id);
                    } else {
                        PB_Template t = decodeTemplate(record);
                        if (wanted.version == null || !wanted.version.equals(t.version)) {
                            found.add(t);
                        }
                    }
                }
            }
        } else {
            List<PB_Template> matching = new ArrayList<PB_Template>();
            for (JsonElement e : store.listRecords(TEMPLATES, null, null)) {
                PB_Template t = decodeTemplate(e.getAsJsonObject());
                if ((req.module == null || req.module.equals(t.module))
                        && (req.module_type == null || req.module_type.equals(t.type))) {
                    matching.add(t);
                }
            }
            Collections.reverse(matching);
            long skip = req.skip == null || req.skip < 0 ? 0 : req.skip;
            long limit = req.limit == null || req.limit < 0 ? Long.MAX_VALUE : req.limit;
            for (int i = (int) Math.min(skip, matching.size()); i < matching.size() && found.size() < limit; i++) {
                found.add(matching.get(i));
            }
        }
        rsp.result = 0;
        rsp.templates = found;
        rsp.del_ids = dels;
        return rsp;
    }

    /** Adds a template (no id) or changes one; only its creator or an administrator changes it. */
    private PB_TPSetTemplateRsp setTemplate(Session s, PB_TPSetTemplateReq req) throws IOException {
        PB_TPSetTemplateRsp rsp = new PB_TPSetTemplateRsp();
        PB_Template t = req.tp;
        if (t == null || t.module == null || t.type == null) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        long now = System.currentTimeMillis();
        JsonObject old = t.id == null || t.id <= 0 ? null : store.record(TEMPLATES, t.id);
        if (old != null) {
            PB_Template before = decodeTemplate(old);
            Store.Person me = store.persons.get(s.pid);
            if (value(before.create_pid) != s.pid && (me == null || !me.admin)) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
            t.create_pid = before.create_pid;
            t.create_time = before.create_time;
            t.version = (before.version == null ? 0 : before.version) + 1;
        } else {
            t.id = store.newId();
            t.create_pid = s.pid;
            t.create_time = now;
            t.version = 1;
        }
        t.did = store.company.did;
        t.modify_pid = s.pid;
        t.modify_time = now;
        JsonObject record = new JsonObject();
        record.addProperty("id", t.id);
        record.addProperty("pb", Base64.getEncoder().encodeToString(t.toByteArray()));
        store.saveRecord(TEMPLATES, record, s.pid);
        rsp.result = 0;
        rsp.id = t.id;
        rsp.version = t.version;
        return rsp;
    }

    /** Deletes the templates, each by its creator or an administrator; none is deleted if one may not be. */
    private PB_TPDelTemplatesRsp deleteTemplates(Session s, PB_TPDelTemplatesReq req) throws IOException {
        PB_TPDelTemplatesRsp rsp = new PB_TPDelTemplatesRsp();
        if (req.ids == null || req.ids.isEmpty()) {
            rsp.result = ErrorCodes.INVALID_PARAM;
            return rsp;
        }
        Store.Person me = store.persons.get(s.pid);
        for (Long id : req.ids) {
            JsonObject record = id == null ? null : store.record(TEMPLATES, id);
            if (record == null) {
                rsp.result = ErrorCodes.COMMENT_TEMPLATE_NOT_EXIST;
                return rsp;
            }
            if (value(decodeTemplate(record).create_pid) != s.pid && (me == null || !me.admin)) {
                rsp.result = ErrorCodes.ERR_NO_PERMISSION;
                return rsp;
            }
        }
        for (Long id : req.ids) {
            store.deleteRecord(TEMPLATES, id);
        }
        MoaServer.log("templates " + req.ids + " deleted by pid " + s.pid);
        rsp.result = 0;
        return rsp;
    }

    /**
     * The groups that templates of the module and module type are limited to: 2 (SELF) those of
     * the template asked about (id), 1 (OTHER) those only other templates hold; a group above one
     * of the asked template's groups that no template holds is 3 (a sub-group's).
     */
    private PB_TPGetLimitGidInfosRsp limitGids(Session s, PB_TPGetLimitGidInfosReq req) throws IOException {
        java.util.Map<Long, Integer> status = new java.util.LinkedHashMap<Long, Integer>();
        for (JsonElement e : store.listRecords(TEMPLATES, null, null)) {
            PB_Template t = decodeTemplate(e.getAsJsonObject());
            if ((req.module != null && !req.module.equals(t.module)) || (req.module_type != null && !req.module_type.equals(t.type))
                    || t.gids == null) {
                continue;
            }
            boolean self = req.id != null && req.id.equals(t.id);
            for (Long gid : t.gids) {
                if (self) {
                    status.put(gid, 2);
                } else if (!status.containsKey(gid)) {
                    status.put(gid, 1);
                }
            }
        }
        List<PB_TPLimitGidInfo> infos = new ArrayList<PB_TPLimitGidInfo>();
        for (java.util.Map.Entry<Long, Integer> e : new ArrayList<java.util.Map.Entry<Long, Integer>>(status.entrySet())) {
            Store.Group g = store.groups.get(e.getKey());
            for (Store.Group up = g == null || e.getValue() != 2 ? null : store.groups.get(g.parent); up != null;
                    up = store.groups.get(up.parent)) {
                if (!status.containsKey(up.gid)) {
                    status.put(up.gid, 3);
                }
            }
        }
        for (java.util.Map.Entry<Long, Integer> e : status.entrySet()) {
            Store.Group g = store.groups.get(e.getKey());
            PB_TPLimitGidInfo info = new PB_TPLimitGidInfo();
            info.gid = e.getKey();
            info.status = e.getValue();
            info.parent_gid = g == null ? 0L : g.parent;
            infos.add(info);
        }
        PB_TPGetLimitGidInfosRsp rsp = new PB_TPGetLimitGidInfosRsp();
        rsp.result = 0;
        rsp.limit_gid_infos = infos;
        return rsp;
    }

    private PB_Template decodeTemplate(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_Template.class);
    }

    private static boolean sees(PB_Task t, long pid) {
        return pid(t.creator) == pid || has(t.heads, pid) || has(t.members, pid);
    }

    // ---------------------------------------------------------------- storage

    private void save(PB_Task task) {
        JsonObject record = new JsonObject();
        record.addProperty("id", task.tid);
        record.addProperty("pb", Base64.getEncoder().encodeToString(task.toByteArray()));
        store.saveRecord(TASKS, record, pid(task.creator));
    }

    private PB_Task decode(JsonObject record) throws IOException {
        return wire.parseFrom(Base64.getDecoder().decode(record.get("pb").getAsString()), PB_Task.class);
    }

    private List<PB_Task> all() throws IOException {
        List<PB_Task> list = new ArrayList<PB_Task>();
        JsonArray records = store.listRecords(TASKS, null, null);
        for (JsonElement e : records) {
            list.add(decode(e.getAsJsonObject()));
        }
        return list;
    }

    private static boolean has(List<PB_TaskPerson> persons, long pid) {
        if (persons != null) {
            for (PB_TaskPerson p : persons) {
                if (pid(p) == pid) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long pid(PB_TaskPerson p) {
        return p == null || p.pid == null ? 0 : p.pid;
    }

    private static long finishId(PB_Task t) {
        return t.finish_id == null ? 0 : t.finish_id;
    }

    private static long value(Long v) {
        return v == null ? 0 : v;
    }
}
