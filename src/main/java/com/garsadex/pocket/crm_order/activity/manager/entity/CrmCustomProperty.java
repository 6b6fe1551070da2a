/*
 * Holds one custom property of an order, contract or product, with its setting stored as a JSON
 * string shaped as an "atts" object plus a "value" string. buildValueJson writes that shape, and
 * parseItems reads the "items" list back out of it, which getItems does only for type 4. The
 * static from/to methods copy fields between this class and the contract, order and product
 * property models. Where those models use booleans, the methods turn them into the 0/1 ints kept
 * here. The class can be passed between Android components as a Parcelable, and clone gives a copy
 * that can be edited apart from the original.
 */
package com.garsadex.pocket.crm_order.activity.manager.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_order.pojo.CrmOrderProperty;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.util.ArrayList;

public class CrmCustomProperty implements Parcelable, Cloneable {
    /**
     * 	属性id唯一ID
     */
    public long propertyId;

    /**
     * 属性名称
     */
    public String name;

    /**
     * 0-可选，1-必选
     */
    public int selectMode;

    /**
     * 可选，0-不选，1选
     */
    public int selected;
    /**
     * 类型
     */
    public int type;
    /**
     * 该属性的json格式的value值
     */
    public String jsonValue;
    /**
     * 属性排列序号
     */
    public int index;

    /**
     * 是否隐藏设置自定义属性按钮，0表示显示，1表示不显示<br/>
     * 默认显示，隐藏后不可编辑
     */
    public int imageHidden;

    /**
     * A null name reads as an empty string, so callers can show or compare it without a null
     * check; the field itself is left as it was.
     */
    public String getName() {
        return null == name ? "" : name;
    }

    /**
     * Like getName, this turns a null jsonValue into an empty string without writing it back to
     * the field.
     */
    public String getJsonValue() {
        return null == jsonValue ? "" : jsonValue;
    }

    public static String getDefaultValue() {
        return "";
    }

    public static String emptyAttsJson(int type) {
        String json = null;
        switch (type) {
            default:
                JsonObject object = new JsonObject();
                object.add("atts", new JsonObject());
                object.addProperty("value", "");
                json = "";
                break;
        }
        return json;
    }

    /**
     * 构建数据结构
     * 
     * @param type
     *            属性类型
     * @param items
     *            可能存在的项数据
     */
    public static String buildValueJson(int type, ArrayList<ItemValue> items) {
        // Produces the shape that parseItems reads. For type 4 with two items the result is
        // {"atts":{"items":[{"text":..,"val":..},{"text":..,"val":..}]},"value":""}, with "val"
        // taken from each item's value. Any other type, or a null or empty list, gives
        // {"atts":{},"value":""}.
        JsonObject obj = new JsonObject();
        JsonObject atts = new JsonObject();
        switch (type) {
            case 4:
                // 选项
                JsonArray arr = null;
                // The array is built only when there is at least one item, so an empty list leaves
                // atts with no "items" key instead of holding an empty array.
                if (null != items && items.size() > 0) {
                    arr = new JsonArray();
                    for (ItemValue item : items) {
                        JsonObject itemObj = new JsonObject();
                        itemObj.addProperty("text", item.text);
                        itemObj.addProperty("val", item.value);
                        arr.add(itemObj);
                    }
                }
                if (null == atts) {
                    atts = new JsonObject();
                }
                if (null != arr) {
                    atts.add("items", arr);
                } else {
                    atts.remove("items");
                }
                break;
            default:
                break;
        }
        obj.add("atts", atts);
        obj.addProperty("value", "");
        return obj.toString();
    }

    /**
     * 类型为4时，从jsonValue中解析出选项列表
     */
    public ArrayList<ItemValue> getItems() {
        // Returns null, not an empty list, for any type other than 4 and for a null or empty
        // jsonValue, so callers must check for null.
        ArrayList<ItemValue> arr = null;
        switch (type) {
            case 4:
                if (!TextUtils.isEmpty(jsonValue)) {
                    arr = parseItems(jsonValue);
                }
                break;
            default:
                break;
        }
        return arr;
    }

    /**
     * 转换出ItemValue列表对象
     */
    public static ArrayList<ItemValue> parseItems(String json) {
        // Gson reads "atts" into an untyped Map, so "items" arrives as generic maps and lists. It
        // is written back to JSON and read again with a TypeToken to get typed ItemValue objects.
        ArrayList<ItemValue> arr = null;
        try {
            Gson gson = new Gson();
            CustomPropertyJson valueObj = gson.fromJson(json, CustomPropertyJson.class);
            // If the JSON has no "atts" object, or "atts" has no "items" key, the method returns
            // null.
            if (null != valueObj && null != valueObj.attributes && null != valueObj.attributes.get("items")) {
                arr = gson.fromJson(gson.toJson(valueObj.attributes.get("items")),
                        new TypeToken<ArrayList<ItemValue>>() {
                        }.getType());
            }
        } catch (Exception e) {
            // Malformed JSON or a mismatched structure is printed and then swallowed, so the
            // method returns null instead of throwing.
            e.printStackTrace();
        }
        return arr;
    }

