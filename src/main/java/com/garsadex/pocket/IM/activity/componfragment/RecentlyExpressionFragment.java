/*
 * Shows the emoji panel's "recent" page as a 3-by-7 grid filled from RecentEmojiStore, newest
 * first. onAttach takes the host activity as the selection listener and registers with the parent
 * fragment when the parent is a ChooseCallback, so the parent can call refresh after an emoji is
 * sent. Each refresh rebuilds every cell, and cells with no emoji or no matching drawable stay
 * blank and do not respond to clicks.
 */
package com.garsadex.pocket.IM.activity.componfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.interfaces.ChooseCallback;
import com.garsadex.pocket.utils.RecentEmojiStore;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 表情面板的"最近"页：最近发过的表情(最多20个，新的在前)，点击交给宿主界面。
 */
public class RecentlyExpressionFragment extends Fragment {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;

    private AllExpressionFragment.OnExpressionSelectedListener expressionListener;
    private LayoutInflater inflater;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnExpressionSelectedListener, or this cast throws when
        // the fragment is attached.
        expressionListener = (AllExpressionFragment.OnExpressionSelectedListener) activity;
        // 告诉外层表情面板，发出新表情后由它调用refresh
        if (getParentFragment() instanceof ChooseCallback) {
            ((ChooseCallback) getParentFragment()).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.view_expression_table, container, false);
        // Fills the grid as soon as the view exists; later refreshes rebuild the same rows.
        refresh();
        return rootView;
    }

    /**
     * 重新读取最近使用的表情并显示
     */
    public void refresh() {
        // Calls made before onCreateView or after detaching do nothing.
        if (rootView == null || getActivity() == null) {
            return;
        }
        List<String> recent = RecentEmojiStore.load(getActivity());
        TableRow[] rows = new TableRow[]{(TableRow) rootView.findViewById(R.id.tableRow1),
                (TableRow) rootView.findViewById(R.id.tableRow2), (TableRow) rootView.findViewById(R.id.tableRow3)};
        int index = 0;
        for (TableRow row : rows) {
            // Clearing the row first keeps repeated refreshes from adding more cells.
            row.removeAllViews();
            for (int c = 0; c < COLUMNS; c++, index++) {
                // Every row always gets seven cells; for example, 9 recent emojis fill row one,
                // take two cells of row two and leave the rest blank. The index bound also stops
                // at 3 × 7 = 21.
                row.addView(createCell(index < recent.size() && index < COLUMNS * ROWS ? recent.get(index) : null));
            }
        }
    }

    private View createCell(final String key) {
        // The cell is inflated with no parent, so its layout params are set below to give each
        // cell an equal share of the row.
        View frame = inflater.inflate(R.layout.view_img_frame, null);
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        frame.setLayoutParams(params);
        if (key != null) {
            // The drawable is looked up by name from the key; if it is not found, the id is 0 and
            // the cell stays blank and cannot be clicked.
            int resId = getResources().getIdentifier("emoji_" + key, "drawable", AppConstants2.packageName);
            if (resId > 0) {
                ImageView img = (ImageView) frame.findViewById(R.id.img_express);
                img.setImageResource(resId);
                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is null until the fragment is attached.
                        if (expressionListener != null) {
                            expressionListener.onExpressionSelected(key);
                        }
                    }
                });
            }
        }
        return frame;
    }
}
