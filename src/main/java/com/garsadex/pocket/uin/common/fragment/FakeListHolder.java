/*
 * Connects a FakeListView, found under R.id.flv in the item view, to the PickerViewHolder
 * callbacks. The adapter, the header view, the item click listener and the background color are
 * each handed straight to that list.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.view.View;
import android.widget.ListAdapter;

import com.garsadex.pocket.uin.widget.FakeListView;
import com.garsadex.pocket.uin.widget.PickerViewHolder;
import com.garsadex.procuratorate.R;

public class FakeListHolder extends PickerViewHolder {
    private FakeListView listView;

    public FakeListHolder(View itemView) {
        super(itemView);
        // The cast throws ClassCastException if the view under R.id.flv is not a FakeListView.
        listView = (FakeListView) itemView.findViewById(R.id.flv);
    }

    @Override
    public void bindAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void bindView(View view) {
        listView.addHeaderView(view);
    }

    @Override
    public void bindData(Object o) {
        // Any other object is ignored, so binding unrelated data leaves the current click listener
        // in place.
        if (o instanceof FakeListView.ItemClickListener) {
            listView.setOnItemClickListener((FakeListView.ItemClickListener) o);
        }
    }

    @Override
    public void bindPosition(int color) {
        // The argument is passed straight through as the background color value.
        listView.setBackgroundColor(color);
    }

}
