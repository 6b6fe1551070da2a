package com.garsadex.pocket.uin.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garsadex.pocket.uin.widget.FakeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment showing a list of form rows, one per item. Subclasses build each row in getRowView.
 * <p>
 * The list is a plain ListView, or the ListView (id android.R.id.list) of the layout returned by
 * getLayoutId when that is not 0. Header views added before the view exists are kept and added
 * when it is created. Item clicks call onItemClick and then the listener set with
 * setOnItemClickListener.
 */
public abstract class BaseFormItemListFragment<T extends Parcelable> extends Fragment
        implements AdapterView.OnItemClickListener, FakeListView.ItemClickListener {

    private final List<T> items = new ArrayList<T>();
    private final List<View> pendingHeaders = new ArrayList<View>();
    private ListView listView;
    private RowAdapter adapter;
    private AdapterView.OnItemClickListener externalClickListener;

    /** Builds or rebinds the row view for the item at row. */
    protected abstract View getRowView(int row, View rowView, ViewGroup container, LayoutInflater inflater);

    /** Layout holding a ListView with id android.R.id.list; 0 for a plain ListView. */
    protected int getLayoutId() {
        return 0;
    }

    /** Called once the fragment is attached, before the view is built. */
    protected void init(Context context) {
    }

    /** Called when the view is built; the list exists and headers may be added. */
    protected void initViews(View rootView) {
    }

    /** Called after initViews. */
    protected void initData() {
    }

    /** Whether the first row shows its top divider. */
    protected boolean isFirstTopDividerShown() {
        return true;
    }

    /** Whether the last row shows its bottom divider. */
    protected boolean isLastBottomDividerShown() {
        return true;
    }

    /** Row selected by default; subclasses that select rows use it. 0 by default. */
    protected int getDefaultIndex() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = null;
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            root = inflater.inflate(layoutId, container, false);
            View list = root.findViewById(android.R.id.list);
            if (list instanceof ListView) {
                listView = (ListView) list;
            }
        }
        if (listView == null) {
            listView = new ListView(inflater.getContext());
            if (root == null) {
                root = listView;
            }
        }
        listView.setDivider(null);
        for (View header : pendingHeaders) {
            listView.addHeaderView(header);
        }
        pendingHeaders.clear();
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (externalClickListener != null) {
            externalClickListener.onItemClick(parent, view, position, id);
        }
    }

    /** Click on a row of a FakeListView host; positions count data rows. */
    public void onFakeItemClick(FakeListView parent, View view, int position, long id) {
    }

    @Override
    public void onItemClick(FakeListView parent, View view, int position, long id) {
        onFakeItemClick(parent, view, position, id);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.externalClickListener = listener;
    }

    public void addHeaderView(View header) {
        if (listView == null) {
            pendingHeaders.add(header);
        } else {
            listView.addHeaderView(header);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getItemCount() {
        return items.size();
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position, convertView, parent, LayoutInflater.from(parent.getContext()));
        }
    }
}
