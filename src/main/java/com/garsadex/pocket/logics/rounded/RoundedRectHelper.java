/*
 * Subclasses the rounded-clip helper without changing its behaviour, passing the container
 * straight through.
 */
package com.garsadex.pocket.logics.rounded;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garsadex.pocket.logics.LogicListener;

/**
 * {@link com.garsadex.pocket.logics.roundclip.RoundedRectHelper} under the package and method
 * names some views use.
 */
public class RoundedRectHelper extends com.garsadex.pocket.logics.roundclip.RoundedRectHelper {

    public RoundedRectHelper(Context context, LogicListener listener, ViewGroup container) {
        super(context, listener, container);
    }

    /**
     * Overridden only to narrow the return type, so chained calls keep this subclass type.
     */
    @Override
    public RoundedRectHelper init() {
        super.init();
        return this;
    }
}
