/*
 * Holds a route line result whose count starts at zero and whose list starts empty, not null.
 */
package com.garsadex.pocket.customer.net;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.ArrayList;
import java.util.List;

public class CustomerLineResult {

    public int count = 0;
    public List<CustomerLineVo> lines = new ArrayList<CustomerLineVo>();

}