    public CrmCustomProperty() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other would shift every later value into the wrong field.
     */
    protected CrmCustomProperty(Parcel in) {
        this.propertyId = in.readLong();
        this.name = in.readString();
        this.selectMode = in.readInt();
        this.selected = in.readInt();
        this.type = in.readInt();
        this.jsonValue = in.readString();
        this.index = in.readInt();
        this.imageHidden = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.propertyId);
        dest.writeString(this.name);
        dest.writeInt(this.selectMode);
        dest.writeInt(this.selected);
        dest.writeInt(this.type);
        dest.writeString(this.jsonValue);
        dest.writeInt(this.index);
        dest.writeInt(this.imageHidden);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object clone() {
        CrmCustomProperty o = null;
        try {
            // super.clone copies the fields one by one. Every field is a primitive or a String, so
            // changing the copy's fields leaves the original as it was. If
            // CloneNotSupportedException is caught, the method returns null.
            o = (CrmCustomProperty) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static final Parcelable.Creator<CrmCustomProperty> CREATOR = new Parcelable.Creator<CrmCustomProperty>() {
        @Override
        public CrmCustomProperty createFromParcel(Parcel source) {
            return new CrmCustomProperty(source);
        }

        @Override
        public CrmCustomProperty[] newArray(int size) {
            return new CrmCustomProperty[size];
        }
    };

    /**
     * Copies each field one to one from the contract property; a null input gives null, not an
     * empty object.
     */
    public static CrmCustomProperty fromContractProperty(CrmContractProperty p) {
        if (null == p) {
            return null;
        }
        CrmCustomProperty result = new CrmCustomProperty();
        result.propertyId = p.id;
        result.name = p.name;
        result.selectMode = p.selectMode;
        result.selected = p.selected;
        result.type = p.type;
        result.jsonValue = p.jsonValue;
        result.index = p.index;
        result.imageHidden = p.imageHidden;
        return result;
    }

    public static CrmContractProperty toContractProperty(CrmCustomProperty p) {
        if (null == p) {
            return null;
        }
        CrmContractProperty result = new CrmContractProperty();
        result.id = (int) p.propertyId;
        result.name = p.name;
        result.selectMode = p.selectMode;
        result.selected = p.selected;
        result.type = p.type;
        result.jsonValue = p.jsonValue;
        result.index = p.index;
        result.imageHidden = p.imageHidden;
        return result;
    }

    /**
     * Order properties keep their flags as booleans. changeable true becomes selectMode 0
     * (optional), open becomes selected 1, and isSystem becomes imageHidden 1, which hides the
     * edit image in CrmCustomPropertyAdapter.
     */
    public static CrmCustomProperty fromOrderProperty(CrmOrderProperty orderProperty) {
        if (null == orderProperty) {
            return null;
        }
        CrmCustomProperty result = new CrmCustomProperty();
        result.propertyId = orderProperty.id;
        result.name = orderProperty.name;
        result.type = orderProperty.dataType;
        result.jsonValue = orderProperty.data;
        result.index = orderProperty.sortId;
        result.selectMode = orderProperty.changeable ? 0 : 1;
        result.selected = orderProperty.open ? 1 : 0;
        result.imageHidden = orderProperty.isSystem ? 1 : 0;
        return result;
    }

    /**
     * The reverse of fromOrderProperty. Only selectMode 0 counts as changeable, and only the value
     * 1 counts as open or system, so any other int, such as selectMode 2, becomes false.
     */
    public static CrmOrderProperty toOrderProperty(CrmCustomProperty p) {
        if (null == p) {
            return null;
        }
        CrmOrderProperty orderProperty = new CrmOrderProperty();
        orderProperty.id = (int) p.propertyId;
        orderProperty.name = p.name;
        orderProperty.dataType = p.type;
        orderProperty.data = p.jsonValue;
        orderProperty.sortId = p.index;
        orderProperty.changeable = 0 == p.selectMode;
        orderProperty.open = 1 == p.selected;
        orderProperty.isSystem = 1 == p.imageHidden;
        return orderProperty;
    }

    /**
     * Uses the same flag mapping as the order version, here from optional, checked and
     * imageHidden; the type comes from product.getType().
     */
    public static CrmCustomProperty fromProductProperty(CrmProduct2 product) {
        if (null == product) {
            return null;
        }
        CrmCustomProperty result = new CrmCustomProperty();
        result.propertyId = product.id;
        result.name = product.name;
        result.type = product.getType();
        result.jsonValue = product.value;
        result.index = product.sortOrder;
        result.selectMode = product.optional ? 0 : 1;
        result.selected = product.checked ? 1 : 0;
        result.imageHidden = product.imageHidden ? 1 : 0;
        return result;
    }

    /**
     * Turns the ints back into booleans: optional is true only for selectMode 0, checked only for
     * selected 1, and imageHidden only for the value 1.
     */
    public static CrmProduct2 toProductProperty(CrmCustomProperty property) {
        if (null == property) {
            return null;
        }
        CrmProduct2 result = new CrmProduct2();
        result.id = property.propertyId;
        result.name = property.name;
        result.value = property.jsonValue;
        result.sortOrder = property.index;
        result.optional = 0 == property.selectMode;
        result.checked = 1 == property.selected;
        result.imageHidden = 1 == property.imageHidden;
        return result;
    }
}
