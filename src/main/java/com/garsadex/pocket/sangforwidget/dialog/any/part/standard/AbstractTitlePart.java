/*
 * Template for a dialog title. Each subclass names a layout and a TextView id; createView inflates
 * that layout and caches the TextView, and both setTitle overloads write into it. The AppDialog
 * passed to onAttach is kept in a protected field for subclasses, while onShow and onHide do
 * nothing.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;

public abstract  class AbstractTitlePart extends AbstractDialogPart{
    private TextView titleView;
    protected AppDialog dialog;

    public AbstractTitlePart(Context ctx) {
        super(ctx);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the view is not added to container; container only supplies
        // layout parameters.
        View rootView = inflater.inflate(getLayoutResId(), container, false);
        titleView = (TextView) rootView.findViewById(getTitleViewId());
        return rootView;
    }

    @Override
    public void onAttach(AppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(AppDialog dialog) {

    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    /**
     * Both setTitle overloads use the TextView found in createView, so calling either one earlier
     * throws a NullPointerException.
     */
    public void setTitle(int resId)  {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    protected abstract int getLayoutResId();

    protected abstract int getTitleViewId();
}
