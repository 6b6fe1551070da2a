/*
 * Converts a WrkReport's list fields to and from the storable forms kept on the same object.
 * encodeFields writes attachments as Gson JSON and form data as bytes from
 * DatabaseUtils.serializeList. decodeFields reads the JSON attachment and viewer-id strings and
 * the form bytes back into lists. Encoding must run before a report is written and decoding after
 * it is read. jsonLookIds is only read here and never written.
 */
package com.garsadex.pocket.workreport.c;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工作报告转化实体
 */
public class ReportConverter {

    /**
     * A null report is ignored. A non-empty attachment list becomes a JSON array, and an empty or
     * null list stores an empty string, which decodeFields treats as absent. If Gson throws, the
     * error is logged and jsonAttachments keeps the value it had before the call.
     */
    public static void encodeFields(WrkReport wrkReport) {
        if (wrkReport != null) {
            // 附件存储为json
            List<Attachment> attachments = wrkReport.attachments;
            if (attachments != null && attachments.size() > 0) {
                try {
                    wrkReport.jsonAttachments = new Gson().toJson(attachments);
                } catch (Exception e) {
                    AppLogger.error("TAG", "wrkReportToBytes: wrkReportToJson exception:" + e.toString());
                    e.printStackTrace();
                }
            } else {
                wrkReport.jsonAttachments = "";
            }

            //表单转化
            List<com.garsadex.pocket.workreport.pojo.FormData> formDatas = wrkReport.formDataList;
            // An empty or null form list clears bFormData so that decodeFields skips it.
            if (formDatas != null && formDatas.size() > 0) {
                try {
                    // On IOException the stack trace is printed and bFormData keeps the value it
                    // had before the call.
                    wrkReport.bFormData = DatabaseUtils.serializeList(formDatas);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                wrkReport.bFormData = null;
            }
        }
    }

    /**
     * Each source is decoded only when it is present. An empty JSON string or null bytes leaves
     * the matching list untouched, so a list already set on the object stays. A JSON text that
     * parses to null gives an empty list rather than null, and a parse error is logged and leaves
     * the list unchanged.
     */
    public static void decodeFields(WrkReport wrkReport) {
        if (wrkReport != null) {
            String jsonAttachments = wrkReport.jsonAttachments;
            if (!TextUtils.isEmpty(jsonAttachments)) {
                try {
                    List<Attachment> attachments = new Gson().fromJson(jsonAttachments, new TypeToken<List<Attachment>>() {
                    }.getType());
                    if (attachments != null) {
                        wrkReport.attachments = attachments;
                    } else {
                        wrkReport.attachments = new ArrayList<Attachment>();
                    }
                } catch (Exception ignored) {
                    AppLogger.error("TAG", "wrkReportToBytes: wrkReportToJson exception:" + ignored.toString());
                }
            }

            // 查看人
            String jsonLookIds = wrkReport.jsonLookIds;
            if (!TextUtils.isEmpty(jsonLookIds)) {
                try {
                    List<Long> lookIds = new Gson().fromJson(jsonLookIds, new TypeToken<List<Long>>() {
                    }.getType());

                    if (lookIds != null) {
                        wrkReport.lookIds = lookIds;
                    } else {
                        wrkReport.lookIds = new ArrayList<Long>();
                    }

                } catch (Exception ignored) {
                    AppLogger.error("TAG", "wrkReportToBytes: wrkReportToJson exception:" + ignored.toString());
                }
            }
            //表单数据转化
            final byte[] bFormData = wrkReport.bFormData;
            if (bFormData != null) {
                try {
                    // The bytes may hold a list of the older model.pojo.FormData type. Only
                    // element 0 is checked: if it has the old type, every element is converted
                    // with toNew() into the new type. An empty or null result becomes an empty
                    // new-type list, so formDataList is not left null after a successful read.
                    List formDataList = DatabaseUtils.deserializeList(bFormData);
                    List<com.garsadex.pocket.workreport.pojo.FormData> formDataListNew = new ArrayList<com.garsadex.pocket.workreport.pojo.FormData>();
                    if (CollectionUtils.isNotEmpty(formDataList)) {
                        // 老对象转换为新对象
                        if (formDataList.get(0) instanceof com.garsadex.pocket.model.pojo.FormData) {
                            List<com.garsadex.pocket.model.pojo.FormData> oldFormDatas = (List<com.garsadex.pocket.model.pojo.FormData>) formDataList;
                            for (com.garsadex.pocket.model.pojo.FormData f : oldFormDatas) {
                                formDataListNew.add(f.toNew());
                            }
                            formDataList = formDataListNew;
                        }
                    } else {
                        formDataList = formDataListNew;
                    }

                    // Either caught exception skips this assignment, so formDataList keeps its
                    // earlier value.
                    wrkReport.formDataList = formDataList;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
