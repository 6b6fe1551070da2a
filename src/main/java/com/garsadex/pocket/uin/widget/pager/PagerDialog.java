package com.garsadex.pocket.uin.widget.pager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.garsadex.procuratorate.R;

/**
 * Dialog showing one of several pages at a time. showNextPage / showPreviousPage slide to the
 * neighbouring page (the new page comes in from the right when going forward, from the left when
 * going back); each change is reported to the OnPageChangeListener. The first page shows first.
 */
public class PagerDialog extends Dialog {

    public interface OnPageChangeListener {
        void onPageChanged(int position);
    }

    private static final long SLIDE_DURATION = 250;

    private final FrameLayout container;
    private View[] pages = new View[0];
    private int current;
    private OnPageChangeListener pageChangeListener;

    public PagerDialog(Context context) {
        this(context, R.style.theme_moa_base_dialog);
    }

    public PagerDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        container = new FrameLayout(context);
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Replaces the pages and shows the first one. */
    public void setPages(View[] newPages) {
        container.removeAllViews();
        pages = newPages != null ? newPages : new View[0];
        for (View page : pages) {
            page.setVisibility(View.GONE);
            container.addView(page, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        current = 0;
        if (pages.length > 0) {
            pages[0].setVisibility(View.VISIBLE);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public int getCurrentPage() {
        return current;
    }

    public int getPageCount() {
        return pages.length;
    }

    public void showNextPage() {
        showPage(current + 1, true);
    }

    public void showPreviousPage() {
        showPage(current - 1, false);
    }

    /** Shows the page at position (ignored when out of range or already shown). */
    public void showPage(int position) {
        showPage(position, position > current);
    }

    private void showPage(int position, boolean forward) {
        if (position < 0 || position >= pages.length || position == current) {
            return;
        }
        View out = pages[current];
        View in = pages[position];
        out.startAnimation(slide(0f, forward ? -1f : 1f));
        out.setVisibility(View.GONE);
        in.setVisibility(View.VISIBLE);
        in.startAnimation(slide(forward ? 1f : -1f, 0f));
        current = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(position);
        }
    }

    private static Animation slide(float fromX, float toX) {
        TranslateAnimation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(SLIDE_DURATION);
        return a;
    }
}
