/*
 * Binds a set of action buttons found inside a supplied view, giving each an icon, a label and a
 * shared click listener. The constructor looks up item_0 (comment) and item_1 (create sub-mission)
 * and appends them to items; subclasses append more after super returns. A click is reported to
 * OnActionItemClickListener as the view's position in items, and the setters address items by the
 * same index.
 */
package com.garsadex.pocket.task.wedgit;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class MissionActionItems {
    public interface OnActionItemClickListener {
        public void onItemClick(int index);
    }

    protected OnActionItemClickListener listener;
    protected List<View> items;
    protected View v;

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(items.indexOf(v));
            }
        }
    };

    public MissionActionItems(View v) {
        super();
        this.v = v;
        this.items = new ArrayList<View>();

        View item_0 = v.findViewById(R.id.item_0);
        setTouchListener(item_0);
        item_0.setOnClickListener(clickListener);
        items.add(item_0);
        ImageView iv0 = (ImageView) item_0.findViewById(R.id.iv);
        iv0.setImageResource(R.drawable.mission__comment);
        TextView tv0 = (TextView) item_0.findViewById(R.id.tv);
        tv0.setText(R.string.comment);

        View item_1 = v.findViewById(R.id.item_1);
        setTouchListener(item_1);
        item_1.setOnClickListener(clickListener);
        items.add(item_1);
        ImageView iv1 = (ImageView) item_1.findViewById(R.id.iv);
        iv1.setImageResource(R.drawable.add_sub_mission);
        TextView tv1 = (TextView) item_1.findViewById(R.id.tv);
        tv1.setText(R.string.mission_create_sub_mission);

    }

    /**
     * Applies TitleBar's shared touch listener to an item; subclasses call it for the items they
     * add.
     */
    protected void setTouchListener(View v) {
        v.setOnTouchListener(TitleBar.defaultTouchListener);
    }

    public void setItemEnabled(boolean enabled, int index) {
        // An index at or past items.size() is ignored.
        if (index < items.size()) {
            View v = items.get(index);
            v.setEnabled(enabled);
            // Disabling greys the label and sets the icon alpha to 128 of 255; enabling only calls
            // setEnabled(true) and leaves the colour and alpha as they are.
            if (!enabled) {
                TextView tv = (TextView) v.findViewById(R.id.tv);
                if (tv != null) {
                    tv.setTextColor(0xffcccccc);
                }
                ImageView iv = (ImageView) v.findViewById(R.id.iv);
                if (iv != null)
                    if (Build.VERSION.SDK_INT >= 16) {
                        iv.setImageAlpha(128);
                    } else {
                        iv.setAlpha(128);
                    }
            }
        }
    }

    public void setItemContent(int stringId, int drawableId, int index) {
        if (index < items.size()) {
            View v = items.get(index);

            TextView tv1 = (TextView) v.findViewById(R.id.tv);
            tv1.setText(stringId);
            ImageView iv = (ImageView) v.findViewById(R.id.iv);
            iv.setImageResource(drawableId);
        }
    }

    public void setOnItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }
}
