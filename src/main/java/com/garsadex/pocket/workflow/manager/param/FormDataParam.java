/*
 * Holds a form id, a design number and the list of item parameters. json2FormData builds it from
 * JSON, and the Parcelable methods carry it between components. Each JSON object under "data" is
 * handed to FormDataItemParam.json2FormDataItem, and the parcel path nests the items with
 * writeTypedList and readTypedList.
 */
package com.garsadex.pocket.workflow.manager.param;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单信息
 *
 */
public class FormDataParam implements Parcelable {
    /**
     * 表单ID
     */
    public Long formId;

    /**
     * Stays 1 unless the JSON carries a "design" value.
     */
    public int design = 1;
    /**
     * 表单项列表
     */
    public List<FormDataItemParam> data = new ArrayList<FormDataItemParam>();

    public static Parcelable.Creator<FormDataParam> CREATOR = new Parcelable.Creator<FormDataParam>() {

        @Override
        public FormDataParam createFromParcel(Parcel source) {
            return new FormDataParam(source);
        }

        @Override
        public FormDataParam[] newArray(int size) {
            return new FormDataParam[size];
        }
    };

    public FormDataParam() {
        super();
    }

    /**
     * Reads in writeToParcel's order. readTypedList appends to the list created by the field
     * initializer, which has already run before this constructor body.
     */
    public FormDataParam(Parcel in) {
        formId = (Long) in.readValue(Long.class.getClassLoader());
        design = in.readInt();
        in.readTypedList(data, FormDataItemParam.CREATOR);
    }

    /**
     * json转成formData
     *
     * @param json String
     * @return FormDataParam
     */
    public static FormDataParam json2FormData(String json) {
        // Never returns null. A JSONException anywhere, for example a non-object entry in "data",
        // stops parsing and returns the items added up to that point.
        FormDataParam param = null;
        try {
            param = new FormDataParam();
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("formId")) {
                param.formId = jsonObject.getLong("formId");
            }
            if (jsonObject.has("design")) {
                param.design = jsonObject.getInt("design");
            }
            if (jsonObject.has("data")) {
                JSONArray array = jsonObject.getJSONArray("data");
                if (array != null) {
                    int len = array.length();
                    JSONObject obj;
                    for (int index = 0; index < len; index++) {
                        obj = array.getJSONObject(index);
                        // Each object is turned back into text and parsed again by the item
                        // parser, so item-level defaults and the integer rule for allowBlank apply
                        // here too.
                        param.data.add(FormDataItemParam.json2FormDataItem(obj.toString()));
                    }
                }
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
        // formId may be null, so it is written as a boxed value.
        dest.writeValue(formId);
        dest.writeInt(design);
        // 与构造方法中的 readTypedList 对应
        dest.writeTypedList(data);
    }

}
