/*
 * A blank spacer for forms whose height comes from a dimen default, can be replaced by a layout
 * attribute and is applied to an inner view through setSpace. The DiyWidget hooks split this into
 * a default step, an attribute-reading step and an applying step.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.procuratorate.R;

/**
 * description: 表单中的组件间的间隙布局，这样比每次通过代码设置尺寸更方便
 */
public class SpaceView extends DiyWidget {

    private View spaceView;
    private int spaceHeight;

    public SpaceView(Context context) {
        super(context);
    }

    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_space_view;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);
        spaceView = rootView.findViewById(R.id.v_just_for_space);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();
        // assignXml uses this value as the fallback, so it serves as the default only if this hook
        // runs first.
        spaceHeight = getResources().getDimensionPixelSize(R.dimen.public_form_margin_new);
    }

    @Override
    protected void assignXml(AttributeSet attrs) {
        super.assignXml(attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Styleable.SpaceView);
            if (a != null) {
                // Index 0 of the styleable array; when the attribute is absent the current
                // spaceHeight is kept.
                spaceHeight = a.getDimensionPixelSize(0, spaceHeight);
                a.recycle();
            }
        }
    }

    @Override
    protected void xmlTakeEffects() {
        super.xmlTakeEffects();
        setSpace(spaceHeight);
    }

    public void setSpace(int space) {
        // space is in pixels; the cast needs the inner view's parent in diy_space_view to be a
        // LinearLayout, otherwise it throws ClassCastException.
        LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
        spaceParams.height = space;
        spaceView.setLayoutParams(spaceParams);
    }
}
