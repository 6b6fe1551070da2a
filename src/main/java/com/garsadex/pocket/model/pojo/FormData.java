/*
 * Carries a form item's definition as JSON text plus its attachments. It moves through an Android
 * Parcel, Java serialization and a conversion to the workreport package's FormData. setContent
 * stores an ItemField as JSON, and contentToItemField parses it back, turning "1"/"0" flags into
 * booleans and filling in a default type. The parcel constructor reads content and then the
 * attachment list, the same order writeToParcel writes them.
 */
package com.garsadex.pocket.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garsadex.pocket.workflow.custom.item.ItemField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormData implements Parcelable, Serializable {

    static final long serialVersionUID = 4301632282225935871L;

    // 表单内容，ItemField的json形式
    public String content;
    /**
     * Created empty at construction, which the parcel constructor relies on: field initializers
     * run before its body, so readList appends into this list.
     */
    public List<Attachment> attachmentList = new ArrayList<Attachment>();

    public FormData() {

    }

    public FormData(Parcel in) {
        content = in.readString();
        in.readList(attachmentList, Attachment.class.getClassLoader());
    }

    /**
     * A null item stores an empty string, which contentToItemField treats as absent and answers
     * with null.
     */
    public void setContent(ItemField itemField) {
        if (itemField == null) {
            content = "";
        } else {
            content = itemField.toJson().toString();
        }
    }

    /**
     * Returns null for empty content and for any parse or mapping failure, since the exception is
     * printed while itemField is still null. For example, {"required":"1","allowBlank":"0"} is
     * rewritten to required true and allowBlank false before Gson maps it; other values such as
     * "yes" are left unchanged.
     */
    public ItemField contentToItemField() {
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            ItemField itemField = null;
            try {
                Gson gson = new Gson();
                JsonObject json = new JsonParser().parse(this.content).getAsJsonObject();
                if (json != null) {
                    // "1"/"0" 转换为布尔值
                    if (json.has("required")) {
                        if ("1".equals(json.get("required").getAsString())) {
                            json.addProperty("required", true);
                        } else if ("0".equals(json.get("required").getAsString())) {
                            json.addProperty("required", false);
                        }
                    }
                    if (json.has("allowBlank")) {
                        if ("1".equals(json.get("allowBlank").getAsString())) {
                            json.addProperty("allowBlank", true);
                        } else if ("0".equals(json.get("allowBlank").getAsString())) {
                            json.addProperty("allowBlank", false);
                        }
                    }
                    itemField = gson.fromJson(json, ItemField.class);
                    if (itemField != null) {
                        // 未指定类型时按多行文本处理
                        if (TextUtils.isEmpty(itemField.f) || "null".equalsIgnoreCase(itemField.f)) {
                            itemField.f = "textareafield";
                            itemField.m = itemField.p;
                            itemField.g = itemField.q;
                            itemField.e = itemField.o;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemField;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeList(attachmentList);
    }

    public static final Parcelable.Creator<FormData> CREATOR = new Parcelable.Creator<FormData>() {

        @Override
        public FormData createFromParcel(Parcel source) {
            return new FormData(source);
        }

        @Override
        public FormData[] newArray(int size) {
            return new FormData[size];
        }

    };

    /**
     * Null attachments are dropped, and each remaining one is converted through Attachment.toNew.
     * A null list leaves the new object's list as its own constructor set it, and the content
     * string is shared.
     */
    public com.garsadex.pocket.workreport.pojo.FormData toNew() {
        com.garsadex.pocket.workreport.pojo.FormData rlt = new com.garsadex.pocket.workreport.pojo.FormData();
        rlt.content = this.content;
        if (this.attachmentList != null) {
            rlt.attachmentList = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                if (attachment != null) {
                    rlt.attachmentList.add(attachment.toNew());
                }
            }
        }
        return rlt;
    }
}
