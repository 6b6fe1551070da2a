/*
 * Builds each list row from a TextImageNormalForm layout and reuses recycled row views. It sets
 * the dividers by row position and leaves the row's content to bindForm.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

public abstract class TextImageNormalFormListFragment<T extends Parcelable> extends BaseFormItemListFragment<T> {

    @Override
    protected View getRowView(int row, View rowView, ViewGroup container, LayoutInflater inflater) {

        TextImageNormalForm tinf = null;
        if (rowView == null) {
            // With no recycled view and no inflater, no row can be built, so null is returned.
            if (inflater == null)
                return null;
            rowView = inflater.inflate(R.layout.widget_text_image_normal_form, container, false);
            tinf = (TextImageNormalForm) rowView.findViewById(R.id.tinf);
            onFormCreated(tinf);
            // The form is kept in the tag, so reused rows skip the lookup and onFormCreated runs
            // only once per created view.
            rowView.setTag(tinf);
        } else {
            tinf = (TextImageNormalForm) rowView.getTag();
        }

        // Row 0 gets an unindented top divider, shown according to isFirstTopDividerShown; later
        // rows always show an indented one. Only the last row can show a bottom divider, so a
        // one-row list uses both the first-row and last-row settings.
        if (row == 0) {
            tinf.setTopDividerIndent(false);
            tinf.showTopDivider(isFirstTopDividerShown());
        } else {
            tinf.setTopDividerIndent(true);
            tinf.showTopDivider(true);
        }
        if (row == this.getItemCount() - 1) {
            tinf.setBottomDividerIndent(true);
            tinf.showBottomDivider(isLastBottomDividerShown());
        } else {
            tinf.showBottomDivider(false);
        }

        bindForm(tinf, getItem(row), row);

        return rowView;
    }

    protected void onFormCreated(TextImageNormalForm tinf) {

    }

    protected abstract void bindForm(TextImageNormalForm tinf, T item, int position);

}
