// Stand-in for the company server (not part of the app): its task service (server type 52).
// Creating a task, the task lists (to do / created by me), reading one task with its
// subtasks, finishing and reopening, the login sync of unfinished tasks, the company's finish
// rule, and the templates (server type 71) the login sync and the report template screens ask.
// Tasks are kept in the Store's records (collection "task"): the PB_Task as the server
// completed it, with the ids the lists filter on; templates in "template", the rule in "taskrule".
package com.garsadex.moaserver;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_CreateTaskReq;
import com.garsadex.pocket.protobuf.PB_CreateTaskRsp;
import com.garsadex.pocket.protobuf.PB_FilterTaskReq;
import com.garsadex.pocket.protobuf.PB_FilterTaskRsp;
import com.garsadex.pocket.protobuf.PB_GetTaskReq;
import com.garsadex.pocket.protobuf.PB_GetTaskRsp;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesReq;
import com.garsadex.pocket.protobuf.PB_TPGetTemplatesRsp;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateReq;
import com.garsadex.pocket.protobuf.PB_TPSetTemplateRsp;
import com.garsadex.pocket.protobuf.PB_Task;
import com.garsadex.pocket.protobuf.PB_TaskFilter;
import com.garsadex.pocket.protobuf.PB_TaskFinishReq;
import com.garsadex.pocket.protobuf.PB_TaskFinishRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngGetFinishRuleRsp;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleReq;
import com.garsadex.pocket.protobuf.PB_TaskMngSetFinishRuleRsp;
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
        server.on(ProtocolCodes.TP_DEL_TEMPLATES, (s, body) -> h.deleteTemplates(s, h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_TPDelTemplatesReq.class)));
        server.on(ProtocolCodes.TP_GET_LIMIT_GID_INFOS, (s, body) -> h.limitGids(s, h.wire.parseFrom(body, com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosReq.class)));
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

    // ---------------------------------------------------------------- finish rule

    /** The company's rule: what an administrator set, else only the principal (TFR_HEAD). */
    private int rule() {
        JsonObject record = store.record(RULE, 1);
        return record == null ? TFR_HEAD : record.get("finish_rule").getAsInt();
    }

    /** Success leaves the result out: the app's rule calls (TaskRemote) take a result of 0 or below as a failure. */
    private PB_TaskMngGetFinishRuleRsp finishRule() {
        PB_TaskMngGetFinishRuleRsp rsp = new PB_TaskMngGetFinishRuleRsp();
        rsp.finish_rule = rule();
        return rsp;
    }

    /** Administrators set the rule (success: no result, as for reading it). */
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
        return rsp;
    }

    // ---------------------------------------------------------------- templates

    /**
     * type 1 (PERSON): of the templates the client names, those changed since its version, and
     * the ids of those gone (del_ids). Otherwise the templates of the module and module type
     * that apply to the person (named in pids, or one of his groups in gids, or nobody named),
     * newest first, limit of them after skip.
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
                        && (req.module_type == null || req.module_type.equals(t.type)) && appliesTo(t, s.pid)) {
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

    private boolean appliesTo(PB_Template t, long pid) {
        boolean nobody = (t.pids == null || t.pids.isEmpty()) && (t.gids == null || t.gids.isEmpty());
        if (nobody || (t.pids != null && t.pids.contains(pid))) {
            return true;
        }
        for (Store.Group g : store.groupsOf(pid)) {
            if (t.gids != null && t.gids.contains(g.gid)) {
                return true;
            }
        }
        return false;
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
    private com.garsadex.pocket.protobuf.PB_TPDelTemplatesRsp deleteTemplates(Session s, com.garsadex.pocket.protobuf.PB_TPDelTemplatesReq req) throws IOException {
        com.garsadex.pocket.protobuf.PB_TPDelTemplatesRsp rsp = new com.garsadex.pocket.protobuf.PB_TPDelTemplatesRsp();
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
    private com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosRsp limitGids(Session s, com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosReq req) throws IOException {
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
        List<com.garsadex.pocket.protobuf.PB_TPLimitGidInfo> infos = new ArrayList<com.garsadex.pocket.protobuf.PB_TPLimitGidInfo>();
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
            com.garsadex.pocket.protobuf.PB_TPLimitGidInfo info = new com.garsadex.pocket.protobuf.PB_TPLimitGidInfo();
            info.gid = e.getKey();
            info.status = e.getValue();
            info.parent_gid = g == null ? 0L : g.parent;
            infos.add(info);
        }
        com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosRsp rsp = new com.garsadex.pocket.protobuf.PB_TPGetLimitGidInfosRsp();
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
