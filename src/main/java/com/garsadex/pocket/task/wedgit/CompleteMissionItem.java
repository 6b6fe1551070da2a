/*
 * Extends the mission action bar with a third item for completing a mission, wired like the base
 * class's two items.
 */
package com.garsadex.pocket.task.wedgit;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class CompleteMissionItem extends MissionActionItems {

    public CompleteMissionItem(View v) {
        super(v);

        View item_2 = v.findViewById(R.id.item_2);
        setTouchListener(item_2);
        item_2.setOnClickListener(clickListener);
        // Added after the base constructor's two views, so clicks on it report index 2.
        items.add(item_2);
        ImageView iv = (ImageView) item_2.findViewById(R.id.iv);
        iv.setImageResource(R.drawable.complete_mission);
        TextView tv = (TextView) item_2.findViewById(R.id.tv);
        tv.setText(R.string.mission_complete_mission);
    }

}
