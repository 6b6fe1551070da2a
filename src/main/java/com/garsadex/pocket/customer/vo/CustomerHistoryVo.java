/*
 * A page of customer change history built from a CustomerSearchResult. CustomerHistoryConverter
 * copies the counters and passes the items to CustomerHistoryItemConverter. That converter first
 * collects every parseable positive updater id and builds one EntityCache over them. It then makes
 * one item per entry that has a customer and looks up the updater's name in the cache. Items keep
 * the input order, and null entries or entries without a customer are skipped.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.common.EntityCache;
import com.garsadex.pocket.customer.net.CustomerSearchResult;
import com.garsadex.pocket.customer.net.CustomerSearchResult.CustomerSearchItem;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 客户历史记录vo
 *
 */
public class CustomerHistoryVo {
    public List<CustomerHistoryItemVo> items;
    public int count;
    /**
     * Filled from the result's total, not from a field named token.
     */
    public long token;

    public static class CustomerHistoryItemVo {
        public long serverId;
        public String name;
        public long updatedBy;
        public String updatedByName;
        public long updatedTime;
        public String description;//更新描述
        /**
         * True when the customer has a map position.
         */
        public boolean hasDetail;
        /**
         * True when the customer has at least one contact id.
         */
        public boolean hasTags;
        public Customer customer;

        public static class CustomerHistoryItemConverter {
            /**
             * Never returns null. A null or empty input gives an empty list.
             */
            public static List<CustomerHistoryItemVo> fromLogs(List<CustomerSearchItem> items) {
                List<CustomerHistoryItemVo> customerHistoryItemVos = new ArrayList<CustomerHistoryItemVo>();
                if (CollectionUtils.isNotEmpty(items)) {
                    Set<Long> creatorIds = new HashSet<Long>();
                    for (CustomerSearchItem searchItem : items) {
                        if (searchItem != null && searchItem.customer != null) {
                            try {
                                // If parsing throws NumberFormatException, the stack trace is
                                // printed and that id is left out of the cache set.
                                Long creatorId = Long.valueOf(searchItem.customer.updatedBy);
                                if (creatorId > 0) {
                                    creatorIds.add(creatorId);
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // One cache covers every updater, so the second loop only does lookups.
                    EntityCache<Contact> cache = new EntityCache<Contact>(Contact.class, creatorIds);
                    for (CustomerSearchItem searchItem : items) {
                        if (searchItem == null || searchItem.customer == null) {
                            continue;
                        }
                        CustomerHistoryItemVo customerHistoryItemVo = new CustomerHistoryItemVo();
                        customerHistoryItemVo.serverId = searchItem.customer.serverId;
                        customerHistoryItemVo.name = searchItem.customer.name;
                        try {
                            // A failed parse leaves updatedBy at 0 and updatedByName null, but the
                            // item is still added.
                            customerHistoryItemVo.updatedBy = Long.valueOf(searchItem.customer.updatedBy);
                            Contact creator = cache.getActive(customerHistoryItemVo.updatedBy);
                            if (creator != null) {
                                customerHistoryItemVo.updatedByName = creator.name;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        customerHistoryItemVo.updatedTime = searchItem.customer.updatedTime;
                        // description comes from the search item's own name, while name above is
                        // the customer's name.
                        customerHistoryItemVo.description = searchItem.name;
                        customerHistoryItemVo.hasDetail = searchItem.customer.position != null;
                        customerHistoryItemVo.hasTags = CollectionUtils.isNotEmpty(searchItem.customer.contactIds);
                        customerHistoryItemVo.customer = searchItem.customer;
                        customerHistoryItemVos.add(customerHistoryItemVo);
                    }
                }
                return customerHistoryItemVos;
            }
        }
    }

    public static class CustomerHistoryConverter {
        public static CustomerHistoryVo fromResponse(CustomerSearchResult result) {
            if (result == null) {
                return null;
            }
            CustomerHistoryVo customerHistoryVo = new CustomerHistoryVo();
            customerHistoryVo.count = result.count;
            customerHistoryVo.token = result.total;
            // Null or empty result items give an empty list here, not null.
            customerHistoryVo.items = CustomerHistoryItemVo.CustomerHistoryItemConverter.fromLogs(result.items);
            return customerHistoryVo;
        }
    }

}
