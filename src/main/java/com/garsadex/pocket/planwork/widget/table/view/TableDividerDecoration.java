/*
 * Draws the dividers for the non-linked table, where every mapped cell gets a bottom and a right
 * gap. onDrawOver paints a full-width strip under each visible row and under row 0. For each
 * visible column it then paints vertical strips over runs of rows the layout manager reports as
 * not enabled, plus the right edge of the row-0 cell. Last comes one strip right of column 0, from
 * the top padding down. onDraw is empty, so all painting happens after the cells are drawn.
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
 * 分隔条绘制器
 */
public class TableDividerDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private TableLayoutManager layoutManager;
    private SelectedCell selectedCell = new SelectedCell();
    //列表项之间分隔宽度
    private int dividerSize;
    private int dividerColor;
    //画笔
    private Paint paint;

    public TableDividerDecoration(Context context, TableLayoutManager layoutManager) {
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
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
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

            if(topRow >= 0) {
                //横向分隔条
                for(int i = topRow; i <= bottomRow; i++) {
                    // Each row is found by its first position, and its strip fills that cell's
                    // bottom gap across the whole content width.
                    int position = layoutManager.getRowPosition(i);
                    View v = layoutManager.findViewByPosition(position);

                    if(v != null) {
                        int top = v.getBottom();
                        int bottom = layoutManager.getDecoratedBottom(v);
                        //超出边界后，则停止绘制
                        if(bottom >= bottomBound) {
                            // The first row whose gap reaches the bottom padding ends the pass.
                            break;
                        }

                        c.drawRect(leftBound, top, rightBound, bottom, paint);
                    } else {
                        AppLogger.info("TableDividerDecoration", "v == null");
                    }
                }
                //标题栏水平
                int position = layoutManager.getRowPosition(0);
                View v = layoutManager.findViewByPosition(position);
                if(v != null) {
                    c.drawRect(leftBound, v.getBottom(), rightBound, layoutManager.getDecoratedBottom(v), paint);
                } else {
                    AppLogger.info("TableDividerDecoration", "v == null");
                }

                //绘制竖向分隔条
                int leftColumn = layoutManager.getFirstVisibleColumn();
                int rightColumn = layoutManager.getLastVisibleColumn();
                // Vertical strips are drawn only across rows that are not enabled. Example: with
                // rows 3 to 8 visible and rows 5 and 6 not enabled, one strip runs from the top of
                // the column's row-5 cell to the bottom of its row-6 cell. Rows 3, 4, 7 and 8 get
                // no strip here.
                for(int i = leftColumn; i <= rightColumn; i++) {
                    int istart = topRow;

                    //对某一列绘制
                    while(istart <= bottomRow) {
                        int iend;
                        //寻找开始行
                        while(layoutManager.isRowEnabled(istart) && istart <= bottomRow) {
                            ++istart;
                        }

                        //找到最后一行
                        if(istart > bottomRow) {
                            break;
                        }

                        //寻找结束行
                        iend = istart;
                        // Extends the run while rows stay disabled. iend stops on the first
                        // enabled row or past bottomRow, so the run ends at iend - 1.
                        while(!layoutManager.isRowEnabled(iend) && iend <= bottomRow) {
                            ++iend;
                        }
                        int lastRow = iend - 1;
                        //该区间首尾单元格
                        int left = layoutManager.getPositionAt(istart, i);
                        int right = layoutManager.getPositionAt(lastRow, i);

                        View vStart = layoutManager.findViewByPosition(left);
                        View vEnd = layoutManager.findViewByPosition(right);
                        if(vStart != null && vEnd != null) {
                            // The strip fills the right gap of the run's cells. It is skipped when
                            // either end cell is not attached.
                            c.drawRect(vStart.getRight(), vStart.getTop(), layoutManager.getDecoratedRight(vStart), vEnd.getBottom(), paint);
                        }
                        //指向下一个结束区间
                        istart = iend;
                    }

                    //第0行该列的竖向分隔条
                    int leftColumnIndex = layoutManager.getPositionAt(0, i);
                    View vLeft = layoutManager.findViewByPosition(leftColumnIndex);
                    if(vLeft != null) {
                        // The row-0 cell of every visible column gets its right-edge strip
                        // regardless of row state.
                        c.drawRect(vLeft.getRight(), vLeft.getTop(), layoutManager.getDecoratedRight(vLeft), vLeft.getBottom(), paint);
                    } else {
                        AppLogger.info("TableDividerDecoration", "vStart == null");
                    }
                }
            }

            //第0列竖向分隔条
            int left = layoutManager.getPositionAt(0, 0);
            // This column-0 strip sits outside the topRow check, so it is attempted whenever there
            // are items. It runs from the top padding to the bottom of bottomRow's column-0 cell.
            int right = layoutManager.getPositionAt(bottomRow, 0);
            View vStart = layoutManager.findViewByPosition(left);
            View vEnd = layoutManager.findViewByPosition(right);
            if(vStart != null && vEnd != null) {
                c.drawRect(vStart.getRight(), layoutManager.getPaddingTop(), layoutManager.getDecoratedRight(vStart), vEnd.getBottom(), paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Every mapped cell gets both gaps; unmapped positions get none.
        if(layoutManager.findCell(position, selectedCell)) {
            //有效行
            //绘制横向分隔条
            outRect.bottom = dividerSize;
            //绘制竖向分隔条
            outRect.right = dividerSize;
        }
    }
}
