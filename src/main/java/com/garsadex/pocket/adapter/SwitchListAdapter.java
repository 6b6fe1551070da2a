/*
 * Presents one of several child list adapters through a single adapter, chosen by an integer key.
 * setAdapters installs the key-to-adapter map and setSelectedKey picks which child answers the
 * view's calls. Both call notifyDataSetChanged so an attached list redraws from the new child. The
 * parameterless data methods and all view callbacks forward to the selected child, while the
 * key-taking overloads reach any child directly. Alongside, per-key maps keep a load state and a
 * saved position for each list, each reading 0 for a key never set.
 */
package com.garsadex.pocket.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The list given to the constructor goes to the base adapter; the overridden data and view methods
 * here read from the children instead, and fall back to the base only in the view callbacks.
 */
public class SwitchListAdapter<T> extends BaseListAdapter<T> {
    /**
     * Children by key; null until setAdapters runs, which the key-taking methods and the view
     * callbacks check before looking up a child.
     */
    private Map<Integer, BaseListAdapter<T>> adaptersByKey;
    /**
     * Key whose child is shown; while it is null, counts read 0, item lookups return null,
     * indexOfItem returns -1 and the remaining view callbacks answer from the base adapter.
     */
    private Integer selectedKey;
    /**
     * Saved position per key, created on the first write by setPositionForKey or setPosition.
     */
    private Map<Integer, Integer> positionsByKey;

    public SwitchListAdapter(Context context, List<T> list) {
        super(context, list);
    }

    /**
     * The load state of each key's list, as the screen numbers them (for example 1 loading, 2
     * retry); a key never set reads 0.
     */
    private Map<Integer, Integer> statesByKey = new HashMap<Integer, Integer>();

    public void setState(int key, int state) {
        statesByKey.put(key, state);
    }

    /**
     * Unboxes the stored state; for example after setState(2, 1), getState(2) is 1 and getState(7)
     * is 0.
     */
    public int getState(int key) {
        Integer state = statesByKey.get(key);
        return state == null ? 0 : state;
    }

    /** Sets the state of the selected key's list; nothing while no key is selected. */
    public void setCurrentState(int state) {
        if (selectedKey != null) {
            setState(selectedKey, state);
        }
    }

    /** Replaces the list under key. */
    public void setItems(int key, List<T> items) {
        BaseListAdapter<T> adapter = adaptersByKey == null ? null : adaptersByKey.get(key);
        if (adapter != null) {
            adapter.replaceItems(items);
        }
    }

    /** Adds to the end of the list under key. */
    public void appendItems(int key, List<T> items) {
        BaseListAdapter<T> adapter = adaptersByKey == null ? null : adaptersByKey.get(key);
        if (adapter != null) {
            adapter.addItems(items);
        }
    }

    /**
     * Replacing the map keeps selectedKey, states and positions, so a selected key missing from
     * the new map makes getCount read 0.
     */
    public void setAdapters(Map<Integer, BaseListAdapter<T>> adaptersByKey) {
        this.adaptersByKey = adaptersByKey;
        this.notifyDataSetChanged();
    }

    /**
     * A key with no child in the map may still be selected; the adapter then reports zero rows
     * until a map holding that key is installed.
     */
    public void setSelectedKey(Integer selectedKey) {
        this.selectedKey = selectedKey;
        this.notifyDataSetChanged();
    }


    public Integer getSelectedKey() {
        return selectedKey;
    }

    public void setPositionForKey(Integer key, int curPosition) {
        if (positionsByKey == null) {
            positionsByKey = new HashMap<Integer, Integer>();
        }
        positionsByKey.put(key, curPosition);
    }

    /**
     * Stores under the selected key, so getPositionForKey(getSelectedKey()) reads it back later;
     * with no key selected the value is dropped.
     */
    public void setPosition(int curPosition) {
        if (selectedKey != null) {
            if (positionsByKey == null) {
                positionsByKey = new HashMap<Integer, Integer>();
            }

            positionsByKey.put(selectedKey, curPosition);
        }
    }

    /**
     * A key never stored, or no stored positions at all, gives 0, the first row.
     */
    public int getPositionForKey(Integer key) {
        Integer curPosition = null;
        if (positionsByKey != null) {
            curPosition = positionsByKey.get(key);
        }
        return curPosition == null ? 0 : curPosition;
    }

