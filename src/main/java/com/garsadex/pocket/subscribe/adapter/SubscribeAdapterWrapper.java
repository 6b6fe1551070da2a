/*
 * Picks one concrete subscribe adapter from funType at construction and forwards every BaseAdapter
 * call and setter to it, so list code can hold a single adapter type for all record kinds. The
 * delegate is fixed for the wrapper's lifetime, so a different funType needs a new wrapper.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsadex.pocket.bitmapfun.ImageWorker;

import java.util.List;

/**
 * provide a wrapper adapter to easy adapter creating
 *
 */
public class SubscribeAdapterWrapper extends BaseAdapter {
    AbstractSubscribeAdapter delegate;

    public SubscribeAdapterWrapper(Context context, int funType, List<Object> lines) {
        // Codes 2 and 4 give contact records, 3 gives sales opportunities, 5 and 6 give orders,
        // and 7 and 8 give backpay. Any other value, including 1, falls back to the customer
        // section adapter.
        switch (funType) {
            case 2:
            case 4:
                delegate = new ComRecordAdapter(context, lines);
                break;
            case 3:
                delegate = new SalesOppAdapter(context, lines);
                break;
            case 7:
            case 8:
                delegate = new BackpayAdapter(context, lines);
                break;
            case 5:
            case 6:
                delegate = new OrderAdapter(context, lines);
                break;
            default:
                delegate = new CustomerSectionAdapter(context, lines);
                break;
        }
    }

    /**
     * Of the five delegates chosen above, only ComRecordAdapter acts on this call and on
     * setShowComment; the others inherit the empty base methods.
     */
    public void setReadTime(long time) {
        delegate.setReadTime(time);
    }

    public void setShowComment(boolean isShowComment) {
        delegate.setShowComment(isShowComment);
    }

    public void setLoaders(ImageWorker imageLoader10, ImageWorker thumbLoader) {
        delegate.setLoaders(imageLoader10, thumbLoader);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return delegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return delegate.getView(position, convertView, parent);
    }
}
