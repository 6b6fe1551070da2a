/*
 * Uses Gson to convert a contract's custom-property and attachment lists to and from the JSON text
 * columns stored with it. CrmContractDao calls serializeFields before each write. The parse
 * methods read the JSON back, store the result in the contract's list field and return it. For the
 * parse methods, a null contract, blank JSON or malformed JSON gives a new empty list rather than
 * an exception.
 */
package com.garsadex.pocket.crm_contract.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class CrmContractJsonUtil {

    /**
     * 将自定义字段和附件对象序列化为json字段
     *
     * @param crmContract
     */
    public static void serializeFields(CrmContract crmContract) {
        if (crmContract != null) {
            // A null list leaves the existing JSON column as it is rather than clearing it, so a
            // contract whose lists were never loaded keeps its stored JSON.
            if (crmContract.properties != null) {
                crmContract.jsonProperty = new Gson().toJson(crmContract.properties);
            }
            if (crmContract.attachments != null) {
                crmContract.jsonAttachment = new Gson().toJson(crmContract.attachments);
            }
        }
    }

    /**
     * 对crmContract的自定义字段反序列化
     *
     * @param crmContract
     * @return
     */
    public static List<CrmContractProperty> parseProperties(CrmContract crmContract) {
        if (crmContract == null) {
            return new ArrayList<CrmContractProperty>();
        } else {
            if (!TextUtils.isEmpty(crmContract.jsonProperty)) {
                try {
                    // On success the parsed list replaces properties and is returned. JSON text
                    // that is the literal null parses to null, and that null is returned.
                    crmContract.properties = new Gson().fromJson(crmContract.jsonProperty, new TypeToken<List<CrmContractProperty>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    AppLogger.logException("new Gson().fromJson(crmContract.jsonProperty, new TypeToken<List<CrmContractProperty>>() {\n" +
                            "                }.getType()) fail!!!", e);
                    return new ArrayList<CrmContractProperty>();
                }
                return crmContract.properties;
            } else {
                return new ArrayList<CrmContractProperty>();
            }
        }
    }

    /**
     * 对crmContract的附件反序列化
     *
     * @param crmContract
     * @return
     */
    public static List<Attachment> parseAttachments(CrmContract crmContract) {
        if (crmContract == null) {
            return new ArrayList<Attachment>();
        } else {
            // Same rules as parseProperties: a null or empty jsonAttachment returns a new empty
            // list and leaves attachments unchanged.
            if (!TextUtils.isEmpty(crmContract.jsonAttachment)) {
                try {
                    crmContract.attachments = new Gson().fromJson(crmContract.jsonAttachment, new TypeToken<List<Attachment>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    AppLogger.logException("new Gson().fromJson(crmContract.jsonAttachment, new TypeToken<List<Attachment>>() {\n" +
                            "                }.getType()) fail!!!", e);
                    return new ArrayList<Attachment>();
                }
                return crmContract.attachments;
            } else {
                return new ArrayList<Attachment>();
            }
        }
    }
}
