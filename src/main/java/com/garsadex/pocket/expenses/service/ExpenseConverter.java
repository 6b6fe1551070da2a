/*
 * Converts expense data between server JSON records, local objects, request objects and view
 * objects, using only static methods and no shared state. Purchase types move between a local
 * PurchaseType and two JSON shapes: ConsumeTypeJson carries its icon as a JSON string that is
 * parsed or written through GsonUtils, while ConsumeTypeDetailJson embeds the icon as an object.
 * Purchases are read from ConsumeJson, whose type and attachments also arrive as JSON strings, and
 * are written to save or update requests the same way. After a save or update, the server's reply
 * is applied back onto the same Purchase. Reimbursement records become ApprovalStep objects or
 * Expense objects with local status codes.
 */
package com.garsadex.pocket.expenses.service;

import android.support.annotation.NonNull;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.json.ConsumeJson;
import com.garsadex.pocket.expenses.json.ConsumeTypeDetailJson;
import com.garsadex.pocket.expenses.json.ConsumeTypeJson;
import com.garsadex.pocket.expenses.json.PictureJson;
import com.garsadex.pocket.expenses.json.ReimDelJson;
import com.garsadex.pocket.expenses.json.ReimProcessJson;
import com.garsadex.pocket.expenses.net.request.ConsumeSaveRequest;
import com.garsadex.pocket.expenses.net.request.ConsumeUpdateRequest;
import com.garsadex.pocket.expenses.net.request.ReimburseSubmitRequest;
import com.garsadex.pocket.expenses.net.response.CreatedRecordResponse;
import com.garsadex.pocket.expenses.net.response.ModifyDateResponse;
import com.garsadex.pocket.expenses.net.response.ReimDefineListResponse;
import com.garsadex.pocket.expenses.net.response.ReimburseDetailResponse;
import com.garsadex.pocket.expenses.pojo.ApprovalStep;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.pojo.PurchaseType;
import com.garsadex.pocket.expenses.vo.ExpenseDelLineVo;
import com.garsadex.pocket.expenses.vo.ExpenseDetailVo;
import com.garsadex.pocket.expenses.vo.PurchaseTypeVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用转换工具<br>
 * 1. net转pojo<br>
 * 2. pojo转net<br>
 * 3. pojo转vo<br>
 * 4. net转vo<br>
 */
public class ExpenseConverter {

    /**
     * Maps each element through toPurchaseType(ConsumeTypeJson). A null list gives null and an
     * empty list gives an empty list. Elements must be non-null, because that overload reads their
     * fields without a check.
     */
    public static List<PurchaseType> toPurchaseTypes(List<ConsumeTypeJson> json) {
        List<PurchaseType> pojos = null;
        if (json == null) {
            pojos = null;
        } else {
            pojos = new ArrayList<PurchaseType>();
            for (ConsumeTypeJson it : json) {
                pojos.add(toPurchaseType(it));
            }
        }
        return pojos;
    }

    /**
     * Inverse of toPurchaseTypes, with the same null rules. Each element must be non-null, because
     * toPurchaseTypeNet reads its fields directly.
     */
    public static List<ConsumeTypeJson> toPurchaseTypeNets(List<PurchaseType> pojo) {
        List<ConsumeTypeJson> json = null;
        if (pojo == null) {
            json = null;
        } else {
            json = new ArrayList<ConsumeTypeJson>();
            for (PurchaseType it : pojo) {
                json.add(toPurchaseTypeNet(it));
            }
        }
        return json;
    }

