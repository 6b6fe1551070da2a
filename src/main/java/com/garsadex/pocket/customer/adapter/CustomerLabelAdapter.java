/*
 * Backs an editable, reorderable list of customer labels, with one EditText row per
 * CustomerLabelRecord. Callers add, remove and move records through the adapter, which refreshes
 * the list after each change. Typing in a row writes the text straight back into that record's
 * label name, so getRecords returns the edited data. A single focusedPosition decides which row
 * takes focus on the next bind: appending a record or tapping a row sets it, and bindItem focuses
 * that row and clears focus from the others.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class CustomerLabelAdapter extends BaseAdapter {

    private ArrayList<CustomerLabelRecord> labelRecords = new ArrayList<CustomerLabelRecord>();
    private LayoutInflater inflater;
    /**
     * -1 means no row should hold focus; any other value is an index into labelRecords that
     * bindItem focuses.
     */
    private int focusedPosition = -1;

    public CustomerLabelAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ArrayList<CustomerLabelRecord> getRecords() {
        return labelRecords;
    }

    public void addRecords(List<CustomerLabelRecord> rcs) {
        if (CollectionUtils.isNotEmpty(rcs)) {
            labelRecords.addAll(rcs);
            notifyDataSetChanged();
        }
    }

    public void addRecord(CustomerLabelRecord r) {
        if (r != null) {
            labelRecords.add(r);
            // A newly appended row becomes the focused one, so the next bind moves the cursor into
            // it.
            focusedPosition = labelRecords.size() - 1;
            notifyDataSetChanged();
        }
    }

    public void removeRecord(int position) {
        if (CollectionUtils.isValidIndex(position, labelRecords)) {
            labelRecords.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return labelRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return labelRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both positions must be valid indices, and equal positions skip the refresh. The record is
     * removed first and then inserted at toPosition in the shortened list, so moving index 0 to 2
     * in [A, B, C] gives [B, C, A].
     */
    public void moveRecord(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            CustomerLabelRecord fromRecord = labelRecords.get(fromPosition);
            labelRecords.remove(fromPosition);
            labelRecords.add(toPosition, fromRecord);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelViewHolder holder = null;
        if (convertView == null) {
            holder = new LabelViewHolder();
            convertView = inflater.inflate(R.layout.new_type_edit_list_item, null);
            holder.editText = (EditText) convertView.findViewById(R.id.edit_unit_content);
            holder.removeButton = (ImageView) convertView.findViewById(R.id.dsls_click_remove);
            holder.dragHandle = (ImageView) convertView.findViewById(R.id.dsls_drag_handle);
            convertView.setTag(holder);
        } else {
            holder = (LabelViewHolder) convertView.getTag();
        }
        holder.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        holder.editText.setHint(R.string.customer_set_type_hint);

        holder.editText.setTag(position);
        final CustomerLabelRecord record = labelRecords.get(position);
        holder.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the tapped row, read from the position tag, becomes the focused one
                // and the list rebinds. Returning false lets the EditText still handle the touch
                // itself.
                if (v.getTag() instanceof Integer && event.getAction() == MotionEvent.ACTION_UP) {
                    focusedPosition = (Integer) v.getTag();
                    notifyDataSetChanged();
                }
                return false;
            }
        });

        // The drag handle's tag holds the TextWatcher attached on the previous bind of this
        // recycled row. It is detached before bindItem calls setText, otherwise the old watcher
        // would copy the new text into the previous record.
        LabelTextWatcher watcher = (LabelTextWatcher) holder.dragHandle.getTag();
        if (watcher == null) {
            watcher = new LabelTextWatcher(record);
        }

        holder.editText.removeTextChangedListener(watcher);

        // A new watcher tied to this row's record takes its place and is stored for the next
        // rebind.
        watcher = new LabelTextWatcher(record);
        holder.dragHandle.setTag(watcher);

        bindItem(holder, record, position);

        // The watcher is attached only after bindItem, so filling in the text does not fire it.
        holder.editText.addTextChangedListener(watcher);

        return convertView;
    }

    private void bindItem(LabelViewHolder holder, CustomerLabelRecord r, int position) {
        if (holder != null && r != null) {
            if (r.customerLabel != null && !TextUtils.isEmpty(r.customerLabel.name)) {
                holder.editText.setText(r.customerLabel.name);
            } else {
                holder.editText.setText("");
            }
            if (focusedPosition != -1 && focusedPosition == position) {
                // Focus is requested only when the field lacks it, and the cursor goes after the
                // existing name.
                if (!holder.editText.isFocused()) {
                    holder.editText.requestFocus();
                    if (r.customerLabel != null && !TextUtils.isEmpty(r.customerLabel.name)) {
                        holder.editText.setSelection(r.customerLabel.name.length());
                    }
                }
            } else {
                holder.editText.clearFocus();
            }
        }
    }

    private class LabelViewHolder {
        public EditText editText;
        public ImageView removeButton;
        public ImageView dragHandle;
    }

    private class LabelTextWatcher implements TextWatcher {

        private CustomerLabelRecord record;

        public LabelTextWatcher(CustomerLabelRecord record) {
            this.record = record;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            if (record != null) {
                CustomerLabel customerLabel = record.customerLabel;
                if (customerLabel != null) {
                    // Each edit is written into the shared record, so getRecords reflects typed
                    // text without a separate save step. Records without a label are left
                    // untouched.
                    customerLabel.name = s.toString();
                }
            }
        }
    }
}
