/*
 * Connects a pull-to-refresh list wrapper, found under R.id.list_view, to the PickerViewHolder
 * callbacks. The adapter, header view and item click listener go to the inner list the wrapper
 * exposes, while the background color goes to the wrapper itself. getPullListView hands the
 * wrapper to callers that need more than these callbacks.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garsadex.pocket.uin.common.FloatingFreeListView;
import com.garsadex.pocket.uin.common.FloatingFreePullListView;
import com.garsadex.pocket.uin.widget.PickerViewHolder;
import com.garsadex.procuratorate.R;

public class FloatingListHolder extends PickerViewHolder {
    private FloatingFreeListView listView;
    private FloatingFreePullListView pullListView;

    public FloatingListHolder(View itemView) {
        super(itemView);
        pullListView = (FloatingFreePullListView) itemView.findViewById(R.id.list_view);
        // The inner list is fetched once here, and every later bind goes to this same instance.
        listView = pullListView.getRefreshableView();
        // Pull-down refresh, pull-up load and load-on-scroll all start switched off; a caller can
        // reach the wrapper through getPullListView to change them.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        pullListView.setScrollLoadEnabled(false);
    }

    @Override
    public void bindAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    public void bindView(View view) {
        listView.appendHeader(view);
    }

    @Override
    public void bindData(Object o) {
        // Objects that are not an AdapterView.OnItemClickListener are ignored and leave the
        // current listener unchanged.
        if (o instanceof AdapterView.OnItemClickListener) {
            listView.setOnItemClickListener((AdapterView.OnItemClickListener) o);
        }
    }

    @Override
    public void bindPosition(int color) {
        // This is set on the outer wrapper, not on the inner list that receives the adapter and
        // header.
        pullListView.setBackgroundColor(color);
    }

    public FloatingFreePullListView getPullListView() {
        return pullListView;
    }

}