    /**
     * Unlike the ConsumeTypeJson overload, a null input here gives null instead of throwing.
     * typeId, version and sortId are copied only when present, so otherwise the new object keeps
     * its own initial values. color and type are copied even when they are null.
     */
    public static PurchaseType toPurchaseType(ConsumeTypeDetailJson json) {
        PurchaseType pojo = null;
        if (json == null) {
            pojo = null;
        } else {
            pojo = new PurchaseType();
            if (json.typeId != null) {
                pojo.serverId = json.typeId;
            }
            if (json.version != null) {
                pojo.version = json.version;
            }
            pojo.color = json.color;
            pojo.value = json.type;
            if (json.sortId != null) {
                pojo.sortId = json.sortId;
            }
            if (json.icon != null) {
                Attachment a = new Attachment();
                // String.getBytes() uses the platform default charset, matching the new
                // String(bytes) calls in toPurchaseTypeNet and toPurchaseTypeData. If an icon is
                // present but its typeInfo or value is null, this throws.
                a.attachInfo = json.icon.typeInfo.getBytes();
                a.attachValue = json.icon.value.getBytes();
                pojo.picture = a;
            }
        }
        return pojo;
    }

    /**
     * Same mapping as the detail overload, except that the icon is a JSON string in this shape and
     * has to be parsed first. A null argument throws at the first field access.
     */
    public static PurchaseType toPurchaseType(ConsumeTypeJson json) {
        PurchaseType pojo = new PurchaseType();
        if (json.typeId != null) {
            pojo.serverId = json.typeId;
        }
        if (json.version != null) {
            pojo.version = json.version;
        }
        pojo.color = json.color;
        pojo.value = json.type;
        if (json.sortId != null) {
            pojo.sortId = json.sortId;
        }
        if (json.icon != null) {
            // If parsing gives null, picture is left unset and no error is raised.
            ConsumeTypeJson.IconJson icon = GsonUtils.parseJson(json.icon, ConsumeTypeJson.IconJson.class);
            if (icon != null) {
                Attachment a = new Attachment();
                a.attachInfo = icon.typeInfo.getBytes();
                a.attachValue = icon.value.getBytes();
                pojo.picture = a;
            }
        }
        return pojo;
    }

    /**
     * Builds the string-icon shape. The stored attachment bytes are turned back into strings, then
     * serialized into one JSON string, which toPurchaseType(ConsumeTypeJson) can parse again.
     * picture's attachValue and attachInfo must both be non-null.
     */
    public static ConsumeTypeJson toPurchaseTypeNet(@NonNull PurchaseType pojo) {
        ConsumeTypeJson json = new ConsumeTypeJson();
        if (pojo.serverId != null) {
            json.typeId = pojo.serverId;
        }
        if (pojo.version != null) {
            json.version = pojo.version;
        }
        json.color = pojo.color;
        json.type = pojo.value;
        if (pojo.sortId != null) {
            json.sortId = pojo.sortId;
        }
        if (pojo.picture != null) {
            ConsumeTypeJson.IconJson icon = new ConsumeTypeJson.IconJson();
            icon.value = new String(pojo.picture.attachValue);
            icon.typeInfo = new String(pojo.picture.attachInfo);
            json.icon = GsonUtils.toJson(icon);
        }
        return json;
    }

    /**
     * Same as toPurchaseTypeNet, but the icon stays an object. Both request builders call this and
     * serialize the whole result into their consumeType string.
     */
    public static ConsumeTypeDetailJson toPurchaseTypeData(@NonNull PurchaseType pojo) {
        ConsumeTypeDetailJson json = new ConsumeTypeDetailJson();
        if (pojo.serverId != null) {
            json.typeId = pojo.serverId;
        }
        if (pojo.version != null) {
            json.version = pojo.version;
        }
        json.color = pojo.color;
        json.type = pojo.value;
        if (pojo.sortId != null) {
            json.sortId = pojo.sortId;
        }
        if (pojo.picture != null) {
            ConsumeTypeJson.IconJson icon = new ConsumeTypeJson.IconJson();
            icon.value = new String(pojo.picture.attachValue);
            icon.typeInfo = new String(pojo.picture.attachInfo);
            json.icon = icon;
        }
        return json;
    }

