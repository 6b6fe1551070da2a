// Stand-in for the company server (not part of the app): the approval-type (process definition)
// management of the workflow platform behind WORKFLOW_PROXY. An administrator saves a type
// (saveOrEditProcDefForPhone: name, approval steps with their approvers, copy-to, who may apply,
// catalog) or deletes one (deleteProcessForPhone); the manager list (loadAllProcessesForPhone)
// lists every type for administrators, the apply list (loadUserPermProcesses) the enabled types
// the asking person may apply with. Types are the Store's "process" records (also read by
// ApprovalHandlers' startProcess). The edit screen reads one type (loadProcessDefForPhone); the
// classify tags (catalogs) a type may be filed under are listed (loadCatalogList) and added,
// renamed or removed (addOrEditCatalog) as the Store's "catalog" records. The apply screens read a
// type's form, steps and copy-to (loadProcessView: the data file's types and those made here), the
// step screen whether approvers may be added (getAddApprovalConfig). The manager list's order
// (setUserPermProcessesSort: the types' sortNo, the first highest) and, with classify tags,
// catalogProcessSort (the tags' orderId, the types' sortNo and tag) are kept on the records. Every
// other workflow method goes on to the handler before.
package com.garsadex.moaserver;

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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The approval types' management (server type 6). */
final class WorkflowManageHandlers {

    private static final List<String> METHODS = Arrays.asList("saveOrEditProcDefForPhone", "deleteProcessForPhone",
            "loadAllProcessesForPhone", "loadUserPermProcesses", "loadProcessDefForPhone", "loadCatalogList", "addOrEditCatalog", "loadProcessView", "getAddApprovalConfig",
            "setUserPermProcessesSort", "catalogProcessSort");
    /** The department id that stands for all members in perm-departments. */
    private static final String ALL_MEMBERS = "1";

    private final Store store;
    private final MoaServer.Handler rest;
    private final Wire wire = new Wire();
    /** Bumped on every change of a type: the type lists' version. */
    private int version = 1;
    /** The last type id given (never given again, also after a delete). */
    private long lastTypeId;

    private WorkflowManageHandlers(MoaServer server) {
        this.store = server.store;
        this.rest = server.handler(ProtocolCodes.WORKFLOW_PROXY);
    }

    /** Registers after Handlers and ApprovalHandlers: the other workflow methods go on to them. */
    static void register(MoaServer server) {
        final WorkflowManageHandlers h = new WorkflowManageHandlers(server);
        server.on(ProtocolCodes.WORKFLOW_PROXY, (s, body) -> h.handle(s, body));
    }

