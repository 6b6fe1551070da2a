/*
 * Manages the icon after a name: applyResources sets a default top margin, attributes 14, 15 and
 * 17 override visibility, icon and margin when the Form styleable is passed, and refresh applies
 * all three to the view found by bindViews. Most setters skip a missing view; setIconRightMargin
 * does not.
 */
package com.garsadex.pocket.uin.widget.forms.parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * 姓名后的图标<br/>
 */
public class NameIconPart extends BasePart {

    private ImageView iconView;
    private boolean iconVisible;

    private Integer iconResId;
    /**
     * Read from a dimension in applyResources, then kept unless attribute 17 is present.
     */
    private int iconMarginTop;

    public NameIconPart(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        iconView = (ImageView) root.findViewById(R.id.iv_icon_of_name);
    }

    @Override
    public void applyResources(Resources resources) {
        super.applyResources(resources);
        iconMarginTop = resources.getDimensionPixelSize(R.dimen.public_form_left_icon_margin_top);
    }

    @Override
    public void applyAttributes(TypedArray ta, int[] styleable) {
        super.applyAttributes(ta, styleable);
        if (styleable == Styleables.Styleable.Form) {
            // 14：是否显示图标；15：图标资源；17：图标上边距
            this.iconVisible = ta.getBoolean(14, iconVisible);
            if (ta.hasValue(15)) {
                // A present attribute that resolves to no resource stores 0, and refresh still
                // passes it to setIconResource.
                this.iconResId = ta.getResourceId(15, 0);
            }
            if (ta.hasValue(17)) {
                this.iconMarginTop = ta.getDimensionPixelSize(17, iconMarginTop);
            }
        }
    };

    @Override
    public void refresh() {
        super.refresh();
        if (iconResId != null) {
            setIconResource(iconResId);
        }
        setIconVisible(iconVisible);
        // A missing icon view is skipped, but refresh throws if the icon view has no layout
        // params.
        setIconTopMargin(iconMarginTop);
    };

    public void setIconVisible(boolean visible) {
        if (iconView != null) {
            iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setIconResource(int icon) {
        if (iconView != null) {
            iconView.setImageResource(icon);
        }
    }

    public void setIconRightMargin(int margin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView
            .getLayoutParams();
        // Creates WRAP_CONTENT LinearLayout params when the view has none, so the margin can
        // always be set.
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.rightMargin = margin;
        iconView.setLayoutParams(layoutParams);
    }

    /**
     * Exposes the bound view, null before bindViews or if the layout lacks it.
     */
    public ImageView getIconView() {
        return iconView;
    }

    public void setIconClickListener(View.OnClickListener clickListener) {
        if (iconView != null) {
            iconView.setOnClickListener(clickListener);
        }
    }

    public void setIconTopMargin(int margin) {
        if (iconView != null) {
            // The cast succeeds for any parent whose params carry margins.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            layoutParams.topMargin = margin;
            iconView.setLayoutParams(layoutParams);
        }
    }

}
