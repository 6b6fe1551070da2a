/*
 * Holds a total, a list of route lines and a separate list of other route lines.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class CustomerLineSplit {
    // 人员和其他人的路线
    public long total;
    public List<CustomerLineVo> lines;
    public List<CustomerLineVo> otherLines;
}
