/*
 * Holds and parses a workflow list response. parseFromJson reads retCode, retMsg and retTime, a
 * "datas" array of arrays, and a "versions" array of integers. Each inner array goes through
 * parseWorkflowEntity, which copies known keys from each object into a new WorkflowEntity and maps
 * the taskType text onto TaskType. Errors in "datas" and in "versions" are caught separately, so
 * the other parts still load. An error outside both returns the object with only the fields set
 * before it.
 */
package com.garsadex.pocket.workflow.parsejson;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkFlowData {
    /**
     * Holds one entry per element of "datas", in order. An element that is null or not an array
     * becomes a null entry, so positions match the response.
     */
    public List<List<WorkflowEntity>> datas;
    public String retCode;
    public String retMsg;
    /**
     * Stays 0 when the response has no retTime.
     */
    public long retTime;
    /**
     * Stays null when "versions" is missing or empty.
     */
    public int[] versions;

    /**
     * Returns null for null or empty text, or when the top-level value is not an object. Otherwise
     * it returns a WorkFlowData whose absent keys stay null or 0.
     */
    public static WorkFlowData parseFromJson(String resp) {
        WorkFlowData resultData = null;
        try {
            if (!(resp == null || "".equals(resp))) {
                JsonParser jsonParser = new JsonParser();
                JsonElement response = jsonParser.parse(resp);
                JsonObject jsonObject = null;
                if (response != null) {
                    jsonObject = response.getAsJsonObject();
                }
                if (jsonObject != null) {
                    resultData = new WorkFlowData();
                    if (jsonObject.has("retCode")) {
                        // A JSON null or array here makes getAsString throw. The outer catch then
                        // returns the object with only the earlier fields set.
                        resultData.retCode = jsonObject.get("retCode").getAsString();
                    }
                    if (jsonObject.has("retMsg")) {
                        resultData.retMsg = jsonObject.get("retMsg").getAsString();
                    }
                    if (jsonObject.has("retTime")) {
                        resultData.retTime = jsonObject.get("retTime").getAsLong();
                    }
                    if (jsonObject.has("datas")) {
                        try {
                            JsonElement dataE = jsonObject.get("datas");
                            JsonArray dataList = dataE != null ? dataE.getAsJsonArray() : null;
                            // An empty "datas" array leaves datas null, not an empty list.
                            if (dataList != null && dataList.size() > 0) {
                                resultData.datas = new ArrayList();
                                Iterator<JsonElement> it = dataList.iterator();
                                while (it.hasNext()) {
                                    JsonElement efs = it.next();
                                    if (efs == null || efs.isJsonNull()) {
                                        resultData.datas.add(null);
                                    } else if ("[]".equals(efs.toString()) || efs.isJsonArray()) {
                                        JsonArray fsArray = efs != null ? efs.getAsJsonArray() : null;
                                        // parseWorkflowEntity catches only JsonSyntaxException.
                                        // Other errors, such as a non-object element, end this
                                        // loop in the catch below, keeping the entries added so
                                        // far.
                                        resultData.datas.add(parseWorkflowEntity(fsArray));
                                    } else {
                                        resultData.datas.add(null);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i("WorkFlowData", e.toString());
                        }
                    }
                    if (jsonObject.has("versions")) {
                        try {
                            JsonElement waterE = jsonObject.get("versions");
                            JsonArray waList = waterE != null ? waterE.getAsJsonArray() : null;
                            if (waList != null && waList.size() > 0) {
                                // For example, versions [3,5] gives the int array {3,5}. A
                                // non-number element throws, leaving its slot and the ones after
                                // it as 0.
                                resultData.versions = new int[waList.size()];
                                for (int i = 0; i < waList.size(); i++) {
                                    resultData.versions[i] = (waList.get(i) != null ? waList.get(i) : null).getAsInt();
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.i("WorkFlowData", e2.toString());
                        }
                    }
                }
            }
            return resultData;
        } catch (Exception e3) {
            e3.printStackTrace();
            Log.i("WorkFlowData", e3.toString());
            return resultData;
        }
    }

    /**
     * Never returns null: a null or empty array yields an empty list. A JsonSyntaxException
     * returns the entities built so far. Other exceptions, such as one from a non-object element,
     * reach the caller.
     */
    public static List<WorkflowEntity> parseWorkflowEntity(JsonArray array) {
        List<WorkflowEntity> workflows = new ArrayList<>();
        try {
            if (array != null) {
                if (array.size() > 0) {
                    Iterator<JsonElement> it = array.iterator();
                    while (it.hasNext()) {
                        // getAsJsonObject throws IllegalStateException for an element that is not
                        // an object.
                        JsonObject jsonObject = it.next().getAsJsonObject();
                        if (jsonObject != null) {
                            // Fields sent as JSON null, such as the endTime of an open task, are
                            // left out, so they keep the entity's defaults.
                            Iterator<Map.Entry<String, JsonElement>> fields = jsonObject.entrySet().iterator();
                            // The nulls must be removed, because getAsString on a JsonNull throws
                            // and would end the whole list.
                            while (fields.hasNext()) {
                                if (fields.next().getValue().isJsonNull()) {
                                    fields.remove();
                                }
                            }
                            WorkflowEntity workflowEntity = new WorkflowEntity();
                            if (jsonObject.has("submitUser")) {
                                // Numbers and booleans come out as text, so typeId 26 becomes
                                // "26". An array or object value makes getAsString throw.
                                workflowEntity.submitUser = jsonObject.get("submitUser").getAsString();
                            }
                            if (jsonObject.has("submitUserName")) {
                                workflowEntity.submitUserName = jsonObject.get("submitUserName").getAsString();
                            }
                            if (jsonObject.has("submitTime")) {
                                workflowEntity.submitTime = jsonObject.get("submitTime").getAsString();
                            }
                            if (jsonObject.has("info")) {
                                workflowEntity.info = jsonObject.get("info").getAsString();
                            }
                            if (jsonObject.has("typeId")) {
                                workflowEntity.typeId = jsonObject.get("typeId").getAsString();
                            }
                            if (jsonObject.has("type")) {
                                workflowEntity.type = jsonObject.get("type").getAsString();
                            }
                            if (jsonObject.has("taskType")) {
                                String type = jsonObject.get("taskType").getAsString();
                                // Any text other than the three names falls back to
                                // TaskType.submit.
                                TaskType newTaskType = TaskType.submit;
                                if ("submit".equals(type)) {
                                    newTaskType = TaskType.submit;
                                } else if ("todo".equals(type)) {
                                    newTaskType = TaskType.todo;
                                } else if ("copyto".equals(type)) {
                                    newTaskType = TaskType.copyto;
                                }
                                // Set only when the key is present. Otherwise the entity keeps its
                                // own default.
                                workflowEntity.taskType = newTaskType;
                            }
                            if (jsonObject.has("processInstanceId")) {
                                workflowEntity.processInstanceId = jsonObject.get("processInstanceId").getAsString();
                            }
                            if (jsonObject.has("taskInstanceId")) {
                                workflowEntity.taskInstanceId = jsonObject.get("taskInstanceId").getAsString();
                            }
                            if (jsonObject.has("currentState")) {
                                workflowEntity.currentState = jsonObject.get("currentState").getAsString();
                            }
                            if (jsonObject.has("currentUsers")) {
                                workflowEntity.currentUsers = jsonObject.get("currentUsers").getAsString();
                            }
                            if (jsonObject.has("currentUserNames")) {
                                workflowEntity.currentUserNames = jsonObject.get("currentUserNames").getAsString();
                            }
                            if (jsonObject.has("createTime")) {
                                workflowEntity.createTime = jsonObject.get("createTime").getAsString();
                            }
                            if (jsonObject.has("endTime")) {
                                workflowEntity.endTime = jsonObject.get("endTime").getAsString();
                            }
                            if (jsonObject.has("taskOrigin")) {
                                workflowEntity.taskOrigin = jsonObject.get("taskOrigin").getAsString();
                            }
                            if (jsonObject.has("sum")) {
                                workflowEntity.sum = jsonObject.get("sum").getAsString();
                            }
                            if (jsonObject.has("uniqueId")) {
                                workflowEntity.uniqueId = jsonObject.get("uniqueId").getAsString();
                            }
                            if (jsonObject.has("processLastUpdate")) {
                                workflowEntity.processLastUpdate = jsonObject.get("processLastUpdate").getAsString();
                            }
                            if (jsonObject.has("processTypeId")) {
                                workflowEntity.processTypeId = jsonObject.get("processTypeId").getAsString();
                            }
                            if (jsonObject.has("readState")) {
                                workflowEntity.readState = jsonObject.get("readState").getAsString();
                            }
                            if (jsonObject.has("readState")) {
                                workflowEntity.readState = jsonObject.get("readState").getAsString();
                            }
                            if (jsonObject.has("jobRelatedId")) {
                                workflowEntity.jobRelatedId = jsonObject.get("jobRelatedId").getAsString();
                            }
                            if (jsonObject.has("replaceInfo")) {
                                workflowEntity.replaceInfo = jsonObject.get("replaceInfo").getAsString();
                            }
                            // Entities keep the order of the JSON array.
                            workflows.add(workflowEntity);
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // The same list is returned whether the loop finished or a JsonSyntaxException cut it
        // short.
        return workflows;
    }
}