    /**
     * pojo转api
     */
    public static ConsumeSaveRequest toPurchaseDto(@NonNull Purchase pojo) {
        // Amount, date, description and flag are copied as they are. The type and the attachments
        // are each serialized to their own JSON string. An empty attachments list reaches
        // GsonUtils.toJson as null, because toAttachmentNets returns null for empty input.
        ConsumeSaveRequest dto = new ConsumeSaveRequest();
        dto.amount = pojo.amount;
        dto.consumeDate = pojo.purchaseDate;
        dto.description = pojo.description;
        dto.appFlagId = pojo.appFlagId;
        if (pojo.purchaseType != null) {
            dto.consumeType = GsonUtils.toJson(toPurchaseTypeData(pojo.purchaseType));
        }
        if (pojo.attachments != null) {
            dto.attrs = GsonUtils.toJson(toAttachmentNets(pojo.attachments));
        }
        return dto;
    }

    /**
     * pojo转api
     */
    public static ConsumeUpdateRequest toPurchaseUpdateDto(@NonNull Purchase pojo) {
        // Differs from toPurchaseDto in three ways: it sends serverId as consumeId, leaves
        // description unset when it is null, and leaves attrs unset when there are no attachments.
        ConsumeUpdateRequest dto = new ConsumeUpdateRequest();
        dto.consumeId = pojo.serverId;
        dto.amount = pojo.amount;
        dto.consumeDate = pojo.purchaseDate;
        dto.appFlagId = pojo.appFlagId;
        if (pojo.description != null) {
            dto.description = pojo.description;
        }
        if (pojo.purchaseType != null) {
            dto.consumeType = GsonUtils.toJson(toPurchaseTypeData(pojo.purchaseType));
        }
        // The isEmpty check keeps an empty attachment list from being passed to toJson as null, so
        // attrs stays unset.
        if (pojo.attachments != null && !pojo.attachments.isEmpty()) {
            dto.attrs = GsonUtils.toJson(toAttachmentNets(pojo.attachments));
        }
        return dto;
    }

    /**
     * List wrapper: a null list gives null. Elements must be non-null, since toExpenseDelLine
     * reads them directly.
     */
    public static List<ExpenseDelLineVo> toExpenseDelLines(List<ReimDelJson> json) {
        List<ExpenseDelLineVo> lines = null;
        if (json == null) {
            lines = null;
        } else {
            lines = new ArrayList<ExpenseDelLineVo>();
            for (ReimDelJson reimDel : json) {
                lines.add(toExpenseDelLine(reimDel));
            }
        }
        return lines;
    }

    /**
     * Copies only the fields that are present. When pid is present it becomes createdById, and
     * VoHelper.loadContact then runs on the line.
     */
    public static ExpenseDelLineVo toExpenseDelLine(@NonNull ReimDelJson json) {
        ExpenseDelLineVo line = new ExpenseDelLineVo();
        if (json.processInstId != null) {
            // Concatenating with "" turns the id into its text form, so 42 becomes "42".
            line.processInstId = json.processInstId + "";
        }
        if (json.processLastUpdateDate != null) {
            line.processLastUpdateDate = json.processLastUpdateDate;
        }
        if (json.delReason != null) {
            line.delReason = json.delReason;
        }
        if (json.totalAmount != null) {
            line.totalAmount = json.totalAmount;
        }
        if (json.reimTitle != null) {
            line.reimTitle = json.reimTitle;
        }
        if (json.reimbNumber != null) {
            line.reimbNumber = json.reimbNumber;
        }
        if (json.pid != null) {
            // createdById must be set before loadContact is called, because the contact is loaded
            // for this same line object.
            line.createdById = json.pid;
            VoHelper.loadContact(line);
        }
        return line;
    }

    /**
     * List wrapper: a null list gives null. Each element goes through toPurchase and must be
     * non-null.
     */
    public static List<Purchase> toPurchases(List<ConsumeJson> json) {
        List<Purchase> pojos = null;
        if (json == null) {
            pojos = null;
        } else {
            pojos = new ArrayList<Purchase>();
            for (ConsumeJson it : json) {
                pojos.add(toPurchase(it));
            }
        }
        return pojos;
    }