    private Object handle(Session s, byte[] bytes) throws Exception {
        PB_WorkflowProxyReq req = wire.parseFrom(bytes, PB_WorkflowProxyReq.class);
        Map<String, String> q = query(req.url_param);
        String method = q.get("method");
        if (!METHODS.contains(method)) {
            return rest == null ? null : rest.handle(s, bytes);
        }
        PB_WorkflowProxyRsp rsp = new PB_WorkflowProxyRsp();
        String t = q.get("t");
        String p = q.get("p");
        if (t == null || store.ticketOwner(t) != s.pid || (p != null && !p.equals(String.valueOf(s.pid)))) {
            MoaServer.log("workflow " + method + " refused: not the session's ticket or person (pid " + s.pid + ")");
            rsp.result = ErrorCodes.SESSION_EXPIRED;
            return rsp;
        }
        JsonObject body = new JsonObject();
        if (req.post_body != null && req.post_body.trim().startsWith("{")) {
            body = new JsonParser().parse(req.post_body).getAsJsonObject();
        }
        Store.Person me;
        synchronized (store) {
            me = store.persons.get(s.pid);
        }
        JsonObject answer;
        synchronized (this) {
            if (method.equals("loadUserPermProcesses")) {
                answer = list(me, false);
            } else if (method.equals("loadProcessView")) {
                answer = view(me, q);
            } else if (method.equals("getAddApprovalConfig")) {
                // the platform's add-sign switch: on once a type held allows adding approvers
                boolean on = false;
                for (JsonElement e : store.listRecords("process", null, null)) {
                    on |= number(string(e.getAsJsonObject(), "addApproval")) == 1;
                }
                JsonObject config = new JsonObject();
                config.addProperty("addApproval", on ? "1" : "0");
                answer = new JsonObject();
                answer.addProperty("success", true);
                answer.add("data", config);
            } else if (me == null || !me.admin) {
                MoaServer.log("workflow " + method + " refused: pid " + s.pid + " is no administrator");
                answer = failure(ErrorCodes.ERR_NO_PERMISSION, "您没有管理审批的权限");
            } else if (method.equals("loadAllProcessesForPhone")) {
                answer = list(me, true);
            } else if (method.equals("deleteProcessForPhone")) {
                answer = delete(q, body);
            } else if (method.equals("loadProcessDefForPhone")) {
                answer = definition(q.containsKey("processId") ? q.get("processId") : string(body, "processId"));
            } else if (method.equals("loadCatalogList")) {
                answer = catalogs();
            } else if (method.equals("setUserPermProcessesSort")) {
                answer = sort(array(body, "defineSortIds"), null, null);
            } else if (method.equals("catalogProcessSort")) {
                answer = sort(array(body, "processIds"), array(body, "catalogIds"), array(body, "mapping"));
            } else if (method.equals("addOrEditCatalog")) {
                answer = editCatalogs(me, body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body);
            } else {
                answer = save(me, body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : body);
            }
        }
        rsp.result = 0;
        rsp.resp_data = answer.toString();
        return rsp;
    }

