package com.garsadex.pocket.common.comparator;

import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.Comparator;
import java.util.List;

public class BaseContactVoComparator implements Comparator<BaseContactVo> {
	
	private List<Long> ids;
	
	public BaseContactVoComparator(List<Long> aIds) {
		ids = aIds;
	}

	@Override
	public int compare(BaseContactVo lhs, BaseContactVo rhs) {
		return compareVo(lhs, rhs);
	}

	// Without ids the default order is used, otherwise the order of the ids list; nulls go last.
	public int compareVo(BaseContactVo lhs, BaseContactVo rhs) {
		// With a null or empty ids list, the contacts' server-id order decides.
		if(!CollectionUtils.isNotEmpty(ids)) {
			return lhs.compareByServerId(rhs);
		} else {
			if(lhs == null)
				return 1;
			if(rhs == null)
				return -1;
			
			// Ids missing from the list give index -1, so those creators sort before every listed
			// one.
			return ids.indexOf(lhs.createdById) - ids.indexOf(rhs.createdById);
		}
	}
}
