/*
 * Shows the contents of one group, a mix of subgroups and contacts, loaded through the inherited
 * ChooserSelection model into one items list given to the adapter and the image provider.
 * onActivityCreated builds that list and starts a load. Each response goes through
 * requestCallback, which merges or applies the result, recounts contacts and groups for the
 * adapter, and redraws. Taps on any row go to the host activity, which decides whether to open a
 * group or select a contact.
 */
package com.garsadex.pocket.uin.common.chooserrefact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.roster.activity.chooser.ChooserSelection;
import com.garsadex.pocket.roster.activity.chooser.adapters.ContactSelectionAdapter;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.ContactChoice;
import com.garsadex.pocket.roster.vo.GroupChoice;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class GroupsQueryChooserFragment extends AbstractChooserFragment implements AdapterView.OnItemClickListener {
	private ChooseCallback2 itemListener;
	private List<Object> items;
	private MixChooserAdapter adapter;
	private ChooseCallback dataLoader;
	private long groupId;
	private List<Contact> existContacts;

	public static GroupsQueryChooserFragment newInstance(long groupId, ArrayList<Contact> existContacts) {
		GroupsQueryChooserFragment fragment = new GroupsQueryChooserFragment();
		Bundle args = new Bundle();
		args.putLong("long", groupId);
		args.putParcelableArrayList("ExistContacts", existContacts);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		itemListener = (ChooseCallback2) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupId = getArguments().getLong("long");
		if (dataLoader != null) {
			dataLoader.onFragmentAttached(this);
		}
		existContacts = getArguments().getParcelableArrayList("ExistContacts");
		// A missing list defaults to empty, so the adapter is always given a list of selected
		// contacts.
		if (existContacts == null) {
			existContacts = new ArrayList<Contact>();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// items is created once here and afterwards only changed in place, so the object handed to
		// the adapter and the image provider is the one the result handlers edit.
		items = new ArrayList<Object>();
		adapter = new MixChooserAdapter(getActivity(), items);
		imageCache.setProvider(new ContactSelectionAdapter(items));
		adapter.setImageFetcher(imageCache);
		adapter.setSelectedContacts(existContacts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		pullListView.setOnRefreshListener(refreshListener);
		loadCache();
	}

	@Override
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void loadCache() {
		long lastUpdatedTime = new DataRefreshService().getDefaultUpdatedTime(groupId);
		// A stored time of 0 means none was recorded for this group, so the header shows the
		// current time; otherwise it shows the stored time. The first request then uses the
		// two-argument requestSelection.
		if (lastUpdatedTime == 0L) {
			pullListView.setLastUpdatedNow();
		} else {
			pullListView.setLastUpdateTime(lastUpdatedTime);
		}
		requestData();
	}

	public void requestData() {
		dataModel.requestSelection(groupId, requestCallback);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down repeats the request through the overload with a true flag; the results
			// come back through the same requestCallback.
			dataModel.requestSelection(groupId, true, requestCallback);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loading more is not supported here.
		}
	};
	private RequestSingleCallbackImpl requestCallback = new RequestSingleCallbackImpl() {

		@Override
		public void onResult(Callback.CallbackInfo<?> event) {
			if (!event.error) {
				ChooserSelection.SelectionResult result = (ChooserSelection.SelectionResult) event.data;
				// The result's merge flag picks the handler; only applyResult ends the pull-down
				// indicator and resets the updated time.
				if (result.merge) {
					mergeResult(result);
				} else {
					applyResult(result);
				}
				// Counts are recomputed over the whole list after every result. For items [group,
				// contact, contact] the adapter gets 2 contacts and 1 group; other object types
				// count toward neither.
				int contactNum = 0;
				int groupNum = 0;
				for (Object o : items) {
					if (o instanceof Contact) {
						contactNum++;
					} else if (o instanceof Group) {
						groupNum++;
					}
				}
				adapter.setCounts(contactNum, groupNum);
			} else {
				// An error toast appears only while the list is empty, so a failed refresh over
				// data already shown just ends the pull-down indicator.
				if (items != null && items.size() == 0) {
					ErrorMessages errorMessages = new ErrorMessages();
					errorMessages.showErrorToast(getActivity(), event.errorCode);
				}
				pullListView.onPullDownRefreshComplete();
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Ignores each entry's choice: groups and then contacts are appended when no equal item
	 * exists, or replace the equal item in place, so nothing is removed here.
	 */
	public void mergeResult(ChooserSelection.SelectionResult result) {
		if (result.groupChoices != null) {
			for (GroupChoice groupChoice : result.groupChoices) {
				if (!items.contains(groupChoice.group)) {
					items.add(groupChoice.group);
				} else {
					items.set(items.indexOf(groupChoice.group), groupChoice.group);
				}
			}
		}
		if (result.contactChoices != null) {
			for (ContactChoice contactChoice : result.contactChoices) {
				if (!items.contains(contactChoice.contact)) {
					items.add(contactChoice.contact);
				} else {
					items.set(items.indexOf(contactChoice.contact), contactChoice.contact);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void applyResult(ChooserSelection.SelectionResult result) {
		pullListView.onPullDownRefreshComplete();
		pullListView.setLastUpdatedNow();
		if (result.groupChoices != null) {
			for (GroupChoice groupChoice : result.groupChoices) {
				// ADD and UPDATE share one path: replace an equal item in place, or insert it. New
				// groups go to the front one at a time, so new groups g1 then g2 end up as g2, g1
				// ahead of earlier items, while new contacts are appended in order.
				switch (groupChoice.choice) {
				case ADD:
				case UPDATE:
					if (items.contains(groupChoice.group)) {
						items.set(items.indexOf(groupChoice.group), groupChoice.group);
					} else {
						items.add(0, groupChoice.group);
					}
					break;
				case DELETE:
					// remove(Object) drops only the first equal item; an absent item is a no-op.
					items.remove(groupChoice.group);
					break;
				default:
					break;
				}
			}
		}
		if (result.contactChoices != null) {
			for (ContactChoice contactChoice : result.contactChoices) {
				switch (contactChoice.choice) {
				case ADD:
				case UPDATE:
					if (items.contains(contactChoice.contact)) {
						items.set(items.indexOf(contactChoice.contact), contactChoice.contact);
					} else {
						items.add(contactChoice.contact);
					}
					break;
				case DELETE:
					items.remove(contactChoice.contact);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = items.get(position);
		itemListener.onObjectSelected(obj);
		// The list redraws in the same call, after the host has handled the tap.
		adapter.notifyDataSetChanged();
	}
}
