// Stand-in for the company server (not part of the app): the approval (workflow platform) operations
// behind WORKFLOW_PROXY that the apply, approve and list screens use: startProcess (an application
// with its approver), get (the lists: mine in progress, mine finished, to handle, copied to me),
// getApplyMsg (the approve screen's detail: form, records, current approver, what the asker may do),
// deleteProcessInstanceById (the applicant deletes his application: it is kept, marked with its
// deleteTime, out of every list), getDelProcessList (找回单位数据: the deleted ones, for administrators) and
// submitOpinion (pass or reject by the current approver; a pass on a type with further steps goes
// on to the next step's approver), addApprovalUser (加签: persons added in or after the current step),
// recoverProcess (an administrator's 恢复 of a deleted one), getProcessType (the types, 已审批's filter),
// searchProcessForPhone (全局搜索's 审批: those the asker sees whose type or 事由 holds the word) and
// getProcAnalyze / getProcAnalyzeList (审批 统计: per type, those the asker handled or was copied).
// A new order or payment awaiting approval is kept as an instance
// too (startRecord), whose final decision goes back to the order or payment. Instances are kept in the Store's "instance" records, types
// (the data file's and those made in 审批管理) are its "process" records; every other workflow
// method goes on to the proxy handler in Handlers.
package com.garsadex.moaserver;

import com.garsadex.pocket.protobuf.PB_GroupType;

import com.garsadex.moaserver.MoaServer.Session;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyReq;
import com.garsadex.pocket.protobuf.PB_WorkflowProxyRsp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.wire.Wire;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The approval operations of the workflow proxy (server type 6). */
final class ApprovalHandlers {

    /** Instance states, as the app's ApprovalState ordinals. */
    static final int REJECT = 0, HANDLING = 1, WAIT_CONFIRM = 2, FINISH = 3;
    /** The approve screen adds 8 hours to applyTime and a log's dealTime: they are sent that much earlier. */
    private static final long SHOWN_LATER = 8 * 3600000L;
    /** List kinds, as the app's ApprovalListTab.ApprovalListType ordinals. */
    static final int WILL_HANDLE = 0, HANDLED = 1, MINE_HANDLE_OVER = 2, MINE = 3, CC_TO_ME = 4, CC_TO_ME_UNREAD = 5;
    /** The process types of CRM approvals, as the approve screen reads them: a new order, a payment, a refund. */
    static final String NEW_ORDER = "26", PAYMENT = "27", REFUND = "35";

    private final Store store;
    private final MoaServer.Handler rest;
    private final Wire wire = new Wire();
    /** Bumped on every change of an instance: the lists' version. */
    private static volatile int version = 1;

    private ApprovalHandlers(MoaServer server) {
        this.store = server.store;
        this.rest = server.handler(ProtocolCodes.WORKFLOW_PROXY);
    }

    /** Registers after Handlers: the other workflow methods go on to its handler. */
    static void register(MoaServer server) {
        final ApprovalHandlers h = new ApprovalHandlers(server);
        server.on(ProtocolCodes.WORKFLOW_PROXY, new MoaServer.Handler() {
            public Object handle(Session s, byte[] body) throws Exception {
                return h.handle(s, body);
            }
        });
    }

    private Object handle(Session s, byte[] bytes) throws Exception {
        PB_WorkflowProxyReq req = wire.parseFrom(bytes, PB_WorkflowProxyReq.class);
        Map<String, String> q = query(req.url_param);
        String method = q.get("method");
        if (!"startProcess".equals(method) && !"get".equals(method) && !"submitOpinion".equals(method)
                && !"loadProcessHistory".equals(method) && !"getApplyMsg".equals(method)
                && !"deleteProcessInstanceById".equals(method) && !"getDelProcessList".equals(method)
                && !"addApprovalUser".equals(method) && !"recoverProcess".equals(method) && !"getProcessType".equals(method)
                && !"searchProcessForPhone".equals(method) && !"getProcAnalyze".equals(method) && !"getProcAnalyzeList".equals(method)
                && !("getJobRelatedInfo".equals(method) && q.containsKey("processInstanceId"))) {
            return rest == null ? null : rest.handle(s, bytes);
        }
        PB_WorkflowProxyRsp rsp = new PB_WorkflowProxyRsp();
        String t = q.get("t");
        String p = q.get("p");
        // 审批 统计's screens send their person (p) but no ticket: the session's person must be it
        boolean analysis = method.startsWith("getProcAnalyze");
        if (t == null && (!analysis || p == null) || t != null && store.ticketOwner(t) != s.pid || (p != null && !p.equals(String.valueOf(s.pid)))) {
            MoaServer.log("workflow " + method + " refused: not the session's ticket or person (pid " + s.pid + ")");
            rsp.result = ErrorCodes.SESSION_EXPIRED;
            return rsp;
        }
        JsonObject body = new JsonObject();
        if (req.post_body != null && req.post_body.trim().startsWith("{")) {
            body = new JsonParser().parse(req.post_body).getAsJsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            if (method.equals("startProcess")) {
                answer = startProcess(s.pid, q, body);
            } else if (method.equals("get")) {
                answer = lists(s.pid, q);
            } else if (method.equals("loadProcessHistory")) {
                answer = history(s.pid, q);
            } else if (method.equals("getApplyMsg")) {
                answer = applyMsg(s.pid, q);
            } else if (method.equals("deleteProcessInstanceById")) {
                answer = delete(s.pid, q);
            } else if (method.equals("getDelProcessList")) {
                answer = deleted(s.pid, body);
            } else if (method.equals("addApprovalUser")) {
                answer = addApprovalUser(s.pid, body);
            } else if (method.equals("recoverProcess")) {
                answer = recover(s.pid, body);
            } else if (method.equals("getProcessType")) {
                answer = processTypes();
            } else if (method.equals("searchProcessForPhone")) {
                answer = search(s.pid, q);
            } else if (method.equals("getProcAnalyze") || method.equals("getProcAnalyzeList")) {
                answer = analyze(s.pid, q, method.equals("getProcAnalyzeList"));
            } else if (method.equals("getJobRelatedInfo")) {
                answer = discussion(s.pid, q);
            } else {
                answer = submitOpinion(s.pid, q, body);
            }
        }
        rsp.result = 0;
        rsp.resp_data = answer.toString();
        return rsp;
    }

