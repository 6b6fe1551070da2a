/*
 * Packs a customer's attributes, label records and properties into one Parcelable object.
 * Builder.build splits the raw attribute list into system attributes and the rest, and turns each
 * label into a synthetic attribute in attrs. It then copies the label records, splits properties
 * into regular and extra lists through CustomerAttrUtils, and sorts the result. The Parcel
 * constructor and writeToParcel must handle the same lists in the same order.
 */
package com.garsadex.pocket.customer.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.CustomerAttrUtils;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.protobuf.PB_CustmAttrType;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户属性和标签数据的聚合对象
 */
public class CustomerAttrVo implements Parcelable {

    /**
     * 自定义属性
     */
    public List<CustomerAttr> attrs;

    /**
     * 系统属性
     */
    public List<CustomerAttr> systemAttrs;

    /**
     * 标签
     */
    public List<CustomerLabelDoc.CustomerLabelRecord> labelRecords;

    /**
     * Filled by CustomerAttrUtils.splitProperties in build, together with extraProperties.
     */
    public List<CustomerProperty> properties;

    public List<CustomerProperty> extraProperties;

    /**
     * All five lists start empty, so build can add to them without null checks.
     */
    public CustomerAttrVo() {
        attrs = new ArrayList<CustomerAttr>();
        systemAttrs = new ArrayList<CustomerAttr>();
        labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
        properties = new ArrayList<CustomerProperty>();
        extraProperties = new ArrayList<CustomerProperty>();
    }