    /**
     * consumeType and attrs arrive as JSON strings and are parsed. If either parse gives null,
     * that field stays unset. Creator and modifier ids are converted to strings with toString.
     */
    public static Purchase toPurchase(@NonNull ConsumeJson json) {
        Purchase purchase = new Purchase();
        if (json.consumeId != null) {
            purchase.serverId = json.consumeId;
        }
        if (json.version != null) {
            purchase.version = json.version;
        }
        if (json.amount != null) {
            purchase.amount = json.amount;
        }
        if (json.consumeType != null) {
            // The parsed type goes through the null-tolerant ConsumeTypeDetailJson overload, which
            // keeps the embedded icon object.
            ConsumeTypeDetailJson type = GsonUtils.parseJson(json.consumeType, ConsumeTypeDetailJson.class);
            if (type != null) {
                purchase.purchaseType = toPurchaseType(type);
            }
        }
        if (json.consumeDate != null) {
            purchase.purchaseDate = json.consumeDate;
        }
        purchase.description = json.description;
        purchase.appFlagId = json.appFlagId;
        if (json.attrs != null) {
            // toAttachments returns null for an empty array, so a record whose attrs is an empty
            // list ends with null attachments, not an empty list.
            List<PictureJson> attachments = GsonUtils.parseJsonArray(json.attrs, PictureJson[].class);
            if (attachments != null) {
                purchase.attachments = toAttachments(attachments);
            }
        }
        if (json.createDate != null) {
            purchase.createdTime = json.createDate;
        }
        if (json.createPid != null) {
            purchase.createdBy = json.createPid.toString();
        }

        if (json.modifyDate != null) {
            purchase.updatedTime = json.modifyDate;
        }
        if (json.modifyPid != null) {
            purchase.updatedBy = json.modifyPid.toString();
        }

        // Every purchase built here is marked as successfully sent, whatever fields the record
        // had.
        purchase.sendStatus = SendStatus.SUCCESS;
        return purchase;
    }

    /**
     * List wrapper: a null list gives null. Elements must be non-null.
     */
    public static List<ExpenseDetailVo.ExpenseLine> toPurchaseDetailItems(List<ConsumeJson> json) {
        List<ExpenseDetailVo.ExpenseLine> details = null;
        if (json == null) {
            details = null;
        } else {
            details = new ArrayList<ExpenseDetailVo.ExpenseLine>();
            for (ConsumeJson it : json) {
                details.add(toPurchaseDetailItem(it));
            }
        }
        return details;
    }

    /**
     * Builds a view line rather than a Purchase. The parsed type is wrapped through
     * PurchaseTypeVo's factory, and each attachment becomes an image object through
     * PictureJson.toImageFile.
     */
    public static ExpenseDetailVo.ExpenseLine toPurchaseDetailItem(@NonNull ConsumeJson json) {
        ExpenseDetailVo.ExpenseLine line = new ExpenseDetailVo.ExpenseLine();
        if (json.consumeId != null) {
            line.lineId = json.consumeId;
        }
        if (json.consumeType != null) {
            ConsumeTypeDetailJson type = GsonUtils.parseJson(json.consumeType, ConsumeTypeDetailJson.class);
            if (type != null) {
                line.purchaseType = PurchaseTypeVo.PurchaseTypeFactory.fromPurchaseType(toPurchaseType(type));
            }
        }
        if (json.consumeDate != null) {
            line.purchaseTypeId = json.consumeDate;
        }
        line.name = json.description;
        if (json.amount != null) {
            line.lineAmount = json.amount;
        }
        if (json.attrs != null) {
            List<PictureJson> attachments = GsonUtils.parseJsonArray(json.attrs, PictureJson[].class);
            if (attachments != null) {
                for (PictureJson pic : attachments) {
                    ImJsonParser.ImPictureOrFile img = PictureJson.toImageFile(pic);
                    // Attachments that convert to null are skipped. The pictures list is expected
                    // to already exist on a new ExpenseLine, since it is only added to here.
                    if (img != null) {
                        line.pictures.add(img);
                    }
                }
            }
        }
        return line;
    }