    /**
     * An application's discussion group (讨论): made by the first who asks for it, its first member, and kept
     * with the application (jobRelatedId); others join it themselves. {"success":true,"data":gid}.
     */
    private JsonObject discussion(long pid, Map<String, String> q) {
        JsonObject instance = store.record("instance", number(q.get("processInstanceId")));
        JsonObject answer = new JsonObject();
        if (instance == null) {
            answer.addProperty("success", false);
            answer.addProperty("msg", "no such application");
            return answer;
        }
        synchronized (store) {
            Store.Group g = instance.has("jobRelatedId") ? store.groups.get(instance.get("jobRelatedId").getAsLong()) : null;
            if (g == null) {
                g = new Store.Group();
                g.gid = store.newId();
                g.type = PB_GroupType.GT_JOB_RELATED.name();
                g.name = string(instance, "submitUserName") + string(instance, "type");
                g.owner = pid;
                g.version = 1;
                g.pids.add(pid);
                JsonObject related = new JsonObject();
                related.addProperty("processId", string(instance, "id"));
                related.addProperty("taskInstId", string(instance, "taskInstanceId"));
                related.addProperty("taskOrigin", "comflow");
                related.addProperty("type", string(instance, "type"));
                related.addProperty("submitUserName", string(instance, "submitUserName"));
                g.relatedInfo = related.toString();
                store.groups.put(g.gid, g);
                instance.addProperty("jobRelatedId", g.gid);
            }
            answer.addProperty("success", true);
            answer.addProperty("data", g.gid);
        }
        return answer;
    }

    /**
     * A new application of the process processDefineId, to the approver in assignUserID; or the
     * applicant's change of his application processId, which is updated and waits for its approver again.
     */
    private JsonObject startProcess(long pid, Map<String, String> q, JsonObject body) {
        String defineId = q.containsKey("processDefineId") ? q.get("processDefineId") : string(body, "processDefineId");
        JsonObject changed = defineId == null && q.containsKey("processId") ? store.record("instance", number(q.get("processId"))) : null;
        changed = changed != null && String.valueOf(pid).equals(string(changed, "submitUser")) ? changed : null;
        if (changed != null) { // a change names the application alone
            defineId = string(changed, "processDefineId");
        }
        JsonObject process = null;
        try {
            process = defineId == null ? null : store.record("process", Long.parseLong(defineId));
        } catch (NumberFormatException e) {
            // not a process id
        }
        if (process == null) {
            return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
        }
        JsonElement assign = body.get("assignUserID");
        String approverId = assign != null && assign.isJsonObject() ? string(assign.getAsJsonObject(), "value")
                : assign != null && assign.isJsonPrimitive() ? assign.getAsString() : null;
        Store.Person approver = null;
        try {
            approver = approverId == null ? null : store.persons.get((long) Double.parseDouble(approverId));
        } catch (NumberFormatException e) {
            // not a person id
        }
        if (approver == null) {
            return failure(ErrorCodes.INVALID_PARAM, "请选择审批人");
        }
        if (approver.pid == pid) {
            return failure(ErrorCodes.INVALID_PARAM, "不能选择自己为审批人");
        }
        Store.Person me = store.persons.get(pid);
        long now = System.currentTimeMillis();
        JsonObject instance = changed != null ? changed : new JsonObject(); // a change updates the application, its approver's again
        instance.remove("endTime");
        instance.addProperty("processDefineId", string(process, "id"));
        instance.addProperty("type", string(process, "processName"));
        instance.addProperty("typeId", string(process, "id"));
        instance.addProperty("processTypeId", string(process, "processTypeId"));
        instance.addProperty("submitUser", String.valueOf(pid));
        instance.addProperty("submitUserName", me.name);
        instance.addProperty("submitTime", String.valueOf(now));
        instance.addProperty("info", string(body, "reason"));
        instance.addProperty("currentState", String.valueOf(HANDLING));
        instance.addProperty("currentUsers", String.valueOf(approver.pid));
        instance.addProperty("currentUserNames", approver.name);
        instance.addProperty("taskInstanceId", String.valueOf(store.newId()));
        // the step the form sent its approver for (the apply form's taskID: 1 for the first)
        instance.addProperty("step", Math.max(1, (int) number(string(body, "assignTaskID"))));
        instance.add("form", body);
        instance.add("records", changed != null ? changed.getAsJsonArray("records") : new JsonArray());
        instance = store.saveRecord("instance", instance, pid);
        instance.addProperty("processInstanceId", string(instance, "id"));
        version++;
        MoaServer.log("approval " + string(instance, "id") + " (" + string(process, "processName") + ") by pid " + pid
                + " to " + approver.name);
        return success(instance);
    }

