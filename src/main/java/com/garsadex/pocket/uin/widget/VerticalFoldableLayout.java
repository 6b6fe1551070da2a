/*
 * Supplies the vertical axis mapping for FoldableLayout: the folding (main) axis is height and
 * top/bottom margins, and the cross axis is width. FoldableLayout calls these hooks, so this class
 * only translates sizes and margins and does no measuring itself. When folding control is not
 * supported, it swaps in a built-in expander view that toggles fold and unfold and shows an icon
 * that follows the fold state. onFolded and onUnfolded keep that icon in step, but only while the
 * built-in expander is in use.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.garsadex.procuratorate.R;

public class VerticalFoldableLayout extends FoldableLayout {

    private ImageView expanderIcon;

    public VerticalFoldableLayout(Context context) {
        super(context);
    }

    public VerticalFoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalFoldableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalFoldableLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getMainLayoutSize(FoldableLayoutParams lp) {
        // Main-axis size is the child's layout height, and the cross-axis size below is its width.
        return lp.height;
    }

    @Override
    protected int getCrossLayoutSize(FoldableLayoutParams lp) {
        return lp.width;
    }

    @Override
    protected int getMainAxisSize(int w, int h) {
        return h;
    }

    @Override
    protected int getCrossAxisSize(int w, int h) {
        return w;
    }

    /**
     * Returns the height for the left coordinate and the width for the top coordinate, swapping
     * the pair for this axis.
     */
    @Override
    protected int toLeft(int w, int h) {
        return h;
    }

    @Override
    protected int toTop(int w, int h) {
        return w;
    }

    @Override
    protected int getMainStartMargin(FoldableLayoutParams lp) {
        return lp.topMargin;
    }

    @Override
    protected int getMainEndMargin(FoldableLayoutParams lp) {
        return lp.bottomMargin;
    }

    @Override
    protected int getMainSpacing(FoldableLayoutParams lp) {
        // Total spacing along the folding axis. For example, a topMargin of 4 and a bottomMargin
        // of 6 give 10.
        return lp.topMargin + lp.bottomMargin;
    }

    @Override
    protected int getFoldingStart() {
        // Folding starts below the top padding, while the cross axis starts after the left
        // padding.
        return getPaddingTop();
    }

    @Override
    protected int getNonFoldingStart() {
        return getPaddingLeft();
    }

    @Override
    public void setExpander(View expander) {
        // A caller-supplied expander has no known icon, so the icon reference is cleared and
        // onFolded and onUnfolded leave it alone.
        expanderIcon = null;
        super.setExpander(expander);
    }

    @Override
    public void notSupported() {
        // The previous expander's click listener is cleared and the view is removed before the
        // replacement is built.
        if (expander != null) {
            expander.setOnClickListener(null);
            removeView(expander);
        }
        // Inflating with this as the parent gives the view matching layout params, while
        // attachToRoot false leaves adding it to the layout to other code.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_expander_of_foldable_layout, this, false);
        expanderIcon = (ImageView) v.findViewById(R.id.img_show_more);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state, unfolding when folded and folding otherwise.
                if (isFolded()) {
                    unfold();
                } else {
                    fold();
                }
            }
        });
        // The icon is set from the current state straight away, because onFolded and onUnfolded
        // only update it on later changes.
        if (!isFolded()) {
            expanderIcon.setImageResource(R.drawable.filter_dismiss);
        } else {
            expanderIcon.setImageResource(R.drawable.filter_show_rotate);
        }

        expander = v;
        updateFoldState();
        updateExpander();
    }

    @Override
    protected void onFolded() {
        super.onFolded();
        if (expanderIcon != null) {
            expanderIcon.setImageResource(R.drawable.filter_show_rotate);
        }
    }

    @Override
    protected void onUnfolded() {
        super.onUnfolded();
        if (expanderIcon != null) {
            expanderIcon.setImageResource(R.drawable.filter_dismiss);
        }
    }
}
