/*
 * Shows a list of named text properties that the user can edit in place, add to through a list
 * footer, remove, and reorder by dragging. A subclass supplies the title through getTitleRes and
 * fills onLoadData, which calls setItems. setItems sorts the rows by sortOrder and keeps cloned
 * copies in savedItems. A per-row text watcher writes each edit straight into the PropertyItem
 * objects, so isModified can compare them with the clones. The back button asks before discarding
 * changes. The confirm button validates the rows (at least one row, no blank names, no repeated
 * names) and finishes only when nothing differs from the copies.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.uin.widget.dslv.XLDragSortListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.workreport.wedgit.AddItemFooter;
import com.garsadex.procuratorate.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 文本类属性删除/排序基类
 */
public abstract class BaseTextPropertyActivity extends BaseFragmentActivity implements
		DragSortListView.RemoveListener, OnClickListener, DragSortListView.DropListener,
		XLDragSortListView.CheckRemoveListener {
	protected ItemAdapter adapter = null;
	/**
	 * Cloned copy of the rows as setItems received them; isModified compares the live rows against
	 * it by index.
	 */
	protected LinkedList<PropertyItem> savedItems = new LinkedList<PropertyItem>();
	protected LinkedList<PropertyItem> items = new LinkedList<PropertyItem>();
	protected TitleBar titleBar;
	protected XLDragSortListView listView;
	protected TextView emptyTip;
	/**
	 * The row most recently added through the footer; its id is -1 and its name is null until the
	 * user types.
	 */
	protected PropertyItem newItem = null;
	protected Handler handler = new Handler();

	/**
	 * Views of one list row; dragHandle's tag also carries the text watcher currently attached to
	 * editText.
	 */
	protected static class ViewHolder {
		public EditText editText;
		public ImageView removeButton;
		public ImageView dragHandle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE shrinks the window when the keyboard opens, so the list keeps the edited
		// row within view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.activity_text_property);
		// initViews must run before onLoadData, because loading ends in setItems, which notifies
		// the adapter that initViews creates.
		initViews();
		onLoadData();
	}

	/**
	 * 输入框的Hint字符串Id
	 */
	public int getHintResId() {
		return R.string.customer_set_type_hint;
	}

	protected void setConfirmEnabled(boolean isEnabled) {
		// Right view 0 is the finish button created in initViews, so this may only be called after
		// initViews.
		titleBar.getRightView(0).setEnabled(isEnabled);
	}

	protected void initViews() {
		titleBar = TitleBar.create(this, this, this, this, getTitleRes(), this,
				TextView.class, R.string.cancel, TitleBar.LEFT_MARKER,
				TextView.class, R.string.finish);
		// Confirm stays disabled until showList runs once data has arrived.
		setConfirmEnabled(false);
		emptyTip = (TextView) findViewById(R.id.empty_bg_tip);

		adapter = new ItemAdapter(this, items);
		listView = (XLDragSortListView) findViewById(android.R.id.list);
		// The footer is added before setAdapter; older ListView versions reject footers added
		// after an adapter is set.
		addFooterView();
		listView.setAdapter(adapter);
		listView.setDropListener(this);
		listView.setRemoveListener(this);
		listView.setCheckRemoveListener(this);
		listView.setDragEnabled(true);
		listView.setVisibility(View.GONE);

		emptyTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty tip hides it and reloads after 200 ms through the same
				// onLoadData path as onCreate.
				emptyTip.setVisibility(View.GONE);
				showError("");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						onLoadData();

					}
				}, 200);

			}
		});

	};

	protected void showList() {
		setConfirmEnabled(true);
		listView.setVisibility(View.VISIBLE);
		emptyTip.setVisibility(View.GONE);
	}

	protected void showEmptyView() {
		emptyTip.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	protected void setItems(List<PropertyItem> items) {
		// Both lists are cleared first, so a null argument leaves an empty list and an empty
		// snapshot.
		this.savedItems.clear();
		this.items.clear();
		if (items != null) {
			// Sorts the caller's list in place before copying, so the order of the caller's list
			// changes too.
			sortItems(items);
			for (PropertyItem item : items) {
				this.items.add(item);
				// Shallow clones are enough here because only name is compared later and a String
				// cannot be changed in place.
				this.savedItems.add((PropertyItem) item.clone());
			}
		}
		this.adapter.notifyDataSetChanged();
	}

	protected void sortItems(List<PropertyItem> items2) {
		if (items2 != null) {
			// Sorts ascending by sortOrder, for example orders 3,1,2 become 1,2,3;
			// Collections.sort is stable, so equal orders keep their input order, and a null
			// element compares as equal to anything.
			Collections.sort(items2, new Comparator() {

				public int compare(Object lhs, Object rhs) {
					return compareItems((PropertyItem) lhs, (PropertyItem) rhs);
				}

				public int compareItems(PropertyItem lhs, PropertyItem rhs) {
					if (lhs == null || rhs == null) {
						return 0;
					}
					if (lhs.sortOrder > rhs.sortOrder) {
						return 1;
					} else if (lhs.sortOrder < rhs.sortOrder) {
						return -1;
					} else {
						return 0;
					}
				}
			});
		}
	}

	public abstract int getTitleRes();

	public static class PropertyItem implements Cloneable {
		public long id;
		public String name;
		public int sortOrder;

		public String getName() {
			// Maps a null name to an empty string so name comparisons never see null.
			return name == null ? "" : name;
		}

		@Override
		public Object clone() {
			PropertyItem instance = null;
			try {
				instance = (PropertyItem) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return instance;
		}
	}

	class ItemAdapter extends BaseListAdapter<PropertyItem> {
		/**
		 * The row whose EditText should hold focus after the next rebind; -1 means none.
		 */
		private int mSelectedPosition = -1; // selected item position

		public ItemAdapter(Context context, List<PropertyItem> items) {
			super(context, items);
		}

		public void addItem(PropertyItem newItem) {
			if (newItem != null) {
				items2.add(newItem);
				// Selecting the new last row makes bindView focus it when the list redraws.
				mSelectedPosition = items2.size() - 1;
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (CollectionUtils.isValidIndex(position, items2)) {
				items2.remove(position);
				notifyDataSetChanged();
			}
		}

		/**
		 * Removes the item, then inserts it at the target index; for example [A,B,C] from 0 to 2
		 * gives [B,C] and then [B,C,A]; the indices are not range-checked.
		 */
		public void moveItem(int from, int to) {
			if (from != to) {
				PropertyItem item = items2.get(from);
				items2.remove(from);
				items2.add(to, item);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.new_type_edit_list_item, null);
				holder.editText = (EditText) convertView
						.findViewById(R.id.edit_unit_content);
				holder.removeButton = (ImageView) convertView
						.findViewById(R.id.dsls_click_remove);
				holder.dragHandle = (ImageView) convertView
						.findViewById(R.id.dsls_drag_handle);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			holder.editText.setHint(getHintResId());
			// The position is stored on the EditText because recycled rows change position, and
			// the touch listener reads it from there.
			holder.editText.setTag(position);
			PropertyItem item = items2.get(position);

			holder.editText.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Marks the touched row as selected on finger-up and rebinds so focus moves to
					// it; returning false still lets the EditText handle the touch.
					if (v.getTag() instanceof Integer
							&& event.getAction() == MotionEvent.ACTION_UP) {
						int tagPosition = (Integer) v.getTag();
						if (tagPosition != mSelectedPosition) {
							mSelectedPosition = tagPosition;
							notifyDataSetChanged();
						}
					}
					return false;
				}
			});
			holder.editText.setOnEditorActionListener(new OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Consumes Enter key events so they do not trigger the editor action.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						return true;
					}
					return false;
				}
			});

			// the recycled view may still carry the watcher of another item,
			// so remove the last watcher and add a new one for this item.
			ItemTextWatcher watcher = (ItemTextWatcher) holder.dragHandle
					.getTag();
			// When no watcher exists yet, a new one is made only so that the removal call below
			// has an argument; removing it has no effect.
			if (watcher == null) {
				watcher = new ItemTextWatcher(item);
			}
			// The old watcher must be detached before bindView's setText, or that setText would
			// overwrite the previous item's name with this row's text.
			holder.editText.removeTextChangedListener(watcher);
			watcher = new ItemTextWatcher(item);
			holder.dragHandle.setTag(watcher);
			bindView(holder, item, position);
			// The watcher is attached only after binding, so the text set by bindView is not
			// written back to the item.
			holder.editText.addTextChangedListener(watcher);
			return convertView;
		}

		private void bindView(ViewHolder holder, PropertyItem item, int position) {
			if (holder != null && item != null) {
				if (!TextUtils.isEmpty(item.name)) {
					holder.editText.setText(item.name);
				} else {
					holder.editText.setText("");
				}
				if (mSelectedPosition != -1 && mSelectedPosition == position) {
					// Skipping rows that already have focus avoids moving the caret back to the
					// end on every rebind while the user types.
					if (!holder.editText.isFocused()) {
						holder.editText.requestFocus();
						if (!TextUtils.isEmpty(item.name)) {
							holder.editText.setSelection(item.name.length());
						}
					}
				} else {
					// Every row that is not selected drops focus, so only one EditText keeps it.
					holder.editText.clearFocus();
				}
			}
		}

		private class ItemTextWatcher implements TextWatcher {
			private PropertyItem item;

			public ItemTextWatcher(PropertyItem item) {
				this.item = item;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every text change is written into the shared item, so validateItems and
				// isModified see the typed text without any separate save step.
				if (item != null) {
					PropertyItem saveItem = item;
					if (saveItem != null)
						saveItem.name = s.toString();
				}
			}

		}

	}

	/** Whether the row at position may be removed at once; false leaves it to onItemRemove. */
	public boolean canDelete(int position) {
		return true;
	}

	/** Called for a row that canDelete kept; the subclass removes it once it may. */
	public void onItemRemove(int position) {
	}

	@Override
	public boolean checkRemove(int position) {
		// Returns canDelete's answer; when it is false, onItemRemove is called before false is
		// returned.
		if (canDelete(position)) {
			return true;
		}
		onItemRemove(position);
		return false;
	}

	@Override
	public void remove(int which) {
		removeItem(which);
	}

	public void removeItem(int which) {
		adapter.removeItem(which);
	}

	public PropertyItem getItem(int which) {
		return adapter.getItem(which);
	}

	@Override
	public void drop(int from, int to) {
		// Drops at the same index are ignored; any other drop moves the row through the adapter.
		if (from == to) {
			return;
		}
		adapter.moveItem(from, to);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// The left title button goes through the same unsaved-changes check as the back key.
		case R.id.view_title_left:
			onBackPressed();
			break;
		case R.id.view_title_right:
			confirm();
			break;
		default:
			break;
		}

	}

	public void confirm() {
		// Stops after showing the toast when a row is invalid. A changed list also returns without
		// finishing, so only a valid, unchanged list closes here.
		boolean error = validateItems();
		if (error) {
			return;
		}
		if (isModified()) {
			return;
		}
		finish();
	}

	/**
	 * 检查项目是否有不合法的
	 * 
	 * @return true 不合法，false ok
	 */
	public boolean validateItems() {
		// An empty list is an error. Otherwise the rows are checked in order, and the first blank
		// name or repeated name shows its toast and stops the check.
		if (adapter.getCount() == 0) {
			showCenterToastById(R.string.customer_type_cannot_none);
			return true;
		}
		for (PropertyItem item : items) {
			if (item == null || item.name == null
					|| TextUtils.isEmpty(item.name.trim())) {
				showCenterToastById(R.string.customer_type_cannot_null);
				return true;
			}
			if (hasDuplicate(item)) {
				showCenterToastById(R.string.customer_type_cannot_same);
				return true;
			}
		}
		return false;
	}

	protected boolean hasDuplicate(PropertyItem item) {
		for (PropertyItem it : items) {
			// Rows are skipped by identity, not by equality. Names are compared exactly, without
			// trimming and with case, so "A" and "A " count as different names.
			if (it != item && it.getName().equals(item.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Unsaved changes prompt a confirmation dialog instead of closing at once.
		if (isModified()) {
			showQuitDialog();
			return;
		}
		finish();
	}

	/**
	 * 底部按钮上的字符串
	 */
	public String getAddItemText() {
		return getString(R.string.add_item_text);
	}

	protected void onLoadData() {
	};

	public int getItemCount() {
		return adapter.getCount();
	}

	public void addFooterView() {
		AddItemFooter footerHelper = new AddItemFooter();
		View itemAdd = footerHelper.createFooter(this, 20, getAddItemText());
		// The 20 passed to createFooter is passed on as given.
		listView.addFooterView(itemAdd);
		itemAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newItem = new PropertyItem();
				newItem.id = -1;
				adapter.addItem(newItem);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The delay gives the list time to lay out the new row. With no header
						// views, index getCount() is the footer row, so the list scrolls just
						// below the new item.
						listView.setSelection(adapter.getCount());
					}
				}, 300);

			}
		});
		return;
	}

	protected boolean isModified() {
		// A row count that differs means a change. Otherwise names are compared by index, so
		// reordering also counts: saved [A,B] against [B,A] is modified. A null live name counts
		// as unchanged.
		if (savedItems.size() != items.size()) {
			return true;
		}
		boolean modified = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).name != null
					&& !items.get(i).name.equals(savedItems.get(i).name)) {
				modified = true;
				break;
			}
		}
		return modified;
	}

	protected void showQuitDialog() {

		String message = getString(R.string.quit_modify);
		final MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(message);
		dialog.setTitle("");
		dialog.setNegativeText(getString(R.string.no));
		dialog.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveText(getString(R.string.yes));
		// Yes discards the edits and closes the page; No only closes the dialog.
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				BaseTextPropertyActivity.this.finish();
			}
		});
		dialog.show();

	}

	/**
	 * Single-button dialog. After dismissal the action, if there is one, is posted to the UI
	 * thread; a null action only dismisses.
	 */
	protected void showMessageDialog(String message, final Runnable action) {
		final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.AlertButtonStyle.ONE);
		dialog.setMessage(message);
		dialog.setTitle("");

		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (action != null) {
					runOnUiThread(action);
				}
			}
		});
		dialog.show();
	}
	@Override
	public void finish(){
		super.finish();
		// Also hides the soft keyboard so it does not stay open after the page closes.
		KeyboardUtils2.hideKeyboard(BaseTextPropertyActivity.this);
	}
}
