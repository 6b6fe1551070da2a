/*
 * Lazily created singleton label item with view type -1. Its label is read through the application
 * instance from the member string resource on each call.
 */
package com.garsadex.pocket.planwork.widget.item;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

public class MemberItem extends LabelItem {
	private static MemberItem instance;
	
	/**
	 * The private constructor leaves getInstance as the only way to get the object.
	 */
	private MemberItem() {
		
	}
	
	public static MemberItem getInstance() {
		if(null == instance) {
			instance = new MemberItem();
		}
		return instance;
	}

	@Override
	public int getViewType() {
		return -1;
	}

	@Override
	public String getLabel() {
		return MoaApplication.getInstance2().getString(R.string.member);
	}
	

}