    /**
     * 根据net更新pojo
     */
    public static void applyPurchaseSync(@NonNull Purchase pojo, @NonNull CreatedRecordResponse net) {
        //id、createDate、version
        if (net.id != null) {
            // id, create date and version are copied only when the reply carries them, so a
            // partial reply keeps the existing local values.
            pojo.serverId = net.id;
        }
        if (net.createDate != null) {
            pojo.createdTime = net.createDate;
        }
        if (net.version != null) {
            pojo.version = net.version;
        }
    }

    /**
     * 根据net更新pojo
     */
    public static void applyPurchaseUpdate(@NonNull Purchase pojo, @NonNull ModifyDateResponse net) {
        //modifyDate、version
        if (net.modifyDate != null) {
            // Only the modify date and version change. The server id and created time set at save
            // time stay as they were.
            pojo.updatedTime = net.modifyDate;
        }
        if (net.version != null) {
            pojo.version = net.version;
        }
    }

    /**
     * When hasReim equals 1, the step is marked done and receives the non-null approver ids and
     * the cashier. Any other value, including null, gives a step that is not done and gets
     * neither. pid is always the argument passed in, and serverId comes from reimDefineId when it
     * is present.
     */
    @NonNull
    public static ApprovalStep toApprovalStep(@NonNull ReimburseDetailResponse detail, long pid) {
        ApprovalStep step = new ApprovalStep();
        // Checking for null first matters, because comparing the boxed value with 1 unboxes it and
        // would throw on null.
        if (detail.hasReim != null && detail.hasReim == 1) {
            step.isDone = true;
            if (CollectionUtils.isNotEmpty(detail.approveList)) {
                for (Long it : detail.approveList) {
                    if (it != null) {
                        step.approvalPersons.add(it);
                    }
                }
            }
            if (detail.cashier != null) {
                step.cashier.add(detail.cashier);
            }
        } else {
            step.isDone = false;
        }
        step.pid = pid;
        if (detail.reimDefineId != null) {
            step.serverId = detail.reimDefineId;
        }
        return step;
    }

    /**
     * The done flag comes from the caller. Approvers and the cashier come from the submit request,
     * and serverId and pid come from the first definition pair.
     */
    @NonNull
    public static ApprovalStep toApprovalStep(@NonNull ReimburseSubmitRequest submit,
            @NonNull ReimDefineListResponse reimDefineList, boolean isDone) {
        ApprovalStep step = new ApprovalStep();
        if (!isDone) {
            step.isDone = false;
        } else {
            step.isDone = true;
            // Approvers are copied only when the definition list has pairs. In that case
            // submit.approveList must be non-null, because it is iterated without a check.
            if (CollectionUtils.isNotEmpty(reimDefineList.reimDefinePairs)) {
                for (Long it : submit.approveList) {
                    if (it != null) {
                        step.approvalPersons.add(it);
                    }
                }
            }
            if (submit.cashier != null) {
                step.cashier.add(submit.cashier);
            }
        }
        // Only the first pair is consulted. If it is missing, or its fields are null, serverId and
        // pid keep their initial values.
        if (CollectionUtils.isNotEmpty(reimDefineList.reimDefinePairs) && reimDefineList.reimDefinePairs.get(0) != null) {
            if (reimDefineList.reimDefinePairs.get(0).reimDefineId != null) {
                step.serverId = reimDefineList.reimDefinePairs.get(0).reimDefineId;
            }
            if (reimDefineList.reimDefinePairs.get(0).reimPid != null) {
                step.pid = reimDefineList.reimDefinePairs.get(0).reimPid;
            }
        }
        return step;
    }

    /**
     * 处理经过转换的费用数据
     */
    @NonNull
    public static List<Expense> toExpenses(List<ReimProcessJson> json) {
        // Unlike the other list wrappers, a null input gives an empty list, never null, which
        // matches the @NonNull contract.
        List<Expense> expenses = null;
        if (json == null) {
            expenses = new ArrayList<Expense>();
        } else {
            expenses = new ArrayList<Expense>();
            for (ReimProcessJson it : json) {
                expenses.add(toExpense(it));
            }
        }
        return expenses;
    }