    /**
     * Forwarded to the selected child; with no selected key or no child under it the items are
     * ignored.
     */
    @Override
    public void replaceItems(List<T> items) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.replaceItems(items);
            }
        }
    }

    /**
     * Per-key counterpart of addItems, acting like appendItems whatever key is selected.
     */
    public void addAllForKey(Integer key, List<T> items) {
        if (adaptersByKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(key);
            if (adapter != null) {
                adapter.addItems(items);
            }
        }
    }

    @Override
    public void addItems(List<T> items) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.addItems(items);
            }
        }
    }

    public void setListForKey(Integer key, List<T> items) {
        if (adaptersByKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(key);
            if (adapter != null) {
                adapter.replaceItems(items);
            }
        }
    }

    @Override
    public void removeItems(List<T> items) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.removeItems(items);
            }
        }
    }

    /**
     * Removes from the child under key regardless of selection, while removeItems(List) acts on
     * the selected child.
     */
    public void removeItems(Integer key, List<T> items) {
        if (adaptersByKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(key);
            if (adapter != null) {
                adapter.removeItems(items);
            }
        }
    }

    @Override
    public void moveItem(int index, T t) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.moveItem(index, t);
            }
        }
    }

    /**
     * Targets the child under integer, while insertItem(int, T) targets the selected child; for
     * example insertItem(3, 0, t) puts t first in list 3.
     */
    public void insertItem(Integer integer, int index, T t) {
        if (adaptersByKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(integer);
            if (adapter != null) {
                adapter.insertItem(index, t);
            }
        }
    }

    @Override
    public void insertItem(int index, T t) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.insertItem(index, t);
            }
        }
    }

    @Override
    public void clearItems() {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.clearItems();
            }
        }
    }

    /**
     * Returns null when no key is selected or no child sits under it.
     */
    @Override
    public T getLastItem() {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getLastItem();
            }
        }
        return null;
    }

    /**
     * Returns -1, the same not-found value as List.indexOf, when no child is selected.
     */
    @Override
    public int indexOfItem(T item) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.indexOfItem(item);
            }
        }
        return -1;
    }

    @Override
    public List<T> getItems() {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getItems();
            }
        }
        return null;
    }

    @Override
    public void setItem(int index, T t) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                adapter.setItem(index, t);
            }
        }
    }

    @Override
    public T removeItemAt(int index) {
        if (selectedKey != null) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.removeItemAt(index);
            }
        }
        return null;
    }

    /**
     * Counts a list by key without selecting it; a null key, no map or no child under the key
     * gives 0.
     */
    public int getCountForKey(Integer key) {
        if ((key != null) && (adaptersByKey != null)) {
            BaseListAdapter<T> adapter = adaptersByKey.get(key);
            if (adapter != null) {
                return adapter.getCount();
            }
        }
        return 0;
    }

    /**
     * The row count the list view sees is the selected child's, so after setSelectedKey notifies,
     * the view shows the newly chosen list's rows.
     */
    @Override
    public int getCount() {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getCount();
            }
        }
        return 0;
    }

    @Override
    public T getItem(int position) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getItem(position);
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getItemId(position);
            }
        }
        return 0;
    }

    /**
     * Returns null when nothing is selected; getCount is then 0, so the list view asks for no rows
     * in that case.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter<T> adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getView(position, convertView, parent);
            }
        }
        return null;
    }

    /**
     * From here on, with nothing selected, the callbacks return the base adapter's answer rather
     * than a fixed default.
     */
    @Override
    public boolean hasStableIds() {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.hasStableIds();
            }
        }
        return super.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.areAllItemsEnabled();
            }
        }
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int i) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.isEnabled(i);
            }
        }
        return super.isEnabled(i);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getDropDownView(position, convertView, parent);
            }
        }
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int i) {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getItemViewType(i);
            }
        }
        return super.getItemViewType(i);
    }

    @Override
    public int getViewTypeCount() {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.getViewTypeCount();
            }
        }
        return super.getViewTypeCount();
    }

    /**
     * Delegates like the others; with no child to ask, the base adapter's isEmpty decides.
     */
    @Override
    public boolean isEmpty() {
        if ((selectedKey != null) && (adaptersByKey != null)) {
            BaseListAdapter adapter = adaptersByKey.get(selectedKey);
            if (adapter != null) {
                return adapter.isEmpty();
            }
        }

        return super.isEmpty();
    }
}
