/*
 * Converts the nested objects of Expense and Purchase to JSON string fields before storage and
 * back after loading, using Gson, and sets the per-role ownership flags. Serializing fills the
 * json fields from the object fields; deserializing does the reverse, skipping empty strings and
 * keeping the previous value when parsing fails, after printing the error. The flag helpers map
 * expense types 0, 10 and 20 to the create, approval and pay flags.
 */
package com.garsadex.pocket.expenses.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.expenses.pojo.ApprovalStep;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.expenses.pojo.PurchaseType;

import java.util.List;

/**
 * 处理Expense对象及其嵌套对象Gson序列化相关的类
 *
 */
public class ExpenseJsonHelper {


    /**
     * json序列化 {@link Purchase} 实例
     *
     * @param purchase
     */
    public static void serializePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        Gson gson = new Gson();
        // Null attachments clear jsonAttrs, whereas a null purchaseType leaves jsonType as it was.
        if (purchase.attachments != null) {
            purchase.jsonAttrs = gson.toJson(purchase.attachments);
        } else {
            purchase.jsonAttrs = null;
        }
        if (purchase.purchaseType != null) {
            purchase.jsonType = gson.toJson(purchase.purchaseType);
        }
    }


    /**
     * json反序列化 {@link Purchase} 实例
     *
     * @param purchase
     */
    public static void deserializePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(purchase.jsonAttrs)) {
            try {
                List<Attachment> atts = gson.fromJson(purchase.jsonAttrs, new TypeToken<List<Attachment>>() {
                }.getType());
                purchase.attachments = atts;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(purchase.jsonType)) {
            try {
                PurchaseType type = gson.fromJson(purchase.jsonType, PurchaseType.class);
                purchase.purchaseType = type;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * json序列化 {@link Expense} 实例
     *
     * @param expense
     */
    public static void serializeExpense(Expense expense) {
        // Only non-null fields are written, so a null approvalStep, purchases or personIds leaves
        // the earlier JSON string in place.
        if (expense == null) {
            return;
        }

        Gson gson = new Gson();
        if (expense.approvalStep != null) {
            expense.jsonApprovalStep = gson.toJson(expense.approvalStep);
        }

        if (expense.purchases != null) {
            expense.jsonPurchases = gson.toJson(expense.purchases);
        }

        if (expense.personIds != null) {
            expense.jsonProcesses = gson.toJson(expense.personIds);
        }
    }


    /**
     * json反序列化 {@link Expense} 实例
     *
     * @param expense
     */
    public static void deserializeExpense(Expense expense) {
        if (expense == null) {
            return;
        }

        Gson gson = new Gson();

        if (!TextUtils.isEmpty(expense.jsonApprovalStep)) {
            try {
                ApprovalStep approvalStep = gson.fromJson(expense.jsonApprovalStep, ApprovalStep.class);
                expense.approvalStep = approvalStep;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(expense.jsonPurchases)) {
            try {
                // The TypeToken carries the generic element type so Gson builds a List of Purchase
                // objects rather than generic maps.
                List<Purchase> list = gson.fromJson(expense.jsonPurchases, new TypeToken<List<Purchase>>() {
                }.getType());
                expense.purchases = list;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(expense.jsonProcesses)) {
            try {
                List<Long> jsonIds = gson.fromJson(expense.jsonProcesses, new TypeToken<List<Long>>() {
                }.getType());
                expense.personIds = jsonIds;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies all three role flags from the stored row, then raises the flag for the new type, so
     * flags accumulate across saves.
     */
    public static void copyMyFlags(Expense toBelesaved, Expense source, Integer expenseType) {
        //创建
        toBelesaved.isMyCreate = source.isMyCreate;

        ///审批
        toBelesaved.isMyApproval = source.isMyApproval;

        //打款
        toBelesaved.isMyPay = source.isMyPay;

        applyExpenseType(toBelesaved,expenseType);
    }


    /**
     * Null type does nothing. Types 0, 10 and 20 set their flag to 1 without lowering the others.
     * Any other value, for example 5, sets isMyApproval and isMyPay to 0 and leaves isMyCreate
     * unchanged.
     */
    public static void applyExpenseType(Expense toBelesaved, Integer expenseType) {
        if (null == expenseType) {
            return;
        }
        switch (expenseType) {
            case 0:
                toBelesaved.isMyCreate = 1;
                break;
            case 10:
                toBelesaved.isMyApproval = 1;
                break;
            case 20:
                toBelesaved.isMyPay = 1;
                break;
            default:
                toBelesaved.isMyApproval = 0;
                toBelesaved.isMyPay = 0;
                break;
        }
    }





}
