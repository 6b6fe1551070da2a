/*
 * Shows a list of properties as stacked read-only or editable form rows. setProps stores the list,
 * clears the container and rebuilds one row per item, so it needs initLayout to have found the
 * container first. Each row's dividers, alignment and value text depend on the item's position and
 * fields.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.utils.ui.ChoiceItemHolder;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ViewPropLayout extends DiyWidget {

    private LinearLayout container;
    private List<ChoiceItemHolder> props;

    public ViewPropLayout(Context context) {
        super(context);
    }

    public ViewPropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPropLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewPropLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void setProps(List<ChoiceItemHolder> props) {
        this.props = props;
        // Old rows are removed first, so calling setProps again replaces the rows rather than
        // adding more. A null list leaves the container empty.
        container.removeAllViews();
        buildForms();
    }

    @Override
    protected int getLayout() {
        return R.layout.view_prop_form_layout;
    }

    @Override
    protected void initLayout(View root) {
        super.initLayout(root);
        container = (LinearLayout) root.findViewById(R.id.ll_container_of_prop_form_layout);
    }

    private void buildForms() {
        if (props != null) {
            for (int i = 0; i < props.size(); i++) {
                ChoiceItemHolder props = this.props.get(i);
                TextImageNormalForm formLayout = new LeftWrapContentTextImageNormalForm(context);
                // A checked item gives an editable, right-aligned row; an unchecked one is
                // read-only and left-aligned.
                formLayout.setEditable(props.isChecked());
                formLayout.setValueGravity(props.isChecked() ? Gravity.RIGHT : Gravity.LEFT);
                formLayout.showTopDivider(true);
                // Every row has a top divider, but only the first one runs full width. Only the
                // last row adds a bottom divider. For example, with three items, rows 2 and 3 get
                // indented top dividers and row 3 also gets the bottom one. A single item gets a
                // full top divider and a bottom divider.
                if (i > 0) {
                    formLayout.setTopDividerIndent(true);
                }
                if (i == this.props.size() - 1) {
                    formLayout.showBottomDivider(true);
                }
                formLayout.setName(props.getLabel());
                // Items whose index is 4 show their item's toString, or "" when there is no item;
                // all others show their description.
                formLayout.setValue(props.getIndex() == 4 ? (props.getItem() != null ? props.getItem().toString(): "") : props.getDescription());
                container.addView(formLayout);
            }
        }
    }
}
