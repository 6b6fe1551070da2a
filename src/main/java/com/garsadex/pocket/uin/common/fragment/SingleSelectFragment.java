/*
 * Shows DayFrequancyVo rows as text-image forms with exactly one row marked as selected. bindForm
 * marks the row at selectedIndex. Each click on the real or the fake list stores the new index and
 * calls notifyDataChanged, so the rows rebind.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.schedule.vo.DayFrequancyVo;
import com.garsadex.pocket.uin.widget.FakeListView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public class SingleSelectFragment extends TextImageNormalFormListFragment<DayFrequancyVo> {

    private int selectedIndex;
    private int defaultIndex = 0;

    @Override
    protected void onFormCreated(TextImageNormalForm form) {
        super.onFormCreated(form);
        // When each row view is created, it gets the check icon, no required mark, and a selector
        // colour for its name.
        form.setExtraIcon(R.drawable.list_item_check);
        form.setEditable(false);
        form.setRequiredMark(false);
        form.setNameTextColor(getResources().getColorStateList(R.color.color_selector_single_select));
    }

    @Override
    protected void bindForm(TextImageNormalForm form, DayFrequancyVo item, int position) {
        // Only the row at selectedIndex is marked selected and editable. Every other row is reset,
        // which matters because row views are reused.
        form.setNameSelected(position == selectedIndex);
        form.setEditable(position == selectedIndex);
        // A null item shows an empty name instead of failing.
        form.setName(item != null ? item.toString() : "");
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // ListView positions count header rows, so the header count is subtracted. With one
        // header, a click at position 3 selects item 2.
        this.selectedIndex = (position - ((ListView) parent).getHeaderViewsCount());
        notifyDataChanged();
    }

    @Override
    public void onFakeItemClick(FakeListView parent, View view, int position, long id) {
        super.onFakeItemClick(parent, view, position, id);
        // The fake list reports item positions directly, so no header offset is applied.
        this.selectedIndex = position;
        notifyDataChanged();
    }

    @Override
    protected int getDefaultIndex() {
        // Stays 0 here; a subclass can override this to start on another row.
        return defaultIndex;
    }

    /** Starts with the default row selected; setSelectedIndex may change it later. */
    @Override
    protected void initData() {
        super.initData();
        this.selectedIndex = getDefaultIndex();
    }

}
