/*
 * Loads the change logs of a sales opportunity, fills in each operator's thumbnail label from the
 * contacts, and turns the log entries into HistoryItemVo items with one localized line per changed
 * field. fetchContactThumbs chains two asynchronous calls, the log fetch and then a batch contact
 * load. It hands the same CustomerChangeLog object to the caller after writing labels into its
 * entries. buildLogs reads such a log, rewrites raw values into readable text according to each
 * field key, and names each field through fieldLabel, so keys that fieldLabel does not know
 * produce no line.
 */
package com.garsadex.pocket.customer.service;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.customer.net.CustomerChangeLog;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeDetail;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeOperator;
import com.garsadex.pocket.customer.net.CustomerChangeLog.CustomerChangeEntry.CustomerChangeType;
import com.garsadex.pocket.customer.net.CustomerOptLogApi;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.salesopp.vo.DeleteReasonVo;
import com.garsadex.pocket.salesopp.vo.HistoryItemVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesOppLogBuilder {

    /**
     * 获取销售机会日志，并补全操作人头像
     */
    public static void fetchContactThumbs(final long custmId, final long saleopId, final int count, final Callback callback) {
        // Three outcomes reach the caller: a fetch error goes through errorCallback with its code,
        // a log with entries is delivered after the contact load, and a log with null entries is
        // delivered at once.
        CustomerOptLogApi.fetchOptLogsSafely(custmId, saleopId, count, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // 错误
                if (info.error) {
                    CallbackUtils.errorCallback(callback, info.errorCode);
                    return;
                }
                // 成功
                else {
                    @SuppressWarnings("unchecked")
                    final CustomerChangeLog changeLog = (CustomerChangeLog) info.data;
                    final List<CustomerChangeEntry> entries = changeLog.entries;
                    if (entries != null) {
                        // A set, so an operator who appears in many entries is loaded only once;
                        // entries without an operator are skipped here and again when labels are
                        // written.
                        Set<Long> contactIds = new HashSet<>();
                        // 收集操作人id，批量获取头像
                        for (CustomerChangeEntry entry : entries) {
                            if (entry.operator == null) {
                                continue;
                            }
                            contactIds.add(entry.operator.id);
                        }
                        // The contact load is asynchronous, and the caller is notified only after
                        // it completes and thumbnails have been written into the entries. A failed
                        // or empty contact load leaves the thumbnail codes untouched.
                        ContactService.loadContacts(contactIds, new Callback() {
                            @Override
                            public <TT> void deliver(CallbackInfo<TT> contactInfo) {
                                CallbackInfo<CustomerChangeLog> cbInfo = new CallbackInfo<CustomerChangeLog>();
                                cbInfo.data = changeLog;
                                if (contactInfo.error) {
                                    callback.deliver(cbInfo);
                                    return;
                                }
                                @SuppressWarnings("unchecked")
                                final List<Contact> contacts = (List<Contact>) (List) contactInfo.dataList;
                                if (contacts == null) {
                                    callback.deliver(cbInfo);
                                    return;
                                }
                                // Checks every contact against every entry, so one contact fills
                                // the code of all entries by the same operator; entries whose
                                // operator matches no loaded contact keep their previous code.
                                for (Contact contact : contacts) {
                                    for (CustomerChangeEntry entry : entries) {
                                        if (entry.operator == null) {
                                            continue;
                                        }
                                        if (entry.operator.id != contact.getServerId()) {
                                            continue;
                                        }
                                        entry.operator.code = contact.thumbLabel;
                                    }
                                }
                                callback.deliver(cbInfo);
                            }
                        });
                        return;
                    }
                    // Delivered directly on success when entries is null.
                    CallbackInfo<CustomerChangeLog> cbInfo = new CallbackInfo<CustomerChangeLog>();
                    cbInfo.data = changeLog;
                    callback.deliver(cbInfo);
                }
            }
        });
    }

    /**
     * 组装日志
     */
    public static List<HistoryItemVo> buildLogs(Context context, CustomerChangeLog changeLog) {

        // Each entry with a non-null details list yields one HistoryItemVo, in entry order;
        // entries with null details are left out. changeLog.entries and every entry's operator
        // must be non-null, since both are read without checks.
        List<HistoryItemVo> historyVoList = new ArrayList<>();
        List<CustomerChangeEntry> entryList = changeLog.entries;

        for (CustomerChangeEntry entry : entryList) {
            HistoryItemVo historyVo = new HistoryItemVo();
            copyLogHeader(historyVo, entry);

            List<CustomerChangeDetail> detailList = entry.details;
            List<String> changeList = new ArrayList<String>();
            if (detailList != null) {
                CustomerChangeDetail deleteDetail = null;
                CustomerChangeDetail preDetail = null;
                // First pass looks for a step_info detail; when one exists, scstep details are
                // skipped below, since fieldLabel gives both keys the same stage label and the
                // stage would otherwise be listed twice.
                for (CustomerChangeDetail stepEntry : detailList) {
                    if ("step_info".equals(stepEntry.field)) {
                        preDetail = stepEntry;
                        break;
                    }
                }
                for (CustomerChangeDetail detailEntry : detailList) {
                    // 获取属性值
                    String newValue = "";
                    // Only the first new value is used as the display value; with none, it stays
                    // empty.
                    if (CollectionUtils.isNotEmpty(detailEntry.newValues)) {
                        newValue = detailEntry.newValues.get(0);
                    }
                    // 跟进人名称数据解析
                    if ("followers".equals(detailEntry.field)) {
                        try {
                            // The followers value is a JSON array of objects. The names are joined
                            // with the separator, and the last two characters are then cut off,
                            // e.g. names A and B build "A、 B、 " and become "A、 B". On a parse
                            // error the raw value is kept.
                            JSONArray changeArray = new JSONArray(newValue);
                            String userName = "";
                            for (int i = 0; i < changeArray.length(); i++) {
                                JSONObject jo = changeArray.getJSONObject(i);
                                if (jo.has("name")) {
                                    userName += jo.getString("name") + "、 ";
                                }
                            }
                            if (userName.length() > 0) {
                                newValue = userName.substring(0, userName.length() - 2);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // 记录销售机会删除
                    else if ("saleschance".equals(detailEntry.field)) {
                        // A removal of the sales opportunity is kept aside and turned into one
                        // deletion line after all field lines; if several occur, the last one
                        // wins. Other saleschance types fall through, but fieldLabel has no label
                        // for that key, so they add nothing.
                        if (detailEntry.fromType == CustomerChangeType.REMOVE) {
                            deleteDetail = detailEntry;
                            continue;
                        }
                    }
                    // 获取客户名称
                    else if ("custmid".equals(detailEntry.field)) {
                        try {
                            // The value is a JSON object; a missing custm_name and a parse error
                            // both leave an empty value.
                            JSONObject custmObj = new JSONObject(newValue);
                            if (custmObj.has("custm_name")) {
                                newValue = custmObj.getString("custm_name");
                            } else {
                                AppLogger.info("ComLogHistoryService", "销售机会客户消息json内没有custm_name字段");
                                newValue = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            newValue = "";
                        }
                    }
                    // 截止时间
                    else if ("scdeadline".equals(detailEntry.field)) {
                        try {
                            // Parsed as a long and formatted with the day-month-year pattern; if
                            // parsing fails, the raw text is shown as is.
                            newValue = TimeUtils.formatTime(Long.parseLong(newValue), context.getString(R.string.date_format_day_month_year));
                        } catch (Exception e1) {
                            AppLogger.info("ComLogHistoryService", "时间解析失败:" + newValue);
                        }
                    }
                    // 价格
                    else if ("scprice".equals(detailEntry.field)) {
                        try {
                            // Parsed as a double and passed through MoneyFormatter; a value that
                            // is not a number keeps its raw text.
                            newValue = MoneyFormatter.format(Double.parseDouble(newValue));
                        } catch (Exception e1) {
                            AppLogger.info("ComLogHistoryService", "价格解析失败:" + newValue);
                        }
                    }
                    // 已有step_info时跳过scstep
                    if (preDetail != null && "scstep".equals(detailEntry.field)) {
                        continue;
                    }
                    // Restores are handled before the label lookup, so they give the restore line
                    // even for fields that have no label.
                    if (detailEntry.fromType == CustomerChangeType.RESTORE) {
                        changeList.add(context.getString(R.string.restore_salesopp));
                        continue;
                    }
                    String changeName = "";
                    String searchName = "";
                    if (TextUtils.isEmpty(changeName)) {
                        // Fields that fieldLabel does not map give an empty label and produce no
                        // line.
                        changeName = fieldLabel(context.getResources(), detailEntry.field);
                        if (TextUtils.isEmpty(changeName)) {
                            continue;
                        }
                    }
                    switch (detailEntry.fromType) {
                        case MODIFY: {
                            String text;
                            // 新值全为空时按置空处理
                            if (CollectionUtils.isNotEmpty(detailEntry.newValues)) {
                                // A modify whose new values are all empty, or that has none, reads
                                // as the field being cleared; otherwise the text shows the label
                                // followed by the first new value, as in "label: value".
                                boolean isNull = true;
                                for (String str : detailEntry.newValues) {
                                    if (!TextUtils.isEmpty(str)) {
                                        isNull = false;
                                        break;
                                    }
                                }
                                if (isNull) {
                                    text = context.getString(R.string.edit_field_null, changeName);
                                } else {
                                    changeName = changeName + ": " + newValue;
                                    text = context.getString(R.string.edit_field, changeName);
                                }
                            } else {
                                text = context.getString(R.string.edit_field_null, changeName);
                            }
                            changeList.add(text);
                            break;
                        }
                        case REMOVE: {
                            newValue = "";
                            // Removals show the first old value rather than the new one, or an
                            // empty value when there is none.
                            if (CollectionUtils.isNotEmpty(detailEntry.oldValues)) {
                                newValue = detailEntry.oldValues.get(0);
                            } else {
                                newValue = "";
                            }

                            String text;
                            text = context.getString(R.string.cus_history_log, changeName, newValue);
                            changeList.add(text);
                            break;
                        }
                        case ADD: {
                            // Additions show the label followed by the first new value.
                            changeName = changeName + ": " + newValue;
                            String text = context.getString(R.string.add_field, changeName);
                            if (!TextUtils.isEmpty(changeName) && !TextUtils.isEmpty(searchName)) {
                                historyVo.searchMap.put(text, "");
                            }
                            changeList.add(text);
                            break;
                        }
                        case DELETE: {
                            String text;
                            // A delete uses the same cleared-field text as an empty modify.
                            text = context.getString(R.string.edit_field_null, changeName);
                            changeList.add(text);
                            break;
                        }
                        // 还原
                        case RESTORE: {
                            changeList.add(context.getString(R.string.restore_salesopp));
                            break;
                        }
                    }
                }
                // 添加销售机会删除记录
                String remark = "";
                // The deletion line goes after all field lines, and the remark of that detail
                // becomes the delete reason.
                if (deleteDetail != null) {
                    changeList.add(context.getString(R.string.log_delete_salesopp));
                    remark = deleteDetail.remark;
                }
                historyVo.changes = changeList;
                // 组装删除理由
                if (!TextUtils.isEmpty(remark)) {
                    DeleteReasonVo deleteVo = new DeleteReasonVo();
                    if (deleteDetail != null) {
                        remark = context.getString(R.string.delte_reason) + remark;
                        deleteVo.reason = remark;
                    }
                    historyVo.deleteReason = deleteVo;
                }
                // 将日志加入列表
                historyVoList.add(historyVo);
            }
        }
        return historyVoList;
    }

    // 拷贝日志头
    private static void copyLogHeader(HistoryItemVo item, CustomerChangeEntry entry) {
        // Operator id and contact are copied as they are, and the entry timestamp is formatted as
        // the display time.
        CustomerChangeOperator operator = entry.operator;
        item.operatorId = operator.id;
        item.contact = operator.contact;
        item.time = TimeUtils.formatTime(entry.timestamp);
    }

    /**
     * Maps a detail field key to its resource label; step_info and scstep share one label, and any
     * other key is logged and gives an empty string, which buildLogs treats as a field to skip.
     */
    private static String fieldLabel(Resources res, String field) {
        String label = "";
        if ("scname".equals(field)) {
            label = res.getString(R.string.sc_name);
        } else if ("scnote".equals(field)) {
            label = res.getString(R.string.sc_note);
        } else if ("step_info".equals(field) || "scstep".equals(field)) {
            label = res.getString(R.string.sc_step);
        } else if ("scdeadline".equals(field)) {
            label = res.getString(R.string.sc_deadline);
        } else if ("scprice".equals(field)) {
            label = res.getString(R.string.sc_price);
        } else if ("followers".equals(field)) {
            label = res.getString(R.string.follow_people);
        } else if ("custmid".equals(field)) {
            label = res.getString(R.string.customer_his_name);
        } else {
            AppLogger.info("ComLogHistoryService", "销售机会属性解析失败：" + field);
        }
        return label;
    }
}
