/*
 * A RecyclerView whose preferred setLayoutManager overload takes an AttachableLayoutManager and,
 * after installing it through super, calls attachTo(this) on it. The plain LayoutManager overload
 * is marked deprecated and only delegates, without calling attachTo.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.garsadex.pocket.uin.AttachableLayoutManager;

public class PocketRecyclerView extends RecyclerView {
    public PocketRecyclerView(Context context) {
        super(context);
    }

    public PocketRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PocketRecyclerView(
        Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    /**
     * Java chooses the overload by static type. A manager held in a variable typed LayoutManager
     * lands here even if it is an AttachableLayoutManager, and then attachTo is never called.
     */
    @Deprecated
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
    }

    public void setLayoutManager(AttachableLayoutManager layout) {
        super.setLayoutManager(layout);
        // A null manager is still passed to super, but nothing is attached.
        if (layout != null) {
            layout.attachTo(this);
        }
    }
}
