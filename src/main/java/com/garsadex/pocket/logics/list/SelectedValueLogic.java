/*
 * Holds a selected value together with its index: setSelection stores both, and getValue returns
 * the value.
 */
package com.garsadex.pocket.logics.list;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

/**
 * 当选中项
 */
public class SelectedValueLogic<S> extends BaseLogic {
    private S value;
    /**
     * Stored with the value by setSelection; 0 until then.
     */
    private int index;

    @Override
    public BaseLogic configure() {
        return init();
    }

    public SelectedValueLogic(Context context, LogicListener listener) {
        super(context, listener);
    }

    public SelectedValueLogic<S> init() {
        super.configure();
        return this;
    }

    public void setSelection(S value, int index) {
        this.value = value;
        this.index = index;
    }

    public S getValue() {
        return value;
    }
}
