/*
 * Converts between the app's customer model and the protobuf message classes through static
 * methods that share no state. The outbound path starts at toPbCustomer, which hands contacts to
 * toPbContact, label trees to toPbLabelDoc and custom properties to toPbProperties. The inbound
 * path runs from toCustomers to toCustomer, which uses toContact, toLabelDoc and toProperties, and
 * reads the current user's id to mark whether that user follows the customer. toMarker and
 * toPbFilter build a map marker and a list filter. Most object converters return null for null
 * input, while the property-list converters always return a list.
 */
package com.garsadex.pocket.customer.net;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.protobuf.PB_ContGender;
import com.garsadex.pocket.protobuf.PB_CustContact;
import com.garsadex.pocket.protobuf.PB_CustmFilter;
import com.garsadex.pocket.protobuf.PB_CustmFollowerChangeType;
import com.garsadex.pocket.protobuf.PB_CustmFollowerRecord;
import com.garsadex.pocket.protobuf.PB_CustmLabel;
import com.garsadex.pocket.protobuf.PB_CustmLabelDoc;
import com.garsadex.pocket.protobuf.PB_CustmLabelRecord;
import com.garsadex.pocket.protobuf.PB_CustmSelfProperty;
import com.garsadex.pocket.protobuf.PB_CustmTypeRecord;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.PinyinConverter;
import com.garsadex.pocket.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * PB客户 对象转换类
 */
public class CustomerConverter {