    /**
     * Reads the four lists in the order writeToParcel writes them; labelRecords is not in the
     * parcel, so it stays null on a recreated object.
     */
    protected CustomerAttrVo(Parcel in) {
        this.attrs = in.createTypedArrayList(CustomerAttr.CREATOR);
        this.systemAttrs = in.createTypedArrayList(CustomerAttr.CREATOR);
        this.properties = in.createTypedArrayList(CustomerProperty.CREATOR);
        this.extraProperties = in.createTypedArrayList(CustomerProperty.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: attrs, systemAttrs, properties,
        // extraProperties.
        dest.writeTypedList(attrs);
        dest.writeTypedList(systemAttrs);
        dest.writeTypedList(properties);
        dest.writeTypedList(extraProperties);
    }

    public static final Parcelable.Creator<CustomerAttrVo> CREATOR = new Parcelable.Creator<CustomerAttrVo>() {
        public CustomerAttrVo createFromParcel(Parcel source) {
            return new CustomerAttrVo(source);
        }

        public CustomerAttrVo[] newArray(int size) {
            return new CustomerAttrVo[size];
        }
    };

    public static class Builder {

        /**
         * 构建静态布局属性包装
         *
         * @param customerAttrs 属性全集
         */
        public static CustomerAttrVo build(CustomerLabelDoc currentDoc, List<CustomerAttr> customerAttrs, List<CustomerProperty> properties) {
            // Mutates customerAttrs: missing system attributes are appended, the customer type
            // attribute is dropped, and attributes with userDef 0 are moved into vo.systemAttrs,
            // so the caller's list ends up without them. A null or empty customerAttrs skips all
            // of this.
            CustomerAttrVo vo = new CustomerAttrVo();

            if (CollectionUtils.isNotEmpty(customerAttrs)) {
                // Runs before the split, so appended entries go to systemAttrs or stay in the list
                // by their userDef, like any other entry.
                addMissingAttrs(customerAttrs);
                // 移除客户类型属性
                removeTypeAttr(customerAttrs);

                // Matches are collected first and removed with removeAll after the loop, because
                // removing inside a for-each would throw ConcurrentModificationException.
                for (CustomerAttr attr : customerAttrs) {
                    if (attr.userDef == 0) {
                        vo.systemAttrs.add(attr);
                    }
                }

                // 将系统属性移除
                customerAttrs.removeAll(vo.systemAttrs);
            }

            if (currentDoc != null && CollectionUtils.isNotEmpty(currentDoc.labelRecords)) {
                for (CustomerLabelDoc.CustomerLabelRecord record : currentDoc.labelRecords) {
                    // Records without a label are skipped here but are still copied into
                    // labelRecords below.
                    if (record.customerLabel != null) {
                        // The label id is stored in attrType and userDef is set to 1, so the
                        // synthetic entry sits with custom attributes; onOff 1 and disable 0 are
                        // set explicitly.
                        CustomerAttr labelAttr = new CustomerAttr();
                        labelAttr.userDef = 1;
                        labelAttr.name = record.customerLabel.name;
                        labelAttr.attrType = record.customerLabel.id;
                        labelAttr.onOff = 1;
                        labelAttr.disable = 0;

                        vo.attrs.add(labelAttr);
                    }
                }
            }
            // Copies all records, including those with a null label; a null list leaves
            // labelRecords empty.
            if (currentDoc != null && currentDoc.labelRecords != null) {
                vo.labelRecords.addAll(currentDoc.labelRecords);
            }

            CustomerAttrUtils.splitProperties(properties, vo.properties, vo.extraProperties);

            // Sorting runs last, once labels and properties are all in place.
            CustomerAttrUtils.sortVoAttrs(vo);

            return vo;
        }


        /**
         * 移除客户类别属性
         */
        private static void removeTypeAttr(List<CustomerAttr> attrs) {
            // Only system attributes (userDef 0) of the customer type are removed. The i-- after a
            // removal re-checks index i, which now holds the next element: with type attributes at
            // 2 and 3, removing 2 shifts the other to 2, and i-- then i++ tests 2 again.
            for (int i = 0; i < attrs.size(); i++) {
                if (attrs.get(i).userDef == 0) {
                    if (attrs.get(i).attrType == PB_CustmAttrType.CM_CUSTM_TYPE.ordinal()) {
                        attrs.remove(i);
                        i--;
                    }
                }
            }
        }

        /**
         * 添加缺失的系统属性
         */
        private static void addMissingAttrs(List<CustomerAttr> attrs) {
            // Presence counts only for attributes with userDef 0, so a custom attribute with the
            // same attrType does not stop the system one from being added. Each of the eight types
            // missing from the list is appended once, in the fixed order of the checks below, with
            // only attrType and name set.
            boolean hasNo = false;
            boolean hasCustomerDef = false;
            boolean hasAddress = false;
            boolean hasHobby = false;
            boolean hasWeChat = false;
            boolean hasWeiBo = false;
            boolean hasBirthDay = false;
            boolean hasGender = false;
            for (CustomerAttr customerAttr : attrs) {
                // 系统属性
                if (customerAttr.userDef == 0) {
                    //客户编号
                    if (customerAttr.attrType == PB_CustmAttrType.CM_CUSTM_NO.ordinal()) {
                        hasNo = true;
                    }
                    //客户备注
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CUSTM_INTRODUCTION.ordinal()) {
                        hasCustomerDef = true;
                    }
                    // 地址
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_ADDRESS.ordinal()) {
                        hasAddress = true;
                    }
                    // 兴趣
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_HOBBY.ordinal()) {
                        hasHobby = true;
                    }
                    // 微信
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_WECHAT.ordinal()) {
                        hasWeChat = true;
                    }
                    // 微博
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_WEIBO.ordinal()) {
                        hasWeiBo = true;
                    }
                    // 出生日期
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_BIRTHDAY.ordinal()) {
                        hasBirthDay = true;
                    }
                    // 性别
                    else if (customerAttr.attrType == PB_CustmAttrType.CM_CONTACT_GENDER.ordinal()) {
                        hasGender = true;
                    }
                }
            }
            if (!hasNo) {
                CustomerAttr no = new CustomerAttr();
                no.attrType = PB_CustmAttrType.CM_CUSTM_NO.ordinal();
                no.name = "客户编号";
                attrs.add(no);
            }
            if (!hasCustomerDef) {
                CustomerAttr def = new CustomerAttr();
                def.attrType = PB_CustmAttrType.CM_CUSTM_INTRODUCTION.ordinal();
                def.name = "客户备注";
                attrs.add(def);
            }
            if (!hasAddress) {
                CustomerAttr address = new CustomerAttr();
                address.attrType = PB_CustmAttrType.CM_CONTACT_ADDRESS.ordinal();
                address.name = "地址";
                attrs.add(address);
            }
            if (!hasHobby) {
                CustomerAttr hobby = new CustomerAttr();
                hobby.attrType = PB_CustmAttrType.CM_CONTACT_HOBBY.ordinal();
                hobby.name = "兴趣";
                attrs.add(hobby);
            }
            if (!hasWeChat) {
                CustomerAttr weChat = new CustomerAttr();
                weChat.attrType = PB_CustmAttrType.CM_CONTACT_WECHAT.ordinal();
                weChat.name = "微信";
                attrs.add(weChat);
            }
            if (!hasWeiBo) {
                CustomerAttr weiBo = new CustomerAttr();
                weiBo.attrType = PB_CustmAttrType.CM_CONTACT_WEIBO.ordinal();
                weiBo.name = "微博";
                attrs.add(weiBo);
            }
            if (!hasBirthDay) {
                CustomerAttr birthDay = new CustomerAttr();
                birthDay.attrType = PB_CustmAttrType.CM_CONTACT_BIRTHDAY.ordinal();
                birthDay.name = "生日";
                attrs.add(birthDay);
            }
            if (!hasGender) {
                CustomerAttr gender = new CustomerAttr();
                gender.attrType = PB_CustmAttrType.CM_CONTACT_GENDER.ordinal();
                gender.name = "性别";
                attrs.add(gender);
            }
        }
    }


}
