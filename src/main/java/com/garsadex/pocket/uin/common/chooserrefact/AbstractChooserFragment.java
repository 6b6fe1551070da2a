/*
 * Base list fragment for chooser screens: it creates a fresh ChooserSelection as its data model,
 * inflates a pull-to-refresh list, and keeps the title bar the activity hands it. Subclasses bind
 * their adapters to listView in onActivityCreated and override refresh to redraw.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.pocket.roster.activity.chooser.ChooserSelection;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;

public class AbstractChooserFragment extends BaseImageCacheFragment {
	protected View rootView;
	protected PullListView pullListView;
	protected CusListView listView;
	protected ChooserSelection dataModel;
	protected TitleBar titleBar;
	private ChooseCallback listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener != null)
			listener.onFragmentAttached(this);
		// A new model per fragment instance, so each chooser level requests its data through its
		// own ChooserSelection.
		dataModel = new ChooserSelection();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result;
		// If inflation runs out of memory, the base class view is returned instead, and rootView,
		// pullListView and listView keep their previous values, which are null on a new fragment.
		try {
			rootView = inflater.inflate(R.layout.layout_pulllistview, container, false);
			pullListView = (PullListView) rootView.findViewById(R.id.pull);
			listView = (CusListView) pullListView.getRefreshableView();
			result = rootView;
		} catch (OutOfMemoryError e) {
			result = super.onCreateView(inflater, container, savedInstanceState);
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setTitleBar(TitleBar titleBar) {
		this.titleBar = titleBar;
	}

	public void refresh() {
		// Subclasses refresh their list contents.
	}

}
