/*
 * Lists the people a legwork record is copied to, and returns the edited list to the caller when
 * the back button is pressed. The editable contacts arrive in the "contacts" extra and fill the
 * adapter. Fixed copy-to people come from the repository as local and network results, and each is
 * drawn as a list header. The menu opens the person chooser; its picks come back through
 * onNewIntent and are merged and sorted into contacts. Tapping a contact in remove mode deletes it
 * from the same list that is returned.
 */
package com.garsadex.pocket.legwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImComparators;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.adapters.SectionIndexAdapter.ContactClickListener;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.callback.SendingListener.SendingChannel;
import com.garsadex.pocket.common.callback.SendingListener.SendingInfo;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.StringListPopup.ItemSelectListener;
import com.garsadex.pocket.uin.common.sections.BaseListLetterActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegwrkCopyToListActivity extends BaseListLetterActivity {

	private ArrayList<Contact> contacts;
	private LayoutInflater inflater2;

	private TitleBar titleBar;
	private StringListPopup actionMenu;
	/**
	 * Holds the fixed contacts from the repository. They are excluded from the editable list sent
	 * to the chooser and then re-appended to it.
	 */
	private List<Contact> selectedContacts = new ArrayList<Contact>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readExtras();
		titleBar = TitleBar.create(this, this, this, this, R.string.copy_to_person, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink);
		initActionMenu();
		adapter = new ContactListAdapter(this, contacts);
		adapter.setContactClickListener(new ContactClickListener() {

			@Override
			public void onContactClick(Contact contact) {
				// The adapter shares this list, so a removal here is also what the back button
				// returns.
				contacts.remove(contact);
			}
		});
		adapter.setImageLoader(imageCache);
		listView.setAdapter(adapter);
		inflater2 = LayoutInflater.from(this);
		loadContacts();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on header rows are ignored here because each header has its own click
				// listener.
				if (position >= listView.getHeaderViewsCount()) {
					Contact contact = contacts.get(position - listView.getHeaderViewsCount());
					IntentManager.PersonDetailIntents.startPersonDetail(LegwrkCopyToListActivity.this, contact, false);
				}
			}
		});
	}

	/**
	 * A missing extra becomes an empty list, so later adds, removes and returns never see null.
	 */
	public void readExtras() {
		contacts = getIntent().getParcelableArrayListExtra("contacts");
		if (contacts == null) {
			contacts = new ArrayList<Contact>();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Returns the current contacts, including chooser merges and removals, with RESULT_OK.
			case R.id.view_title_left: {
				Intent intent = new Intent();
				intent.putExtra("contacts_result", contacts);
				setResult(RESULT_OK, intent);
				finish();
			}
				break;
			case R.id.view_title_right:
				actionMenu.showDropDownAt(v);
				break;
		}
	}

	/**
	 * The listener may deliver more than once, from local storage and from the network. Each
	 * delivery is handled on the UI thread and rebuilds the fixed headers from that result.
	 */
	public void loadContacts() {
		LegWorkRepository.loadCopyToContacts(0, new SendingListener() {

			@Override
			public <T> void deliver(SendingInfo<T> info) {
				final SendingInfo<?> result = info;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.isError) {
							if (!isFinishing()) {
								new ErrorMessages().showErrorToast(LegwrkCopyToListActivity.this, result.errorCode);
							}
						} else {
							if (result.source == SendingChannel.LOCALE) {
								onLocalContacts(result);
							} else {
								onNetContacts(result);
							}
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void onNetContacts(SendingInfo<?> result) {
		List<Contact> list = (List<Contact>) result.list;
		// Removing first and then re-adding keeps one copy of each contact, by equals, with the
		// newest object kept.
		selectedContacts.removeAll(list);
		selectedContacts.addAll(list);
		AppLogger.debug("LegwrkCopyToListActivity", "load net contact:" + list);
		// The adapter is detached while the old headers are removed and the new ones appended, and
		// reattached afterwards.
		listView.setAdapter(null);
		for (View v : headerViews) {
			listView.removeHeader(v);
		}
		headerViews.clear();
		int count = list.size();
		for (int i = 0; i < count; ++i) {
			addContactItem(i, list.get(i), (i == count - 1));
		}
		listView.setAdapter(adapter);
	}

	@SuppressWarnings("unchecked")
	public void onLocalContacts(SendingInfo<?> result) {
		List<Contact> list = (List<Contact>) result.list;
		selectedContacts.removeAll(list);
		selectedContacts.addAll(list);
		AppLogger.debug("LegwrkCopyToListActivity", "load local contact:" + list);
		listView.setAdapter(null);
		for (View v : headerViews) {
			listView.removeHeader(v);
		}
		headerViews.clear();
		int count = list.size();
		for (int i = 0; i < count; ++i) {
			addContactItem(i, list.get(i), (i == count - 1));
		}
		listView.setAdapter(adapter);
	}

	private List<View> headerViews = new ArrayList<View>();

	/**
	 * Only the first header shows the fixed copy-to section title, and the divider is hidden on
	 * the last one. A null department or post becomes empty. For example, department "Sales" with
	 * no post shows "Sales " with a trailing space.
	 */
	public void addContactItem(int index, final Contact naEditInfoSaveBtn, boolean isLast) {
		View item = inflater2.inflate(R.layout.item_indexer_contact, listView.getHeaderContainer(), false);

		ImageView imgView = (ImageView) item.findViewById(R.id.img_contact_head);
		PictureInfo pInfo = PictureInfo.newContactSmall(naEditInfoSaveBtn.thumbLabel);
		imageCache.displayImage(pInfo, naEditInfoSaveBtn.name, imgView);
		FrameLayout sectionFLay = (FrameLayout) item.findViewById(R.id.frame_section_container);
		if (index == 0) {
			TextView sectionText = (TextView) item.findViewById(R.id.txt_sections);
			sectionFLay.setVisibility(View.VISIBLE);
			sectionText.setText(R.string.fix_copy_person);
		} else {
			sectionFLay.setVisibility(View.GONE);
		}

		((TextView) item.findViewById(R.id.txt_contact_name)).setText(naEditInfoSaveBtn.getName());
		String department = naEditInfoSaveBtn.getDepartment();
		String post = naEditInfoSaveBtn.getPost();
		if (department == null) {
			department = "";
		}
		if (post == null) {
			post = "";
		}
		((TextView) item.findViewById(R.id.txt_contact_group)).setText(department + " " + post);

		if (item.findViewById(R.id.img_line) != null) {
			item.findViewById(R.id.img_line).setVisibility((isLast ? View.GONE : View.VISIBLE));
		}

		// Tracked so the next result can remove exactly these headers.
		headerViews.add(item);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentManager.PersonDetailIntents.startPersonDetail(LegwrkCopyToListActivity.this, naEditInfoSaveBtn, false);
			}
		});
		listView.appendHeader(item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mergeChosenContacts(intent);
	}

	/**
	 * Acts only when "has_choose_type" is 1. The chooser's picks replace equal entries and are
	 * added, then the list is re-sorted by spelling.
	 */
	public void mergeChosenContacts(Intent intent) {
		int type = intent.getIntExtra("has_choose_type", 0);
		if (type == 1) {
			List<Contact> resultList = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
			contacts.removeAll(resultList);
			contacts.addAll(resultList);
			try {
				Collections.sort(contacts, new ImComparators.ContactSpellComparator());
			} catch (IllegalArgumentException e) {
			}
			adapter.notifyDataSetChanged();
		}
	}

	public void initActionMenu() {
		actionMenu = new StringListPopup(this, new String[] { getString(R.string.menu_add_member), getString(R.string.remove_member) });
		actionMenu.setItemSelectListener(new ItemSelectListener() {

			@Override
			public void onItemSelected(int position, String text) {
				switch (position) {
					case 0: {
						// Builds the chooser's starting set from the editable contacts with every
						// fixed contact present exactly once at the end.
						ArrayList<Contact> pickedContacts = new ArrayList<Contact>();
						pickedContacts.addAll(contacts);
						pickedContacts.removeAll(selectedContacts);
						pickedContacts.addAll(selectedContacts);
						IntentManager.startPersonChooser(LegwrkCopyToListActivity.this, pickedContacts, 0, 0L);
					}
						break;
					case 1:
						// Switches the adapter into its sections-visible mode, which is where
						// contact clicks remove people.
						adapter.setSectionsVisible(true);
						break;
				}
				actionMenu.dismiss();
			}
		});
	}

	private class ContactListAdapter extends com.garsadex.pocket.legwork.activity.ContactListAdapter<Contact> {

		public ContactListAdapter(Context context, List<Contact> list) {
			super(context, list);
		}

		@Override
		public Contact getContact(int position) {
			// The cast is needed because the base adapter's items2 elements are not typed as
			// Contact here.
			return (Contact) items2.get(position);
		}
	}
}