    /**
     * The approval of a CRM record awaiting its approver (a new order, a payment or refund; 订单管理 →
     * 审批设置), kept under the record's workflow id: of the process type by which the approve screen
     * reads the record's details, sent as the form's jsonData (TypedApplyDataParser), and named by
     * recordKey and the record's id, which the decision goes back to. Called under the store's lock.
     */
    static void startRecord(Store store, long workflowId, String processTypeId, String name, String info, long pid,
            long approverPid, String recordKey, long recordId, JsonObject details) {
        Store.Person me = store.persons.get(pid);
        Store.Person approver = store.persons.get(approverPid);
        long now = System.currentTimeMillis();
        JsonObject instance = new JsonObject();
        instance.addProperty("id", workflowId);
        instance.addProperty("processDefineId", "0");
        instance.addProperty("type", name);
        instance.addProperty("typeId", processTypeId);
        instance.addProperty("processTypeId", processTypeId);
        instance.addProperty("submitUser", String.valueOf(pid));
        instance.addProperty("submitUserName", me == null ? "" : me.name);
        instance.addProperty("submitTime", String.valueOf(now));
        instance.addProperty("info", info);
        instance.addProperty("currentState", String.valueOf(HANDLING));
        instance.addProperty("currentUsers", String.valueOf(approverPid));
        instance.addProperty("currentUserNames", approver == null ? "" : approver.name);
        instance.addProperty("taskInstanceId", String.valueOf(store.newId()));
        instance.addProperty("step", 1);
        instance.addProperty(recordKey, recordId);
        JsonObject item = new JsonObject();
        item.addProperty("id", "jsonData");
        item.addProperty("itemId", "jsonData");
        item.addProperty("xtype", "jsonData");
        item.addProperty("label", name);
        JsonArray view = new JsonArray();
        view.add(item);
        instance.add("view", view);
        JsonObject form = new JsonObject();
        form.addProperty("jsonData", details.toString());
        instance.add("form", form);
        instance.add("records", new JsonArray());
        store.saveRecord("instance", instance, pid);
        instance.addProperty("processInstanceId", String.valueOf(workflowId));
        version++;
        MoaServer.log("approval " + workflowId + " (" + name + ") of " + recordKey + " " + recordId + " to pid " + approverPid);
    }

    /**
     * The approval of a CRM record ends with the record (its order or payment deleted or withdrawn):
     * kept with deleteTime and who, it leaves every list; restored (deleted false), it waits again.
     * Called under the store's lock.
     */
    static void recordDeleted(Store store, Long workflowId, long pid, boolean deleted) {
        JsonObject instance = workflowId == null ? null : store.record("instance", workflowId);
        if (instance == null || instance.has("deleteTime") == deleted) {
            return;
        }
        if (deleted) {
            instance.addProperty("deleteTime", System.currentTimeMillis());
            instance.addProperty("deleteUser", String.valueOf(pid));
        } else {
            instance.remove("deleteTime");
            instance.remove("deleteUser");
        }
        version++;
        MoaServer.log("approval " + workflowId + (deleted ? " ended" : " restored") + " with its record by pid " + pid);
    }

