/*
 * Pairs a list of customer line records with their update timestamp.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class CustomerLineBundle {
    public List<CustomerLineVo> customerLines;

    public long updateTime;

}
