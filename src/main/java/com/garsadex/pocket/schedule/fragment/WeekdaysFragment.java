/*
 * Shows a selectable list of weekday labels and tracks which indexes are chosen. Until initViews
 * sets selectLayout, selections are held in the selectedIndexes list. After that, the layout holds
 * them, and initData reads the list once to preselect items. Saving state and setSelectedIndexes
 * both use whichever store is active, and onCreate refills the list from a saved bundle.
 */
package com.garsadex.pocket.schedule.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.uin.common.fragment.activitylike.BaseFragment;
import com.garsadex.pocket.uin.widget.SelectLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class WeekdaysFragment extends BaseFragment {

    private SelectLayout selectLayout;

    /**
     * Pending selection, used only while selectLayout is null; it is not kept in sync with the
     * layout afterwards.
     */
    private List<Integer> selectedIndexes = new ArrayList<Integer>();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_weekdays_select;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Copied into a new ArrayList because putIntegerArrayList needs an ArrayList, while the
        // layout returns a List.
        bundle.putIntegerArrayList("extra_selected_indexes", new ArrayList<Integer>(this.selectLayout != null ? this.selectLayout.getSelectedIndexes() : this.selectedIndexes));
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            return;
        }
        ArrayList<Integer> indexes = bundle.getIntegerArrayList("extra_selected_indexes");
        // Restores only when nothing is pending, so indexes passed to setSelectedIndexes before
        // onCreate are not replaced by the saved ones.
        if (this.selectedIndexes.isEmpty() && indexes != null && !indexes.isEmpty()) {
            this.selectedIndexes.addAll(indexes);
        }
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        this.selectLayout = ((SelectLayout) view.findViewById(R.id.sl_weekdays));
    }


    @Override
    protected void initData() {
        super.initData();
        String[] arrayOfString = getResources().getStringArray(R.array.week_time_arrrays);
        if (arrayOfString != null) {
            for (String text : arrayOfString) {
                this.selectLayout.addTextItem(text);
            }
        }


        // Runs after every label is added, so each pending index points at an item already in the
        // layout.
        if (this.selectedIndexes != null) {
            for (Integer index : this.selectedIndexes) {
                this.selectLayout.setItemSelected(true, index.intValue());
            }
        }
    }


    /**
     * Reads selectLayout directly, so it must be called only after initViews has set it.
     */
    public List<Integer> getSelectedIndexes() {
        return this.selectLayout.getSelectedIndexes();
    }


    public void setSelectedIndexes(List<Integer> indexes) {
        if (this.selectLayout != null) {
            this.selectLayout.clearSelection();
            if (indexes != null) {
                for (Integer idx : indexes) {
                    this.selectLayout.setItemSelected(true, idx.intValue());
                }
            }
        } else {
            this.selectedIndexes.clear();
            if (indexes != null) {
                this.selectedIndexes.addAll(indexes);
            }
        }
    }
}
