/*
 * Holds one form item's metadata and moves it two ways: json2FormDataItem builds it from a JSON
 * string, and the Parcelable methods carry it between Android components. The parcel constructor
 * must read the fields in exactly the order writeToParcel writes them.
 */
package com.garsadex.pocket.workflow.manager.param;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * item表单项目
 *
 */
public class FormDataItemParam implements Parcelable {

    /**
     * 表单项Id
     */
    public Long itemId;

    /**
     * 名称
     */
    public String label;

    /**
     * item项目的key
     */
    public String id = "";

    /**
     * 表单的类型
     */
    public String xtype = "photofield";

    /**
     * 是否必填
     */
    public boolean allowBlank;

    /**
     * leaf keeps true when the JSON has no "leaf" key. deleteAble is boxed, so the JSON path
     * leaves it null when the key is absent, but after a parcel round trip it is never null.
     */
    public boolean leaf = true;
    public Boolean deleteAble;

    /**
     * Android finds this static field by name when it rebuilds instances from a Parcel.
     */
    public static Parcelable.Creator<FormDataItemParam> CREATOR = new Parcelable.Creator<FormDataItemParam>() {

        @Override
        public FormDataItemParam createFromParcel(Parcel source) {
            return new FormDataItemParam(source);
        }

        @Override
        public FormDataItemParam[] newArray(int size) {
            return new FormDataItemParam[size];
        }
    };

    public FormDataItemParam() {
        super();
    }

    /**
     * Reads in the same order writeToParcel writes: itemId, label, id, xtype, then three flag
     * bytes. Any flag byte other than 1 reads as false.
     */
    public FormDataItemParam(Parcel in) {
        itemId = (Long) in.readValue(Long.class.getClassLoader());
        label = in.readString();
        id = in.readString();
        xtype = in.readString();
        allowBlank = (in.readByte() == (byte) 1);
        leaf = (in.readByte() == (byte) 1);
        deleteAble = (in.readByte() == (byte) 1);
    }

    /**
     * @param json String
     * @return FormDataItemParam
     */
    public static FormDataItemParam json2FormDataItem(String json) {
        // The object is created before parsing starts, so the method never returns null. On a
        // JSONException it returns the fields read so far, with the declared defaults for the
        // rest.
        FormDataItemParam param = null;
        try {
            param = new FormDataItemParam();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("itemId")) {
                param.itemId = jsonObject.getLong("itemId");
            }
            if (jsonObject.has("label")) {
                param.label = jsonObject.getString("label");
            }
            if (jsonObject.has("id")) {
                param.id = jsonObject.getString("id");
            }
            if (jsonObject.has("xtype")) {
                param.xtype = jsonObject.getString("xtype");
            }
            if (jsonObject.has("allowBlank")) {
                // An integer 1 means true and any other integer means false, so 0 and 2 both give
                // false. Any other value goes through getBoolean, which accepts booleans and the
                // strings "true" and "false" and throws otherwise.
                Object value = jsonObject.get("allowBlank");
                if (value instanceof Integer) {
                    param.allowBlank = (((Integer) value).intValue() == 1) ? true : false;
                } else {
                    param.allowBlank = jsonObject.getBoolean("allowBlank");
                }
            }
            if (jsonObject.has("leaf")) {
                param.leaf = jsonObject.getBoolean("leaf");
            }
            if (jsonObject.has("deleteAble")) {
                param.deleteAble = jsonObject.getBoolean("deleteAble");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // itemId is written as a value so that a null itemId survives. A null deleteAble
        // further down is written as false.
        dest.writeValue(itemId);
        dest.writeString(label);
        dest.writeString(id);
        dest.writeString(xtype);
        dest.writeByte((byte) ((allowBlank) ? 1 : 0));
        dest.writeByte((byte) ((leaf) ? 1 : 0));
        dest.writeByte((byte) ((deleteAble != null && deleteAble) ? 1 : 0));
    }
}
