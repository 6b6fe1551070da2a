/*
 * Runs a multi-choice list screen on top of the list-selection base class, keeping the checked
 * rows as a set of list positions. Preselection arrives in intent extras, either as positions or
 * as items, and items are mapped back to positions when the intent is parsed and again when data
 * loads. Taps on a row or its checkbox either add and remove positions directly or, when a
 * CheckController is set, go through that controller, which edits the set via a SelectionOperator.
 * Each change refreshes the list so rows redraw from the set, and pressing back returns the chosen
 * positions and items as the result.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MultipleSelectActivity extends AbsListSelectActivity {
	/*
	 * logic
	 */
	private Set<Integer> selectedIndexes = new HashSet<Integer>();
	/**
	 * Preselected items. When there are any, they replace the preselected positions in the set
	 * above, matched by equals. That set counts rows without headers and is passed live to
	 * controllers as allCheckeds.
	 */
	private Set<Serializable> selectedItems = new HashSet<Serializable>();
	private SelectionOperator selectionOperator = new SelectionOperatorImpl();
	private CheckController checkController;
	/**
	 * Vetoes a checkbox tap before it toggles: returning true consumes the up event, so the box
	 * keeps its state and no click follows. The proposed state is the inverse of the current one,
	 * so a checked box asks canCheck(position, false).
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// consume the up event when the controller does not allow the toggle
			if (event.getAction() == MotionEvent.ACTION_UP && checkController != null && v instanceof CheckBox) {
				CheckBox cb = (CheckBox) v;
				Object tag = cb.getTag();
				if (!(tag instanceof ItemHolder)) {
					// Only checkboxes bound in getItemView carry an ItemHolder tag; anything else
					// gets normal handling.
					return false;
				}
				ItemHolder holder = (ItemHolder) tag;
				return !checkController.canCheck(holder.position, !cb.isChecked());
			} else {
				return false;
			}
		}
	};
	/**
	 * Runs after the checkbox has already toggled itself, so isChecked() here is the new state.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				CheckBox cb = (CheckBox) v;
				Object tag = cb.getTag();
				if (!(tag instanceof ItemHolder)) {
					return;
				}
				ItemHolder holder = (ItemHolder) tag;
				// With a controller, the set changes only through its callback; without one, the
				// new state maps straight to add or remove.
				if (checkController != null) {
					checkController.onCheckChanged(holder.position, cb.isChecked(), selectedIndexes, selectionOperator);
				} else if (cb.isChecked()) {
					addSelection(holder.position);
				} else {
					removeSelection(holder.position);
				}
			}
		}
	};
	/**
	 * ARGB text colours for a row's name when checked and when not, applied on every bind in
	 * getItemView.
	 */
	private int checkedColor = 0xFFFF5000;
	private int uncheckedColor = 0xFF333333;

	@Override
	protected String getTag() {
		return "MultipleSelectActivity";
	}

	@Override
	protected Intent parseIntent(Intent intent) {
		super.parseIntent(intent);
		// The prebuilt controller takes priority over a serialized one from the intent; with
		// neither extra the controller stays null and rows toggle freely.
		if (intent.getBooleanExtra("extra_use_prebuilt_check_controller", false)) {
			checkController = new PrebuiltCheckController();
		} else {
			checkController = (CheckController) intent
					.getSerializableExtra("extra_check_controller");
		}
		ArrayList<Integer> defIndexes = (ArrayList<Integer>) intent
				.getSerializableExtra("extra_default_selected_indexes");
		if (defIndexes != null) {
			selectedIndexes.addAll(defIndexes);
		}
		ArrayList<Serializable> defaultSelectedItems = (ArrayList<Serializable>) intent
				.getSerializableExtra("extra_default_selecteds");
		if (defaultSelectedItems != null) {
			selectedItems.addAll(defaultSelectedItems);
		}

		// Item preselection wins: positions from the index extra are dropped and rebuilt from each
		// item's index, and items not found (index -1) are skipped.
		if (selectedItems.size() > 0) {
			selectedIndexes.clear();
			for (Serializable s : selectedItems) {
				int idx = indexOfItem(s);
				if (idx != -1) {
					selectedIndexes.add(idx);
				}
			}
		}
		return intent;
	}

	@Override
	public Object[] getTitleBarItems() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn };
	}

	@Override
	protected void onDataLoaded(List<Serializable> items) {
		// Positions are remapped from the preselected items against the freshly loaded list before
		// the base class gets it; for items [A, B, C] with C preselected the set becomes {2}.
		if (selectedItems.size() > 0) {
			selectedIndexes.clear();
			for (Serializable s : selectedItems) {
				int idx = items.indexOf(s);
				if (idx != -1) {
					selectedIndexes.add(idx);
				}
			}
		}
		super.onDataLoaded(items);
	}

	/**
	 * Each mutator refreshes the adapter so getItemView redraws the visible checkboxes and colours
	 * from the set; selectOnly leaves exactly one position.
	 */
	protected void selectOnly(Integer which) {
		selectedIndexes.clear();
		selectedIndexes.add(which);
		notifyDataChanged();
	}

	protected void addSelection(Integer which) {
		selectedIndexes.add(which);
		notifyDataChanged();
	}

	protected void removeSelection(Integer which) {
		selectedIndexes.remove(which);
		notifyDataChanged();
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		ItemHolder holder;
		// New rows get their listeners once, and the holder is stored on both the row and its
		// checkbox so the listeners and onItemClick can find the row's position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_common_multi_select, parent, false);
			holder = new ItemHolder(convertView);
			addViewOnRoot(holder.nameView);

			holder.checkBox.setOnTouchListener(touchListener);
			holder.checkBox.setOnClickListener(clickListener);
			holder.checkBox.setTag(holder);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Recycled rows move to new positions, so the position is rewritten on every bind before
		// any listener reads it.
		holder.position = position;

		Serializable item = getItemAt(position);
		if (item != null) {
			holder.nameView.setText(item.toString());
			// The checkbox is only set when it differs from the set, and the name colour follows
			// the same state.
			if (selectedIndexes.contains(position)) {
				// check
				if (!holder.checkBox.isChecked()) {
					// do only when toggle
					holder.checkBox.setChecked(true);
				}
				holder.nameView.setTextColor(checkedColor);
			} else {
				// uncheck
				if (holder.checkBox.isChecked()) {
					// do only when toggle
					holder.checkBox.setChecked(false);
				}
				holder.nameView.setTextColor(uncheckedColor);
			}
		} else {
			// A missing item blanks the reused row's text but leaves its checkbox as it was.
			holder.nameView.setText("");
			logMessage("item == null");
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are ignored and the rest are shifted to item positions: with one header,
		// list position 3 becomes index 2.
		if (position < ((ListView) parent).getHeaderViewsCount()) {
			return;
		}

		int idx = position - ((ListView) parent).getHeaderViewsCount();
		Object tag = view.getTag();
		if (!(tag instanceof ItemHolder)) {
			return;
		}
		ItemHolder holder = (ItemHolder) tag;
		// With a controller the box flips only if canCheck allows the new state, and the
		// controller is told after the flip; otherwise the flip is mirrored into the set.
		if (holder.checkBox != null) {
			boolean wasChecked = holder.checkBox.isChecked();
			if (checkController != null) {
				if (checkController.canCheck(idx, !wasChecked)) {
					holder.checkBox.setChecked(!wasChecked);
					checkController.onCheckChanged(idx, !wasChecked, selectedIndexes, selectionOperator);
				}
			} else {
				holder.checkBox.setChecked(!wasChecked);
				if (!wasChecked) {
					addSelection(idx);
				} else {
					removeSelection(idx);
				}
			}
		} else {
			logMessage("holder.cb == null");
		}
	}

	@Override
	protected void confirmSelection() {
		Intent intent = new Intent();
		// Positions go out as a copy of the set, in the set's iteration order.
		intent.putExtra("extra_selected_indexes", new ArrayList<Integer>(selectedIndexes));
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		for (Integer which : selectedIndexes) {
			// A position that fails to resolve is logged and skipped, and null items are left out,
			// so the item list can be shorter than the index list.
			try {
				Serializable v = getItemAt(which);
				if (v != null) {
					list.add(v);
				}
			} catch (Exception e) {
				logMessage(Log.getStackTraceString(e));
			}
		}
		intent.putExtra("extra_selected_items", list);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		confirmSelection();
	}

	/**
	 * 
	 * <p>
	 * This interface controls what will happen when an item is checked or
	 * unchecked.
	 * </p>
	 * 
	 *
	 */
	public interface CheckController extends Serializable {
		/**
		 * Check if this option can be check/uncheck.
		 * 
		 * @param position
		 *            the position of the option in the list
		 * @param isToCheck
		 *            whether the operation is to check
		 * @return whether can check/uncheck
		 */
		public boolean canCheck(int position, boolean isToCheck);

		/**
		 * Called after the check state changed.
		 * 
		 * @param position
		 *            the position of the option changed
		 * @param checked
		 *            whether the option is now checked
		 */
		public void onCheckChanged(int position, boolean checked, Set<Integer> allCheckeds,
				SelectionOperator selectionOperator);

	}

	/**
	 * Lets a controller change the selection; each call lands on the activity's own mutators and
	 * refreshes the list.
	 */
	public interface SelectionOperator extends Serializable {
		void selectOnly(Integer which);

		void deselect(Integer which);

		void select(Integer which);
	}

	private class SelectionOperatorImpl implements SelectionOperator {

		@Override
		public void selectOnly(Integer which) {
			MultipleSelectActivity.this.selectOnly(which);
		}

		@Override
		public void deselect(Integer which) {
			MultipleSelectActivity.this.removeSelection(which);
		}

		@Override
		public void select(Integer which) {
			MultipleSelectActivity.this.addSelection(which);
		}

	}

	/**
	 * Treats position 0 as an exclusive option. It cannot be unchecked by a tap, and checking it
	 * clears every other row. Checking any other row unchecks it, and unchecking the last other
	 * row checks it again.
	 */
	public class PrebuiltCheckController implements CheckController {

		@Override
		public boolean canCheck(int position, boolean isToCheck) {
			if (position == 0 && !isToCheck) {
				return false;
			}
			return true;
		}

		@Override
		public void onCheckChanged(int position, boolean checked, Set<Integer> allCheckeds,
				SelectionOperator selectionOperator) {
			// Unchecking 0 is refused by canCheck, so only the checked case acts here.
			if (position == 0) {
				if (checked) {
					selectionOperator.selectOnly(0);
				}
			} else {
				if (checked) {
					selectionOperator.select(position);
				} else {
					selectionOperator.deselect(position);
				}
				// allCheckeds is the live selection set, so it already reflects the deselect
				// above: with {2}, unchecking 2 empties the set and 0 is selected, giving {0}.
				if (checked) {
					selectionOperator.deselect(0);
				} else if (allCheckeds.size() <= 0) {
					selectionOperator.select(0);
				}
			}
		}

	}

	/**
	 * Per-row view cache; position is the row's item index as of its last bind.
	 */
	private class ItemHolder {

		public CheckBox checkBox;
		public TextView nameView;
		public int position;

		public ItemHolder(View view) {
			checkBox = (CheckBox) view.findViewById(R.id.cb_checked);
			nameView = (TextView) view.findViewById(R.id.tv_name);
		}
	}

}