    /**
     * processJson must be non-null. Server status maps to local status as 0→0, 1→12, 3→30 and
     * 4→40. Any other value, or null, leaves status unset. For example, status 1 with
     * executePersonPid 7 gives status 12 and executePerson 7.
     */
    @NonNull
    public static Expense toExpense(ReimProcessJson processJson) {
        Expense expense = new Expense();
        if (processJson.processInstId != null) {
            expense.serverId = processJson.processInstId;
        }
        if (processJson.version != null) {
            expense.version = processJson.version;
        }
        if (processJson.startUserId != null) {
            expense.createdBy = String.valueOf(processJson.startUserId);
        }
        expense.title = processJson.reimTitle;
        expense.totalAmount = processJson.totalAmount;
        expense.remark = processJson.remark;
        expense.createdTime = processJson.submitTime;
        expense.lastApprovalTime = processJson.lastUpdateTime;
        // 将服务端状态映射为本地状态
        if (processJson.status != null) {
            if (processJson.status == 0) {
                expense.status = 0;
                // The executing person is recorded only for statuses 0 and 1, narrowed to int with
                // intValue().
                if (processJson.executePersonPid != null) {
                    expense.executePerson = processJson.executePersonPid.intValue();
                }
            } else if (processJson.status == 1) {
                expense.status = 12;
                if (processJson.executePersonPid != null) {
                    expense.executePerson = processJson.executePersonPid.intValue();
                }
            } else if (processJson.status == 3) {
                expense.status = 30;
            } else if (processJson.status == 4) {
                expense.status = 40;
            }
        }
        return expense;
    }

    /**
     * A null or empty list gives null, not an empty list. Attachments whose conversion yields null
     * are dropped, so the result can be shorter than the input.
     */
    public static List<PictureJson> toAttachmentNets(List<Attachment> pojo) {
        List<PictureJson> json = null;
        if (pojo != null && !pojo.isEmpty()) {
            json = new ArrayList<PictureJson>();
            for (Attachment it : pojo) {
                PictureJson j = toAttachmentNet(it);
                if (j != null) {
                    json.add(j);
                }
            }
        }
        return json;
    }

    /**
     * Same rules as toAttachmentNets: null or empty input gives null, and null conversions are
     * dropped.
     */
    public static List<Attachment> toAttachments(List<PictureJson> json) {
        List<Attachment> attachments = null;
        if (json != null && !json.isEmpty()) {
            attachments = new ArrayList<Attachment>();
            for (PictureJson it : json) {
                Attachment j = toAttachment(it);
                if (j != null) {
                    attachments.add(j);
                }
            }
        }
        return attachments;
    }

    /**
     * attachValue holds the JSON of an ImPictureOrFile, written by toAttachment. It is decoded
     * with the default charset, parsed, and passed to PictureJson.fromImageFile with true. pojo
     * and attachValue must be non-null.
     */
    public static PictureJson toAttachmentNet(Attachment pojo) {
        return PictureJson.fromImageFile(
                GsonUtils.parseJson(new String(pojo.attachValue), ImJsonParser.ImPictureOrFile.class), true);
    }

    /**
     * Reverse of toAttachmentNet. The image object is serialized back to JSON and stored as bytes,
     * and its fileKey becomes attachName. Returns null if either conversion step gives null.
     */
    public static Attachment toAttachment(PictureJson json) {
        Attachment a = null;
        ImJsonParser.ImPictureOrFile pic = PictureJson.toImageFile(json);
        if (pic != null) {
            String value = GsonUtils.toJson(pic);
            if (value != null) {
                a = new Attachment();
                a.attachValue = value.getBytes();
                a.attachName = pic.fileKey;
                if (json.typeInfo == null) {
                    // This writes the default back into the caller's PictureJson, so the input
                    // object is changed as well as the result.
                    json.typeInfo = "picture";
                }
                a.attachInfo = json.typeInfo.getBytes();
            }
        }
        return a;
    }
}
