/*
 * Holds one page of customer search results and converts a customer list type into an integer
 * search code, then that code into the protobuf search type used for a query. toSearchCode yields
 * 0, 1 or 4, but toProtoSearchType maps only 0 and 1, so code 4 comes back as null.
 */
package com.garsadex.pocket.search.vo;

import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_CustmSearchType;

import java.util.List;

public class CustomerSearchResult {
    public List<Customer> customers;
    public List<CustomerLineVo> customerLines;
    public int pageIndex;
    public int totalCount;

    /**
     * 客户列表类型转化为用于搜索的类型 暂时只支持我的公海,跟进,负责
     *
     * @param type
     *            客户列表类型 {@link CustomerListType }
     * @return 查询需要的类型
     */
    public static int toSearchCode(CustomerListType type) {
        // The default of 1 covers every list type not tested below, so an unlisted type gets the
        // same code as CC_TO_ME.
        int typeRet = 1;
        if (CustomerListType.FOLLOW == type) {
            typeRet = 0;
        } else if (CustomerListType.CC_TO_ME == type) {
            typeRet = 1;
        } else if(CustomerListType.CUSTOMER_PUBLIC_SEA == type){
            typeRet = 4;
        }

        return typeRet;
    }

    /**
     * 从searchType得到ProtoBuf类型
     * 
     * @param sType
     *            searchType
     * @return ProtoBuf类型
     */
    public static PB_CustmSearchType toProtoSearchType(int sType) {
        // Stays null for any code other than 0 or 1, including the 4 returned for
        // CUSTOMER_PUBLIC_SEA, so the caller receives null in that case.
        PB_CustmSearchType searchType = null;
        if (sType == 1) {
            searchType = PB_CustmSearchType.CSRCFT_PRIVILEGE;
        } else if (sType == 0) {
            searchType = PB_CustmSearchType.CSRCFT_FOLLOWED;
        }
        return searchType;
    }

}
