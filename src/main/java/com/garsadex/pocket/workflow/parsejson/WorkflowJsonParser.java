/*
 * Turns the workflow detail JSON for one process into a ProcessDetail and resolves the people and
 * customers it refers to. parseWorkflow reads the top-level keys itself and hands each nested
 * object or array to a private parser. The apply-form section is decoded against its own data map,
 * and approval records are enriched with contacts from ContactService. After parsing, addJumpSteps
 * inserts extra "jump" entries into the approval record list, so approvalSteps, approvalRecords
 * and currentRecord must be filled first. Parse failures are mostly caught inside these methods
 * and show up as null results or unset fields rather than exceptions.
 */
package com.garsadex.pocket.workflow.parsejson;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.expenses.vo.ExpenseShortInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.activity.apply.WorkflowLeaveTypeListActivity;
import com.garsadex.pocket.workflow.common.support.ApplyRequestHelper;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.entity.ApplyMsgEntity;
import com.garsadex.pocket.workflow.entity.ApprovalRecord;
import com.garsadex.pocket.workflow.entity.ApprovalRecordEntity;
import com.garsadex.pocket.workflow.entity.ApprovalStepEntity;
import com.garsadex.pocket.workflow.entity.AttachmentInfo;
import com.garsadex.pocket.workflow.entity.ImageInfoEntity;
import com.garsadex.pocket.workflow.entity.LabelValue;
import com.garsadex.pocket.workflow.entity.NextTaskInfo;
import com.garsadex.pocket.workflow.entity.ProcessDetail;
import com.garsadex.pocket.workflow.entity.ProcessShortInfo;
import com.garsadex.pocket.workflow.entity.UidContact;
import com.garsadex.pocket.workflow.entity.WorkflowTextInfo;
import com.garsadex.procuratorate.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stateless: every member is static and there are no fields, so calls share nothing except the
 * contact and customer services they query.
 */
public class WorkflowJsonParser {

