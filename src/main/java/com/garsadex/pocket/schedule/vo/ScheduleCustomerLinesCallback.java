/*
 * Adapts a generic result whose data is a ScheduleVo, exposing that schedule's linked customer
 * lines as the result's item list.
 */
package com.garsadex.pocket.schedule.vo;

import com.garsadex.pocket.common.callback.GenericResult;
import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class ScheduleCustomerLinesCallback extends GenericResult<ScheduleVo, CustomerLineVo> {

	@Override
	public List<CustomerLineVo> getItems() {
		// Returns null when there is no data, and passes a null customers list through unchanged.
		return data != null ? data.customers : null;
	}

}
