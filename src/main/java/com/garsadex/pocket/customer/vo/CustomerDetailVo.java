/*
 * A flattened view of a customer for display, built from a Customer pojo by
 * CustomerDetailConverter. The converter copies the scalar fields. It turns each embedded contact
 * into a CustomerContactVo that keeps only the first entry of most multi-valued lists. It resolves
 * the customer's contact ids into Contact entities through an EntityCache. CustomerContactVo also
 * feeds search: its mobiles and phones become typed search fields, and its email becomes a display
 * item. isValid and isInSea read seaId and contactList, which the converter fills.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.logics.search.SearchDisplay;
import com.garsadex.pocket.logics.search.SearchDisplayItem;
import com.garsadex.pocket.logics.search.SearchField;
import com.garsadex.pocket.logics.search.SearchValue;
import com.garsadex.pocket.logics.search.SearchableItem;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户vo详情类
 *
 */
public class CustomerDetailVo {

    // ----------------客户基本信息
    public long serverId;
    public String name;
    public String address;
    public MapPosition position;
    public String note;
    public String property;// 客户属性
    /**
     * Contacts embedded in the customer record, converted field by field. The converter never
     * leaves this null.
     */
    public List<CustomerContactVo> contacts;
    public List<CustomerProperty> properties;
    /**
     * Contact entities looked up by id. They follow the order of customer.contactIds and include
     * only ids that resolve to an active entry.
     */
    public List<Contact> contactList;

    /**
     * True only when isDelete is IsDelete.YES. A null or any other value leaves it false.
     */
    public boolean deleted;
    public boolean ccToMe;// 是否抄送给我了
    public CustomerLabelDoc labelDoc;
    public String no;// 客户编号

    /**
     * The first of the customer's shared user names, or null when there are none.
     */
    public String tag;
    public long createdTime;// 该客户创建时间

    //基本信息
    public String introduction;// 简介
    public int attrCount;// 系统属性数目
    public long followTime;// 创建跟进计划时间
    /**
     * Stays 0 when the source lastFollowedTime is null.
     */
    public long lastFollowedTime;// 最近跟进时间
    public int orderCount;// 关联订单数目
    public String jsonExtraInfo;

    /**
     * Copied from custmSeaId. isInSea and isValid test only whether it is positive.
     */
    public long seaId;


    //是否有效客户
    public boolean isValid() {
        // Needs both a positive seaId and at least one resolved contact. For example, seaId 3 with
        // an empty contactList gives false.
        return seaId > 0 && CollectionUtils.isNotEmpty(contactList);
    }

    //是否公海客户
    public boolean isInSea() {
        // Any positive id counts. 0, the value when the converter never set it, does not.
        return seaId > 0;
    }

