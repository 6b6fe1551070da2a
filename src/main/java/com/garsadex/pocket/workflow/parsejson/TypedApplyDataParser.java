/*
 * Builds a typed business object from one entry of an apply message's data map. The entry under
 * appMsg.itemId is turned into JSON text, stripped of tabs and line breaks, and mapped with Gson
 * to an order, backpay or refund class chosen by typeId. Customer and contact references are then
 * looked up by id through WorkflowJsonParser.findCustomer and findContact. The results are stored
 * on the entity, on its nested order, or on its old and new versions. A typeId outside the listed
 * values returns null.
 */
package com.garsadex.pocket.workflow.parsejson;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garsadex.pocket.workflow.entity.ApplyMsgEntity;
import com.garsadex.pocket.workflow.entity.BackpayChangeInfo;
import com.garsadex.pocket.workflow.entity.CrmBackpayInfo;
import com.garsadex.pocket.workflow.entity.CrmOrderInfo;
import com.garsadex.pocket.workflow.entity.CrmRefundInfo;
import com.garsadex.pocket.workflow.entity.OrderChangeInfo;
import com.garsadex.pocket.workflow.entity.RefundChangeInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypedApplyDataParser {

    /**
     * json and appMsg must be non-null. A missing entry becomes the text "null", which Gson maps
     * to a null entity.
     */
    public static Object parseTypedEntity(String typeId, ApplyMsgEntity appMsg, HashMap<String, Object> json) {
        Object typedEntity = null;
        Object object = json.get(appMsg.itemId);
        Gson gson = new Gson();
        String infoFieldStr;
        // A String entry is taken as JSON text already. Any other value, such as a nested map, is
        // serialised first, so both paths reach Gson as text.
        if (object instanceof String) {
            infoFieldStr = (String) object;
        } else {
            infoFieldStr = gson.toJson(object);
        }
        if (!TextUtils.isEmpty(infoFieldStr)) {
            // This removes tabs and line breaks, which valid JSON carries only between tokens, so
            // spaces inside string values, as in a name like "a b", are kept.
            Pattern lineBreaks = Pattern.compile("\\t|\\r|\\n");
            Matcher matcher = lineBreaks.matcher(infoFieldStr);
            infoFieldStr = matcher.replaceAll("");
        }
        // Both "26" and "30" map to CrmOrderInfo and fill its customer from customerId and its
        // contact from ownerId.
        if ("26".equals(typeId)) {
            typedEntity = gson.fromJson(infoFieldStr, CrmOrderInfo.class);
            if (typedEntity != null) {
                ((CrmOrderInfo) typedEntity).customer = WorkflowJsonParser.findCustomer(((CrmOrderInfo) typedEntity).customerId);
                ((CrmOrderInfo) typedEntity).contact = WorkflowJsonParser.findContact(((CrmOrderInfo) typedEntity).ownerId);
            }
        } else if ("28".equals(typeId)) {
            // An order change carries a new and an old order. Each is filled on its own, and
            // either one may be absent.
            typedEntity = gson.fromJson(infoFieldStr, OrderChangeInfo.class);
            if (typedEntity != null && ((OrderChangeInfo) typedEntity).newOrder != null) {
                ((OrderChangeInfo) typedEntity).newOrder.customer = WorkflowJsonParser.findCustomer(((OrderChangeInfo) typedEntity).newOrder.customerId);
                ((OrderChangeInfo) typedEntity).newOrder.contact = WorkflowJsonParser.findContact(((OrderChangeInfo) typedEntity).newOrder.ownerId);
            }
            if (typedEntity != null && ((OrderChangeInfo) typedEntity).oldOrder != null) {
                ((OrderChangeInfo) typedEntity).oldOrder.customer = WorkflowJsonParser.findCustomer(((OrderChangeInfo) typedEntity).oldOrder.customerId);
                ((OrderChangeInfo) typedEntity).oldOrder.contact = WorkflowJsonParser.findContact(((OrderChangeInfo) typedEntity).oldOrder.ownerId);
            }
        } else if ("30".equals(typeId)) {
            typedEntity = gson.fromJson(infoFieldStr, CrmOrderInfo.class);
            if (typedEntity != null) {
                ((CrmOrderInfo) typedEntity).customer = WorkflowJsonParser.findCustomer(((CrmOrderInfo) typedEntity).customerId);
                ((CrmOrderInfo) typedEntity).contact = WorkflowJsonParser.findContact(((CrmOrderInfo) typedEntity).ownerId);
            }
        } else if ("27".equals(typeId) || "31".equals(typeId)) {
            // For "27" and "31", the contact is looked up only when the backpay has an order. A
            // backpay without an order keeps the contact Gson mapped.
            typedEntity = gson.fromJson(infoFieldStr, CrmBackpayInfo.class);
            if (typedEntity != null && ((CrmBackpayInfo) typedEntity).order != null) {
                ((CrmBackpayInfo) typedEntity).contact = WorkflowJsonParser.findContact(((CrmBackpayInfo) typedEntity).ownerId);
                ((CrmBackpayInfo) typedEntity).order.customer = WorkflowJsonParser.findCustomer(((CrmBackpayInfo) typedEntity).order.customerId);
            }
        } else if ("29".equals(typeId)) {
            // A backpay change has new and old versions. Each gets its contact, plus a customer on
            // its nested order when there is one.
            typedEntity = gson.fromJson(infoFieldStr, BackpayChangeInfo.class);
            if (typedEntity != null && ((BackpayChangeInfo) typedEntity).newBackpay != null) {
                ((BackpayChangeInfo) typedEntity).newBackpay.contact = WorkflowJsonParser.findContact(((BackpayChangeInfo) typedEntity).newBackpay.ownerId);
                if (((BackpayChangeInfo) typedEntity).newBackpay.order != null) {
                    ((BackpayChangeInfo) typedEntity).newBackpay.order.customer = WorkflowJsonParser.findCustomer(((BackpayChangeInfo) typedEntity).newBackpay.order.customerId);
                }
                // Only the new backpay also gets a direct customer, and only for a positive id.
                // With customerId 0, findCustomer is not called here.
                if (((BackpayChangeInfo) typedEntity).newBackpay.customerId > 0) {
                    ((BackpayChangeInfo) typedEntity).newBackpay.customer = WorkflowJsonParser.findCustomer(((BackpayChangeInfo) typedEntity).newBackpay.customerId);
                }
            }
            // The old backpay is filled the same way as the new one, except that it gets no direct
            // customer lookup.
            if (typedEntity != null && ((BackpayChangeInfo) typedEntity).oldBackpay != null) {
                ((BackpayChangeInfo) typedEntity).oldBackpay.contact = WorkflowJsonParser.findContact(((BackpayChangeInfo) typedEntity).oldBackpay.ownerId);
                if (((BackpayChangeInfo) typedEntity).oldBackpay.order != null) {
                    ((BackpayChangeInfo) typedEntity).oldBackpay.order.customer = WorkflowJsonParser.findCustomer(((BackpayChangeInfo) typedEntity).oldBackpay.order.customerId);
                }
            }
        } else if ("35".equals(typeId)) {
            // "35" and "37" both map to CrmRefundInfo. As with backpays, the contact and the order
            // customer are set only when an order is present.
            typedEntity = gson.fromJson(infoFieldStr, CrmRefundInfo.class);
            if (typedEntity != null && ((CrmRefundInfo) typedEntity).order != null) {
                ((CrmRefundInfo) typedEntity).contact = WorkflowJsonParser.findContact(((CrmRefundInfo) typedEntity).ownerId);
                ((CrmRefundInfo) typedEntity).order.customer = WorkflowJsonParser.findCustomer(((CrmRefundInfo) typedEntity).order.customerId);
            }
        } else if ("36".equals(typeId)) {
            // A refund change follows the backpay-change pattern, with a new and an old refund.
            typedEntity = gson.fromJson(infoFieldStr, RefundChangeInfo.class);
            if (typedEntity != null && ((RefundChangeInfo) typedEntity).newRefund != null) {
                ((RefundChangeInfo) typedEntity).newRefund.contact = WorkflowJsonParser.findContact(((RefundChangeInfo) typedEntity).newRefund.ownerId);
                if (((RefundChangeInfo) typedEntity).newRefund.order != null) {
                    ((RefundChangeInfo) typedEntity).newRefund.order.customer = WorkflowJsonParser.findCustomer(((RefundChangeInfo) typedEntity).newRefund.order.customerId);
                }
                // Like the new backpay, a positive customerId also sets a direct customer on the
                // new refund.
                if (((RefundChangeInfo) typedEntity).newRefund.customerId > 0) {
                    ((RefundChangeInfo) typedEntity).newRefund.customer = WorkflowJsonParser.findCustomer(((RefundChangeInfo) typedEntity).newRefund.customerId);
                }
            }
            if (typedEntity != null && ((RefundChangeInfo) typedEntity).oldRefund != null) {
                ((RefundChangeInfo) typedEntity).oldRefund.contact = WorkflowJsonParser.findContact(((RefundChangeInfo) typedEntity).oldRefund.ownerId);
                if (((RefundChangeInfo) typedEntity).oldRefund.order != null) {
                    ((RefundChangeInfo) typedEntity).oldRefund.order.customer = WorkflowJsonParser.findCustomer(((RefundChangeInfo) typedEntity).oldRefund.order.customerId);
                }
            }
        } else if ("37".equals(typeId)) {
            typedEntity = gson.fromJson(infoFieldStr, CrmRefundInfo.class);
            if (typedEntity != null && ((CrmRefundInfo) typedEntity).order != null) {
                ((CrmRefundInfo) typedEntity).contact = WorkflowJsonParser.findContact(((CrmRefundInfo) typedEntity).ownerId);
                ((CrmRefundInfo) typedEntity).order.customer = WorkflowJsonParser.findCustomer(((CrmRefundInfo) typedEntity).order.customerId);
            }
        }
        // Null for an unlisted typeId or a null mapping. Malformed text makes Gson throw, and that
        // is not caught here.
        return typedEntity;
    }
}
