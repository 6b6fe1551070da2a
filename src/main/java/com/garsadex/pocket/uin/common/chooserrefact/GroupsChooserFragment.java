/*
 * Shows one level of groups as a plain list and reports a tapped group to the host activity. The
 * groups are stored in the fragment arguments under extraGroups and read back in onCreate into the
 * adapter. They are bound to the inherited list view once the activity exists, with
 * pull-to-refresh turned off.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupsChooserFragment extends AbstractChooserFragment implements AdapterView.OnItemClickListener {
	private List<Group> groups;
	private ChooseCallback2 itemListener;
	private GroupChooserAdapter adapter;

	public static GroupsChooserFragment newInstance(ArrayList<Group> groups) {
		GroupsChooserFragment fragment = new GroupsChooserFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("extraGroups", groups);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list and adapter are only built when an activity is present; otherwise adapter stays
		// null.
		if (getActivity() != null) {
			groups = getArguments().getParcelableArrayList("extraGroups");
			adapter = new GroupChooserAdapter(getActivity(), groups);
		}
	}

	@Override
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement ChooseCallback2, or this cast throws ClassCastException.
		itemListener = (ChooseCallback2) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullListView.setPullRefreshEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemListener != null) {
			// The row position indexes groups directly, the same list the adapter renders.
			Group group = groups.get(position);
			itemListener.onObjectSelected(group);
		}
	}

}
