/*
 * Selects receive type 1 for the shared received-report list.
 */
package com.garsadex.pocket.workreport.fragment;

/**
 * 我评论过的
 *
 */
public class WrkreportCommentedFragment extends WrkreportRecvedBaseFragment {

	@Override
	protected int getRecvType() {
		return 1;
	}
	
}
