/*
 * Static helpers for customer list screens: converting network customers into local objects and
 * caching them, dropping deleted customers from a list and from the cache, merging a new page into
 * the rows already shown, and sorting rows by query type. Cache failures are logged rather than
 * thrown, so list building continues when storage fails.
 */
package com.garsadex.pocket.customer.service;

import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.customer.dao.CustomerDaoImpl;
import com.garsadex.pocket.customer.net.CustomerConverter;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_Customer;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.Iterator;
import java.util.List;

public class CustomerListService extends BaseService {

    /**
     * 移除为空或id在删除列表中的条目
     */
    public static List<CustomerLineVo> removeByIds(List<CustomerLineVo> customerLineVoList, List<Long> delServerIds) {
        // An empty or null list, or no ids to delete, returns the input unchanged, so any null
        // items stay in that case.
        if (!CollectionUtils.isNotEmpty(customerLineVoList) || !CollectionUtils.isNotEmpty(delServerIds)) {
            return customerLineVoList;
        }

        // Removes through the iterator, changing the caller's list in place without a concurrent
        // modification error.
        for (Iterator<CustomerLineVo> it = customerLineVoList.iterator(); it.hasNext(); ) {
            CustomerLineVo item = it.next();
            if (item == null || delServerIds.contains(item.serverId)) {
                it.remove();
                continue;
            }
        }
        return customerLineVoList;
    }

    public static List<Customer> convertCustomers(List<PB_Customer> lstNetObj, int customerType) {
        List<Customer> lstCustomer = CustomerConverter.toCustomers(lstNetObj);
        if (CollectionUtils.isNotEmpty(lstCustomer)) {
            for (Customer customer : lstCustomer) {
                // Type 1 marks every customer as copied to me, type 2 marks only those not
                // followed, and any other type leaves the flag as converted.
                if (customerType == 1) {
                    customer.isCCToMe = true;
                } else if (customerType == 2 && !customer.isFollow) {
                    customer.isCCToMe = true;
                }
            }
            try {
                // 缓存到本地
                CustomerDaoImpl.INSTANCE.saveAll(lstCustomer);
            } catch (Exception e) {
                AppLogger.logException("CustmPvService", e);
            }
            return lstCustomer;
        }
        return lstCustomer;
    }

    /**
     * 从本地缓存中删除客户
     * @param delServerIds 删除的服务端客户id
     * */
    public static void removeFromCache(List<Long> delServerIds) {
        if (delServerIds != null && !delServerIds.isEmpty()) {
            try {
                CustomerDaoImpl.INSTANCE.deleteByServerIds(delServerIds);
            } catch (Exception e) {
                AppLogger.logException("CustmPvService", e);
            }
        }
    }

    /**
     * 将新数据和老数据合并
     * @param oldLines 老数据
     * @param customers 新数据
     * */
    public static List<CustomerLineVo> mergeCustomerLines(List<CustomerLineVo> oldLines, List<Customer> customers) {
        // New rows are built first; with no old rows they are returned on their own.
        List<CustomerLineVo> newLines = CustomerLineVo.CustomerLineVoFactory.fromCustomers(customers, null);
        if (!CollectionUtils.isNotEmpty(oldLines)) {
            return newLines;
        }
        if (CollectionUtils.isNotEmpty(customers)) {
            for (CustomerLineVo line : newLines) {
                // Matching depends on CustomerLineVo.equals: a match replaces the old row at its
                // position, other rows are appended at the end, and oldLines itself is changed and
                // returned.
                int index = oldLines.indexOf(line);
                if (index == -1) {
                    oldLines.add(line);
                } else {
                    // 用新数据替换旧数据
                    oldLines.set(index, line);
                }
            }
        }
        return oldLines;
    }

    /**
     * 对数据列表进行排序
     * @param lines 需要排序的数据
     * @param queryType 客户查询类型，有不同的规则
     * */
    public static void applySort(List<CustomerLineVo> lines, int queryType) {
        if (!CollectionUtils.isNotEmpty(lines)) {
            return;
        }
        // Types 2, 5 and 4 sort by time and id, by top time or by distance; any other type keeps
        // the current order.
        if (queryType == 2) {
            CustomerLineVo.CustomerLineVoFactory.sortByTimeAndId(lines, false);
        } else if (queryType == 5) {
            CustomerLineVo.CustomerLineVoFactory.sortByTopTime(lines, false);
        } else if (queryType == 4) {
            CustomerLineVo.CustomerLineVoFactory.sortByDistance(lines, false);
        }
    }
}