    /**
     * Returns null when json is null or empty, or when parsing fails before the ProcessDetail is
     * created. Once the record exists, an exception at any later key is caught at the bottom and
     * the partly filled record is still returned, holding only the keys read before the failure.
     * Keys are read in a fixed order: processTypeId comes before applymsg because
     * parseApplyMessages needs it, and actExts, comments and curDealUser all come before
     * addJumpSteps.
     */
    public static ProcessDetail parseWorkflow(Context context, String json) {
        ProcessDetail record = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                JsonParser parser = new JsonParser();
                // getAsJsonObject throws when the top level is an array or a primitive; that lands
                // in the outer catch and the method returns null.
                JsonObject jsonObject = parser.parse(json).getAsJsonObject();
                if (jsonObject != null && !jsonObject.isJsonNull()) {
                    record = new ProcessDetail();
                    // Keys read with has() alone throw when the server sends an explicit JSON
                    // null, which ends parsing at that key. Keys that also have the isJsonNull
                    // check simply stay unset on null.
                    if (jsonObject.has("state")) {
                        record.state = jsonObject.get("state").getAsInt();
                    }
                    if (jsonObject.has("useCustm")) {
                        record.useCustm = jsonObject.get("useCustm").getAsString();
                    }
                    if (jsonObject.has("flowWorkNumber")) {
                        record.flowWorkNumber = jsonObject.get("flowWorkNumber").getAsString();
                    }
                    if (jsonObject.has("isInnerProcess")) {
                        record.isInnerProcess = jsonObject.get("isInnerProcess").getAsBoolean();
                    }
                    if (jsonObject.has("signatureValid")) {
                        record.signatureValid = jsonObject.get("signatureValid").getAsBoolean();
                    }
                    // Several server keys land in fields with other names: uid goes to userId,
                    // success to flagSet, msg to tempText and taskInstId to taskInstanceId.
                    if (jsonObject.has("uid")) {
                        record.userId = jsonObject.get("uid").getAsString();
                    }
                    if (jsonObject.has("success")) {
                        record.flagSet = jsonObject.get("success").getAsBoolean();
                    }
                    if (jsonObject.has("msg")) {
                        record.tempText = jsonObject.get("msg").getAsString();
                    }
                    if (jsonObject.has("processId")) {
                        record.processId = jsonObject.get("processId").getAsString();
                    }
                    if (jsonObject.has("processTypeId")) {
                        record.processTypeId = jsonObject.get("processTypeId").getAsString();
                    }
                    if (jsonObject.has("taskInstId")) {
                        record.taskInstanceId = jsonObject.get("taskInstId").getAsString();
                    }
                    if (jsonObject.has("processName") && !jsonObject.get("processName").isJsonNull()) {
                        record.processName = jsonObject.get("processName").getAsString();
                    }
                    if (jsonObject.has("processName") && !jsonObject.get("processName").isJsonNull()) {
                        record.processName = jsonObject.get("processName").getAsString();
                    }
                    if (jsonObject.has("remark") && !jsonObject.get("remark").isJsonNull()) {
                        record.remark = jsonObject.get("remark").getAsString();
                    }
                    if (jsonObject.has("approveMsg") && !jsonObject.get("approveMsg").isJsonNull()) {
                        record.approveMsg = jsonObject.get("approveMsg").getAsString();
                    }
                    // The server key defineOrgin is stored in defineOrigin.
                    if (jsonObject.has("defineOrgin")) {
                        record.defineOrigin = jsonObject.get("defineOrgin").getAsString();
                    }
                    // isNeedAssignNext must be a JSON object; a boolean or other primitive there
                    // makes getAsJsonObject throw and stops parsing of all remaining keys.
                    if (jsonObject.has("isNeedAssignNext")) {
                        record.nextTask = parseNextAssign(jsonObject.get("isNeedAssignNext").getAsJsonObject());
                    }
                    if (jsonObject.has("hisMsg") && !jsonObject.get("hisMsg").isJsonNull()) {
                        record.hisMsg = jsonObject.get("hisMsg").getAsString();
                    }
                    // processState has its own try, so a value that is not an int leaves the field
                    // at its default and the keys after it are still read.
                    if (jsonObject.has("processState") && !jsonObject.isJsonNull()) {
                        try {
                            record.processState = jsonObject.get("processState").getAsInt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObject.has("permInfo")) {
                        record.labelValue = parseLabelValue(jsonObject.get("permInfo").getAsJsonObject());
                    }
                    if (jsonObject.has("headmsg")) {
                        record.textInfo = parseHeadInfo(jsonObject.get("headmsg").getAsJsonObject());
                    }
                    // record.processTypeId is already set at this point when present, because
                    // parseApplyMessages passes it on to the typed-data parser for jsonData
                    // fields.
                    if (jsonObject.has("applymsg")) {
                        record.applyMsgs = parseApplyMessages(context, jsonObject.get("applymsg").getAsJsonObject(), record.processTypeId);
                    }
                    if (jsonObject.has("actExts")) {
                        record.approvalSteps = parseApprovalSteps(jsonObject.get("actExts").getAsJsonArray());
                    }
                    if (jsonObject.has("addApproval")) {
                        record.addApproval = jsonObject.get("addApproval").getAsInt();
                    }
                    if (jsonObject.has("hasAddApproval")) {
                        record.hasAddApproval = jsonObject.get("hasAddApproval").getAsInt();
                    }
                    if (jsonObject.has("comments")) {
                        record.approvalRecords = parseApprovalRecords(jsonObject.get("comments").getAsJsonArray());
                    }
                    if (jsonObject.has("attachs")) {
                        record.attachments = parseAttachments(jsonObject.get("attachs").getAsJsonArray());
                    }
                    // currentRecord is filled before addJumpSteps runs, because that method
                    // compares its seqNo with the head of the approval record list.
                    if (jsonObject.has("curDealUser")) {
                        record.currentRecord = parseCurrentDealUser(jsonObject.get("curDealUser").getAsJsonObject());
                    }
                    // 当前审批人被跳过了嘛
                    addJumpSteps(record);
                }
            }
        } catch (Exception e) {
            // Failures after the record was created are swallowed here, so the return value alone
            // does not tell a partial record from a complete one.
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Rebuilds ret.approvalRecords with extra entries whose opt is "jump" and whose taskName is a
     * resource title followed by the names of skipped approval steps. Nothing changes unless ret,
     * approvalSteps and approvalRecords are all non-null. Step names are taken from approvalSteps
     * by position, and indices past its end are skipped.
     */
    public static void addJumpSteps(ProcessDetail ret) {
        if (ret == null || ret.approvalSteps == null || ret.approvalRecords == null) {
            return;
        }
        // Filled with addFirst while walking backwards, so the records keep their original order
        // and each jump entry lands directly in front of the apply record that produced it.
        LinkedList<ApprovalRecordEntity> newList = new LinkedList<ApprovalRecordEntity>();
        String jumpMsg = MoaApplication.getInstance2().getResources().getString(R.string.workflow_jump_steps_title);
        jumpMsg += " ";
        // Example: records [A seqNo 4, B seqNo 1 opt firstApply]. At p = 1, B is added; its
        // neighbour A has seqNo 4, above 2 and above 1, so a jump naming approvalSteps 0 and 1
        // goes in front of B. At p = 0, A is added, giving [A, jump, B].
        for (int p = ret.approvalRecords.size() - 1; p >= 0; p--) {
            ApprovalRecordEntity record = ret.approvalRecords.get(p);
            newList.addFirst(record);
            if (!"1".equals(record.seqNo)) {// 如果当前不是第一个节点 不需要显示跳过哪些步骤
                continue;
            }
            // The record compared is the one before it in the list, at index p - 1; at index 0
            // there is none, so no jump can be inserted there.
            int nextIndex = p - 1;
            if (nextIndex < 0) {
                continue;
            }
            boolean isMyJump = "firstApply".equals(record.opt) || "reApply".equals(record.opt);// 是不是第一次申请或者重新申请步骤
            if (!isMyJump) {
                continue;
            }
            ApprovalRecordEntity nextRecord = ret.approvalRecords.get(nextIndex);
            try {
                // seqNo values are strings; a null or non-numeric one throws here, and the catch
                // moves on to the next record without adding a jump entry.
                int seqCurr = Integer.parseInt(record.seqNo);
                int seqNext = Integer.parseInt(nextRecord.seqNo);
                // A neighbouring seqNo of 3 names one step (index 0), and a seqNo of 5 names three
                // (indices 0 to 2); a seqNo of 2 or less adds nothing.
                if (seqNext > 2 && seqCurr < seqNext) {// 发生跳转
                    ApprovalRecordEntity recordJump = new ApprovalRecordEntity();
                    recordJump.opt = "jump";
                    String info = "";
                    // Bounded by the size of the step list, so a seqNo larger than the number of
                    // steps names only the steps that exist.
                    for (int j = 0; j < seqNext - 2; j++) {
                        if (j < ret.approvalSteps.size()) {
                            info += ret.approvalSteps.get(j).taskName + "、";
                        }
                    }
                    // Drops the separator added after the last name; when no name was added, info
                    // stays empty and lastIndexOf returns -1.
                    int lastP = info.lastIndexOf("、");
                    if (lastP > 0) {
                        info = info.substring(0, info.length() - 1);
                    }
                    recordJump.taskName = jumpMsg + info;
                    newList.addFirst(recordJump);
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        // 判断批复介质是否跳过第一个节点
        if (ret.currentRecord != null && !isNullOrEmptySeqNo(ret.currentRecord.seqNo) && newList.size() > 0 && !isNullOrEmptySeqNo(newList.get(0).seqNo)) {
            // This block handles the current handler and runs only when currentRecord and the head
            // of newList both carry a seqNo that is neither empty nor the text null.
            try {
                int curDealSeqNo = Integer.parseInt(ret.currentRecord.seqNo);
                ApprovalRecordEntity headRecord = newList.get(0);
                int firstSeqNo = Integer.parseInt(headRecord.seqNo);
                // Example: head seqNo 1 with opt reApply and current seqNo 4 gives 4 - 1 = 3 > 1,
                // so the loop below runs j = 0 and 1 and names two steps. A current seqNo of 2
                // gives a difference of 1 and adds nothing.
                if (firstSeqNo == 1 && curDealSeqNo - firstSeqNo > 1
                        && ("firstApply".equals(headRecord.opt) || "reApply".equals(headRecord.opt))) {
                    ApprovalRecordEntity recordJump = new ApprovalRecordEntity();
                    recordJump.opt = "jump";
                    String info = "";
                    // Starts at firstSeqNo - 1, which is always 0 here because the condition above
                    // requires firstSeqNo to be 1.
                    for (int j = firstSeqNo - 1; j < curDealSeqNo - 2; j++) {
                        if (j < ret.approvalSteps.size()) {
                            info += ret.approvalSteps.get(j).taskName + "、";
                        }
                    }
                    int lastPos = info.lastIndexOf("、");
                    if (lastPos > 0) {
                        info = info.substring(0, info.length() - 1);
                    }
                    recordJump.taskName = jumpMsg + info;
                    // Placed at the very front, ahead of the apply record; this block adds at most
                    // one entry.
                    newList.addFirst(recordJump);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // ret.approvalRecords is refilled instead of reassigned, so anyone holding this list object sees
        // the new contents.
        ret.approvalRecords.clear();
        ret.approvalRecords.addAll(newList);
    }

    /**
     * Treats the literal text null in any letter case as missing, in addition to null and the
     * empty string.
     */
    private static boolean isNullOrEmptySeqNo(String seqNo) {
        boolean ret;
        if ("null".equalsIgnoreCase(seqNo)) {
            ret = true;
        } else {
            ret = TextUtils.isEmpty(seqNo);
        }
        return ret;
    }

    /**
     * Binds the whole array to ApprovalStepEntity objects through Gson's field mapping. Returns
     * null for a null or empty array or when binding fails, never an empty list.
     */
    private static ArrayList<ApprovalStepEntity> parseApprovalSteps(JsonArray jsonArray) {
        ArrayList<ApprovalStepEntity> list = null;
        try {
            if (jsonArray != null && jsonArray.size() > 0) {
                Gson gson = new Gson();
                list = gson.fromJson(jsonArray, new TypeToken<ArrayList<ApprovalStepEntity>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Pairs the field definitions under view with the values under data, keyed by each entry's
     * itemId, and picks a decoding for each value from its xtype, id or label. Returns null for a
     * null object, for a missing view array, or on a failure outside the per-field try blocks;
     * otherwise only the entries that ended up with a value.
     */
    private static ArrayList<ApplyMsgEntity> parseApplyMessages(Context context, JsonObject jsonObject, String typeId) {
        try {
            if (jsonObject == null || jsonObject.isJsonNull()) {
                return null;
            }
            ArrayList<ApplyMsgEntity> ret = null;
            if (jsonObject.has("view")) {
                // view must be an array; each element is bound to an ApplyMsgEntity by field name.
                JsonArray viewObj = jsonObject.get("view").getAsJsonArray();
                Gson gson = new Gson();
                ret = gson.fromJson(viewObj, new TypeToken<ArrayList<ApplyMsgEntity>>() {
                }.getType());
            }
            Gson gson = new Gson();
            HashMap<String, Object> map = null;
            if (jsonObject.has("data")) {
                JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                // Gson maps an untyped object into plain Java values: nested objects become
                // LinkedTreeMap, arrays become ArrayList and numbers become Double. The instanceof
                // checks and casts below rely on these types.
                map = gson.fromJson(dataObj, new TypeToken<HashMap<String, Object>>() {
                }.getType());
            }
            // Without a data map no values are decoded, so entries reach the filter below with
            // only what the view JSON itself supplied.
            if (ret != null && map != null) {
                for (ApplyMsgEntity apply : ret) {
                    // 图片显示
                    if ("photofield".equals(apply.xtype)) {
                        // The image list is decoded from the value's toString form. A missing
                        // itemId makes toString throw, which is caught and leaves fieldImageArray
                        // null.
                        try {
                            Gson gson1 = new Gson();
                            Type fieldImageArrayType = new TypeToken<ArrayList<ImageInfoEntity>>() {
                            }.getType();
                            apply.fieldImageArray = gson1.fromJson(map.get(apply.itemId).toString(), fieldImageArrayType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Falls back to treating the raw value as a list of strings when no
                            // image list could be decoded.
                            if (apply.fieldImageArray == null) {
                                apply.fieldArrayValue = (ArrayList<String>) map.get(apply.itemId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("attendance-list".equals(apply.xtype)
                            || "legwork-list".equals(apply.xtype)
                            || (apply.xtype != null && apply.xtype.contains("-list"))) {// 外勤或者考勤类型

                        // The -list test matches any xtype containing that text, which also covers
                        // the two named types. Only list values are handled; any other value
                        // leaves the entry unset.
                        try {
                            Object valueObj = map.get(apply.itemId);
                            if (valueObj instanceof ArrayList<?>) {
                                ArrayList<?> array = (ArrayList<?>) valueObj;
                                // Only the first element is checked. When it is a map, every
                                // element is read as a map and its text entry is wrapped in the
                                // bracket pair, so [{text: Gate}] becomes a one-element string
                                // list. A later element that is not a map throws, and the catch
                                // leaves fieldArrayValue unset.
                                if (array != null && array.size() > 0 && array.get(0) instanceof LinkedTreeMap<?, ?>) {
                                    ArrayList<String> stringArray = new ArrayList<String>();
                                    for (Object o : array) {
                                        LinkedTreeMap<?, ?> tree = (LinkedTreeMap<?, ?>) o;
                                        Object position = tree.get("text");
                                        String text = (String) position;// 找到这一条
                                        text = "【" + text + "】";// 前面加上中括号
                                        stringArray.add(text);
                                    }
                                    apply.fieldArrayValue = stringArray;
                                } else {
                                    // Lists of plain values are kept as they are; the generic cast
                                    // is unchecked, so elements are not verified to be strings.
                                    apply.fieldArrayValue = (ArrayList<String>) valueObj;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("travel".equals(apply.xtype)) {// 行程安排
                        try {
                            Object tmpObj = map.get(apply.itemId);
                            if (tmpObj instanceof ArrayList<?>) {
                                // Each trip stays a LinkedTreeMap as Gson produced it; the cast
                                // does not check the key and value types.
                                apply.fieldMapValue = (ArrayList<LinkedTreeMap<String, String>>) tmpObj;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (map.get(apply.itemId) instanceof ArrayList<?>) {
                        apply.fieldArrayValue = (ArrayList<String>) map.get(apply.itemId);
                    } else if ("leavetype".equals(apply.xtype)) {
                        // The stored value is a leave type code, shown through getLeaveTypeName
                        // and kept as the code itself when no name is found. A value that is not a
                        // string fails this cast; only the outer catch handles that, so the whole
                        // method returns null.
                        String leaveTypeCode = (String) map.get(apply.itemId);
                        if (!TextUtils.isEmpty(leaveTypeCode)) {
                            String label = WorkflowLeaveTypeListActivity.getLeaveTypeName(leaveTypeCode);
                            if (!TextUtils.isEmpty(label)) {
                                apply.fieldValue = label;
                            } else {
                                apply.fieldValue = leaveTypeCode;
                            }
                        } else {
                            apply.fieldValue = "";
                        }
                    } else if ("leavetime".equals(apply.id) && map.get(apply.itemId) instanceof String) {// 请假时间
                        // Matched by id rather than xtype, and only for string values;
                        // formatLeaveTime builds the display text.
                        apply.fieldValue = ApplyRequestHelper.formatLeaveTime(context, (String) map.get(apply.itemId));
                    } else if ("delprocess".equals(apply.xtype)) {// 关联流程
                        try {
                            // The map value is written back to JSON and bound to ProcessShortInfo,
                            // which turns the untyped tree into the typed object.
                            apply.processShortInfo = gson.fromJson(gson.toJson(map.get(apply.itemId)), ProcessShortInfo.class);
                            if (apply.processShortInfo != null) {
                                // lastUpdateDate arrives as a 14-digit yyyyMMddHHmmss string;
                                // formatTimestamp replaces it with the display form, or with an
                                // empty string when it is missing or unreadable.
                                apply.processShortInfo.lastUpdateDate = formatTimestamp(apply.processShortInfo.lastUpdateDate);
                            }
                            if (apply.processShortInfo != null && apply.processShortInfo.ownerContact == null) {
                                // The owner contact is looked up only when the bound data did not
                                // include one.
                                apply.processShortInfo.ownerContact = findContact(apply.processShortInfo.processId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("delReim".equals(apply.xtype)) {// 费用报销申请字段
                        try {
                            // Same round trip as for delprocess, bound to ExpenseShortInfo; the
                            // contact is resolved from uid only when absent.
                            apply.expenseShortInfo = gson.fromJson(gson.toJson(map.get(apply.itemId)), ExpenseShortInfo.class);
                            if (apply.expenseShortInfo != null && apply.expenseShortInfo.contact == null) {
                                apply.expenseShortInfo.contact = findContact(apply.expenseShortInfo.uid);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("locationfield".equals(apply.xtype)) {// 位置信息
                        // Location and customer values are handed on as JSON text; Gson writes a
                        // missing value as the text null.
                        apply.locationPointInfo = ItemField.parseLocation(gson.toJson(map.get(apply.itemId)));
                    } else if ("customerfield".equals(apply.xtype)) {
                        apply.itemCustomerValues = ItemField.parseCustomerValues(gson.toJson(map.get(apply.itemId)));
                    } else if ("jsonData".equals(apply.xtype)) {// 新建类型动态解析
                        // typeId is the processTypeId passed in by parseWorkflow; a non-null
                        // result in extendData is enough on its own to keep the entry in the final
                        // list.
                        apply.extendData = TypedApplyDataParser.parseTypedEntity(typeId, apply, map);
                    } else {
                        // A non-string value makes the cast fail, and fieldText stays "". The entry is
                        // then dropped by the filter below unless another field is set.
                        String fieldText = "";
                        try {
                            fieldText = (String) map.get(apply.itemId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Fields whose label equals one of five text resources get runs of blank
                        // lines collapsed by normalizeNewlines; every other string is used
                        // unchanged. The labels come from the given Context, so the match depends
                        // on its resources.
                        if (context.getString(R.string.workflow_reason_lable).equals(apply.label) && !TextUtils.isEmpty(fieldText)) {
                            apply.fieldValue = normalizeNewlines(fieldText);
                        } else if (context.getString(R.string.leave_office_leave_reason).equals(apply.label) && !TextUtils.isEmpty(fieldText)) {
                            apply.fieldValue = normalizeNewlines(fieldText);
                        } else if (context.getString(R.string.leave_office_handover_matters).equals(apply.label) && !TextUtils.isEmpty(fieldText)) {
                            apply.fieldValue = normalizeNewlines(fieldText);
                        } else if (context.getString(R.string.regular_work_summary).equals(apply.label) && !TextUtils.isEmpty(fieldText)) {
                            apply.fieldValue = normalizeNewlines(fieldText);
                        } else if (context.getString(R.string.regular_work_suggest).equals(apply.label) && !TextUtils.isEmpty(fieldText)) {
                            apply.fieldValue = normalizeNewlines(fieldText);
                        } else {
                            apply.fieldValue = fieldText;
                        }
                        // 报销字段：解析审批人、出纳和申请人
                        if ("reimburse".equals(apply.id)) {
                            // For the reimburse id, the field value is itself a JSON object
                            // holding approver ids, a cashier id and the applicant id.
                            String approve = apply.fieldValue;
                            try {
                                // A value that is not a JSON object throws here; the catch at the
                                // end keeps the plain fieldValue and skips the contact lookups.
                                JsonObject jsonObj = new JsonParser().parse(approve).getAsJsonObject();
                                if (jsonObj == null) {
                                    // continue moves on to the next entry of the outer loop.
                                    continue;
                                }
                                List<String> resList = null;
                                if (jsonObj.has("approve")) {

                                    Type type = new TypeToken<ArrayList<String>>() {
                                    }.getType();
                                    // approve may come as a string containing a JSON array or as
                                    // an array itself: the first attempt handles the string form,
                                    // and the fallback binds the element directly.
                                    try {
                                        resList = new Gson().fromJson(jsonObj.get("approve").getAsString(), type);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        resList = new Gson().fromJson(jsonObj.get("approve"), type);
                                    }
                                }
                                // fillContact resolves all approver ids in one call; the loop
                                // below then orders the contacts to match resList.
                                List<Contact> resCons = apply.fillContact((ArrayList<String>) resList);
                                if (resList != null) {// 设置审批人
                                    apply.approvalPersons = new ArrayList<Contact>();
                                    // Result order follows resList, and each id is matched against
                                    // serverId rendered as text. Example: resList ["12", "7"] with
                                    // contacts 7 and 12 gives approvalPersons [12, 7]. An id with
                                    // no contact is left out, and a null id is skipped.
                                    for (String id : (ArrayList<String>) resList) {
                                        for (Contact c : resCons) {
                                            if (id == null) {
                                                continue;
                                            }
                                            if (id.equals("" + c.serverId)) {
                                                apply.approvalPersons.add(c);
                                            }
                                        }
                                    }
                                }
                                // Cashier and applicant are single ids wrapped in a one-element
                                // list for fillContact; only the first returned contact is used,
                                // and nothing is set when none is found.
                                if (jsonObj.has("cashier")) {// 设置出纳
                                    String cashier = jsonObj.get("cashier").getAsString();
                                    ArrayList<String> uids = new ArrayList<String>();
                                    uids.add(cashier);
                                    List<Contact> contactList = apply.fillContact(uids);
                                    if (contactList != null && contactList.size() > 0) {
                                        apply.cashier = contactList.get(0);
                                    }
                                }
                                // reimPid follows the same one-id lookup as the cashier and fills
                                // reimPerson.
                                if (jsonObj.has("reimPid")) {// 设置申请人
                                    String reimPid = jsonObj.get("reimPid").getAsString();
                                    ArrayList<String> uids = new ArrayList<String>();
                                    uids.add(reimPid);
                                    List<Contact> contactList = apply.fillContact(uids);
                                    if (contactList != null && contactList.size() > 0) {
                                        apply.reimPerson = contactList.get(0);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Drops entries that got no value of any kind, so an empty list is returned when
            // nothing matched. A null ret, from a missing view, is returned as is.
            if (ret != null) {
                ArrayList<ApplyMsgEntity> list = new ArrayList<ApplyMsgEntity>();
                for (ApplyMsgEntity i : ret) {
                    // An empty fieldValue counts as no value, but an empty list or map in the
                    // other fields still counts, since those are only checked for null.
                    boolean valid = !TextUtils.isEmpty(i.fieldValue) || i.fieldArrayValue != null || i.fieldImageArray != null || i.fieldMapValue != null || i.processShortInfo != null || i.expenseShortInfo != null || i.locationPointInfo != null || i.itemCustomerValues != null;
                    if (valid || i.extendData != null) {// 有效输入
                        list.add(i);
                    }
                }
                return list;
            } else {
                return ret;
            }
        } catch (Exception e) {
            // Reached by failures outside the per-field try blocks, such as a view that is not an
            // array, data that is not an object, or a non-string leavetype value; the whole result
            // becomes null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a 14-digit stamp (four-digit year, then month, day, hour, minute, second) and returns
     * TimeUtils.formatTime of its epoch milliseconds as a string. Null, empty or unparseable input
     * gives an empty string. The stamp is read in the device's default time zone, which
     * SimpleDateFormat uses unless told otherwise.
     */
    public static String formatTimestamp(String timestamp) {
        // A new formatter is built on each call, so no SimpleDateFormat instance and its parse
        // state are shared between calls. Locale.UK keeps the digit and calendar rules independent
        // of the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
        try {
            if (!TextUtils.isEmpty(timestamp)) {
                Date date = format.parse(timestamp);
                if (date != null) {
                    long time = date.getTime();
                    // Appending an empty string turns whatever formatTime returns into a String.
                    return TimeUtils.formatTime(time) + "";
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds one ApprovalRecordEntity per element by reading each key by hand, then resolves
     * contacts for the record and its comment logs. An element that throws before list.add is
     * logged and left out, so the result can be shorter than the array. Returns null for a null or
     * empty array, not an empty list.
     */
    private static ArrayList<ApprovalRecordEntity> parseApprovalRecords(JsonArray jsonArray) {
        ArrayList<ApprovalRecordEntity> list = null;
        if (jsonArray != null && jsonArray.size() > 0) {
            list = new ArrayList<ApprovalRecordEntity>();
            Gson gson = new Gson();
            for (JsonElement i : jsonArray) {
                try {
                    JsonObject jsonObject = i.getAsJsonObject();
                    if (jsonObject == null || jsonObject.isJsonNull()) {
                        continue;
                    }
                    ApprovalRecordEntity record = new ApprovalRecordEntity();
                    if (jsonObject.has("cid")) {
                        record.cid = jsonObject.get("cid").getAsString();
                    }
                    if (jsonObject.has("uid")) {
                        record.uid = jsonObject.get("uid").getAsString();
                    }
                    if (jsonObject.has("realName") && !jsonObject.get("realName").isJsonNull()) {
                        record.realName = jsonObject.get("realName").getAsString();
                    }
                    if (jsonObject.has("canReject") && !jsonObject.get("canReject").isJsonNull()) {
                        record.canReject = jsonObject.get("canReject").getAsBoolean();
                    }
                    if (jsonObject.has("rejectTo") && !jsonObject.get("rejectTo").isJsonNull()) {
                        record.rejectTo = jsonObject.get("rejectTo").getAsString();
                    }
                    if (jsonObject.has("reason") && !jsonObject.get("reason").isJsonNull()) {
                        record.reason = jsonObject.get("reason").getAsString();
                        if (!TextUtils.isEmpty(record.reason)) {
                            // Every run of whitespace, line breaks included, becomes one space: a
                            // reason of "ok\n\n  thanks" becomes "ok thanks".
                            record.reason = record.reason.replaceAll("\\s+", " ");
                        }
                    }
                    if (jsonObject.has("img") && !jsonObject.get("img").isJsonNull()) {
                        record.img = jsonObject.get("img").getAsString();
                    }
                    if (jsonObject.has("dealTime") && !jsonObject.get("dealTime").isJsonNull()) {
                        record.dealTime = jsonObject.get("dealTime").getAsString();
                    }

                    // 申请批复信息中的部门、职位信息
                    if (jsonObject.has("department") && !jsonObject.get("department").isJsonNull()) {
                        record.department = jsonObject.get("department").getAsString();
                    }
                    if (jsonObject.has("title") && !jsonObject.get("title").isJsonNull()) {
                        record.title = jsonObject.get("title").getAsString();
                    }

                    if (jsonObject.has("opinion") && !jsonObject.get("opinion").isJsonNull()) {
                        record.opinion = jsonObject.get("opinion").getAsString();
                    }
                    if (jsonObject.has("opt") && !jsonObject.get("opt").isJsonNull()) {
                        record.opt = jsonObject.get("opt").getAsString();
                    }
                    if (jsonObject.has("taskName") && !jsonObject.get("taskName").isJsonNull()) {
                        record.taskName = jsonObject.get("taskName").getAsString();
                    }
                    if (jsonObject.has("seqNo")) {
                        record.seqNo = jsonObject.get("seqNo").getAsString();
                    }
                    if (jsonObject.has("signature")) {
                        record.signature = jsonObject.get("signature").getAsString();
                    }
                    // 审批的附加评论信息
                    if (jsonObject.has("logs")) {
                        try {
                            // logs is bound to ApprovalRecord objects; a failure is logged and
                            // leaves commentLogs unset without dropping the record.
                            record.commentLogs = gson.fromJson(jsonObject.get("logs"), new TypeToken<ArrayList<ApprovalRecord>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.error("workflow", "commentLogs: " + e.toString());
                        }
                    }

                    try {// 找到提交人
                        // uid must be a decimal long. A missing or non-numeric uid throws
                        // NumberFormatException here, and because the comment-log loop shares this
                        // try, its contact lookups and reason cleanup are skipped too. The same
                        // happens from the first log whose userId cannot be parsed.
                        record.submitContact = findContact(Long.parseLong(record.uid));

                        if (record.commentLogs != null && record.commentLogs.size() > 0) {// 找到评论相关信息
                            for (ApprovalRecord rec : record.commentLogs) {
                                rec.submitContact = findContact(Long.parseLong(rec.userId));
                                if (rec != null && !TextUtils.isEmpty(rec.reason)) {
                                    rec.reason = normalizeNewlines(rec.reason);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached even when a contact lookup failed, so a record can lack
                    // submitContact.
                    list.add(record);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("parseRecords", e.toString());
                }
            }
        }
        return list;
    }

    public static String normalizeNewlines(String str) {
        // Collapses two or more consecutive line breaks, with any whitespace between them, into
        // one CRLF, while a single line break is kept. Example: "a\n\n\nb" becomes "a\r\nb", but
        // "a\nb" stays as is. Null becomes an empty string.
        return str == null ? "" : str.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n");
    }

    /**
     * Reads the applicant header; missing or null keys stay unset, and only a getAs failure makes
     * it return null.
     */
    private static WorkflowTextInfo parseHeadInfo(JsonObject jsonObj) {
        try {
            if (jsonObj == null || jsonObj.isJsonNull()) {
                return null;
            }
            WorkflowTextInfo record = new WorkflowTextInfo();
            if (jsonObj.has("realName") && !jsonObj.get("realName").isJsonNull()) {
                record.realName = jsonObj.get("realName").getAsString();
            }
            if (jsonObj.has("department") && !jsonObj.get("department").isJsonNull()) {
                record.department = jsonObj.get("department").getAsString();
            }
            if (jsonObj.has("title") && !jsonObj.get("title").isJsonNull()) {
                record.title = jsonObj.get("title").getAsString();
            }
            if (jsonObj.has("applyTime") && !jsonObj.get("applyTime").isJsonNull()) {
                record.applyTime = jsonObj.get("applyTime").getAsString();
            }
            if (jsonObj.has("img") && !jsonObj.get("img").isJsonNull()) {
                record.img = jsonObj.get("img").getAsString();
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps name, size and hash to fileName, fileSize and fileHash. A failing element discards the
     * whole list and returns null, unlike parseApprovalRecords, which drops only the bad element.
     * Null or empty input also gives null.
     */
    private static ArrayList<AttachmentInfo> parseAttachments(JsonArray jsonArray) {
        ArrayList<AttachmentInfo> list = null;
        try {
            if (jsonArray != null && jsonArray.size() > 0) {
                list = new ArrayList<AttachmentInfo>();
                for (JsonElement e : jsonArray) {
                    AttachmentInfo attach = new AttachmentInfo();
                    JsonObject tmp = e.getAsJsonObject();
                    if (tmp.has("name") && !tmp.get("name").isJsonNull()) {
                        attach.fileName = tmp.get("name").getAsString();
                    }
                    if (tmp.has("size")) {
                        attach.fileSize = tmp.get("size").getAsString();
                    }
                    if (tmp.has("hash")) {
                        attach.fileHash = tmp.get("hash").getAsString();
                    }
                    list.add(attach);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    /**
     * Fills label and value from permInfo; a JSON null in either key makes getAsString throw, and
     * the method returns null.
     */
    private static LabelValue parseLabelValue(JsonObject jsonObj) {
        try {
            if (jsonObj == null || jsonObj.isJsonNull()) {
                return null;
            }
            LabelValue record = new LabelValue();
            if (jsonObj.has("label")) {
                record.label = jsonObj.get("label").getAsString();
            }
            if (jsonObj.has("value")) {
                record.value = jsonObj.get("value").getAsString();
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The server keys end in ID while the fields end in Id, e.g. nextTaskID goes to nextTaskId.
     * Returns null for a null object or when any value has the wrong type.
     */
    private static NextTaskInfo parseNextAssign(JsonObject jsonObject) {
        try {
            if (jsonObject == null || jsonObject.isJsonNull()) {
                return null;
            }

            NextTaskInfo record = new NextTaskInfo();
            if (jsonObject.has("needAssign")) {
                record.needAssign = jsonObject.get("needAssign").getAsBoolean();
            }
            if (jsonObject.has("nextTaskID")) {
                record.nextTaskId = jsonObject.get("nextTaskID").getAsString();
            }
            if (jsonObject.has("nextTaskName") && !jsonObject.get("nextTaskName").isJsonNull()) {
                record.nextTaskName = jsonObject.get("nextTaskName").getAsString();
            }
            if (jsonObject.has("nextExecutorID")) {
                record.nextExecutorId = jsonObject.get("nextExecutorID").getAsString();
            }
            if (jsonObject.has("nextExecutorName") && !jsonObject.get("nextExecutorName").isJsonNull()) {
                record.nextExecutorName = jsonObject.get("nextExecutorName").getAsString();
            }
            if (jsonObject.has("assignTaskID")) {
                record.assignTaskId = jsonObject.get("assignTaskID").getAsString();
            }
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns the current handler into an ApprovalRecordEntity so addJumpSteps can compare it with
     * approval records. taskId is stored in cid, and opt is set to currentProcessing on every
     * successful parse. Returns null for a null object or a failure outside the users block.
     */
    private static ApprovalRecordEntity parseCurrentDealUser(JsonObject jsonObject) {
        try {
            if (jsonObject == null || jsonObject.isJsonNull()) {
                return null;
            }

            ApprovalRecordEntity record = new ApprovalRecordEntity();
            if (jsonObject.has("uid")) {
                record.uid = jsonObject.get("uid").getAsString();
            }
            if (jsonObject.has("realName") && !jsonObject.get("realName").isJsonNull()) {
                record.realName = jsonObject.get("realName").getAsString();
            }
            if (jsonObject.has("taskName") && !jsonObject.get("taskName").isJsonNull()) {
                record.taskName = jsonObject.get("taskName").getAsString();
            }
            if (jsonObject.has("taskId") && !jsonObject.get("taskId").isJsonNull()) {
                record.cid = jsonObject.get("taskId").getAsString();
            }
            if (jsonObject.has("img")) {
                record.img = jsonObject.get("img").getAsString();
            }
            if (jsonObject.has("seqNo")) {
                record.seqNo = jsonObject.get("seqNo").getAsString();
            }
            if (jsonObject.has("signature")) {
                record.signature = jsonObject.get("signature").getAsString();
            }
            // 多人待办信息
            if (jsonObject.has("users")) {
                try {
                    // users lists everyone the task is pending with; each gets its contact from
                    // findContact(userId). A binding or lookup failure is logged and leaves the
                    // rest of the record intact.
                    record.users = new Gson().fromJson(jsonObject.get("users"), new TypeToken<List<UidContact>>() {
                    }.getType());
                    if (record.users != null && record.users.size() > 0) {
                        for (UidContact uidcCont : record.users) {
                            uidcCont.contact = findContact(uidcCont.userId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("workflow", "curDealUser-->users: " + e.toString());
                }
            }
            record.opt = "currentProcessing";
            return record;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first contact that ContactService.queryContacts gives for one uid, or null when
     * there is none. loadContacts is called before queryContacts for the same id.
     */
    public static Contact findContact(long uid) {
        Set<Long> set = new HashSet<Long>();
        set.add(uid);
        // tmp is a separate copy of the id set, so the set passed to queryContacts is unaffected
        // by anything loadContacts does with its argument.
        Set<Long> tmp = new HashSet<Long>();
        tmp.addAll(set);
        ContactService.loadContacts(set);
        List<Contact> list = ContactService.queryContacts(tmp);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Bulk form of findContact: uids goes to loadContacts, and a copy taken beforehand goes to
     * queryContacts. The result is whatever queryContacts returns, with no null check.
     */
    public static List<Contact> findContacts(Set<Long> uids) {
        Set<Long> tmp = new HashSet<Long>();
        tmp.addAll(uids);
        ContactService.loadContacts(uids);
        return ContactService.queryContacts(tmp);
    }

    /**
     * Looks up one customer locally first; only when nothing is found does it call
     * fetchCustomersSync and take the first customer its callback delivered. Returns null when
     * both give nothing.
     */
    public static Customer findCustomer(long id) {
        Set<Long> set = new HashSet<Long>();
        set.add(id);
        List<Customer> list = CustomerService.queryCustomers(set);
        Customer record = null;
        if (list != null && list.size() > 0) {
            record = list.get(0);
        } else {// 本地查询为空时，通过回调获取
            final List<Customer> customers = new ArrayList<Customer>();
            // customers is read right after this call returns, so only results delivered during
            // the call are used; a later delivery does not change the return value. Error results
            // and null lists are ignored.
            CustomerService.fetchCustomersSync(set, new Callback() {
                @SuppressWarnings("unchecked")
                @Override
                public <T> void deliver(CallbackInfo<T> callBackInfo) {
                    try {
                        if (!callBackInfo.error && callBackInfo.dataList != null) {
                            customers.addAll((List<Customer>) callBackInfo.dataList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, false);
            if (customers != null && customers.size() > 0) {
                record = customers.get(0);
            }
        }
        return record;
    }
}
