/*
 * Paints a fixed-colour band across the full width of the grid, starting at its top padding and as
 * tall as the title row dimension. It draws in onDraw, which runs before the children are drawn,
 * so the band sits behind the cells and shows only through their transparent areas.
 */
package com.garsadex.pocket.planwork.widget.grid;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

import com.garsadex.procuratorate.R;

public class PlanGridTitleDecoration extends RecyclerView.ItemDecoration {

    private Context context;

    private int titleHeight;

    private Paint paint;

    public PlanGridTitleDecoration(Context context) {
        this.context = context;
        Resources resources = context.getResources();
        this.titleHeight = resources.getDimensionPixelSize(R.dimen.plan_grid_item_title_height);
        paint = new Paint();
        paint.setColor(0xFFEEEEEE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int top = parent.getPaddingTop();
        c.drawRect(0, top, parent.getWidth(), top + titleHeight, paint);
    }
}