    /** The lists asked for in queryType (comma-separated), each for the matching submitUser/actorUser. */
    private JsonObject lists(long pid, Map<String, String> q) {
        String[] types = value(q, "queryType").split(",", -1);
        JsonArray datas = new JsonArray();
        JsonArray versions = new JsonArray();
        for (String type : types) {
            JsonArray list = new JsonArray();
            int kind;
            try {
                kind = Integer.parseInt(type.trim());
            } catch (NumberFormatException e) {
                return failure(ErrorCodes.INVALID_PARAM, "queryType");
            }
            for (JsonElement e : store.listRecords("instance", null, null)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("deleteTime")) {
                    continue;
                }
                int state = Integer.parseInt(string(o, "currentState"));
                boolean mine = String.valueOf(pid).equals(string(o, "submitUser"));
                boolean open = state == REJECT || state == HANDLING || state == WAIT_CONFIRM;
                String taskType = null;
                if (kind == MINE && mine && open || kind == MINE_HANDLE_OVER && mine && !open) {
                    taskType = "submit";
                } else if (kind == WILL_HANDLE && state == HANDLING && approves(o, pid)) {
                    taskType = "todo";
                } else if (kind == HANDLED && handledBy(o, pid) && ofType(o, q.get("processTypeId"))) {
                    taskType = "done";
                } else if ((kind == CC_TO_ME || kind == CC_TO_ME_UNREAD) && copiedTo(o, pid)) {
                    taskType = "copyto";
                }
                if (taskType != null) {
                    JsonObject row = entity(o, taskType);
                    if ("todo".equals(taskType)) {
                        // the app's to-do rows and count are those whose currentUsers is the asker
                        row.addProperty("currentUsers", String.valueOf(pid));
                    }
                    list.add(row);
                }
            }
            datas.add(list);
            versions.add(version);
        }
        MoaServer.log("approval lists " + value(q, "queryType") + " for pid " + pid + ": " + datas);
        JsonObject answer = new JsonObject();
        answer.addProperty("retCode", "0");
        answer.addProperty("retMsg", "");
        answer.addProperty("retTime", System.currentTimeMillis());
        answer.add("datas", datas);
        answer.add("versions", versions);
        return answer;
    }

    /** Pass or reject by the instance's current approver on its current task. */
    private JsonObject submitOpinion(long pid, Map<String, String> q, JsonObject body) throws java.io.IOException {
        JsonObject instance = null;
        try {
            instance = store.record("instance", Long.parseLong(value(q, "processId")));
        } catch (NumberFormatException e) {
            // not an instance id
        }
        if (instance == null || instance.has("deleteTime")) {
            return failure(ErrorCodes.NOT_EXIST, "审批不存在");
        }
        String tid = body.has("tid") ? string(body, "tid") : value(q, "tid");
        if (!String.valueOf(HANDLING).equals(string(instance, "currentState"))
                || !string(instance, "taskInstanceId").equals(tid)) {
            return failure(ErrorCodes.NOT_EXIST, "该审批已处理");
        }
        if (!approves(instance, pid)) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您不是当前审批人");
        }
        String opinion = string(body, "opinion");
        if (!"pass".equals(opinion) && !"reject".equals(opinion)) {
            return failure(ErrorCodes.INVALID_PARAM, "opinion");
        }
        long now = System.currentTimeMillis();
        JsonObject record = new JsonObject();
        record.addProperty("uid", String.valueOf(pid));
        record.addProperty("tid", tid);
        record.addProperty("opinion", opinion);
        record.addProperty("reason", string(body, "reason"));
        record.addProperty("time", now);
        instance.getAsJsonArray("records").add(record);
        java.util.List<String> left = approvers(string(instance, "currentUsers"));
        left.remove(String.valueOf(pid));
        String after = string(instance, "afterUsers");
        JsonObject next = "pass".equals(opinion) && left.isEmpty() && after == null ? nextStep(instance) : null;
        if ("pass".equals(opinion) && !left.isEmpty()) {
            // the others of this step (added in it) have yet to pass
            setApprovers(instance, left);
        } else if ("pass".equals(opinion) && after != null) {
            // those added after this step approve before the type's next step
            setApprovers(instance, approvers(after));
            instance.remove("afterUsers");
            instance.addProperty("taskInstanceId", String.valueOf(store.newId()));
        } else if (next != null) {
            Store.Person approver = store.persons.get(number(string(next, "id")));
            instance.addProperty("step", instance.get("step").getAsInt() + 1);
            instance.addProperty("currentUsers", String.valueOf(approver.pid));
            instance.addProperty("currentUserNames", approver.name);
            instance.addProperty("taskInstanceId", String.valueOf(store.newId()));
        } else {
            instance.addProperty("currentState", String.valueOf("pass".equals(opinion) ? FINISH : REJECT));
            instance.addProperty("endTime", String.valueOf(now));
            // the CRM record approved goes on confirmed, the one rejected is rejected
            long id = instance.get("id").getAsLong();
            if (instance.has("orderId")) {
                OrderHandlers.decided(store, instance.get("orderId").getAsLong(), id, "pass".equals(opinion));
            } else if (instance.has("paymentId")) {
                PaymentHandlers.decided(store, instance.get("paymentId").getAsLong(), id, "pass".equals(opinion));
            }
        }
        store.saveRecord("instance", instance, pid);
        version++;
        MoaServer.log("approval " + string(instance, "id") + ": " + opinion + " by pid " + pid);
        return success(instance);
    }

    /**
     * The applicant's earlier applications of the instance's type (HistoryRecordActivity), newest
     * first, after the ones shown, at most maxRecord: each with the form items the type shows and the
     * values sent. Only the applicant and the instance's approver may look.
     */
    private JsonObject history(long pid, Map<String, String> q) {
        JsonObject instance = store.record("instance", number(q.get("processInstId")));
        if (instance == null) {
            return failure(ErrorCodes.NOT_EXIST, "审批不存在");
        }
        if (!String.valueOf(pid).equals(string(instance, "submitUser")) && !approves(instance, pid)) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您无权查看该审批");
        }
        JsonElement view = view(store.record("process", number(string(instance, "processDefineId"))));
        JsonArray earlier = new JsonArray();
        for (JsonElement e : store.listRecords("instance", "submitUser", string(instance, "submitUser"))) {
            JsonObject o = e.getAsJsonObject();
            if (o != instance && string(instance, "processDefineId").equals(string(o, "processDefineId"))) {
                earlier.add(o);
            }
        }
        // the screen pages with lastRecord (the count already shown) and firstRecord 0
        int first = (int) number(q.get("firstRecord")) + (int) number(q.get("lastRecord")), max = Math.max(1, (int) number(q.get("maxRecord")));
        JsonArray items = new JsonArray();
        for (int i = earlier.size() - 1 - first; i >= 0 && items.size() < max; i--) {
            JsonObject form = earlier.get(i).getAsJsonObject().getAsJsonObject("form");
            JsonArray fields = new JsonArray();
            for (JsonElement v : view != null && view.isJsonArray() ? view.getAsJsonArray() : new JsonArray()) {
                JsonObject field = v.getAsJsonObject();
                String key = string(field, "itemId");
                if (key != null && form.has(key)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("itemId", key);
                    item.addProperty("label", string(field, "label"));
                    item.addProperty("xtype", string(field, "xtype") == null ? "textfield" : string(field, "xtype"));
                    if (form.get(key).isJsonArray()) { // a photo field's pictures
                        item.add("value", form.get(key));
                    } else {
                        item.addProperty("value", string(form, key));
                    }
                    fields.add(item);
                }
            }
            JsonObject item = new JsonObject();
            item.add("form", fields);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("lastRecord", String.valueOf(first + items.size()));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /** The form items of a type: the data file's view, or the form design of a type made in 审批管理. */
    private static JsonElement view(JsonObject process) {
        JsonElement view = process == null ? null : process.get("view");
        JsonElement design = process == null ? null : process.get("formDesign");
        if ((view == null || !view.isJsonArray()) && design != null) {
            design = design.isJsonPrimitive() ? new JsonParser().parse(design.getAsString()) : design;
            view = design.isJsonObject() ? design.getAsJsonObject().get("data") : null;
        }
        // a designed item (type, fieldId; a template's item: id) also under the names the approve screen reads: xtype,
        // itemId; one made in 审批管理 (no id) under the number its form sends it by (ApplyFormParser: 10000 and its place)
        JsonArray named = new JsonArray();
        for (JsonElement e : view != null && view.isJsonArray() ? view.getAsJsonArray() : named) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet()) {
                item.add(p.getKey(), p.getValue());
            }
            if (!item.has("xtype") && item.has("type")) {
                item.addProperty("xtype", string(item, "type"));
            }
            String id = string(item, item.has("fieldId") ? "fieldId" : "id");
            if (!item.has("itemId")) {
                item.addProperty("itemId", id == null || id.isEmpty() ? String.valueOf(10000 + named.size()) : id);
            }
            named.add(item);
        }
        return view != null && view.isJsonArray() ? named : view;
    }

    /**
     * The approve screen's detail of processId (NewWorkFlowApprovalActivity, WorkflowJsonParser):
     * the applicant, the type's form items with the values sent, the records newest first (the
     * application, then each opinion with its log: approver, result, opinion, time), the current approver, and in state what the asker may do:
     * 1 approve (he is the current approver), 2 change (his rejected application), 3 ended, 0 look.
     * Only the applicant, the approvers and those copied may look.
     */
    private JsonObject applyMsg(long pid, Map<String, String> q) {
        JsonObject instance = store.record("instance", number(q.get("processId")));
        Store.Person asker = store.persons.get(pid);
        boolean fromDeleted = "del".equals(q.get("type"));
        if (instance == null || instance.has("deleteTime") != fromDeleted) {
            return failure(ErrorCodes.NOT_EXIST, "审批不存在");
        }
        String me = String.valueOf(pid);
        JsonArray records = instance.getAsJsonArray("records");
        boolean involved = me.equals(string(instance, "submitUser")) || approves(instance, pid)
                || copiedTo(instance, pid);
        for (JsonElement r : records) {
            involved |= me.equals(string(r.getAsJsonObject(), "uid"));
        }
        if (!involved && !(fromDeleted && asker != null && asker.admin)) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您无权查看该审批");
        }
        JsonObject process = store.record("process", number(string(instance, "processDefineId")));
        JsonArray steps = process != null && process.get("activities") != null && process.get("activities").isJsonArray()
                ? process.getAsJsonArray("activities") : new JsonArray();
        int current = Integer.parseInt(string(instance, "currentState"));
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
        Store.Person applicant = store.persons.get(number(string(instance, "submitUser")));
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.addProperty("state", current == HANDLING && approves(instance, pid) ? 1
                : current == REJECT && me.equals(string(instance, "submitUser")) ? 2 : current == FINISH ? 3 : 0);
        data.addProperty("uid", string(instance, "submitUser"));
        data.addProperty("processName", string(instance, "type"));
        data.addProperty("processTypeId", string(instance, "processTypeId"));
        data.addProperty("processId", string(instance, "processDefineId"));
        data.addProperty("processInstId", string(instance, "id"));
        data.addProperty("taskInstId", string(instance, "taskInstanceId"));
        data.addProperty("processState", current);
        // 加签: whether the type allows adding approvers, and whether the asker added some in this step
        data.addProperty("addApproval", (int) number(string(process, "addApproval")));
        boolean added = false;
        for (JsonElement a : instance.has("addSigns") ? instance.getAsJsonArray("addSigns") : new JsonArray()) {
            added |= me.equals(string(a.getAsJsonObject(), "uid"))
                    && string(instance, "taskInstanceId").equals(string(a.getAsJsonObject(), "tid"));
        }
        data.addProperty("hasAddApproval", added ? 1 : 0);
        if (process != null && string(process, "desc") != null) {
            data.addProperty("remark", string(process, "desc"));
        }
        JsonObject head = new JsonObject();
        head.addProperty("realName", applicant == null ? string(instance, "submitUserName") : applicant.name);
        head.addProperty("title", applicant == null ? "" : applicant.position);
        head.addProperty("applyTime", instance.get("createTime").getAsLong() - SHOWN_LATER);
        data.add("headmsg", head);
        JsonObject apply = new JsonObject();
        JsonElement view = instance.has("view") ? instance.get("view") : view(process);
        apply.add("view", view != null && view.isJsonArray() ? view : new JsonArray());
        apply.add("data", instance.get("form"));
        data.add("applymsg", apply);
        JsonArray acts = new JsonArray();
        for (int i = 0; i < steps.size(); i++) {
            JsonObject act = new JsonObject();
            act.addProperty("taskID", String.valueOf(i + 2));
            act.addProperty("taskName", string(steps.get(i).getAsJsonObject(), "name"));
            acts.add(act);
        }
        data.add("actExts", acts);
        // the application is step 1, the type's steps 2, 3, ...; the screen wants the newest first
        JsonArray comments = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("cid", "1");
        first.addProperty("uid", string(instance, "submitUser"));
        first.addProperty("realName", head.get("realName").getAsString());
        first.addProperty("opt", "firstApply");
        first.addProperty("seqNo", "1");
        first.addProperty("dealTime", stamp.format(new Date(instance.get("createTime").getAsLong())));
        comments.add(first);
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            Store.Person by = store.persons.get(number(string(r, "uid")));
            JsonObject c = new JsonObject();
            c.addProperty("cid", string(r, "tid"));
            c.addProperty("uid", string(r, "uid"));
            c.addProperty("realName", by == null ? "" : by.name);
            c.addProperty("opinion", string(r, "opinion"));
            c.addProperty("reason", string(r, "reason"));
            c.addProperty("seqNo", String.valueOf(i + 2));
            c.addProperty("taskName", i < steps.size() ? string(steps.get(i).getAsJsonObject(), "name") : "");
            c.addProperty("dealTime", stamp.format(new Date(r.get("time").getAsLong())));
            // the step's approver, result, opinion and time as the operator rows show them
            JsonObject log = new JsonObject();
            log.addProperty("uid", string(r, "uid"));
            log.addProperty("realName", c.get("realName").getAsString());
            log.addProperty("opt", "normal");
            log.addProperty("opinion", string(r, "opinion"));
            log.addProperty("reason", string(r, "reason"));
            log.addProperty("dealTime", r.get("time").getAsLong() - SHOWN_LATER);
            JsonArray logs = new JsonArray();
            logs.add(log);
            c.add("logs", logs);
            comments.add(c);
        }
        JsonArray newest = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            newest.add(comments.get(i));
        }
        data.add("comments", newest);
        if (current == HANDLING) {
            int step = instance.has("step") ? instance.get("step").getAsInt() : 1;
            JsonObject deal = new JsonObject();
            deal.addProperty("uid", string(instance, "currentUsers"));
            deal.addProperty("realName", string(instance, "currentUserNames"));
            deal.addProperty("taskId", string(instance, "taskInstanceId"));
            deal.addProperty("taskName", step <= steps.size() ? string(steps.get(step - 1).getAsJsonObject(), "name") : "");
            deal.addProperty("seqNo", String.valueOf(step + 1));
            data.add("curDealUser", deal);
        }
        return data;
    }

    /**
     * The applicant deletes his application (the approve screen's 删除): while it waits for its first
     * approver, or after it was rejected. It is kept with deleteTime and who deleted it.
     */
    private JsonObject delete(long pid, Map<String, String> q) {
        JsonObject instance = store.record("instance", number(q.get("processId")));
        if (instance == null || instance.has("deleteTime")) {
            return failure(ErrorCodes.NOT_EXIST, "审批不存在");
        }
        if (!String.valueOf(pid).equals(string(instance, "submitUser"))) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "只有申请人可以删除");
        }
        int state = Integer.parseInt(string(instance, "currentState"));
        if (state != REJECT && (state != HANDLING || instance.getAsJsonArray("records").size() > 0)) {
            return failure(ErrorCodes.INVALID_PARAM, "审批已处理，不能删除");
        }
        instance.addProperty("deleteTime", System.currentTimeMillis());
        instance.addProperty("deleteUser", String.valueOf(pid));
        version++;
        MoaServer.log("approval " + string(instance, "id") + " deleted by pid " + pid);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /**
     * 找回单位数据's deleted approvals, for administrators: newest deleted first, those deleted before
     * reqTime when given, at most limit; total counts them all.
     */
    private JsonObject deleted(long pid, JsonObject body) {
        Store.Person me = store.persons.get(pid);
        if (me == null || !me.admin) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您没有找回单位数据的权限");
        }
        long before = body.has("reqTime") ? body.get("reqTime").getAsLong() : 0;
        int limit = body.has("limit") ? Math.max(1, body.get("limit").getAsInt()) : 15;
        java.util.List<JsonObject> all = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords("instance", null, null)) {
            if (e.getAsJsonObject().has("deleteTime")) {
                all.add(e.getAsJsonObject());
            }
        }
        all.sort((a, b) -> Long.compare(b.get("deleteTime").getAsLong(), a.get("deleteTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject o : all) {
            if ((before <= 0 || o.get("deleteTime").getAsLong() < before) && list.size() < limit) {
                JsonObject row = new JsonObject();
                row.addProperty("pid", number(string(o, "submitUser")));
                row.addProperty("processName", string(o, "type"));
                row.addProperty("processInstId", string(o, "id"));
                row.addProperty("processLastUpdateDate", string(o, "deleteTime"));
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.add("delProcessList", list);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /**
     * 加签 by a current approver (the approve screen's 加签): the persons in users become approvers of
     * the process. reimburse 0 (在本环节加签) adds them to this step's approvers: the step passes when
     * they and the approvers before have all passed. reimburse 1 (在本环节后加签) keeps them for after
     * this step: once it passes, they approve before the type's next step.
     */
    private JsonObject addApprovalUser(long pid, JsonObject body) {
        JsonObject instance = store.record("instance", number(string(body, "processId")));
        if (instance == null || instance.has("deleteTime")) {
            return failure(ErrorCodes.NOT_EXIST, "审批不存在");
        }
        if (!String.valueOf(HANDLING).equals(string(instance, "currentState")) || !approves(instance, pid)) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您不是当前审批人");
        }
        boolean after = number(string(body, "reimburse")) == 1;
        java.util.List<String> ids = approvers(string(instance, after ? "afterUsers" : "currentUsers"));
        JsonElement users = body.get("users");
        int added = 0;
        for (JsonElement u : users != null && users.isJsonArray() ? users.getAsJsonArray() : new JsonArray()) {
            Store.Person person = u.isJsonPrimitive() ? store.persons.get(number(u.getAsString())) : null;
            if (person == null) {
                return failure(ErrorCodes.INVALID_PARAM, "加签人不存在");
            }
            if (!approves(instance, person.pid) && !ids.contains(String.valueOf(person.pid))) {
                ids.add(String.valueOf(person.pid));
                added++;
            }
        }
        if (added == 0) {
            return failure(ErrorCodes.INVALID_PARAM, "请选择加签人");
        }
        if (after) {
            instance.addProperty("afterUsers", String.join(",", ids));
        } else {
            setApprovers(instance, ids);
        }
        JsonObject sign = new JsonObject();
        sign.addProperty("uid", String.valueOf(pid));
        sign.addProperty("tid", string(instance, "taskInstanceId"));
        sign.add("users", users);
        sign.addProperty("reimburse", after ? 1 : 0);
        if (!instance.has("addSigns")) {
            instance.add("addSigns", new JsonArray());
        }
        instance.getAsJsonArray("addSigns").add(sign);
        store.saveRecord("instance", instance, pid);
        version++;
        MoaServer.log("approval " + string(instance, "id") + ": pid " + pid + " added " + users
                + (after ? " after" : " in") + " the step");
        return success(instance);
    }

    /** Whether pid is one of the instance's current approvers (currentUsers, comma-separated). */
    private static boolean approves(JsonObject instance, long pid) {
        return approvers(string(instance, "currentUsers")).contains(String.valueOf(pid));
    }

    private static java.util.List<String> approvers(String pids) {
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (String id : pids == null ? new String[0] : pids.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    /** The current approvers and their names. */
    private void setApprovers(JsonObject instance, java.util.List<String> pids) {
        StringBuilder names = new StringBuilder();
        for (String id : pids) {
            Store.Person p = store.persons.get(number(id));
            names.append(names.length() == 0 ? "" : ",").append(p == null ? "" : p.name);
        }
        instance.addProperty("currentUsers", String.join(",", pids));
        instance.addProperty("currentUserNames", names.toString());
    }

    /** The first approver of the type's step after the instance's, when there is one. */
    private JsonObject nextStep(JsonObject instance) {
        JsonObject process = store.record("process", number(string(instance, "processDefineId")));
        JsonElement steps = process == null ? null : process.get("activities");
        int step = instance.has("step") ? instance.get("step").getAsInt() : 1;
        if (steps == null || !steps.isJsonArray() || steps.getAsJsonArray().size() <= step) {
            return null;
        }
        JsonElement executors = steps.getAsJsonArray().get(step).getAsJsonObject().get("executors");
        if (executors == null || !executors.isJsonArray() || executors.getAsJsonArray().size() == 0
                || store.persons.get(number(string(executors.getAsJsonArray().get(0).getAsJsonObject(), "id"))) == null) {
            return null;
        }
        return executors.getAsJsonArray().get(0).getAsJsonObject();
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A list row as WorkFlowData.parseWorkflowEntity reads it. */
    private static JsonObject entity(JsonObject o, String taskType) {
        JsonObject e = new JsonObject();
        for (String k : new String[] {"submitUser", "submitUserName", "submitTime", "info", "typeId", "type",
                "processInstanceId", "taskInstanceId", "currentState", "currentUsers", "currentUserNames",
                "processTypeId"}) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                e.add(k, o.get(k));
            }
        }
        // the list screens read the creation, the decision and the last update as compact local stamps (yyyyMMddHHmmss)
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
        e.addProperty("createTime", stamp.format(new Date(o.get("createTime").getAsLong())));
        if (o.has("endTime") && !o.get("endTime").isJsonNull()) {
            e.addProperty("endTime", stamp.format(new Date(o.get("endTime").getAsLong())));
        }
        e.addProperty("processLastUpdate", stamp.format(new Date(o.get("lastUpdate").getAsLong())));
        e.addProperty("taskType", taskType);
        e.addProperty("taskOrigin", "comflow");
        e.addProperty("readState", "0");
        e.addProperty("uniqueId", taskType + "-" + string(o, "id"));
        return e;
    }

    private static boolean copiedTo(JsonObject o, long pid) {
        JsonElement form = o.get("form");
        JsonElement cc = form != null && form.isJsonObject() ? form.getAsJsonObject().get("copyTo") : null;
        if (cc != null && cc.isJsonArray()) {
            for (JsonElement c : cc.getAsJsonArray()) {
                if (c.isJsonObject() && String.valueOf(pid).equals(string(c.getAsJsonObject(), "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject success(JsonObject instance) {
        JsonObject data = new JsonObject();
        data.addProperty("processInstID", string(instance, "id"));
        data.addProperty("taskInstID", string(instance, "taskInstanceId"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /**
     * 恢复 of a deleted application (找回单位数据 → 已删除), by an administrator: it is back in every
     * list as it was.
     */
    private JsonObject recover(long pid, JsonObject body) {
        Store.Person me = store.persons.get(pid);
        if (me == null || !me.admin) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您没有找回单位数据的权限");
        }
        JsonObject instance = store.record("instance", number(string(body, "processInstId")));
        if (instance == null || !instance.has("deleteTime")) {
            return failure(ErrorCodes.NOT_EXIST, "该审批不在已删除中");
        }
        instance.remove("deleteTime");
        instance.remove("deleteUser");
        version++;
        MoaServer.log("approval " + string(instance, "id") + " recovered by pid " + pid);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** The company's approval types, as 已审批's type filter reads them (typdId, processName). */
    private JsonObject processTypes() {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.listRecords("process", null, null)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject type = new JsonObject();
            type.addProperty("typdId", string(o, "id"));
            type.addProperty("processName", o.has("processName") ? string(o, "processName") : string(o, "name"));
            data.add(type);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /**
     * 全局搜索's 审批: the applications the asker sees (his, those he approves or approved, those copied
     * to him) whose type or 事由 holds the keyword, newest first, applied before first (a time) when
     * given, at most maxRecord.
     */
    private JsonObject search(long pid, Map<String, String> q) {
        String keyword = value(q, "keyword").trim();
        if (keyword.isEmpty()) {
            return failure(ErrorCodes.INVALID_PARAM, "请输入关键字");
        }
        long before = number(q.get("first"));
        long max = number(q.get("maxRecord"));
        java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : store.listRecords("instance", null, null)) {
            JsonObject o = e.getAsJsonObject();
            boolean sees = String.valueOf(pid).equals(string(o, "submitUser")) || approves(o, pid) || handledBy(o, pid)
                    || copiedTo(o, pid);
            String info = string(o, "info");
            if (!o.has("deleteTime") && sees && (string(o, "type").contains(keyword) || info != null && info.contains(keyword))
                    && (before <= 0 || o.get("createTime").getAsLong() < before)) {
                found.add(o);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject o : found) {
            if (max > 0 && items.size() >= max) {
                break;
            }
            JsonObject item = new JsonObject();
            item.addProperty("startUserId", number(string(o, "submitUser")));
            item.addProperty("defname", string(o, "type"));
            item.addProperty("instId", string(o, "id"));
            item.addProperty("submitTime", o.get("createTime").getAsLong());
            item.addProperty("did", store.company.did);
            item.addProperty("defid", string(o, "processDefineId"));
            JsonArray fields = new JsonArray();
            if (string(o, "info") != null) {
                JsonObject reason = new JsonObject();
                reason.addProperty("name", "事由");
                reason.addProperty("value", string(o, "info"));
                reason.addProperty("type", "text");
                fields.add(reason);
            }
            item.add("items", fields);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalCount", found.size());
        data.add("resultItems", items);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /**
     * 审批 统计: the applications the asker (actorUser) approved (queryType approval) or was copied
     * (copyto), of submitUser when given, applied between startTime and endTime (yyyyMMdd) when given;
     * counted per type, or with list those of processTypeId as list rows.
     */
    private JsonObject analyze(long pid, Map<String, String> q, boolean list) {
        String kind = value(q, "queryType");
        if (!"approval".equals(kind) && !"copyto".equals(kind)) {
            return failure(ErrorCodes.INVALID_PARAM, "queryType");
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.UK);
        Map<String, JsonObject> sums = new LinkedHashMap<String, JsonObject>();
        JsonArray rows = new JsonArray();
        for (JsonElement e : store.listRecords("instance", null, null)) {
            JsonObject o = e.getAsJsonObject();
            String applied = day.format(new Date(o.get("createTime").getAsLong()));
            if (o.has("deleteTime") || !("approval".equals(kind) ? handledBy(o, pid) : copiedTo(o, pid))
                    || !value(q, "submitUser").isEmpty() && !value(q, "submitUser").equals(string(o, "submitUser"))
                    || !value(q, "startTime").isEmpty() && applied.compareTo(value(q, "startTime")) < 0
                    || !value(q, "endTime").isEmpty() && applied.compareTo(value(q, "endTime")) > 0) {
                continue;
            }
            if (list) {
                if (ofType(o, q.get("processTypeId"))) {
                    rows.add(entity(o, "approval".equals(kind) ? "done" : "copyto"));
                }
                continue;
            }
            String type = string(o, "processDefineId");
            JsonObject sum = sums.get(type);
            if (sum == null) {
                sum = new JsonObject();
                sum.addProperty("processType", type);
                sum.addProperty("processName", string(o, "type"));
                sum.addProperty("sum", 0);
                sums.put(type, sum);
            }
            sum.addProperty("sum", sum.get("sum").getAsInt() + 1);
        }
        if (!list) {
            for (JsonObject sum : sums.values()) {
                rows.add(sum);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", rows);
        return answer;
    }

    /** Whether pid gave an opinion on the instance. */
    private static boolean handledBy(JsonObject instance, long pid) {
        for (JsonElement r : instance.getAsJsonArray("records")) {
            if (String.valueOf(pid).equals(string(r.getAsJsonObject(), "uid"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the instance is of the type (its processDefineId); any type when none is given. */
    private static boolean ofType(JsonObject instance, String typeId) {
        return typeId == null || typeId.isEmpty() || typeId.equals(string(instance, "processDefineId"));
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", code);
        answer.addProperty("msg", msg);
        answer.addProperty("retCode", String.valueOf(code));
        answer.addProperty("retMsg", msg);
        return answer;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    /** The query parameters of a URL (after '?'); the first of a repeated name counts. */
    private static Map<String, String> query(String url) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return q;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String k = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                if (!q.containsKey(k)) {
                    q.put(k, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
