/*
 * Lets the user edit the list of people for a purchase and hands the edited list back to the
 * caller. The list arrives in the "key_extra" extra and is returned under the same key when the
 * screen closes. New people are picked in the shared contact chooser, and its picks come back
 * through onNewIntent. Rows are removed by position while in delete mode. operateType switches
 * between add and delete mode and drives both the adapter and the two right-hand title bar items.
 * Each change to the list runs through refreshList, which also updates the count in the title.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.vo.OperateType;
import com.garsadex.pocket.roster.activity.chooser.ChooseType;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.SelectedContactMode;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.adapter.PayContactAdapter;
import com.garsadex.pocket.store.callback.OnDeleteClickListener;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.uin.common.ActionMenu;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加联系人界面
 */
public class PayContactListActivity extends BaseImageCacheActivity implements View.OnClickListener {
	/** title */
	private TitleBarHelper titleBar;
	private ListView listView;
	private TextView emptyText;
	/** 添加删除的适配器 */
	private PayContactAdapter adapter;

	/**
	 * Used as the adapter's data, as the preselection passed to the chooser and as the result.
	 * Entries are appended after each choice and removed by index in delete mode.
	 */
	private ArrayList<PersonInfo> selectedPersons = new ArrayList<PersonInfo>();
	/** 添加员工的菜单 */
	private ActionMenu popupMenu;
	/** 选择器操作类型 */
	private OperateType operateType = OperateType.TYPE_ADD;
	/**
	 * Compared with the text of right item 1 in onClick to tell the add state from the finish
	 * state.
	 */
	private String addLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_pay);
		// The list must be filled before refreshList runs, and initViews must run before anything
		// touches titleBar or adapter.
		loadIntentData();
		initViews();
		initPopupMenu();
		updateBuyNum();
		refreshList();
		updateRightTitle();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// handleChooseResult ignores any intent whose "has_choose_type" is not 1.
		handleChooseResult(intent);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		// Called for both the back button and the system finish, so the caller always gets
		// RESULT_OK with the current list, even an empty one.
		data.putParcelableArrayListExtra("key_extra", selectedPersons);
		setResult(RESULT_OK, data);
		super.finish();
	}

	private void initViews() {
		titleBar = TitleBarHelper.create(this, R.string.leg_wrk_manager_permission_title, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBarHelper.SEPARATOR, ImageButton.class, R.drawable.menu_shrink, TextView.class,
				R.string.privilege_finish);
		listView = (ListView) findViewById(R.id.list);
		emptyText = (TextView) findViewById(R.id.try_load);
		adapter = new PayContactAdapter(this);
		emptyText.setText(R.string.has_none_staff);
		adapter.setOnDeleteClickListener(new OnDeleteClickListener() {

			@Override
			public void onDeleteClick(View item) {
				// intValue() makes this call remove(int) by index. Passing the Integer would call
				// remove(Object), which looks for an equal element and removes nothing.
				Integer pos = (Integer) item.getTag();
				selectedPersons.remove(pos.intValue());
				refreshList();
			}
		});

		listView.setAdapter(adapter);

		addLabel = getString(R.string.add);
	}

	/** 弹出菜单 */
	private void initPopupMenu() {
		// The array order fixes the indexes handled below: 0 adds, 1 deletes.
		String[] items = { getString(R.string.admin_add_member), getString(R.string.remove_member) };
		popupMenu = new ActionMenu(this, items);
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Puts back the collapsed icon however the popup is closed. showAsDropDown swapped
				// it for the expanded one.
				titleBar.setRightImage(0, R.drawable.menu_shrink);
			}
		});
		popupMenu.setOnMenuItemClickListener(new ActionMenu.ActionMenuListener() {
			@Override
			public void onItemClick(int idex, String content) {

				switch (idex) {
					case 0:// add
						operateType = OperateType.TYPE_ADD;
						startChooser();
						break;
					case 1:// delete
						operateType = OperateType.TYPE_DEL;
						// In delete mode refreshList turns on the adapter's delete mode but leaves
						// visibility alone. Item 1 keeps its last text, so with members present it
						// reads as finish.
						refreshList();

						titleBar.disableRightItem(0);
						titleBar.showRightItem(1);
						titleBar.hideRightItem(0);
						break;
				}

				titleBar.setRightImage(0, R.drawable.menu_shrink);
				popupMenu.dismiss();
			}
		});
	}

	/** 获取数据 */
	private void loadIntentData() {
		ArrayList<PersonInfo> personInfos = getIntent().getParcelableArrayListExtra("key_extra");
		if (CollectionUtils.isNotEmpty(personInfos)) {
			selectedPersons.addAll(personInfos);
		}
	}

	/** 更新购买数 */
	private void updateBuyNum() {
		int num = 0;
		if (CollectionUtils.isNotEmpty(selectedPersons)) {
			num = selectedPersons.size();
		}
		// With no members the title shows 0.
		titleBar.setTitle(getString(R.string.buy_num, num));
	}

	private void refreshList() {

		// Any type other than TYPE_ADD counts as delete mode.
		adapter.setDeleteMode(operateType != OperateType.TYPE_ADD);
		adapter.setData(selectedPersons);

		// Visibility is only recomputed in add mode. If the last row is deleted, the empty list
		// stays on screen until finish returns to add mode.
		if (operateType == OperateType.TYPE_ADD) {
			if (CollectionUtils.isNotEmpty(selectedPersons)) {
				listView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
			}
		}

		updateBuyNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.view_title_right:
				titleBar.setRightImage(0, R.drawable.menu_expand);
				// Lines up the popup's right edge with the anchor, 14 px further in. A 300-wide
				// popup under a 48-wide button gives x = -300 + 48 - 14 = -266.
				int _x = -popupMenu.getWidth() + v.getWidth() - 14;
				popupMenu.showAsDropDown(v, _x, 0);
				break;
			case R.id.view_title_right2:
				// 点击 继续添加 或 完成 按钮
				TextView tv = (TextView) titleBar.getRightView(1);
				// The text was set by updateRightTitle: "add" when the list is empty, finish
				// otherwise.
				if (tv.getText().toString().equals(addLabel)) {
					// 点击了 继续添加, 跳转选择通讯录
					operateType = OperateType.TYPE_ADD;
					startChooser();
				} else {
					// 点击了 完成
					titleBar.hideRightItem(1);
					titleBar.enableRightItem(0);
					titleBar.showRightItem(0);
					operateType = OperateType.TYPE_ADD;
					refreshList();
					updateRightTitle();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing outside add mode. An empty list shows the text item as "add" and hides the
	 * menu. A non-empty list shows the menu and leaves the hidden text item reading finish.
	 */
	protected void updateRightTitle() {
		TextView tv = (TextView) titleBar.getRightView(1);
		if (operateType == OperateType.TYPE_ADD) {
			// 添加操作
			if (selectedPersons.size() == 0) {// 没有添加成员
				titleBar.showRightItem(1);
				titleBar.hideRightItem(0);
				tv.setText(R.string.add);
			} else {// 已经添加了成员
				titleBar.showRightItem(0);
				titleBar.hideRightItem(1);
				tv.setText(R.string.privilege_finish);
			}
		}
	}

	public void startChooser() {
		// Clears the shared chooser parameters and the app-wide pick cache, so earlier picks
		// cannot show up in the next handleChooseResult.
		ChooserParamHolder.reset();
		MoaApplication.getInstance2().getContactChooseCache().clear();

		ChooserParamHolder.Builder paramBuilder = new ChooserParamHolder.Builder();
		paramBuilder.setChooseType(ChooseType.TYPE_CHOOSE_PERSON_NORMAL).setMode(0).setShowGroup(false)
				.setSingleChoice(false).setContext(this).setShowSelf(false).setSelectedMode(SelectedContactMode.TYPE_DISABLE);
		paramBuilder.setSelectedContacts(getSelectedContacts()).setTitle(getString(R.string.customer_store_add_member));

		Intent intent = new Intent(this, CommonChooseActivity.class);
		intent.putExtra("choose_param", paramBuilder.build());
		intent.putExtra("animType", true);
		startActivity(intent);
	}

	public void handleChooseResult(Intent intent) {
		int hasChoose = intent.getIntExtra("has_choose_type", 0);
		if (hasChoose == 1) {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			// The cache's chosen contacts are copied before the loop, and null contacts are
			// skipped.
			List<Contact> copy = new ArrayList<Contact>();
			copy.addAll(MoaApplication.getInstance2().getContactChooseCache().getChosenContacts());

			if (CollectionUtils.isNotEmpty(copy)) {
				for (Contact contact : copy) {
					if (contact != null) {
						PersonInfo info = new PersonInfo();
						info.serverId = contact.serverId;
						info.contact = contact;
						selectedPersons.add(info);
					}
				}
			}
			refreshList();
			updateRightTitle();
		}
	}

	private List<Contact> getSelectedContacts() {
		// Skips null people and people without a contact. The result is empty, never null, when
		// nothing is selected.
		List<Contact> result = new ArrayList<Contact>();
		if (CollectionUtils.isNotEmpty(selectedPersons)) {
			for (PersonInfo person : selectedPersons) {
				if (person != null && person.contact != null) {
					result.add(person.contact);
				}
			}
		}
		return result;
	}
}
