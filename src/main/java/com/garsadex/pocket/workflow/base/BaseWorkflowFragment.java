/*
 * Base workflow fragment: it caches a LayoutInflater from its host in onCreate and gives typed
 * access to the host when it is a CreateWorkflowTypeActivity.
 */
package com.garsadex.pocket.workflow.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.workflow.manager.CreateWorkflowTypeActivity;

public class BaseWorkflowFragment extends BaseFragment {

	protected LayoutInflater inflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(getActivity());
	}

	/**
	 * Returns null when the host is another activity or the fragment is not attached.
	 */
	public CreateWorkflowTypeActivity getWorkflowActivity() {
		FragmentActivity activity = getActivity();
		if (activity instanceof CreateWorkflowTypeActivity) {
			return (CreateWorkflowTypeActivity) activity;
		} else
			return null;
	}
}
