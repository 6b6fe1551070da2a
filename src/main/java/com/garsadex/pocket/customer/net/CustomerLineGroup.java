/*
 * Holds a total and one list of route line view objects.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class CustomerLineGroup {
    // 客户行分组，其中放着一些外勤路线
    public long total;
    public List<CustomerLineVo> lines;
}
