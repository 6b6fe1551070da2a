/*
 * Adds check boxes to customer rows for choosing several customers at once. It reuses the parent's
 * binding and adds a check box and a divider through the holder hooks. enabledIds decides which
 * rows are enabled and clickable, and selectedIds decides which check boxes are ticked. Both are
 * read on each bind, so after changing them the list has to redraw before the change shows.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;
import java.util.Set;

public class CustomerMultiSelectAdapter extends CustomerLineAdapter{
    /**
     * Ids looked up with contains on each bind. When this is null, every row is treated as not
     * enabled.
     */
    private List<Long> enabledIds;
    /**
     * Ids of ticked rows. When this is null, no row is ticked.
     */
    private Set<Long> selectedIds;

    public CustomerMultiSelectAdapter(Context context, List<CustomerLineVo> items) {
        super(context, items);
    }

    /**
     * The set is kept as a reference, not copied, so changes made to it later show up on the next
     * redraw.
     */
    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setEnabledIds(List<Long> enabledIds) {
        this.enabledIds = enabledIds;
    }

    @Override
    protected CustomerLineViewHolder createHolder() {
        return new MultiSelectViewHolder();
    }

    @Override
    protected View inflateItem(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.item_custm_multiple_select, parent, false);
    }

    @Override
    protected void initHolder(CustomerLineViewHolder holder, View convertView) {
        super.initHolder(holder, convertView);

        MultiSelectViewHolder multiSelectHolder = (MultiSelectViewHolder) holder;
        multiSelectHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_checked);
        // The check box does not take clicks itself, so taps reach the row.
        multiSelectHolder.checkBox.setClickable(false);
        multiSelectHolder.divider = convertView.findViewById(R.id.img_line);
        // The divider is hidden once when the view is created and is not touched again on later
        // binds.
        multiSelectHolder.divider.setVisibility(View.GONE);
    }

    @Override
    protected void fillHolder(CustomerLineVo vo, CustomerLineViewHolder holder, int position, View convertView) {
        super.fillHolder(vo, holder, position, convertView);
        MultiSelectViewHolder multiSelectHolder = (MultiSelectViewHolder) holder;

        // When the id is in enabledIds, the row is enabled and clickable and the check box is set
        // disabled. Every other row gets the reverse.
        if(enabledIds != null && enabledIds.contains(vo.id)) {
            convertView.setEnabled(true);
            convertView.setClickable(true);
            multiSelectHolder.checkBox.setEnabled(false);
        } else {
            convertView.setEnabled(false);
            convertView.setClickable(false);
            multiSelectHolder.checkBox.setEnabled(true);
        }

        // The check state is set on every bind, so a recycled view never carries the previous
        // row's tick.
        multiSelectHolder.checkBox.setChecked(selectedIds != null && selectedIds.contains(vo.id));
    }

    protected class MultiSelectViewHolder extends CustomerLineViewHolder {
        protected View divider;
        protected CheckBox checkBox;
    }
}
