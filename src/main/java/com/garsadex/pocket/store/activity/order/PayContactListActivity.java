/*
 * Edits the list of people attached to a purchase and hands it back to the caller. The list starts
 * from the "key_extra" extra and is always returned through finish() with RESULT_OK. New people
 * are picked in CommonChooseActivity; its choice is read from the app-wide roster chooser when a
 * new intent reaches this activity. A popup menu switches between adding and removing. In remove
 * mode the adapter shows delete buttons, and the title bar swaps its back and menu buttons for a
 * finish button.
 */
package com.garsadex.pocket.store.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.vo.EditType;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.adapter.ContactAdapter;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class PayContactListActivity extends BaseImageCacheActivity implements View.OnClickListener {
	private ListView listView;
	private ContactAdapter adapter;
	private TextView emptyView;
	/**
	 * The order matters: delete buttons carry their row index as the tag, and that index is used
	 * to remove the entry here.
	 */
	private ArrayList<PersonInfo> selectedPersons = new ArrayList<PersonInfo>();

	/**
	 * TYPE_ADD is the normal view; TYPE_DEL shows delete buttons and leaves the empty-view
	 * toggling in refreshList alone.
	 */
	private EditType editType = EditType.TYPE_ADD;

	/**
	 * Used to tell the two roles of the right text button apart by comparing its current text.
	 */
	private String addLabel;

	private StringListPopup actionMenu;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_pay);
		loadSelectedFromIntent();
		initViews();
		initMenu();
		updateCountTitle();
		refreshList();
		updateTitleButtons();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleChooseResult(intent);
	}

	@Override
	public void finish() {
		// Every exit, including the back button, returns the current list as the result.
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("key_extra", selectedPersons);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrk_manager_permission_title, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink, TextView.class,
				R.string.privilege_finish);
		listView = (ListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.try_load);
		adapter = new ContactAdapter(this);
		emptyView.setText(R.string.has_none_staff);
		adapter.setDeleteListener(new OnViewClickCallback() {
			@Override
			public void onClick(View view) {
				// The tag is the row index; intValue() is needed so remove(int) deletes by
				// position and not by object.
				Integer tag = (Integer) view.getTag();
				selectedPersons.remove(tag.intValue());
				refreshList();
			}
		});

		listView.setAdapter(adapter);
		addLabel = getString(R.string.add);
	}

	private void initMenu() {
		// Positions 0 and 1 of this array are the cases handled in onItemSelected below.
		String[] action = new String[] { getString(R.string.admin_add_member), getString(R.string.remove_member) };
		actionMenu = new StringListPopup(this, action);
		actionMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Puts back the collapsed menu icon that onClick swapped in when the popup opened.
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
			}
		});

		actionMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
			@Override
			public void onItemSelected(int position, String item) {
				switch (position) {
				case 0: // 添加成员
					editType = EditType.TYPE_ADD;
					openContactChooser();
					break;
				case 1:// 移除成员
					editType = EditType.TYPE_DEL;
					refreshList();
					// Remove mode hides the back button and the menu button and shows the text
					// button, which now ends the remove mode.
					titleBar.hideLeftItem(0);
					titleBar.showRightItem(1);
					titleBar.hideRightItem(0);
					break;
				default:
					break;
				}
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
				actionMenu.dismiss();
			}
		});
	}

	private void loadSelectedFromIntent() {
		ArrayList<PersonInfo> persons = getIntent().getParcelableArrayListExtra("key_extra");
		// A missing or empty extra leaves the list empty.
		if (CollectionUtils.isNotEmpty(persons)) {
			selectedPersons.addAll(persons);
		}
	}

	private void updateCountTitle() {
		int count = CollectionUtils.isNotEmpty(selectedPersons) ? selectedPersons.size() : 0;
		titleBar.setCenterTextValue(getString(R.string.buy_num, count));
	}

	private void refreshList() {
		adapter.setDeleteVisible(editType != EditType.TYPE_ADD);
		// The adapter is refilled from selectedPersons on every call, so changes made elsewhere
		// show only after this runs.
		adapter.replaceContacts(selectedPersons);

		if (editType == EditType.TYPE_ADD) {
			if (CollectionUtils.isNotEmpty(selectedPersons)) {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		updateCountTitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			titleBar.setRightItemResource(0, R.drawable.menu_expand);
			// Aligns the popup's right edge with the button's right edge, 14 px further left; a
			// 300 px popup under a 100 px button gives -214.
			int xOffset = -actionMenu.getWidth() + v.getWidth() - 14;
			actionMenu.showAsDropDown(v, xOffset, 0);
			break;
		case R.id.view_title_right2:// 添加或完成按钮
			TextView finishBtn = (TextView) titleBar.getRightView(1);
			// While the text reads "add" the button opens the chooser; otherwise it ends remove
			// mode and restores the normal title buttons.
			if (finishBtn.getText().toString().equals(addLabel)) {
				editType = EditType.TYPE_ADD;
				openContactChooser();
			} else {

				titleBar.hideRightItem(1);
				titleBar.showLeftItem(0);
				titleBar.showRightItem(0);
				editType = EditType.TYPE_ADD;
				refreshList();
				updateTitleButtons();
			}
			break;

		default:
			break;
		}
	}

	protected void updateTitleButtons() {
		TextView finishBtn = (TextView) titleBar.getRightView(1);
		// Only in add mode: an empty list shows the text button labelled "add", and a non-empty
		// list shows the menu button and sets the text to "finish".
		if (editType == EditType.TYPE_ADD) {
			if (selectedPersons.size() == 0) {
				titleBar.showRightItem(1);
				titleBar.hideRightItem(0);
				finishBtn.setText(R.string.add);
			} else {
				titleBar.showRightItem(0);
				titleBar.hideRightItem(1);
				finishBtn.setText(R.string.privilege_finish);
			}

		}
	}

	public void openContactChooser() {
		// Shared chooser state is cleared first, because handleChooseResult reads the selection
		// back from it.
		ChooserParamHolder.resetAll();
		MoaApplication.getInstance2().getRosterChooser().clear();

		ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
		builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
				.setMaxNum(0).setChoiceMode(false).setEnabled(false).setActivity(this).setConfirmRequired(false)
				.setSelectionType(ContactCheckState.TYPE_DISABLE).setCachedContacts(getSelectedContacts())
				.setTitle(getString(R.string.customer_store_add_member));
		Intent intent = new Intent(this, CommonChooseActivity.class);
		intent.putExtra("choose_param", builder.build());
		intent.putExtra("animType", true);
		// Started without a result code; the selection is read in handleChooseResult when a new
		// intent reaches this activity.
		startActivity(intent);
	}

	public void handleChooseResult(Intent data) {
		int state = data.getIntExtra("has_choose_type", 0);
		// Only state 1 counts as a finished choice; any other value leaves the list untouched.
		if (state == 1) {
			// 添加成员
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			List<Contact> contacts = new ArrayList<Contact>();
			// Copies the chooser's selection; each non-null contact becomes a new PersonInfo added
			// at the end, with personId taken from serverId.
			contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());

			if (CollectionUtils.isNotEmpty(contacts)) {
				for (Contact temp : contacts) {
					if (temp != null) {
						PersonInfo info = new PersonInfo();
						info.personId = temp.serverId;
						info.contact = temp;
						selectedPersons.add(info);
					}
				}
			}
			refreshList();
			updateTitleButtons();
		}
	}

	/**
	 * Skips null entries and entries without a contact, so the result can be shorter than
	 * selectedPersons.
	 */
	private List<Contact> getSelectedContacts() {
		List<Contact> contacts = new ArrayList<Contact>();

		if (CollectionUtils.isNotEmpty(selectedPersons)) {
			for (PersonInfo temp : selectedPersons) {
				if (temp != null && temp.contact != null) {
					contacts.add(temp.contact);
				}
			}
		}

		return contacts;
	}

}
