/*
 * Converts protobuf customer-attribute documents into CustomerAttr lists and puts system
 * attributes into a fixed display order with fixed display names. The static attrLabels table
 * drives both sortAttrs and sortVoAttrs. Each reorders its list to follow the table, overwrites
 * matched names with the table label, and drops entries whose type is not in the table.
 * toCustomerAttrs sorts system attributes only and then appends user attributes untouched.
 * fillConfigAttrs merges label groups from a CustomerLabelQuery into the locally stored attribute
 * configuration, and splitProperties partitions properties by propertyType.
 */
package com.garsadex.pocket.customer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.customer.net.CustomerAttrSet;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.net.CustomerLabelQuery;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.protobuf.PB_CustmAttrType;
import com.garsadex.pocket.protobuf.PB_CustmAttrs;
import com.garsadex.pocket.protobuf.PB_CustmAttrsDoc;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerAttrUtils {

    /**
     * Ordered table of display labels keyed by PB_CustmAttrType ordinal. A label's position in the
     * list is the target position used by the sort methods, so inserting or reordering entries
     * changes the order of every sorted list.
     */
    public static ArrayList<AttrLabel> attrLabels;

    /**
     * Pairs an attribute type with its display name. The type is stored as an enum ordinal so it
     * compares directly with CustomerAttr.attrType.
     */
    private static class AttrLabel {
        int attrType;
        String label;

        private AttrLabel(int attrType, String label) {
            this.attrType = attrType;
            this.label = label;
        }
    }

    static {
        // Customer fields come first, then contact fields. The address and note labels appear
        // twice because customer and contact each have their own type for them.
        attrLabels = new ArrayList<AttrLabel>();
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CUSTM_NAME.ordinal(), "名称"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CUSTM_ADDR.ordinal(), "地址"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CUSTM_NO.ordinal(), "编号"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CUSTM_INTRODUCTION.ordinal(), "备注"));

        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_NAME.ordinal(), "姓名"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_MOBILE.ordinal(), "手机"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_PHONE.ordinal(), "座机"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_TITLE.ordinal(), "职务"));

        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_MAIL.ordinal(), "邮箱"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_IM.ordinal(), "QQ"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_WECHAT.ordinal(), "微信"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_WEIBO.ordinal(), "微博"));

        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_FAX.ordinal(), "传真"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_GENDER.ordinal(), "性别"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_BIRTHDAY.ordinal(), "生日"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_HOBBY.ordinal(), "兴趣"));

        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_ADDRESS.ordinal(), "地址"));
        attrLabels.add(new AttrLabel(PB_CustmAttrType.CM_CONTACT_NOTE.ordinal(), "备注"));
    }

    /**
     * Null entries in either list are skipped, and null protobuf fields leave the CustomerAttr
     * defaults in place. doc itself must be non-null.
     */
    public static List<CustomerAttr> toCustomerAttrs(PB_CustmAttrsDoc doc) {
        List<CustomerAttr> ret = new ArrayList<CustomerAttr>();

        if (CollectionUtils.isNotEmpty(doc.attrs)) {
            for (PB_CustmAttrs each : doc.attrs) {
                if (each != null) {
                    CustomerAttr ca = new CustomerAttr();
                    if (each.attrtype != null) {
                        ca.attrType = each.attrtype;
                    }
                    if (each.disabled != null) {
                        ca.disable = each.disabled;
                    }
                    if (each.name != null) {
                        ca.name = each.name;
                    }
                    if (each.off_on != null) {
                        ca.onOff = each.off_on;
                    }
                    if (each.user_def != null) {
                        ca.userDef = each.user_def;
                    }
                    ret.add(ca);
                }
            }
            // Sorting runs here, before user attributes are appended. As a result, only system
            // attributes are reordered, renamed or filtered, and user attributes follow them in
            // incoming order with their own names.
            sortAttrs(ret);
        }

        if (CollectionUtils.isNotEmpty(doc.user_attrs)) {
            for (PB_CustmAttrs each : doc.user_attrs) {
                if (each != null) {
                    CustomerAttr ca = new CustomerAttr();
                    if (each.attrtype != null) {
                        ca.attrType = each.attrtype;
                    }
                    if (each.disabled != null) {
                        ca.disable = each.disabled;
                    }
                    if (each.name != null) {
                        ca.name = each.name;
                    }
                    if (each.off_on != null) {
                        ca.onOff = each.off_on;
                    }
                    if (each.user_def != null) {
                        ca.userDef = each.user_def;
                    }
                    ret.add(ca);
                }
            }
        }
        return ret;
    }

    public static List<CustomerProperty> toCustomerProperties(PB_CustmAttrsDoc doc) {
        // Only doc.properties is converted; attrs and user_attrs are ignored here.
        return CustomerConverter.toProperties(doc.properties);
    }

    /**
     * Sorts in place and mutates the elements, replacing each matched attr's name with the table
     * label. Elements must be non-null, since attrType is read from each one.
     */
    public static void sortAttrs(List<CustomerAttr> attrList) {
        if (CollectionUtils.isNotEmpty(attrList)) {

            // Pass one: for table entry i, the first attr at index i or later with that type is
            // swapped into index i. Example: [CONTACT_NAME, CUSTM_NAME] becomes [CUSTM_NAME "名称",
            // CONTACT_NAME] at i=0. Because the search starts at i, an attr is moved and renamed
            // only when it sits at or after its label's index. Here CONTACT_NAME's label is at
            // index 4, beyond the list size of 2, so it stays at index 1 with its old name.
            for (int i = 0; i < attrLabels.size(); i++) {
                for (int j = i; j < attrList.size(); j++) {
                    if (attrLabels.get(i).attrType == attrList.get(j).attrType) {
                        CustomerAttr temp = attrList.get(i);
                        CustomerAttr tempJ = attrList.get(j);
                        tempJ.name = attrLabels.get(i).label;
                        attrList.set(i, tempJ);
                        attrList.set(j, temp);
                        break;
                    }
                }
            }
            // Pass two removes every attr whose type is not in the table. i is stepped back after
            // a removal so that the element shifted into index i is checked too.
            for (int i = 0; i < attrList.size(); i++) {
                boolean has = false;
                for (AttrLabel label : attrLabels) {
                    if (attrList.get(i).attrType == label.attrType) {
                        has = true;
                    }
                }
                if (!has) {
                    attrList.remove(i);
                    i--;
                }
            }
        }


    }

    /**
     * Runs the same two passes as sortAttrs on vo.systemAttrs in place. A null vo or an empty list
     * is left as is.
     */
    public static void sortVoAttrs(CustomerAttrVo vo) {
        if (vo == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(vo.systemAttrs)) {

            for (int i = 0; i < attrLabels.size(); i++) {
                for (int j = i; j < vo.systemAttrs.size(); j++) {
                    if (attrLabels.get(i).attrType == vo.systemAttrs.get(j).attrType) {
                        CustomerAttr temp = vo.systemAttrs.get(i);
                        CustomerAttr tempJ = vo.systemAttrs.get(j);
                        tempJ.name = attrLabels.get(i).label;
                        vo.systemAttrs.set(i, tempJ);
                        vo.systemAttrs.set(j, temp);
                        break;
                    }
                }
            }
            for (int i = 0; i < vo.systemAttrs.size(); i++) {
                boolean has = false;
                for (AttrLabel label : attrLabels) {
                    if (vo.systemAttrs.get(i).attrType == label.attrType) {
                        has = true;
                    }
                }
                if (!has) {
                    vo.systemAttrs.remove(i);
                    i--;
                }
            }
        }


    }

    /**
     * 把自定义标签配置项放进_labelQuery.query.attrList里面
     */
    public static void fillConfigAttrs(CustomerLabelQuery _labelQuery) {
        // Nothing happens unless there is at least one label record and a stored configuration
        // exists; otherwise _labelQuery.query is left unchanged. _labelQuery itself must be
        // non-null.
        if (_labelQuery.labelDoc != null && CollectionUtils.isNotEmpty(_labelQuery.labelDoc.labelRecords)) {
            PersonalConfigure config = PersonalConfigureService.queryConfigure(ConfigureModule.CUSTOMER_ATTR, null);
            if (config != null) {//本地有缓存过配置的话
                // Local JSON is the base list; an empty stored JSON gives an empty list.
                List<CustomerAttr> localcus = new Gson().fromJson(config.configureJson,
                        new TypeToken<List<CustomerAttr>>() {}.getType());
                if (localcus == null) {
                    localcus = new ArrayList<CustomerAttr>();
                }

                // A fresh CustomerAttrSet replaces any previous query. Its customerId carries the
                // stored configuration version, and its attrList is the parsed list itself, so the
                // merge below edits that list in place.
                _labelQuery.query = new CustomerAttrSet();
                _labelQuery.query.customerId = config.version;
                _labelQuery.query.attrList = localcus;

                for (CustomerLabelDoc.CustomerLabelRecord each : _labelQuery.labelDoc.labelRecords) {//同步本地标签分组的配置值，并把自定义标签放到_labelQuery.query.attrList里面
                    if (each.customerLabel != null) {
                        // Each label becomes a user-defined attr (userDef 1) whose attrType is the
                        // label id and whose name is the current label name.
                        CustomerAttr cus = new CustomerAttr();
                        cus.userDef = 1;
                        cus.name = each.customerLabel.name;
                        cus.attrType = each.customerLabel.id;
                        boolean has = false;
                        if (CollectionUtils.isNotEmpty(_labelQuery.query.attrList)) {
                            for (int i = 0; i < _labelQuery.query.attrList.size(); i++) {
                                // A stored entry matches only if it is user-defined and has the
                                // same id. Its onOff and disable values are carried over while the
                                // name is refreshed, so a stored switch state survives a label
                                // rename. Only the first match is replaced.
                                if (_labelQuery.query.attrList.get(i).userDef == 1 && each.customerLabel.id == _labelQuery.query.attrList.get(i).attrType) {
                                    has = true;
                                    cus.onOff = _labelQuery.query.attrList.get(i).onOff;
                                    cus.disable = _labelQuery.query.attrList.get(i).disable;
                                    _labelQuery.query.attrList.set(i, cus);
                                    break;
                                }
                            }
                        }
                        // New labels start with onOff 1 and disable 0. Stored entries that match
                        // no record are kept as they are.
                        if (!has) {
                            cus.onOff = 1;
                            cus.disable = 0;
                            _labelQuery.query.attrList.add(cus);

                        }
                    }
                }
            }
        }
    }

    /**
     * Appends to the two output lists without clearing them. Type 0 goes to the first list and
     * type 1 to the second; any other type is dropped. Both output lists must be non-null when
     * pros has entries.
     */
    public static void splitProperties(List<CustomerProperty> pros, List<CustomerProperty> rawCustomerProperties, List<CustomerProperty> containSystemTagCustomerProperties) {
        if (CollectionUtils.isNotEmpty(pros)) {
            for (CustomerProperty item : pros) {
                if (item.propertyType == 0) {
                    rawCustomerProperties.add(item);
                } else if (item.propertyType == 1) {
                    containSystemTagCustomerProperties.add(item);
                }
            }
        }
    }
}