    public static class CustomerDetailConverter {
        /**
         * Returns null for null input. Otherwise both contact lists on the result are non-null.
         */
        public static CustomerDetailVo fromCustomer(Customer customer) {
            if (customer == null) {
                return null;
            }

            CustomerDetailVo customerDetailVo = new CustomerDetailVo();
            customerDetailVo.serverId = customer.serverId;
            customerDetailVo.name = customer.name;
            customerDetailVo.address = customer.addr;
            customerDetailVo.position = customer.position;
            customerDetailVo.note = customer.note;
            customerDetailVo.property = customer.property;
            // Created before the loop, so the list is empty rather than null when the customer has
            // no embedded contacts.
            customerDetailVo.contacts = new ArrayList<>();
            // The reference is shared with the customer, so changes to either list show in both.
            customerDetailVo.properties = customer.properties;

            List<Customer.CusContact> contacts = customer.contacts;
            if (contacts != null && contacts.size() > 0) {
                for (Customer.CusContact contact : contacts) {
                    CustomerContactVo contactVo = new CustomerContactVo();
                    contactVo.contactId = contact.contactId;
                    contactVo.name = contact.name;

                    // phone is the first entry or null. phones keeps the whole list, with a null
                    // source replaced by an empty list.
                    contactVo.phone = contact.phones != null && contact.phones.size() > 0 ? contact.phones.get(0) : null;
                    contactVo.phones = contact.phones == null ? new ArrayList<String>() : contact.phones;

                    contactVo.mobile = contact.mobiles != null && contact.mobiles.size() > 0 ? contact.mobiles.get(0) : null;
                    contactVo.mobiles = contact.mobiles == null ? new ArrayList<String>() : contact.mobiles;

                    // Title, QQ, email, fax, WeChat and Weibo keep only their first entry, and the
                    // rest of each list is dropped.
                    contactVo.title = contact.titles != null && contact.titles.size() > 0 ? contact.titles.get(0) : null;

                    contactVo.qq = contact.qqs != null && contact.qqs.size() > 0 ? contact.qqs.get(0) : null;

                    contactVo.email = contact.emails != null && contact.emails.size() > 0 ? contact.emails.get(0) : null;

                    contactVo.fax = contact.faxes != null && contact.faxes.size() > 0 ? contact.faxes.get(0) : null;
                    contactVo.note = contact.note;
                    contactVo.address = contact.address;
                    contactVo.hobby = contact.hobby;
                    contactVo.wechat = contact.wechatList != null && contact.wechatList.size() > 0 ? contact.wechatList.get(0) : null;
                    contactVo.weibo = contact.weiboList != null && contact.weiboList.size() > 0 ? contact.weiboList.get(0) : null;
                    contactVo.birthday = contact.birthday;
                    contactVo.sex = contact.sex;
                    contactVo.properties = contact.properties;
                    customerDetailVo.contacts.add(contactVo);
                }
            }
            customerDetailVo.contactList = new ArrayList<>();
            List<Long> contactIds = customer.contactIds;
            if (contactIds != null) {
                // Ids are first gathered into a set, dropping nulls, non-positive values and
                // duplicates, and handed to the cache in one go before any lookup.
                Set<Long> cacheIds = new HashSet<Long>();
                for (Long id : contactIds) {
                    if (id != null && id > 0) {
                        cacheIds.add(id);
                    }
                }
                EntityCache<Contact> contactEntityCache = new EntityCache<Contact>(Contact.class, cacheIds);
                // This second pass walks the original list, so contactList keeps that order. An id
                // listed twice is looked up and added twice, and an id whose lookup returns null
                // is left out.
                for (Long id : contactIds) {
                    if (id != null && id > 0) {
                        Contact contact = contactEntityCache.getActive(id);
                        if (contact != null) {
                            customerDetailVo.contactList.add(contact);
                        }
                    }
                }
            }
            // The null check comes first so that comparing a missing value does not fail.
            if (customer.isDelete != null && customer.isDelete == IsDelete.YES) {
                customerDetailVo.deleted = true;
            }
            customerDetailVo.ccToMe = customer.isCCToMe;
            customerDetailVo.labelDoc = customer.customerLabelDoc;
            customerDetailVo.no = customer.no;
            // Only the first shared user name is kept.
            customerDetailVo.tag = customer.sharedUserNames != null && customer.sharedUserNames.size() > 0 ? customer.sharedUserNames.get(0) : null;
            customerDetailVo.introduction = customer.introduction;
            customerDetailVo.createdTime = customer.createdTime;
            customerDetailVo.attrCount = customer.attrCount;
            customerDetailVo.followTime = customer.followTime;
            if (customer.lastFollowedTime != null) {
                customerDetailVo.lastFollowedTime = customer.lastFollowedTime;
            }
            customerDetailVo.orderCount = customer.orderCount;
            customerDetailVo.jsonExtraInfo = customer.jsonExtraInfo;
            customerDetailVo.seaId = customer.custmSeaId;

            return customerDetailVo;
        }
    }

    /**
     * A contact as seen by the search code. getName supplies the display name, and the two other
     * methods supply what can be matched and shown.
     */
    public static class CustomerContactVo implements SearchableItem {
        public long contactId;
        public String name;
        public String phone;
        public List<String> phones;
        public String mobile;
        public List<String> mobiles;
        public String title;
        public String qq;
        public String email;
        public String fax;
        public String note;
        public String address;
        public String hobby;
        public String wechat;
        public String weibo;
        public Date birthday;
        public Sex sex;
        public List<CustomerProperty> properties;

        @Override
        public String getName() {
            return name;
        }

        // 手机号类型为0，电话号类型为1
        @Override
        public List<SearchField> getSearchFields() {
            // Mobiles come before phones. Null lists are skipped, so a contact with neither gives
            // an empty list, not null.
            List<SearchField> result = new ArrayList<>();
            if (mobiles != null) {
                for (String m : mobiles) {
                    result.add(new SearchValue(0, m));
                }
            }
            if (phones != null) {
                for (String p : phones) {
                    result.add(new SearchValue(1, p));
                }
            }
            return result;
        }

        @Override
        public List<SearchDisplay> getSearchDisplays() {
            // Unlike getSearchFields, this returns null rather than an empty list when there is no
            // email. Otherwise it returns one item of type 1.
            List<SearchDisplay> result = null;
            if (email != null) {
                result = new ArrayList<>();
                result.add(new SearchDisplayItem(1, email));
            }
            return result;
        }
    }

}
