package com.garsadex.pocket.ui.common;

import android.app.Activity;
import android.view.View;

/**
 * A settings row of a screen that works as an on/off switch: a tap flips it, the row's check
 * image shows the state (selected when on), and the toggle listener hears (row id, new state).
 * A click listener set on the item replaces the flip.
 */
public class CheckableItem {

    /** Hears a row flipped by a tap. */
    public interface ToggleListener {
        void onToggle(int id, boolean isChecked);
    }

    private final View itemView;
    private final int itemId;
    private View checkImage;
    private boolean checked;
    private ToggleListener toggleListener;
    private View.OnClickListener clickListener;

    public CheckableItem(Activity activity, int itemId) {
        this.itemId = itemId;
        this.itemView = activity.findViewById(itemId);
        if (itemView != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                        return;
                    }
                    setChecked(!checked);
                    if (toggleListener != null) {
                        toggleListener.onToggle(CheckableItem.this.itemId, checked);
                    }
                }
            });
        }
    }

    /** The child view of the row that shows the state. */
    public void setIndicatorId(int imageId) {
        checkImage = itemView == null ? null : itemView.findViewById(imageId);
        refresh();
    }

    public boolean isChecked() {
        return checked;
    }

    /** Shows the state; the toggle listener is not called. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    public void setToggleListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    private void refresh() {
        if (checkImage != null) {
            checkImage.setSelected(checked);
        }
    }

    /** The background drawable of the row. */
    public void setBackgroundStyle(int drawableId) {
        if (itemView != null) {
            itemView.setBackgroundResource(drawableId);
        }
    }
}