    /**
     * 将实体类型数据转换为PB结构
     *
     * @param customer 客户实体
     * @return 对应的pb结构 {@link PB_Customer}
     */
    public static PB_Customer toPbCustomer(Customer customer, List<Long> toAddFollowers, List<Long> toDelFollowers) {
        // Returns null for a null customer, so callers must handle a missing message.
        PB_Customer pb_customer = null;
        if (null == customer) {
            return pb_customer;
        }
        pb_customer = new PB_Customer();

        // The server id is copied even when unset, unlike the text fields below.
        pb_customer.custmid = customer.serverId;

        // A name that is blank after trimming is left unset, but any other name is sent untrimmed:
        // "  " is dropped and " Li " is sent as it is. The address and note use the same rule.
        if (null != customer.name && !"".equals(customer.name.trim())) {
            pb_customer.name = customer.name;
        }

        if (null != customer.addr && !"".equals(customer.addr.trim())) {
            pb_customer.addr = customer.addr;
        }

        pb_customer.post = AttachmentConverter.toPbPosition(customer.position);

        if (null != customer.note && !"".equals(customer.note.trim())) {
            pb_customer.note = customer.note;
        }

        // Contacts keep their list order, and each one goes through toPbContact.
        if (CollectionUtils.isNotEmpty(customer.contacts)) {
            List<PB_CustContact> pb_custContactList = new ArrayList<PB_CustContact>();
            for (Customer.CusContact cusContact : customer.contacts) {
                pb_custContactList.add(toPbContact(cusContact));
            }
            pb_customer.contacts = pb_custContactList;
        }

        // Collects follower changes from both id lists into one list. Each record says by its
        // fctype whether it adds or removes that person.
        List<PB_CustmFollowerRecord> pb_custmFollowerRecords = new ArrayList<PB_CustmFollowerRecord>();

        // 将要添加和删除的放在两个list里传过去
        if (CollectionUtils.isNotEmpty(toAddFollowers)) {
            for (Long followerId : toAddFollowers) {
                if (followerId != null && followerId > 0) {
                    PB_CustmFollowerRecord record = new PB_CustmFollowerRecord();
                    record.pid = followerId;
                    record.fctype = PB_CustmFollowerChangeType.CFCT_ADD;
                    pb_custmFollowerRecords.add(record);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(toDelFollowers)) {
            for (Long followerId : toDelFollowers) {
                if (followerId != null && followerId > 0) {
                    PB_CustmFollowerRecord record = new PB_CustmFollowerRecord();
                    record.pid = followerId;
                    record.fctype = PB_CustmFollowerChangeType.CFCT_DEL;
                    pb_custmFollowerRecords.add(record);
                }
            }
        }
        // The full contactIds list is sent only when both change lists are null or empty, and
        // those records carry no fctype. For example, toAddFollowers=[5] with contactIds=[1,2]
        // sends only one ADD record for 5.
        if (customer.contactIds != null && !CollectionUtils.isNotEmpty(toAddFollowers) && !CollectionUtils.isNotEmpty(toDelFollowers)) {
            for (long contactId : customer.contactIds) {
                PB_CustmFollowerRecord record = new PB_CustmFollowerRecord();
                record.pid = contactId;
                pb_custmFollowerRecords.add(record);
            }
        }

        // Followers stay unset instead of being sent as an empty list when no record was made.
        if (pb_custmFollowerRecords.size() > 0) {
            pb_customer.followers = pb_custmFollowerRecords;
        }


        // The type record is built only when property text is present, and it carries priority as
        // type_id.
        if (!TextUtils.isEmpty(customer.property)) {
            PB_CustmTypeRecord pb = new PB_CustmTypeRecord();
            pb.name = customer.property;
            pb.type_id = customer.priority;
            pb_customer.ctype = pb;
        }
        // Gets null back when the customer has no label doc.
        pb_customer.lbl_doc = toPbLabelDoc(customer.customerLabelDoc);
        if (!StringUtils.isEmpty(customer.no)) {
            pb_customer.custmno = customer.no;
        }

        if (CollectionUtils.isNotEmpty(customer.sharedUserNames)) {
            pb_customer.websites = customer.sharedUserNames;
        }
        if (!StringUtils.isEmpty(customer.introduction)) {
            pb_customer.introduction = customer.introduction;
        }

        if (CollectionUtils.isNotEmpty(customer.properties)) {
            pb_customer.properties = toPbProperties(customer.properties);
        }

        pb_customer.lftime = customer.lastFollowedTime;

        // A sea id of zero or below is treated as "not in a sea", so psid is left out.
        if (customer.custmSeaId > 0) {
            pb_customer.psid = customer.custmSeaId;
        }

        return pb_customer;

    }


    /**
     * Rebuilds the label tree from the message, two levels deep. It reads top records and their
     * sub_lbls, but not sub_lbls nested below that. A missing version becomes 0.
     */
    public static CustomerLabelDoc toLabelDoc(PB_CustmLabelDoc pbDoc) {
        if (pbDoc == null) {
            return null;
        }

        CustomerLabelDoc crmLabelDoc = new CustomerLabelDoc();
        crmLabelDoc.version = pbDoc.version != null ? pbDoc.version : 0;
        if (CollectionUtils.isNotEmpty(pbDoc.clbls)) {
            crmLabelDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
            for (PB_CustmLabelRecord pbLabelRecord : pbDoc.clbls) {
                CustomerLabelDoc.CustomerLabelRecord crmLambaelRecord = new CustomerLabelDoc.CustomerLabelRecord();
                // This expects every record to have lbl and lbl_id set, since it unboxes them with
                // intValue(); the long id is narrowed to int here.
                crmLambaelRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(pbLabelRecord.lbl.lbl_id.intValue(), pbLabelRecord.lbl.lbl_name, pbLabelRecord.lbl.sort_id);
                if (CollectionUtils.isNotEmpty(pbLabelRecord.sub_lbls)) {
                    for (PB_CustmLabelRecord pbLabelRecord1 : pbLabelRecord.sub_lbls) {
                        CustomerLabelDoc.CustomerLabelRecord crmLabelRecord1 = new CustomerLabelDoc.CustomerLabelRecord();
                        crmLabelRecord1.customerLabel = new CustomerLabelDoc.CustomerLabel(pbLabelRecord1.lbl.lbl_id.intValue(), pbLabelRecord1.lbl.lbl_name, pbLabelRecord1.lbl.sort_id);
                        crmLambaelRecord.childCustomerLabels.add(crmLabelRecord1);
                    }
                }
                crmLabelDoc.labelRecords.add(crmLambaelRecord);
            }
        }
        // sort() is called even when no records were read.
        crmLabelDoc.sort();
        return crmLabelDoc;
    }

    /**
     * Builds the message form of a label tree. Any record, top-level or child, whose customerLabel
     * is null is skipped. clbls is always set, to an empty list when there are no labels.
     */
    public static PB_CustmLabelDoc toPbLabelDoc(CustomerLabelDoc crmLabelDoc) {
        if (crmLabelDoc == null) {
            return null;
        }
        PB_CustmLabelDoc pbCustomerLabelDoc = new PB_CustmLabelDoc();

        ArrayList<PB_CustmLabelRecord> pbCustmLabelRecords = new ArrayList<PB_CustmLabelRecord>();
        if (CollectionUtils.isNotEmpty(crmLabelDoc.labelRecords)) {
            for (CustomerLabelDoc.CustomerLabelRecord crmCustomerLabel : crmLabelDoc.labelRecords) {
                if (crmCustomerLabel.customerLabel == null) {
                    continue;
                }
                ArrayList<PB_CustmLabelRecord> subRecords = new ArrayList<PB_CustmLabelRecord>();
                if (CollectionUtils.isNotEmpty(crmCustomerLabel.childCustomerLabels)) {
                    for (CustomerLabelDoc.CustomerLabelRecord subLabel : crmCustomerLabel.childCustomerLabels) {
                        if (subLabel.customerLabel == null) {
                            continue;
                        }
                        PB_CustmLabel subPbLabel = new PB_CustmLabel();
                        subPbLabel.lbl_name = subLabel.customerLabel.name;
                        subPbLabel.lbl_id = subLabel.customerLabel.id;
                        subPbLabel.sort_id = subLabel.customerLabel.sortId;
                        PB_CustmLabelRecord subPbLabelRecord = new PB_CustmLabelRecord();
                        subPbLabelRecord.lbl = subPbLabel;
                        // Children are leaf records and get an empty sub_lbls list rather than
                        // null.
                        subPbLabelRecord.sub_lbls = Collections.emptyList();
                        subRecords.add(subPbLabelRecord);
                    }
                }
                PB_CustmLabel pbLabel = new PB_CustmLabel();
                pbLabel.lbl_name = crmCustomerLabel.customerLabel.name;
                pbLabel.lbl_id = crmCustomerLabel.customerLabel.id;
                pbLabel.sort_id = crmCustomerLabel.customerLabel.sortId;
                PB_CustmLabelRecord pbLabelRecord = new PB_CustmLabelRecord();
                pbLabelRecord.lbl = pbLabel;
                pbLabelRecord.sub_lbls = subRecords;
                pbCustmLabelRecords.add(pbLabelRecord);
            }
        }
        pbCustomerLabelDoc.clbls = pbCustmLabelRecords;
        return pbCustomerLabelDoc;
    }

    /**
     * Always returns a non-null list; a null input gives an empty list. Null elements are dropped,
     * and each null message field leaves the CustomerProperty default as it is.
     */
    public static List<CustomerProperty> toProperties(List<PB_CustmSelfProperty> pb_props) {
        List<CustomerProperty> customerProperties = new ArrayList<CustomerProperty>();
        if (pb_props != null) {
            for (PB_CustmSelfProperty pb_prop : pb_props) {
                if (pb_prop != null) {
                    CustomerProperty customerProperty = new CustomerProperty();
                    if (pb_prop.prop_id != null) {
                        customerProperty.id = pb_prop.prop_id;
                    }
                    if (pb_prop.data_type != null) {
                        customerProperty.dataType = pb_prop.data_type;
                    }
                    if (pb_prop.off_on != null) {
                        customerProperty.onOff = pb_prop.off_on;
                    }
                    if (pb_prop.prop_name != null) {
                        customerProperty.name = pb_prop.prop_name;
                    }
                    if (pb_prop.prop_value != null) {
                        customerProperty.value = pb_prop.prop_value;
                    }
                    if (pb_prop.prop_position != null) {
                        customerProperty.propertyType = pb_prop.prop_position;
                    }
                    customerProperties.add(customerProperty);
                }
            }
        }
        return customerProperties;
    }

    /**
     * Always returns a non-null list, and elements must be non-null. An id of 0 or below is not
     * sent, so a property without a server id goes out without prop_id. An empty value is also
     * left out.
     */
    public static List<PB_CustmSelfProperty> toPbProperties(List<CustomerProperty> customerProperties) {
        List<PB_CustmSelfProperty> pb_props = new ArrayList<PB_CustmSelfProperty>();
        if (customerProperties != null) {
            for (CustomerProperty customerProperty : customerProperties) {
                PB_CustmSelfProperty prop = new PB_CustmSelfProperty();
                if (customerProperty.id > 0) {
                    prop.prop_id = customerProperty.id;
                }
                prop.data_type = customerProperty.dataType;
                prop.off_on = customerProperty.onOff;
                prop.prop_name = customerProperty.name;
                if (!TextUtils.isEmpty(customerProperty.value)) {
                    prop.prop_value = customerProperty.value;
                }
                prop.prop_position = customerProperty.propertyType;
                pb_props.add(prop);
            }
        }
        return pb_props;
    }

    /**
     * 将联系人实体数据转换为PB结构
     *
     * @param cusContact 联系人实体
     * @return 对应的pb结构 {@link PB_CustContact}
     */
    public static PB_CustContact toPbContact(Customer.CusContact cusContact) {
        // Returns null for a null contact.
        PB_CustContact contact = null;
        if (null == cusContact)
            return contact;

        contact = new PB_CustContact();

        // Any negative contact id is sent as -1: -7 becomes -1, while 0 stays 0.
        if (cusContact.contactId >= 0)
            contact.contactid = cusContact.contactId;
        else
            contact.contactid = -1L;

        // Unlike the customer name, this name is not trimmed, so only the exact empty string is
        // skipped.
        if (null != cusContact.name && !"".equals(cusContact.name)) {
            contact.name = cusContact.name;
        }

        // Titles, IM ids, emails and faxes are sent only when the first element is non-blank after
        // trimming. Only the first element is checked: ["", "x"] is dropped whole, while ["x", ""]
        // is sent whole.
        if (null != cusContact.titles && cusContact.titles.size() > 0 && !"".equals(cusContact.titles.get(0).trim())) {
            contact.titles = cusContact.titles;
        }

        // Mobiles and phones only need to be non-empty; their elements are not checked for blanks.
        if (null != cusContact.mobiles && cusContact.mobiles.size() > 0) {
            contact.mobiles = cusContact.mobiles;
        }

        if (null != cusContact.phones && cusContact.phones.size() > 0) {
            contact.phones = cusContact.phones;
        }

        if (null != cusContact.qqs && cusContact.qqs.size() > 0 && !"".equals(cusContact.qqs.get(0).trim())) {
            contact.ims = cusContact.qqs;
        }

        if (null != cusContact.emails && cusContact.emails.size() > 0 && !"".equals(cusContact.emails.get(0).trim())) {
            contact.mails = cusContact.emails;
        }

        if (null != cusContact.faxes && cusContact.faxes.size() > 0 && !"".equals(cusContact.faxes.get(0).trim())) {
            contact.faxs = cusContact.faxes;
        }

        // These fields are copied as they are, nulls included.
        contact.note = cusContact.note;

        contact.name_swords = cusContact.nameSwords;

        contact.address = cusContact.address;

        contact.hobby = cusContact.hobby;

        contact.wechats = cusContact.wechatList;

        contact.weibos = cusContact.weiboList;

        // The birthday is sent as epoch milliseconds.
        if (cusContact.birthday != null) {
            contact.birthday = cusContact.birthday.getTime();
        }

        // A sex other than MALE or FEMALE leaves the message field unset.
        if (cusContact.sex != null) {
            if (cusContact.sex == Sex.MALE) {
                contact.sex = PB_ContGender.CG_MALE;
            } else if (cusContact.sex == Sex.FEMALE) {
                contact.sex = PB_ContGender.CG_FEMALE;
            }
        }

        if (CollectionUtils.isNotEmpty(cusContact.properties)) {
            contact.properties = toPbProperties(cusContact.properties);
        }
        return contact;
    }

    /**
     * 将PB结构的联系人转换为实体
     *
     * @param pbCon 对应的pb结构{@link PB_CustContact}
     * @return 联系人实体数据
     */
    public static Customer.CusContact toContact(PB_CustContact pbCon) {
        // Returns null for a null message. Lists are assigned by reference from the message, not
        // copied here.
        Customer.CusContact contact = null;
        if (null == pbCon)
            return contact;

        contact = new Customer.CusContact();
        if (pbCon.contactid != null) {
            contact.contactId = pbCon.contactid;
        }
        contact.name = pbCon.name;
        contact.titles = pbCon.titles;

        contact.mobiles = pbCon.mobiles;
        contact.phones = pbCon.phones;
        contact.qqs = pbCon.ims;
        contact.emails = pbCon.mails;
        contact.faxes = pbCon.faxs;

        // When the server gives no search words, one word is made from the pinyin of the name.
        if (pbCon.name_swords != null && pbCon.name_swords.size() > 0) {
            contact.nameSwords = pbCon.name_swords;
        } else {
            contact.nameSwords = new ArrayList<String>();
            contact.nameSwords.add(new PinyinConverter().toPinyin(contact.name));
        }

        contact.note = pbCon.note;

        contact.address = pbCon.address;

        contact.hobby = pbCon.hobby;

        contact.wechatList = pbCon.wechats;

        contact.weiboList = pbCon.weibos;

        // Any birthday below Long.MIN_VALUE / 100000 (integer division gives -92233720368547), or
        // a missing one, leaves birthday null instead of making a Date.
        if (pbCon.birthday != null && pbCon.birthday >= Long.MIN_VALUE / 100000) {
            Date birthday = new Date(pbCon.birthday);
            contact.birthday = birthday;
        } else {
            contact.birthday = null;
        }

        if (pbCon.sex != null) {
            if (pbCon.sex == PB_ContGender.CG_MALE) {
                contact.sex = Sex.MALE;
            } else if (pbCon.sex == PB_ContGender.CG_FEMALE) {
                contact.sex = Sex.FEMALE;
            }
        }
        // toProperties gives an empty list when the message has no properties.
        contact.properties = toProperties(pbCon.properties);
        return contact;
    }

    /**
     * 将PB结构的客户列表转换为实体
     *
     * @param pbCutomers 对应的pb结构列表{@link PB_Customer}
     * @return 客户实体数据
     */
    public static List<Customer> toCustomers(List<PB_Customer> pbCutomers) {
        // A null list gives null, not an empty list. A null element becomes a null Customer in the
        // result, because toCustomer returns null for it.
        List<Customer> customers = null;
        if (null == pbCutomers)
            return customers;

        customers = new ArrayList<Customer>();

        for (PB_Customer pbc : pbCutomers) {
            Customer cus = toCustomer(pbc);
            customers.add(cus);
        }
        return customers;
    }

    /**
     * 将PB结构转换为客户实体
     *
     * @param pbc 对应的pb结构{@link PB_Customer}
     * @return 客户实体数据
     */
    public static Customer toCustomer(PB_Customer pbc) {
        // Returns null for a null message. Optional boxed fields are only unboxed after a null
        // check, so the Customer defaults stay when they are missing.
        Customer cus = null;
        if (null == pbc)
            return cus;

        cus = new Customer();
        if (pbc.custmid != null) {
            cus.serverId = pbc.custmid;
        }
        cus.name = pbc.name;
        cus.addr = pbc.addr;
        cus.position = AttachmentConverter.toMapPosition(pbc.post);
        cus.note = pbc.note;

        List<PB_CustContact> contacts = pbc.contacts;
        if (contacts != null) {
            List<Customer.CusContact> customerContacts = new ArrayList<Customer.CusContact>();
            for (PB_CustContact contact : contacts) {
                Customer.CusContact customerContact = toContact(contact);
                customerContacts.add(customerContact);
            }
            cus.contacts = customerContacts;
        }
        // 当前用户的id，用于判断自己是否在关注人中
        final long pid = ApplicationUtils.getServerId();
        // Every follower id with a pid goes into contactIds, the same field toPbCustomer sends
        // back as followers. If the current user is among them, isFollow is set and followTime is
        // taken from start_time, or 0 if that is missing.
        if (pbc.followers != null) {
            List<Long> folloers = new ArrayList<Long>();
            for (PB_CustmFollowerRecord pbRecord : pbc.followers) {
                if (pbRecord.pid == null) {
                    continue;
                }
                folloers.add(pbRecord.pid);
                // Here a Long is compared with a long, so Java unboxes pbRecord.pid and compares
                // the numbers, not the references.
                if (pbRecord.pid == pid) {
                    cus.isFollow = true;
                    cus.followTime = (pbRecord.start_time == null ? 0 : pbRecord.start_time.longValue());
                }
            }
            cus.contactIds = folloers;
        }
        // When the server gives no name words, the pinyin of the customer name is used as the one
        // tag name.
        if (pbc.name_swords != null && pbc.name_swords.size() > 0) {
            cus.tagNames = pbc.name_swords;
        } else {
            cus.tagNames = new ArrayList<String>();
            cus.tagNames.add(new PinyinConverter().toPinyin(cus.name));
        }
        if (pbc.create_pid != null) {
            cus.createdBy = String.valueOf(pbc.create_pid);
        }
        if (pbc.create_time != null) {
            cus.createdTime = pbc.create_time;
        }

        if (pbc.modify_pid != null) {
            cus.updatedBy = String.valueOf(pbc.modify_pid);
        }
        if (pbc.modify_time != null) {
            cus.updatedTime = pbc.modify_time;
        }
        if (pbc.modify_pid != null) {
            cus.updatedBy = String.valueOf(pbc.modify_pid);
        }
        if (pbc.version != null) {
            cus.version = pbc.version.intValue();
        }

        // A missing type becomes an empty string. Only the type name is read back; type_id is not
        // copied into priority.
        cus.property = pbc.ctype != null ? pbc.ctype.name : "";
        // The server distance becomes the score, and -1.0 marks a missing distance.
        cus.score = pbc.distance != null ? pbc.distance : -1.0d;
        cus.customerLabelDoc = toLabelDoc(pbc.lbl_doc);
        cus.no = pbc.custmno;
        cus.sharedUserNames = pbc.websites;
        cus.introduction = pbc.introduction;

        cus.properties = toProperties(pbc.properties);
        cus.lastFollowedTime = pbc.lftime;
        if (pbc.order_cnt != null) {
            cus.orderCount = pbc.order_cnt;
        }
        if (pbc.psid != null) {
            cus.custmSeaId = pbc.psid;
        }
        return cus;
    }

    /**
     * Returns null when the message or its custmid is missing. Otherwise the marker is titled with
     * the customer name and placed at the converted position.
     */
    public static CrmMarkerVo toMarker(PB_Customer pb_customer) {
        if (pb_customer != null && pb_customer.custmid != null) {
            LatLng latLng = AttachmentConverter.toLatLng(pb_customer.post);
            return CrmMarkerVo.createWithTitle(pb_customer.name, pb_customer.custmid, latLng);
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null filter. Each field is copied only when it is non-null.
     */
    public static PB_CustmFilter toPbFilter(CustomerFilter customerFilter) {
        PB_CustmFilter pbFilter = null;
        if (customerFilter == null) {
            return pbFilter;
        }
        pbFilter = new PB_CustmFilter();
        if (customerFilter.labelDoc != null) {
            pbFilter.lbl_doc = toPbLabelDoc(customerFilter.labelDoc);
        }
        if (customerFilter.customerIds != null) {
            pbFilter.pids = customerFilter.customerIds;
        }
        if (customerFilter.sortType != null) {
            // The sort type is sent as its ordinal plus one, so the first constant (ordinal 0)
            // becomes stype 1.
            pbFilter.stype = (long) (customerFilter.sortType.ordinal() + 1);
        }
        if (customerFilter.position != null) {
            pbFilter.current_pos = AttachmentConverter.toPbPosition(customerFilter.position);
        }
        if (customerFilter.exceptIds != null) {
            pbFilter.except_pids = customerFilter.exceptIds;
        }
        if (customerFilter.interval != null) {
            pbFilter.interval = customerFilter.interval;
        }
        return pbFilter;
    }
}
