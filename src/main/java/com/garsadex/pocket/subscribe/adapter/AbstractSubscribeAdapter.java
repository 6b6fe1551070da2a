/*
 * Base for the subscribe list adapters. It holds two image loaders that setLoaders sets together,
 * and it gives empty setShowComment and setReadTime hooks for subclasses to override, so callers
 * can configure any subclass the same way.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;

import java.util.List;

/**
 * contain common methods for subscribe function
 */
public abstract class AbstractSubscribeAdapter extends BaseListAdapter<Object> {
    public ImageWorker imageLoader9;
    public ImageWorker thumbLoader;

    public AbstractSubscribeAdapter(Context context,
                                    List<Object> items) {
        super(context, items);
    }

    public void setLoaders(ImageWorker imageLoader, ImageWorker thumbLoader) {
        this.imageLoader9 = imageLoader;
        this.thumbLoader = thumbLoader;
    }

    /**
     * This is empty by default, so calling it on a subclass that does not override it has no
     * effect.
     */
    public void setShowComment(boolean isShow){

    }

    public void setReadTime(long time){

    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
