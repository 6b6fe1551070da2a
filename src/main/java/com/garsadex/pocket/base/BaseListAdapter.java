/*
 * Keeps a mutable list that backs an Android list adapter, with helpers to add, insert, move,
 * replace, sort and remove rows, and an optional key provider that maps each row to a Long key. A
 * list passed to a constructor becomes the backing list without copying, and getItems returns that
 * same reference, so outside changes show up in the adapter. None of the mutators calls
 * notifyDataSetChanged, so callers must do that after a change. Row views are left to subclasses
 * through the inherited getView.
 */
package com.garsadex.pocket.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.interfaces.Identifiable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    public static class EntityKeyProvider<T extends Identifiable> implements KeyProvider<T> {

        @Override
        public Long getKey(T entity) {
            return entity.getId();
        }
    }

    public static interface KeyProvider<T> {
        Long getKey(T item);
    }

    protected LayoutInflater inflater;
    protected Gson gson;

    protected KeyProvider<T> keyProvider;
    protected ImageWorker imageLoader;

    public List<T> items2;
    private boolean keepUnique;
    private boolean replaceExisting;
    private Comparator<T> comparator;

    /**
     * Only this constructor sets context and inflater, which getStringRes and row inflation depend
     * on.
     */
    public BaseListAdapter(Context context, List<T> items) {
        inflater = LayoutInflater.from(context);
        this.items2 = items == null ? new ArrayList<T>() : items;
        this.context = context;
        this.gson = new Gson();
    }

    /** For subclasses that inflate their rows themselves: context and inflater stay null. */
    public BaseListAdapter(List<T> items) {
        this.items2 = items == null ? new ArrayList<T>() : items;
        this.gson = new Gson();
    }

    public BaseListAdapter() {
        this(null);
    }

    public Context context;

    public void setComparator(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    public void sortItems() {
        if (comparator != null && items2 != null && items2.size() > 0) {
            Collections.sort(items2, comparator);
        }
    }


    public void setImageLoader(ImageWorker imageLoader) {
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return items2 != null ? items2.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end yield null, but a negative position still reaches List.get
        // and throws.
        return items2 != null && position < items2.size() ? items2.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public long getItemKey(int position) {
        // Returns 0 when no provider is set; otherwise the provider's Long is unboxed to long, so
        // the provider must not return null here.
        return keyProvider != null ? keyProvider.getKey(getItem(position)) : 0;
    }

    public String getStringRes(int resId){
        return context.getResources().getString(resId);
    }

    /**
     * Clears and refills the same list object, so a list shared with the constructor's caller is
     * emptied too; a null argument just empties the adapter.
     */
    public void replaceItems(List<T> items) {
        this.items2.clear();
        if(items != null) {
            this.items2.addAll(items);
        }
    }

    public void addItems(List<T> items) {
        if (items != null) {
            if (this.items2 == null) {
                this.items2 = new ArrayList<T>();
            }
            // With both flags set, incoming items already present by equals are skipped and the
            // old copies stay; with only keepUnique set, equal old items are removed and the new
            // ones appended. Example: list [b,a] plus [b,c] gives [b,a,c] in the first case and
            // [a,b,c] in the second.
            if (keepUnique) {
                if (replaceExisting) {

                    for (T item : items) {
                        if (!this.items2.contains(item)) {
                            this.items2.add(item);
                        }
                    }

                } else {
                    this.items2.removeAll(items);
                    this.items2.addAll(items);
                }
            } else {
                this.items2.addAll(items);
            }
        }
    }

    public void removeItems(List<T> items) {
        if (items != null && items2 != null) {
            this.items2.removeAll(items);
        }
    }

    public void moveItem(int position, T item) {
        if (this.items2 == null) {
            this.items2 = new ArrayList<T>();
        }
        // The first equal element is removed before clamping, so the position counts in the
        // shortened list. Example: [a,b,c] with moveItem(5, a) gives [b,c], clamps 5 to 2 and ends
        // as [b,c,a].
        this.items2.remove(item);
        position = position > this.items2.size() ? this.items2.size() : position;
        this.items2.add(position, item);
    }

    public void insertItem(int position, T item) {
        if (this.items2 == null) {
            this.items2 = new ArrayList<T>();
        }
        position = position > this.items2.size() ? this.items2.size() : position;
        this.items2.add(position, item);
    }

    public void clearItems() {
        if (this.items2 != null) {
            this.items2.clear();
        }
    }

    public T getLastItem() {
        return items2 != null && items2.size() > 0 ? items2.get(items2.size() - 1) : null;
    }

    public Long getLastKey() {
        return keyProvider != null ? keyProvider.getKey(getLastItem()) : null;
    }

    public int indexOfItem(T item) {
        return items2 != null ? items2.indexOf(item) : -1;
    }

    public List<T> getItems() {
        return items2;
    }

    public void setItem(int position, T item) {
        if (items2 == null) {
            this.items2 = new ArrayList<T>();
        }

        // Positions at or past the end are ignored rather than appended.
        if (position < items2.size()) {
            this.items2.set(position, item);
        }
    }

    public T removeItemAt(int position) {
        return items2 != null ? items2.remove(position) : null;
    }

    public boolean removeItem(T item) {
        return items2 != null ? items2.remove(item) : false;
    }

    public void addItem(T item) {
        if (items2 != null) {
            this.items2.add(item);
        }
    }

    /**
     * Unlike insertItem there is no clamping here, so the position must lie between 0 and the
     * size.
     */
    public void addItemAt(int position, T item) {
        if (items2 != null) {
            this.items2.add(position, item);
        }
    }

    public boolean containsItem(T item) {
        return items2 != null ? items2.contains(item) : false;
    }

    public void setKeyProvider(KeyProvider<T> keyProvider) {
        this.keyProvider = keyProvider;
    }
}
