/*
 * Shows or hides a "new" marker made of an icon and a container, with a count view bound beside
 * them; it overrides only bindViews from BasePart.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class NewIndicatorPart extends BasePart {
    private ImageView iconView;
    private TextView countView;
    private ViewGroup container;

    public NewIndicatorPart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        container = (ViewGroup) root.findViewById(R.id.vg_container_of_new_part);
        iconView = (ImageView) root.findViewById(R.id.iv_new_icon_of_new_part);
        countView = (TextView) root.findViewById(R.id.tv_new_num_of_new_part);
    }

    public void setNewVisible(boolean visible) {
        if (visible) {
            // Showing the icon hides the count, so the two are never visible together after this
            // call.
            if (countView.getVisibility() == View.VISIBLE) {
                countView.setVisibility(View.GONE);
            }
            iconView.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
        } else {
            // Hiding leaves the count view's visibility as it is.
            iconView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        }
    }
}
