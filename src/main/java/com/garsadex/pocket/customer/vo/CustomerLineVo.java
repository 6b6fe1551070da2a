/*
 * Builds and orders the rows shown in customer lists. CustomerLineVoFactory turns Customer records
 * into CustomerLineVo rows through buildVo and resolves contact ids to contact names. fromCustomer
 * does one ContactService lookup per id, while fromCustomers and searchVos load all ids into one
 * EntityCache batch; searchVos also fills searchMatch for the searched field. Each row has primary
 * fields plus an alias block that fillAliases copies from them, so that call must follow any
 * change to the primary fields; buildVo and the Parcel constructor both end with it. The sort
 * helpers reorder a list in place by time, last follow-up time or distance, and every one of them
 * puts null rows last.
 */
package com.garsadex.pocket.customer.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.common.interfaces.Identifiable;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.dao.CustomerDaoUtils;
import com.garsadex.pocket.customer.dao.CustomerEditField;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.Customer.CusContact;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.PinyinConverter;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.TraceRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CustomerLineVo implements Parcelable, Identifiable {
    // 公司的名称
    public String customerName;
    // 名片名称
    public String contactName;
    // 公司联系人
    public java.util.List<String> contactNames;
    /**
     * One entry per contact of the customer, built by buildVo in the order of customer.contacts;
     * parceled with writeList and read back with the nested class loader.
     */
    public java.util.List<CustomerLineContactVo> contactVos;
    // 联系人电话
    public String mobile;
    /**
     * buildVo sets this from the last contact it visits. It is the same list object as that
     * contact's mobiles when that list is non-null, and a new empty list otherwise.
     */
    public java.util.List<String> mobiles;
    public String phone;
    public java.util.List<String> phones;
    // 更新／创建时间 用于排序
    public long sortTime;
    // 跟单时间
    public Long lastFollowedTime;
    // 是否有地点
    public boolean hasPosition;
    // 标签
    public String tag;
    // 是否在公海
    public boolean inSea;
    /**
     * calcDistance measures from this point, and updateDistance treats a null position as a
     * distance that cannot be shown.
     */
    public MapPosition position;
    // 距离
    public double distance;
    // uid
    public long id;
    // 是否跟进过
    public boolean follow;
    // 是否抄送给我
    public boolean ccToMe;
    // 搜索匹配文本
    public String searchMatch;
    /**
     * Copied from customer.customerLabelDoc and parceled as a Serializable.
     */
    public CustomerLabelDoc labelDoc;
    /**
     * Copied from customer.version in buildVo; parceled as an int.
     */
    public int version;
    // 跟进人姓名
    public java.util.List<String> followerNames;
    // 创建时间
    public long createdTime;
    // 是否为附近客户列表中的一行
    public boolean nearby;
    // 当前用户可查看 / 可管理（相似客户）
    public boolean canView;
    /**
     * buildVo sets canManage from isFollow alone and canView from isFollow or isCCToMe. For
     * example, a customer that is only copied to the user can be viewed but not managed.
     */
    public boolean canManage;
    // 距离是否有效
    public boolean distanceValid;
    // 置顶标记及其排序值
    public boolean flagged;
    /**
     * Parceled with the other fields, but no code in this class assigns it, so rows built here
     * keep 0.0.
     */
    public double sortValue;
    // 按名称索引用的拼音
    public String sortName;

    // The fields below repeat the ones above under the names other screens read; fillAliases()
    // copies them, so set the fields above and call it after a change.
    public String name;
    /**
     * customerId, serverId and sid all get the value of id in fillAliases.
     */
    public long customerId;
    public long serverId;
    public long sid;
    /**
     * fillAliases copies the reference, so this is the same list object as contactVos and changes
     * to its entries show through both names.
     */
    public java.util.List<CustomerLineContactVo> contacts;
    public boolean hasLocation;
    public boolean hasDistance;
    public java.util.List<String> followers;

    /**
     * Copies references and primitives only. Editing the contents of contactVos or followerNames
     * is visible through the aliases at once, but assigning a new list or value to a primary field
     * needs another call.
     */
    public void fillAliases() {
        name = customerName;
        customerId = id;
        serverId = id;
        sid = id;
        contacts = contactVos;
        hasLocation = hasPosition;
        hasDistance = distanceValid;
        followers = followerNames;
    }

    /** Recomputes whether the distance to the last given position can be shown. */
    public void updateDistance() {
        // For example, hasPosition true with a non-null position and distance 0 gives true, while
        // the same row with distance -1 gives false.
        distanceValid = hasPosition && position != null && distance >= 0;
        // Sets the alias directly, so a distance refresh stays consistent without calling
        // fillAliases.
        hasDistance = distanceValid;
    }

    /**
     * Boxes the primitive id to satisfy Identifiable.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Leaves every list null and every alias unset; callers that build rows by hand must fill them
     * and call fillAliases themselves.
     */
    public CustomerLineVo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    public CustomerLineVo(Parcel in) {
        id = in.readLong();
        sortTime = in.readLong();
        customerName = in.readString();
        contactName = in.readString();
        mobile = in.readString();
        // readStringList fills an existing list, so a fresh list is created before each such read.
        mobiles = new ArrayList<String>();
        in.readStringList(mobiles);

        phone = in.readString();
        phones = new ArrayList<String>();
        in.readStringList(phones);

        hasPosition = in.readInt() != 0;
        tag = in.readString();
        inSea = in.readInt() != 0;
        // position and labelDoc travel as Serializable objects and are cast back here.
        position = (MapPosition) in.readSerializable();
        distance = in.readDouble();
        contactNames = new ArrayList<String>();
        in.readStringList(contactNames);
        // The nested class loader lets the parcel find CustomerLineContactVo.CREATOR for each
        // element.
        contactVos = in.readArrayList(CustomerLineContactVo.class.getClassLoader());
        labelDoc = (CustomerLabelDoc) in.readSerializable();
        follow = in.readInt() != 0;
        ccToMe = in.readInt() != 0;
        // readValue pairs with writeValue, which keeps a null lastFollowedTime null instead of
        // turning it into 0.
        lastFollowedTime = (Long) in.readValue(Long.class.getClassLoader());
        version = in.readInt();
        followerNames = new ArrayList<String>();
        in.readStringList(followerNames);
        createdTime = in.readLong();
        nearby = in.readInt() != 0;
        canView = in.readInt() != 0;
        canManage = in.readInt() != 0;
        distanceValid = in.readInt() != 0;
        flagged = in.readInt() != 0;
        sortValue = in.readDouble();
        sortName = in.readString();
        // The alias fields are not in the parcel; they are rebuilt here from the fields just read.
        fillAliases();
    }

    /**
     * Two rows are equal when their ids match, whatever their other fields hold. The unique option
     * of fromCustomers relies on this to drop repeated customers. Objects of other types fall back
     * to Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret;
        if (o instanceof CustomerLineVo) {
            CustomerLineVo vo = (CustomerLineVo) o;
            ret = (id == vo.id);
        } else {
            ret = super.equals(o);
        }
        return ret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields not written here come back as defaults on the other side, for example searchMatch;
     * the aliases are the exception because the Parcel constructor rebuilds them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sortTime);
        dest.writeString(customerName);
        dest.writeString(contactName);
        dest.writeString(mobile);
        dest.writeStringList(mobiles);

        dest.writeString(phone);
        dest.writeStringList(phones);

        dest.writeInt(hasPosition ? 1 : 0);
        dest.writeString(tag);
        dest.writeInt(inSea ? 1 : 0);
        dest.writeSerializable(position);
        dest.writeDouble(distance);
        dest.writeStringList(contactNames);
        dest.writeList(contactVos);
        dest.writeSerializable(labelDoc);
        dest.writeInt(follow ? 1 : 0);
        dest.writeInt(ccToMe ? 1 : 0);
        dest.writeValue(lastFollowedTime);
        dest.writeInt(version);
        dest.writeStringList(followerNames);
        dest.writeLong(createdTime);
        dest.writeInt(nearby ? 1 : 0);
        dest.writeInt(canView ? 1 : 0);
        dest.writeInt(canManage ? 1 : 0);
        dest.writeInt(distanceValid ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeDouble(sortValue);
        dest.writeString(sortName);
    }

    /**
     * Required by the Parcelable contract; both methods delegate to the Parcel constructor and a
     * plain array.
     */
    public static final Creator<CustomerLineVo> CREATOR = new Creator<CustomerLineVo>() {
        @Override
        public CustomerLineVo createFromParcel(Parcel in) {
            return new CustomerLineVo(in);
        }

        @Override
        public CustomerLineVo[] newArray(int size) {
            return new CustomerLineVo[size];
        }
    };

    /**
     * Prints only id, customerName and sortTime, for example "[42  customerName:Acme
     * sortTime:1000]".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(id).append("  ");
        sb.append("customerName:").append(customerName).append("  ");
        sb.append("sortTime:").append(sortTime).append("]");
        return sb.toString();
    }

    /**
     * 计算设置inSea属性
     */
    public boolean refreshInSea() {
        // Derived from distance alone: a distance of 0 or more sets inSea true, and -1 sets it
        // false.
        this.inSea = this.distance >= 0;
        return this.inSea;
    }

    /**
     * With a null curPos the stored distance becomes 0, not -1, so sortByDistance then treats the
     * row as nearest. distanceValid and hasDistance are not recomputed here; call updateDistance
     * afterwards to refresh them.
     */
    public double calcDistance(MapPosition curPos) {
        double distance = 0;
        if (curPos != null) {
            distance = LocationUtils.getDistance(position, curPos);
        }
        this.distance = distance;
        return distance;
    }

    /**
     * A null list is ignored; each row is updated in place from its current distance.
     */
    public static void refreshInSea(java.util.List<CustomerLineVo> vos) {
        if (vos != null) {
            for (CustomerLineVo vo : vos) {
                vo.refreshInSea();
            }
        }
    }

    /**
     * One contact inside a customer row. Its fields are copied from a Customer.CusContact in
     * buildVo and travel in the parcel as part of contactVos.
     */
    public static class CustomerLineContactVo implements Parcelable {
        public String contactName;
        // 联系人电话
        public String mobile;
        public List<String> mobiles;
        public String phone;
        public List<String> phones;
        /**
         * 联系人姓名汉字的拼音zhang, san, feng
         */
        public List<String> nameSwords;
        public String title;

        public CustomerLineContactVo() {
        }

        /**
         * Same field order as writeToParcel below; the two must change together.
         */
        public CustomerLineContactVo(Parcel in) {
            contactName = in.readString();

            mobile = in.readString();
            mobiles = new ArrayList<String>();
            in.readStringList(mobiles);
            phone = in.readString();
            phones = new ArrayList<String>();
            in.readStringList(phones);
            nameSwords = new ArrayList<String>();
            in.readStringList(nameSwords);
            title = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contactName);
            dest.writeString(mobile);
            dest.writeStringList(mobiles);
            dest.writeString(phone);
            dest.writeStringList(phones);
            // Replaces a null nameSwords with an empty list on this object itself before writing,
            // so the reading side always gets a list.
            if (nameSwords == null) {
                nameSwords = new ArrayList<String>();
            }
            dest.writeStringList(nameSwords);
            dest.writeString(title);
        }

        public static final Creator<CustomerLineContactVo> CREATOR = new Creator<CustomerLineContactVo>() {

            @Override
            public CustomerLineContactVo createFromParcel(Parcel source) {
                return new CustomerLineContactVo(source);
            }

            @Override
            public CustomerLineContactVo[] newArray(int size) {
                return new CustomerLineContactVo[size];
            }
        };
    }

    /**
     * Static helpers that build rows from Customer records and sort row lists in place. Sorting
     * relies on sortTime, which buildVo derives from the sort type given when the rows are built.
     */
    public static class CustomerLineVoFactory {
        /**
         * Returns null for a null customer. Each positive contact id is looked up one at a time
         * through ContactService; ids with no contact found are skipped, so contactNames can be
         * shorter than contactIds. Names keep the order of contactIds.
         */
        public static CustomerLineVo fromCustomer(Customer customer, CustomerSortType curType) {
            CustomerLineVo vo = buildVo(customer, curType);
            if (vo == null) {
                return null;
            }
            java.util.List<Long> contactIds = null;
            vo.contactNames = new ArrayList<String>();
            contactIds = customer.contactIds;
            if (contactIds != null) {
                for (Long id : contactIds) {
                    if (id != null && id > 0) {
                        Contact contact = ContactService.getContact(id);
                        if (contact != null) {
                            vo.contactNames.add(contact.name);
                        }
                    }
                }
            }
            return vo;
        }

        /**
         * Keeps duplicate rows; see the three-argument overload.
         */
        public static java.util.List<CustomerLineVo> fromCustomers(
                java.util.List<Customer> customers, CustomerSortType curType) {
            return fromCustomers(customers, curType, false);
        }

        /**
         * Works in two passes over customers. The first gathers every positive contact id so that
         * one EntityCache loads all contacts at once; the second builds each row and reads names
         * from that cache.
         */
        public static java.util.List<CustomerLineVo> fromCustomers(
                java.util.List<Customer> customers,
                CustomerSortType curType,
                boolean unique) {
            java.util.List<CustomerLineVo> dataList = new ArrayList<CustomerLineVo>();

            if (customers != null) {
                // A set, so an id shared by several customers is loaded only once.
                HashSet<Long> contactIds = new HashSet<Long>();
                for (Customer customer : customers) {
                    java.util.List<Long> ids = customer != null ? customer.contactIds : null;
                    if (ids != null) {
                        for (Long id : ids) {
                            if (id != null && id > 0) {
                                contactIds.add(id);
                            }
                        }
                    }
                }
                // Raw EntityCache, which is why getActive needs a cast to Contact below.
                EntityCache cuscontactCache = new EntityCache<>(Contact.class, contactIds);

                java.util.List<Long> customerContactIds = null;
                for (Customer customer : customers) {
                    if (customer != null) {
                        // buildVo returns non-null here because null customers were already
                        // skipped.
                        CustomerLineVo vo = buildVo(customer, curType);
                        vo.contactNames = new ArrayList<String>();
                        customerContactIds = customer.contactIds;
                        if (customerContactIds != null) {
                            for (Long id : customerContactIds) {
                                if (id != null && id > 0) {
                                    Contact contact = (Contact) cuscontactCache.getActive(id);
                                    if (contact != null) {
                                        vo.contactNames.add(contact.name);
                                    }
                                }
                            }
                        }
                        // contains compares by id through equals, so the first row for each id is
                        // kept and later ones are dropped; input order is otherwise kept. For
                        // example, customers with ids 5, 8, 5 give rows 5 and 8.
                        if (unique) {
                            if (!dataList.contains(vo)) {
                                dataList.add(vo);
                            }
                        } else {
                            dataList.add(vo);
                        }
                    }
                }
            }
            return dataList;
        }

        /**
         * Copies one Customer into a new row; contactNames is left unset for the callers to fill.
         * Ends with updateDistance and fillAliases so derived and alias fields match the copied
         * values.
         */
        private static CustomerLineVo buildVo(Customer customer, CustomerSortType curType) {
            if (customer == null) {
                return null;
            }
            CustomerLineVo vo = new CustomerLineVo();

            vo.id = customer.serverId;
            vo.customerName = customer.name;
            // Picks sortTime by sort type. FOLLOW_TIME uses followTime and MODIFY_TIME uses
            // updatedTime. NEAR_BY uses followTime for a followed customer, updatedTime for one
            // only copied to the user, and createdTime for neither. For example, NEAR_BY with
            // isFollow false and isCCToMe true gives updatedTime.
            if (curType == CustomerSortType.FOLLOW_TIME
                    || ((customer.isFollow) && curType == CustomerSortType.NEAR_BY)) {
                vo.sortTime = customer.followTime;
            } else if (curType == CustomerSortType.MODIFY_TIME
                    || ((customer.isCCToMe) && curType == CustomerSortType.NEAR_BY)) {
                vo.sortTime = customer.updatedTime;
            } else if (curType == CustomerSortType.LAST_FOLLOW_TIME) {
                if (customer.lastFollowedTime != null) {
                    vo.sortTime = customer.lastFollowedTime;
                } else {
                    vo.sortTime = customer.createdTime;
                }
            } else {
                vo.sortTime = customer.createdTime;
            }

            java.util.List<CusContact> cons = customer.contacts;
            vo.contactVos = new ArrayList<CustomerLineVo.CustomerLineContactVo>();
            if (cons != null) {
                // The row-level contactName, mobile, mobiles, phone and phones are overwritten on
                // each pass, so they end up holding the last contact's values; with no contacts
                // they stay null.
                for (CusContact c : cons) {
                    CustomerLineContactVo cVo = new CustomerLineContactVo();
                    vo.contactName = c.name;
                    cVo.contactName = vo.contactName;
                    java.util.List<String> mobiles = c.mobiles;
                    java.util.List<String> phones = c.phones;
                    java.util.List<String> titles = c.titles;

                    // Only the first number is shown as the main mobile; null when the list is
                    // null or empty.
                    vo.mobile = mobiles != null && mobiles.size() > 0 ? mobiles.get(0) : null;
                    cVo.mobile = vo.mobile;
                    // A non-null list is shared with the CusContact rather than copied, so later
                    // edits to one change the other.
                    vo.mobiles = mobiles == null ? new ArrayList<String>() : mobiles;
                    cVo.mobiles = vo.mobiles;
                    vo.phone = phones != null && phones.size() > 0 ? phones.get(0) : null;
                    cVo.phone = vo.phone;
                    vo.phones = phones == null ? new ArrayList<String>() : phones;
                    cVo.phones = vo.phones;
                    cVo.nameSwords = c.nameSwords;
                    cVo.title = titles != null && titles.size() > 0 ? titles.get(0) : null;
                    vo.contactVos.add(cVo);
                }
            }
            // hasPosition only records that a position exists; updateDistance below adds the
            // distance check.
            vo.hasPosition = customer.position != null;
            java.util.List<String> tagNames = customer.tagNames;

            // First tag only, or an empty string when there are none.
            vo.tag = tagNames != null && tagNames.size() > 0 ? tagNames.get(0) : "";
            vo.position = customer.position;
            // distance is taken from customer.score as given; the -1 handling in sortByDistance
            // and refreshInSea depends on that value.
            vo.distance = customer.score;
            vo.labelDoc = customer.customerLabelDoc;
            vo.follow = customer.isFollow;
            vo.ccToMe = customer.isCCToMe;
            if (customer.lastFollowedTime != null) {
                vo.lastFollowedTime = customer.lastFollowedTime;
            }
            vo.version = customer.version;
            vo.followerNames = customer.followerNames != null ? customer.followerNames : new ArrayList<String>();
            vo.createdTime = customer.createdTime;
            // isFollow alone grants management.
            vo.canManage = customer.isFollow;
            vo.canView = customer.isFollow || customer.isCCToMe;
            // Pinyin form of the name for index sorting; an empty string when the name is null.
            vo.sortName = customer.name != null ? PINYIN.toPinyin(customer.name) : "";
            // updateDistance runs first so fillAliases, called last, copies the final values of
            // every primary field.
            vo.updateDistance();
            vo.fillAliases();
            return vo;
        }

        /**
         * One converter shared by every buildVo call.
         */
        private static final PinyinConverter PINYIN = new PinyinConverter();

        /** Rows of the customers, ordered by last follow-up time (see sortByLastFollowTime). */
        public static java.util.List<CustomerLineVo> buildSortedLines(java.util.List<Customer> customers, CustomerSortType curType) {
            // curType still decides sortTime, which orders rows that have equal or missing last
            // follow-up times.
            java.util.List<CustomerLineVo> lines = fromCustomers(customers, curType);
            sortByLastFollowTime(lines);
            return lines;
        }

        /**
         * Uses descending true, so among rows with equal times the smaller id comes first.
         */
        public static void sortByLastFollowTime(java.util.List<CustomerLineVo> vos) {
            sortByTopTime(vos, true);
        }

        public static void sortByCreateTime(java.util.List<CustomerLineVo> vos) {
            sortByCreateTime(vos, true);
        }

        /** Newest created first; see sortByTimeAndId for the id order of equal times. */
        public static void sortByCreateTime(java.util.List<CustomerLineVo> vos, final boolean descending) {
            // Overwrites sortTime with createdTime on each non-null row whose createdTime is
            // positive; rows with createdTime 0 keep their earlier sortTime, and sortTimeAndId
            // puts a sortTime of 0 last.
            for (CustomerLineVo vo : vos) {
                if (vo != null && vo.createdTime > 0) {
                    vo.sortTime = vo.createdTime;
                }
            }
            sortByTimeAndId(vos, descending);
        }

        /**
         * Rows for server search results, marked with the match as searchVos does; a null
         * property id matches no property.
         */
        public static java.util.List<CustomerLineVo> fromCustomers(java.util.List<Customer> customers, String searchContent,
                CustomerEditField field, Integer propertyId) {
            // A null propertyId is passed on as 0, so CUSTOMER_PROPERTY and CONTACT_PROPERTY then
            // compare property ids against 0.
            return searchVos(customers, searchContent, field, propertyId == null ? 0 : propertyId);
        }

        /**
         * Builds rows for search results in the order of customers and sets searchMatch to the
         * text that matched in the searched field. Contacts are batch-loaded as in fromCustomers,
         * and sortTime always comes from followTime because the sort type is fixed to FOLLOW_TIME.
         */
        public static java.util.List<CustomerLineVo> searchVos(java.util.List<Customer> customers, String searchContent, CustomerEditField field, int fieldId) {
            List<CustomerLineVo> dataList = new ArrayList<CustomerLineVo>();
            if (customers != null) {
                // 批量化处理Vo
                HashSet<Long> contactIds = new HashSet<Long>();
                for (Customer customer : customers) {
                    java.util.List<Long> ids = customer.contactIds;
                    if (ids != null) {
                        for (Long id : ids) {
                            if (id != null && id > 0) {
                                contactIds.add(id);
                            }
                        }
                    }
                }
                EntityCache cuscontactCache = new EntityCache<>(Contact.class, contactIds);
                for (Customer customer : customers) {
                    if (customer != null) {
                        // Runs on each customer before buildVo reads it, after the contact ids
                        // were already gathered above.
                        CustomerDaoUtils.deserializeFields(customer);
                        CustomerLineVo vo = buildVo(customer, CustomerSortType.FOLLOW_TIME);
                        vo.contactNames = new ArrayList<String>();
                        java.util.List<Long> customerContactIds = customer.contactIds;
                        if (customerContactIds != null) {
                            for (Long id : customerContactIds) {
                                if (id != null && id > 0) {
                                    Contact contact = (Contact) cuscontactCache.getActive(id);
                                    if (contact != null) {
                                        vo.contactNames.add(contact.name);
                                    }
                                }
                            }
                        }
                        // When nothing in the field matches, or the field has no case here,
                        // searchMatch stays null.
                        switch (field) {
                            // Customer number, introduction and address are shown as they are,
                            // without checking them against searchContent.
                            case CUSTOMER_NO:
                                vo.searchMatch = customer.no;
                                break;
                            case CUSTOMER_INFO:
                                vo.searchMatch = customer.introduction;
                                break;
                            case CONTACT_TITLE:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    // The label lets the inner break end the search over all
                                    // contacts, so the first matching title of the first contact
                                    // that has one wins.
                                    contactLoop:
                                    for (CusContact contact : customer.contacts) {
                                        if (CollectionUtils.isNotEmpty(contact.titles)) {
                                            for (String title : contact.titles) {
                                                if (StringUtils.contains(title, searchContent)) {
                                                    vo.searchMatch = title;
                                                    break contactLoop;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case CONTACT_HOBBY:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    // The first contact whose hobby contains the text wins; the
                                    // note and address cases below work the same way.
                                    for (CusContact contact : customer.contacts) {
                                        if (StringUtils.contains(contact.hobby, searchContent)) {
                                            vo.searchMatch = contact.hobby;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case CONTACT_NOTE:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    for (CusContact contact : customer.contacts) {
                                        if (StringUtils.contains(contact.note, searchContent)) {
                                            vo.searchMatch = contact.note;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case CUSTOMER_ADDRESS:
                                vo.searchMatch = customer.addr;
                                break;
                            case CONTACT_ADDRESS:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    for (CusContact contact : customer.contacts) {
                                        if (StringUtils.contains(contact.address, searchContent)) {
                                            vo.searchMatch = contact.address;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case CONTACT_BIRTHDAY:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    for (CusContact contact : customer.contacts) {
                                        if (contact.birthday != null) {
                                            // The birthday is formatted in four month-day patterns
                                            // so the text can match whichever form the user typed.
                                            String dateM = TimeUtils.formatTime(contact.birthday.getTime(), TimeUtils.PATTERN_MONTH_DAY, TimeUtils.getTimeZone());
                                            String dateS = TimeUtils.formatTime(contact.birthday.getTime(), TimeUtils.PATTERN_MONTH_DAY_SHORT, TimeUtils.getTimeZone());
                                            String dateMC = TimeUtils.formatTime(contact.birthday.getTime(), TimeUtils.PATTERN_MONTH_DAY_CN, TimeUtils.getTimeZone());
                                            String dateSC = TimeUtils.formatTime(contact.birthday.getTime(), TimeUtils.PATTERN_MONTH_DAY_SHORT_CN, TimeUtils.getTimeZone());
                                            if (StringUtils.contains(dateM, searchContent)
                                                    || StringUtils.contains(dateS, searchContent)
                                                    || StringUtils.contains(dateMC, searchContent)
                                                    || StringUtils.contains(dateSC, searchContent)) {
                                                // Whichever pattern matched, the result is shown in
                                                // the birthday pattern.
                                                vo.searchMatch = TimeUtils.formatTime(contact.birthday.getTime(), TimeUtils.PATTERN_BIRTHDAY, TimeUtils.getTimeZone());
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case CUSTOMER_PROPERTY:
                                if (CollectionUtils.isNotEmpty(customer.properties)) {
                                    for (CustomerProperty property : customer.properties) {
                                        // 注意：要匹配文本一样，也要匹配属性是否一样
                                        if (property.id == fieldId && StringUtils.contains(property.value, searchContent)) {
                                            // The break ends the loop at the first property of the
                                            // customer that matches.
                                            vo.searchMatch = property.value;
                                            break;
                                        }
                                    }
                                }
                                break;
                            case CONTACT_PROPERTY:
                                if (CollectionUtils.isNotEmpty(customer.contacts)) {
                                    for (CusContact contact : customer.contacts) {
                                        if (CollectionUtils.isNotEmpty(contact.properties)) {
                                            for (CustomerProperty property : contact.properties) {
                                                if (property.id == fieldId && StringUtils.contains(property.value, searchContent)) {
                                                    vo.searchMatch = property.value;
                                                    // The break leaves only this property loop, so the
                                                    // search goes on to later contacts and a later match
                                                    // replaces an earlier one.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        dataList.add(vo);
                    }
                }
                // Recorded once per call after every row is built; skipped when customers is null.
                TraceRecorder.getInstance().mark("interface", "search.convertVo");
            }
            return dataList;
        }

        @SuppressWarnings({"deprecation"})
        @Deprecated
        public static void sortLegacy(java.util.List<CustomerLineVo> vos) {
            // Nulls go last, then rows with a lastFollowedTime come before rows without one, but
            // the lastFollowedTime values themselves are not compared. Within each group a
            // sortTime of 0 goes last, larger sortTime comes first, and equal times put the
            // smaller id first.
            Collections.sort(vos, new Comparator<CustomerLineVo>() {
                @Override
                public int compare(CustomerLineVo object1, CustomerLineVo object2) {
                    int ret = 1;
                    if (object1 != null || object2 == null) {
                        if (object1 != null && object2 == null) {
                            ret = -1;
                        } else if (object1 == object2) {
                            ret = 0;
                        } else {
                            if (object1.lastFollowedTime != null || object2.lastFollowedTime == null) {
                                if (object1.lastFollowedTime != null && object2.lastFollowedTime == null) {
                                    ret = -1;
                                } else {
                                    if (object1.sortTime == 0) {
                                        ret = 1;
                                    } else if (object2.sortTime == 0) {
                                        ret = -1;
                                    } else if (object2.sortTime > object1.sortTime) {
                                        ret = 1;
                                    } else if (object2.sortTime < object1.sortTime) {
                                        ret = -1;
                                    } else if (object2.id > object1.id) {
                                        ret = -1;
                                    } else if (object2.id < object1.id) {
                                        ret = 1;
                                    } else {
                                        ret = 0;
                                    }
                                }
                            } else {
                                ret = 1;
                            }
                        }
                    } else {
                        ret = 1;
                    }
                    return ret;
                }
            });
        }

        /**
         * 进行排序
         */
        public static void sortByTime(java.util.List<CustomerLineVo> vos) {
            // Newest sortTime first, smaller id first on equal times.
            sortByTimeAndId(vos, true);
        }

        /**
         * @param descending 时间始终从大到小；时间相同时 true => id 从小到大，false => id 从大到小
         */
        public static void sortByTimeAndId(java.util.List<CustomerLineVo> vos, final boolean descending) {
            // Sorts in place. For example, sortTimes 9, 0 and 5 end as 9, 5, 0, and two rows both
            // at 5 with ids 3 and 7 end as 3, 7 when descending is true and 7, 3 when false.
            Collections.sort(vos, new Comparator<CustomerLineVo>() {
                @Override
                public int compare(CustomerLineVo object1, CustomerLineVo object2) {
                    int ret = 1;// 逆序
                    // When object1 is null and object2 is not, the result is 1, so null rows go
                    // last; two nulls compare equal.
                    if (object1 != null || object2 == null) {
                        if (object1 != null && object2 == null) {
                            ret = -1;
                        } else if (object1 == object2) {
                            ret = 0;
                        } else {
                            // A sortTime of 0 counts as no time and goes after any real time.
                            if (object1.sortTime == 0 && object2.sortTime != 0) {
                                ret = 1;
                            } else if (object2.sortTime == 0 && object1.sortTime != 0) {
                                ret = -1;
                            } else if (object2.sortTime > object1.sortTime) {
                                ret = 1;
                            } else if (object2.sortTime < object1.sortTime) {
                                ret = -1;
                            } else if (object2.id > object1.id) {
                                ret = descending ? -1 : 1;
                            } else if (object2.id < object1.id) {
                                ret = descending ? 1 : -1;
                            } else {
                                ret = 0;
                            }
                        }
                    } else {
                        ret = 1;
                    }
                    return ret;
                }
            });
        }

        /**
         * Rows with a lastFollowedTime come first, newest first. Ties and rows without one fall
         * back to the sortByTimeAndId rules. For example, last times 100 and 200 give the 200 row
         * first, and a row with 100 comes before any row with none.
         */
        public static void sortByTopTime(java.util.List<CustomerLineVo> vos, final boolean descending) {
            Collections.sort(vos, new Comparator<CustomerLineVo>() {
                @Override
                public int compare(CustomerLineVo object1, CustomerLineVo object2) {
                    int ret = 1;// 逆序
                    if (object1 != null || object2 == null) {
                        if (object1 != null && object2 == null) {
                            ret = -1;
                        } else if (object1 == object2) {
                            ret = 0;
                        } else {
                            if (object1.lastFollowedTime != null || object2.lastFollowedTime == null) {
                                if (object1.lastFollowedTime != null && object2.lastFollowedTime == null) {
                                    ret = -1;
                                } else {
                                    // Reached with both values set or both null; only the first
                                    // needs a null check because object2 is then set too.
                                    if (object1.lastFollowedTime != null) {
                                        if (object2.lastFollowedTime.longValue() > object1.lastFollowedTime) {
                                            ret = 1;
                                            return ret;
                                        } else if (object2.lastFollowedTime.longValue() < object1.lastFollowedTime) {
                                            ret = -1;
                                            return ret;
                                        }
                                    }
                                    // Equal or missing last follow-up times fall through to
                                    // sortTime, then to id as set by descending.
                                    if (object1.sortTime == 0 && object2.sortTime != 0) {
                                        ret = 1;
                                    } else if (object2.sortTime == 0 && object1.sortTime != 0) {
                                        ret = -1;
                                    } else if (object2.sortTime > object1.sortTime) {
                                        ret = 1;
                                    } else if (object2.sortTime < object1.sortTime) {
                                        ret = -1;
                                    } else if (object2.id > object1.id) {
                                        ret = descending ? -1 : 1;
                                    } else if (object2.id < object1.id) {
                                        ret = descending ? 1 : -1;
                                    } else {
                                        ret = 0;
                                    }
                                }
                            } else {
                                ret = 1;
                            }
                        }
                    } else {
                        ret = 1;
                    }
                    return ret;
                }
            });
        }

        /**
         * 按距离排序，默认正序
         */
        public static void sortByDistance(java.util.List<CustomerLineVo> vos) {
            // Nearest first; on equal distances the smaller id comes first.
            sortByDistance(vos, true);
        }

        /**
         * Despite the name "descending", the order is nearest first: smaller distances come before
         * larger ones. A distance of -1 is placed after every other distance. Equal distances fall
         * back to newest sortTime, then to id.
         */
        public static void sortByDistance(java.util.List<CustomerLineVo> vos, final boolean descending) {
            Collections.sort(vos, new Comparator<CustomerLineVo>() {
                @Override
                public int compare(CustomerLineVo object1, CustomerLineVo object2) {
                    int ret = 1;// 逆序
                    if (object1 != null || object2 == null) {
                        if (object1 != null && object2 == null) {
                            ret = -1;
                        } else if (object1 == object2) {
                            ret = 0;
                        } else {
                            // The -1 checks move rows without a distance to the end. For example,
                            // distances 2.5, -1 and 0.8 sort to 0.8, 2.5, -1.
                            if (object2.distance < object1.distance) {
                                if (object2.distance == -1) {
                                    ret = -1;
                                } else {
                                    ret = 1;
                                }
                            } else if (object1.distance < object2.distance) {
                                if (object1.distance == -1) {
                                    ret = 1;
                                } else {
                                    ret = -1;
                                }
                            } else {
                                // Equal distances, including two rows at -1, fall back to larger
                                // sortTime first.
                                if (object2.sortTime > object1.sortTime) {
                                    ret = 1;
                                } else if (object2.sortTime < object1.sortTime) {
                                    ret = -1;
                                } else if (object2.id > object1.id) {
                                    ret = descending ? -1 : 1;
                                } else if (object2.id < object1.id) {
                                    ret = descending ? 1 : -1;
                                } else {
                                    ret = 0;
                                }
                            }
                        }
                    } else {
                        ret = 1;
                    }
                    return ret;
                }
            });
        }
    }
}
