/*
 * Selects receive type 2 for the shared received-report list.
 */
package com.garsadex.pocket.workreport.fragment;

/**
 * 全部
 *
 */
public class WrkreportRecvedAllFragment extends WrkreportRecvedBaseFragment {

	@Override
	protected int getRecvType() {
		return 2;
	}

}