    /**
     * A new type (no id) or a change of the type with the id, as the create and edit screens send it.
     * A step may name no approver (the applicant picks one on the apply screen, as for the data file's 请假).
     */
    private JsonObject save(Store.Person me, JsonObject data) {
        String name = string(data, "name");
        if (name == null || name.trim().length() < 2) {
            return failure(ErrorCodes.INVALID_PARAM, "审批名称至少两个字");
        }
        JsonArray steps = array(data, "activities");
        if (steps.size() == 0) {
            return failure(ErrorCodes.INVALID_PARAM, "请添加审批步骤");
        }
        for (JsonElement step : steps) {
            JsonArray executors = step.isJsonObject() ? array(step.getAsJsonObject(), "executors") : new JsonArray();
            for (JsonElement e : executors) {
                if (person(e.isJsonObject() ? string(e.getAsJsonObject(), "id") : null) == null) {
                    return failure(ErrorCodes.NOT_EXIST, "审批人不存在");
                }
            }
        }
        long id = number(string(data, "id"));
        JsonObject old = id > 0 ? store.record("process", id) : null;
        if (id > 0 && old == null) {
            return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
        }
        JsonObject process = new JsonObject();
        if (old != null) {
            process.addProperty("id", id);
            process.add("createUser", old.get("createUser"));
            process.add("createTime", old.get("createTime"));
            process.add("sortNo", old.get("sortNo"));
            if (old.has("view")) {
                process.add("view", old.get("view")); // the data file's form, which the edit screen does not send
            }
        } else { // the app reads a type's id as an int (the manager list's order): ids follow the kept ones
            for (JsonElement e : store.listRecords("process", null, null)) {
                lastTypeId = Math.max(lastTypeId, e.getAsJsonObject().get("id").getAsLong());
            }
            process.addProperty("id", ++lastTypeId);
        }
        for (String k : new String[] {"name", "desc", "allowSkip", "addApproval", "processTypeId", "activities",
                "perm-departments", "perm-users", "copyto", "formDesign"}) {
            if (data.has(k) && !data.get(k).isJsonNull()) {
                process.add(k, data.get(k));
            }
        }
        process.addProperty("name", name.trim());
        process.addProperty("processName", name.trim());
        process.addProperty("status", data.has("status") ? string(data, "status") : "0");
        process.addProperty("defineOrigin", "1");
        if (!process.has("processTypeId")) {
            process.addProperty("processTypeId", "0");
        }
        long catalogId = number(string(data, "catalogId"));
        JsonObject catalog = catalogId > 0 ? store.record("catalog", catalogId) : null;
        if (catalog != null) {
            process.addProperty("catalogId", catalogId);
        }
        if (!process.has("sortNo") || process.get("sortNo").isJsonNull()) {
            process.addProperty("sortNo", 0);
        }
        process = store.saveRecord("process", process, me.pid);
        version++;
        MoaServer.log("approval type " + string(process, "id") + " (" + name + ") " + (old == null ? "created" : "changed")
                + " by pid " + me.pid + ": " + steps.size() + " step(s)");
        JsonObject saved = new JsonObject();
        saved.addProperty("processDefineId", string(process, "id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", saved);
        return answer;
    }

    private JsonObject delete(Map<String, String> q, JsonObject body) {
        String id = q.containsKey("processDefineId") ? q.get("processDefineId")
                : body.has("processDefineId") ? string(body, "processDefineId") : string(body, "id");
        if (!store.deleteRecord("process", number(id))) {
            return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
        }
        version++;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** All types (manager list), or the enabled ones the person may apply with, as WorkFlowTypeResponse. */
    private JsonObject list(Store.Person me, boolean all) {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.listRecords("process", null, null)) {
            JsonObject o = e.getAsJsonObject();
            String status = o.has("status") ? string(o, "status") : "0";
            if (all || me != null && "0".equals(status) && mayApply(o, me.pid)) {
                data.add(entity(o, status));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("version", String.valueOf(version));
        answer.add("data", data);
        return answer;
    }

    /** No range set, all members, one of his departments, or himself. */
    private boolean mayApply(JsonObject process, long pid) {
        JsonArray departments = array(process, "perm-departments");
        JsonArray users = array(process, "perm-users");
        if (departments.size() == 0 && users.size() == 0) {
            return true;
        }
        for (JsonElement d : departments) {
            String gid = d.isJsonObject() ? string(d.getAsJsonObject(), "id") : null;
            if (ALL_MEMBERS.equals(gid)) {
                return true;
            }
            for (Store.Group g : store.groupsOf(pid)) {
                if (String.valueOf(g.gid).equals(gid)) {
                    return true;
                }
            }
        }
        for (JsonElement u : users) {
            if (u.isJsonObject() && String.valueOf(pid).equals(string(u.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** A list row as WorkflowTypeEntity reads it. */
    private JsonObject entity(JsonObject o, String status) {
        JsonObject e = new JsonObject();
        e.addProperty("processDefineId", string(o, "id"));
        e.addProperty("name", o.has("name") ? string(o, "name") : string(o, "processName"));
        e.addProperty("status", status);
        e.addProperty("defineOrigin", "1");
        e.addProperty("processTypeId", string(o, "processTypeId"));
        e.addProperty("hide", 0);
        e.addProperty("sortNo", o.has("sortNo") ? o.get("sortNo").getAsInt() : 0);
        JsonObject catalog = o.has("catalogId") ? store.record("catalog", o.get("catalogId").getAsLong()) : null;
        if (catalog != null) {
            JsonObject c = new JsonObject();
            c.addProperty("catalogId", catalog.get("id").getAsLong());
            c.addProperty("catalogName", string(catalog, "catalogName") != null ? string(catalog, "catalogName") : string(catalog, "name"));
            e.add("catalog", c);
        }
        return e;
    }

    /** One type as the edit screen reads it: formDesign as a JSON string, its catalog as an object. */
    private JsonObject definition(String id) {
        JsonObject o = store.record("process", number(id));
        if (o == null) {
            return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", string(o, "id"));
        data.addProperty("name", o.has("name") ? string(o, "name") : string(o, "processName"));
        for (String k : new String[] {"desc", "allowSkip", "addApproval", "processTypeId", "status", "activities",
                "perm-departments", "perm-users", "copyto"}) {
            if (o.has(k) && !o.get(k).isJsonNull()) {
                data.add(k, o.get(k));
            }
        }
        if (o.has("formDesign") && !o.get("formDesign").isJsonNull()) {
            data.addProperty("formDesign", string(o, "formDesign"));
        }
        JsonObject catalog = o.has("catalogId") ? store.record("catalog", o.get("catalogId").getAsLong()) : null;
        if (catalog != null) {
            JsonObject c = new JsonObject();
            c.addProperty("catalogId", catalog.get("id").getAsLong());
            c.addProperty("catalogName", string(catalog, "catalogName"));
            data.add("catalog", c);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /**
     * A type's apply form as the apply screens read it (BaseApplyLoaderActivity, BuiltinBaseActivity):
     * its form items ("view": the data file's, else the form design's items, else the one reason
     * field of a plain type), its steps ("actExts", each with its preset approver), the first step
     * as the next assignee, its copy-to and description; with processId, the values of that
     * application of the asker ("data") for editing.
     */
    private JsonObject view(Store.Person me, Map<String, String> q) {
        JsonObject o = store.record("process", number(q.get("processDefineId")));
        JsonObject edited = number(q.get("processId")) > 0 ? store.record("instance", number(q.get("processId"))) : null;
        if (o == null && edited != null) { // a change of an application names it alone (WorkflowModifyLauncher)
            o = store.record("process", number(string(edited, "processDefineId")));
        }
        if (o == null) {
            return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
        }
        if (me == null || !"0".equals(o.has("status") ? string(o, "status") : "0") || !mayApply(o, me.pid)) {
            return failure(ErrorCodes.ERR_NO_PERMISSION, "您不能发起该审批");
        }
        JsonArray view = array(o, "view");
        if (view.size() == 0) {
            JsonElement design = o.get("formDesign");
            if (design != null && design.isJsonPrimitive()) {
                design = new JsonParser().parse(design.getAsString());
            }
            view = design != null && design.isJsonObject() ? array(design.getAsJsonObject(), "data") : new JsonArray();
        }
        if (view.size() == 0) {
            JsonObject reason = new JsonObject();
            reason.addProperty("id", "reason");
            reason.addProperty("itemId", "reason");
            reason.addProperty("label", "申请事由");
            reason.addProperty("xtype", "textareafield");
            reason.addProperty("allowBlank", false);
            view.add(reason);
        }
        JsonArray actExts = new JsonArray();
        JsonArray steps = array(o, "activities");
        for (int i = 0; i < steps.size(); i++) {
            JsonObject step = steps.get(i).getAsJsonObject();
            JsonArray executors = array(step, "executors");
            JsonObject executor = executors.size() > 0 ? executors.get(0).getAsJsonObject() : new JsonObject();
            JsonObject assignUser = new JsonObject();
            assignUser.addProperty("value", executors.size() > 0 ? string(executor, "id") : "");
            assignUser.addProperty("text", executors.size() > 0 ? name(executor) : "");
            JsonObject act = new JsonObject();
            act.addProperty("taskID", String.valueOf(i + 1));
            act.addProperty("taskName", string(step, "name"));
            act.add("assignUser", assignUser);
            actExts.add(act);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("processName", o.has("name") ? string(o, "name") : string(o, "processName"));
        answer.addProperty("processTypeId", string(o, "processTypeId"));
        // the apply screens read the type's origin under this spelling (1: made in 审批管理)
        answer.addProperty("defineOrgin", o.has("defineOrigin") ? string(o, "defineOrigin") : "0");
        answer.addProperty("remark", string(o, "desc"));
        answer.addProperty("allowSkip", (int) number(string(o, "allowSkip")));
        answer.addProperty("addApproval", (int) number(string(o, "addApproval")));
        // each item also under the names the custom form reads (ApplyFormParser): fieldType, dataKey, required
        JsonArray named = new JsonArray();
        for (JsonElement e : view) {
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> p : e.getAsJsonObject().entrySet()) {
                item.add(p.getKey(), p.getValue());
            }
            if (!item.has("fieldType") && (item.has("xtype") || item.has("type"))) {
                item.addProperty("fieldType", string(item, item.has("xtype") ? "xtype" : "type"));
            }
            if (!item.has("dataKey") && (item.has("itemId") || item.has("fieldId"))) {
                item.addProperty("dataKey", string(item, item.has("itemId") ? "itemId" : "fieldId"));
            }
            if (!item.has("itemId") && item.has("id")) { // the template forms (用印, 用车 ...) key an item's value by itemId
                item.addProperty("itemId", string(item, "id"));
            }
            if (item.has("allowBlank") && !item.has("required")) {
                item.addProperty("required", !item.get("allowBlank").getAsBoolean());
            }
            named.add(item);
        }
        answer.add("view", named);
        answer.add("actExts", actExts);
        if (actExts.size() > 0) {
            JsonObject first = actExts.get(0).getAsJsonObject();
            JsonObject next = new JsonObject();
            next.addProperty("nextTaskID", string(first, "taskID"));
            next.addProperty("nextTaskName", string(first, "taskName"));
            next.addProperty("nextExecutorID", string(first.getAsJsonObject("assignUser"), "value"));
            next.addProperty("nextExecutorName", string(first.getAsJsonObject("assignUser"), "text"));
            next.addProperty("needAssign", string(first.getAsJsonObject("assignUser"), "value").isEmpty());
            answer.add("isNeedAssignNext", next);
        }
        JsonArray copyTo = new JsonArray();
        for (JsonElement c : array(o, "copyto")) {
            if (c.isJsonObject() && person(string(c.getAsJsonObject(), "id")) != null) {
                JsonObject contact = new JsonObject();
                contact.addProperty("id", string(c.getAsJsonObject(), "id"));
                contact.addProperty("name", name(c.getAsJsonObject()));
                copyTo.add(contact);
            }
        }
        answer.add("copyTo", copyTo);
        long processId = number(q.get("processId"));
        JsonObject instance = processId > 0 ? store.record("instance", processId) : null;
        if (instance != null && String.valueOf(me.pid).equals(string(instance, "submitUser")) && instance.has("form")) {
            answer.add("data", instance.get("form"));
        }
        return answer;
    }

    /** A step's executor or a copy-to contact: realname as the wizard sends it, else name, else the person's. */
    private String name(JsonObject contact) {
        String name = string(contact, "realname") != null ? string(contact, "realname") : string(contact, "name");
        Store.Person p = person(string(contact, "id"));
        return name != null ? name : p != null ? p.name : "";
    }

    /** The classify tags as CatalogListResponse reads them. */
    /**
     * The manager list's order: processIds as the list was shown, so the first gets the highest
     * sortNo (setUserPermProcessesSort sends them in the shown order; catalogProcessSort reversed, with
     * the tags in catalogIds, the first highest, and mapping giving each tag its types). Every id must
     * be a kept type or tag.
     */
    private JsonObject sort(JsonArray processIds, JsonArray catalogIds, JsonArray mapping) {
        boolean reversed = catalogIds != null;
        for (JsonElement id : processIds) {
            if (store.record("process", number(id.getAsString())) == null) {
                return failure(ErrorCodes.NOT_EXIST, "审批类型不存在");
            }
        }
        for (JsonElement id : catalogIds == null ? new JsonArray() : catalogIds) {
            if (store.record("catalog", number(id.getAsString())) == null) {
                return failure(ErrorCodes.NOT_EXIST, "分类标签不存在");
            }
        }
        int n = processIds.size();
        for (int i = 0; i < n; i++) {
            store.record("process", number(processIds.get(i).getAsString())).addProperty("sortNo", reversed ? i + 1 : n - i);
        }
        for (int i = 0; catalogIds != null && i < catalogIds.size(); i++) {
            store.record("catalog", number(catalogIds.get(i).getAsString())).addProperty("orderId", catalogIds.size() - i);
        }
        for (JsonElement m : mapping == null ? new JsonArray() : mapping) {
            String catalogId = string(m.getAsJsonObject(), "catalogId");
            for (JsonElement id : array(m.getAsJsonObject(), "processIds")) {
                JsonObject process = store.record("process", number(id.getAsString()));
                if (process != null && store.record("catalog", number(catalogId)) != null) {
                    process.addProperty("catalogId", number(catalogId));
                }
            }
        }
        version++;
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private JsonObject catalogs() {
        JsonArray data = new JsonArray();
        for (JsonElement e : store.listRecords("catalog", null, null)) {
            JsonObject o = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("catalogId", o.get("id").getAsLong());
            c.addProperty("catalogName", string(o, "catalogName"));
            c.addProperty("orderId", o.has("orderId") ? o.get("orderId").getAsInt() : 0);
            c.addProperty("creationDate", string(o, "createTime"));
            c.addProperty("lastUpdateDate", o.get("lastUpdate").getAsLong());
            c.addProperty("parentCatalogId", 0);
            c.addProperty("isLeaf", true);
            data.add(c);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("data", data);
        return answer;
    }

    /** {remove: [ids], saveOrUpdate: [{catalogName, catalogId?}]}: names 1-12 characters, no two alike. */
    private JsonObject editCatalogs(Store.Person me, JsonObject data) {
        JsonArray remove = array(data, "remove");
        JsonArray save = array(data, "saveOrUpdate");
        List<String> names = new java.util.ArrayList<String>();
        for (JsonElement e : store.listRecords("catalog", null, null)) {
            boolean gone = remove.contains(e.getAsJsonObject().get("id"));
            for (JsonElement s : save) {
                gone |= s.isJsonObject() && e.getAsJsonObject().get("id").getAsString().equals(string(s.getAsJsonObject(), "catalogId"));
            }
            if (!gone) {
                names.add(string(e.getAsJsonObject(), "catalogName"));
            }
        }
        for (JsonElement s : save) {
            String name = s.isJsonObject() ? string(s.getAsJsonObject(), "catalogName") : null;
            long id = s.isJsonObject() ? number(string(s.getAsJsonObject(), "catalogId")) : 0;
            if (name == null || name.trim().isEmpty() || name.trim().length() > 12) {
                return failure(ErrorCodes.INVALID_PARAM, "分类标签为1至12个字");
            }
            if (names.contains(name.trim())) {
                return failure(ErrorCodes.INVALID_PARAM, "分类标签“" + name.trim() + "”已存在");
            }
            if (id > 0 && store.record("catalog", id) == null) {
                return failure(ErrorCodes.NOT_EXIST, "分类标签不存在");
            }
            names.add(name.trim());
        }
        for (JsonElement r : remove) {
            long id = number(r.getAsString());
            if (store.deleteRecord("catalog", id)) {
                for (JsonElement p : store.listRecords("process", "catalogId", String.valueOf(id))) {
                    p.getAsJsonObject().remove("catalogId");
                }
            }
        }
        for (JsonElement s : save) {
            JsonObject o = s.getAsJsonObject();
            long id = number(string(o, "catalogId"));
            JsonObject c = id > 0 ? store.record("catalog", id) : new JsonObject();
            c.addProperty("catalogName", string(o, "catalogName").trim());
            store.saveRecord("catalog", c, me.pid);
        }
        version++;
        MoaServer.log("classify tags changed by pid " + me.pid + ": " + save.size() + " kept, " + remove.size() + " removed");
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private Store.Person person(String id) {
        synchronized (store) {
            return store.persons.get(number(id));
        }
    }

    private static JsonObject failure(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("errorCode", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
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
