/*
 * Blank spacer whose height can be set before or after its view exists. setHeight stores the value
 * and applies it at once if the view is there, and createView applies a stored value after
 * inflating. height stays null until setHeight is called, and then the layout's own height is left
 * as it is.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.part.AbstractDialogPart;
import com.garsadex.procuratorate.R;

public class SpacePart extends AbstractDialogPart {
    private View spaceView;
    private Integer height;

    public SpacePart(Context ctx) {
        super(ctx);
    }

    @Override
    public void onAttach(AppDialog dialog) {

    }

    @Override
    public void onShow(AppDialog dialog) {

    }

    @Override
    public void onHide(AppDialog dialog) {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.view_just_for_space, container, false);
        spaceView = view.findViewById(R.id.view_just_for_space);
        if (null != height) {
            applyHeight(height);
        }
        return view;
    }

    private void applyHeight(int height) {
        // The cast needs the spacer's layout params to be MarginLayoutParams or a subclass;
        // otherwise it throws a ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) spaceView.getLayoutParams();
        // The value is in pixels; the LayoutParams constants MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) are accepted too.
        lp.height = height;
        spaceView.setLayoutParams(lp);
    }

    public void setHeight(int height) {
        this.height = height;
        if (null != spaceView) {
            applyHeight(height);
        }
    }
}
