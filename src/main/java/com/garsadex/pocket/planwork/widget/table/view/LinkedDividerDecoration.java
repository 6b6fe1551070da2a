/*
 * Draws the dividers for linked mode. getItemOffsets reserves a bottom gap under every mapped cell
 * but a right gap only for row 0 and column 0. onDrawOver paints those gaps: a full-width strip
 * under each visible row and under row 0, the right edge of each visible header cell, and one
 * column-0 strip from the top padding down. All positions and bounds come from the shared
 * TableLayoutManager.
 */
package com.garsadex.pocket.planwork.widget.table.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.widget.table.layout.SelectedCell;
import com.garsadex.pocket.planwork.widget.table.layout.TableLayoutManager;
import com.garsadex.procuratorate.R;

/**
 * 联动模式下分隔条绘制
 *
 */

public class LinkedDividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private TableLayoutManager layoutManager;
    private SelectedCell selectedCell = new SelectedCell();
    //列表项之间分隔宽度
    private int dividerSize;
    private int dividerColor;
    //画笔
    private Paint paint;

    public LinkedDividerDecoration(Context context, TableLayoutManager layoutManager) {
        this.context = context;
        this.layoutManager = layoutManager;

        //分隔条宽度
        dividerSize = layoutManager.getDividerSize();
        //分隔条颜色
        this.dividerColor = context.getResources().getColor(R.color.plan_table_divider_color);
        //画笔复用
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerSize);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if(layoutManager.findCell(position, selectedCell)) {
            //有效行
            layoutManager.measureColumns();

            //绘制横向分隔条
            outRect.bottom = dividerSize;
            //绘制竖向分隔条
            if(selectedCell.row == 0) {
                // Only header cells and column-0 cells get a right gap. The adapters widen linked
                // plan cells by one divider size, so a plan cell spans the same width as a header
                // cell plus its gap and the columns stay aligned.
                outRect.right = dividerSize;
            } else if(selectedCell.column == 0) {
                outRect.right = dividerSize;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        if(layoutManager.getItemCount() > 0) {
            //获取绘制范围
            int topRow = layoutManager.getFirstVisibleRow();
            int bottomRow = layoutManager.getLastVisibleRow();
            int bottomBound = layoutManager.getHeight() - layoutManager.getPaddingBottom();
            int leftBound = layoutManager.getPaddingLeft();
            int rightBound = layoutManager.getWidth() - layoutManager.getPaddingRight();

            // The check is >= 0, so dividers are also drawn while row 0 is the first
            // visible row. This matches TableDividerDecoration, which uses >= 0.
            if(topRow >= 0) {
                int position = 0;
                //绘制横向分隔条
                for(int i = topRow; i <= bottomRow; i++) {

                    // Each row is located by its first position. The strip spans the whole content
                    // width, not just that cell, and fills the cell's bottom gap between its
                    // bottom and its decorated bottom.
                    position = layoutManager.getRowPosition(i);
                    View v = layoutManager.findViewByPosition(position);

                    if(v != null) {
                        int top = v.getBottom();
                        int bottom = layoutManager.getDecoratedBottom(v);
                        //超出边界后，则停止绘制
                        if(bottom >= bottomBound) {
                            // Stops at the first row whose gap reaches the bottom padding, so no
                            // strip is drawn into the padding and later rows are skipped.
                            break;
                        }

                        c.drawRect(leftBound, top, rightBound, bottom, paint);
                    } else {
                        AppLogger.info("TableLinkedDividerDecoration", "v == null");
                    }
                }
                //标题栏水平
                position = layoutManager.getRowPosition(0);
                View v = layoutManager.findViewByPosition(position);
                if(v != null) {
                    // Drawn whenever row 0's view is attached, even when topRow is past 0 and the
                    // loop did not cover it.
                    c.drawRect(leftBound, v.getBottom(), rightBound, layoutManager.getDecoratedBottom(v), paint);
                } else {
                    AppLogger.info("TableLinkedDividerDecoration", "v == null");
                }

                //绘制竖向分隔条
                int leftColumn = layoutManager.getFirstVisibleColumn();
                int rightColumn = layoutManager.getLastVisibleColumn();

                // Vertical lines here only sit beside row-0 cells, covering the header height;
                // data columns get no vertical lines in this mode.
                for(int i = leftColumn; i <= rightColumn; i++) {
                    //第0行该列的单元格
                    int index = layoutManager.getPositionAt(0, i);

                    View vV = layoutManager.findViewByPosition(index);
                    if(vV != null) {
                        c.drawRect(vV.getRight(), vV.getTop(), layoutManager.getDecoratedRight(vV), vV.getBottom(), paint);
                    }
                }

                int top = layoutManager.getPositionAt(0, 0);
                int bottom = layoutManager.getPositionAt(bottomRow, 0);
                View vS = layoutManager.findViewByPosition(top);
                View vE = layoutManager.findViewByPosition(bottom);
                if(vS != null && vE != null) {
                    // Column 0's line runs from the top padding to the bottom of bottomRow's
                    // column-0 cell. It is skipped unless that cell and the row-0 cell are both
                    // attached.
                    c.drawRect(vS.getRight(), layoutManager.getPaddingTop(), layoutManager.getDecoratedRight(vS), vE.getBottom(), paint);
                }
            }
        }
    }
}
