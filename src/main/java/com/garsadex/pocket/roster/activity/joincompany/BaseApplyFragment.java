/*
 * Base class for the join-company fragments that ties them to ApplyAddCompanyActivity. getContext
 * and getApplyActivity both return the host cast to that type, and they throw RuntimeException
 * when the host is another activity or there is no host at all.
 */
package com.garsadex.pocket.roster.activity.joincompany;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.base.BaseFragment;

public class BaseApplyFragment extends BaseFragment {
	@Override
	public Context getContext() {
		return getApplyActivity();
	}

	public ApplyAddCompanyActivity getApplyActivity() {

		FragmentActivity act = getActivity();
		if (!(act instanceof ApplyAddCompanyActivity)) {
			throw new RuntimeException("BaseApplyFragment must use with ApplyAddCompanyActivity");
		} else {
			return (ApplyAddCompanyActivity) act;
		}
	}

}
