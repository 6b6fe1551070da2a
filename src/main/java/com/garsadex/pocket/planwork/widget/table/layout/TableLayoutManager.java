package com.garsadex.pocket.planwork.widget.table.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 表格布局: 各项按行排列 (position = row * 列数 + column), 列宽由 resetColumns/setColumnWidths 给出,
 * 行高取该行第一格的测量高度; 可横向与纵向滚动.
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {

	private int[] columnWidths = new int[0];
	private int[] columnLefts = new int[0];
	private int[] rowHeights = new int[0];
	private int[] rowTops = new int[0];
	private int totalWidth;
	private int totalHeight;
	private int scrollX;
	private int scrollY;
	private int selectedRow = -1;
	private int pendingRow = -1;
	private final int dividerSize;
	private boolean measured;

	public TableLayoutManager(Context context) {
		dividerSize = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f,
				context.getResources().getDisplayMetrics()));
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	public int getDividerSize() {
		return dividerSize;
	}

	public int getColumnCount() {
		return columnWidths.length;
	}

	public int getRowCount() {
		int columns = getColumnCount();
		return columns == 0 ? 0 : (getItemCount() + columns - 1) / columns;
	}

	/** 新的列宽; selectedPosition 所在行为当前行 (之前的行不可用), 小于0为没有. */
	public void resetColumns(int[] widths, int selectedPosition) {
		int columns = widths != null ? widths.length : 0;
		selectedRow = columns > 0 && selectedPosition >= 0 ? selectedPosition / columns : -1;
		scrollX = 0;
		scrollY = 0;
		setColumnWidths(widths);
	}

	public void setColumnWidths(int[] widths) {
		columnWidths = widths != null ? widths.clone() : new int[0];
		measured = false;
		requestLayout();
	}

	/** 由列宽算出各列的左边; 行高在布局时测量. */
	public void measureColumns() {
		int n = columnWidths.length;
		if (columnLefts.length != n) columnLefts = new int[n];
		int x = 0;
		for (int i = 0; i < n; i++) {
			columnLefts[i] = x;
			x += columnWidths[i] + dividerSize;
		}
		totalWidth = x;
	}

	public boolean isRowEnabled(int row) {
		return selectedRow < 0 || row >= selectedRow;
	}

	public int getPositionAt(int row, int column) {
		return row * getColumnCount() + column;
	}

	public int getRowPosition(int row) {
		return getPositionAt(row, 0);
	}

	public boolean findCell(int position, SelectedCell out) {
		int columns = getColumnCount();
		if (position < 0 || position >= getItemCount() || columns == 0 || out == null) return false;
		out.row = position / columns;
		out.column = position % columns;
		return true;
	}

	public SelectedCell getCell(int position) {
		SelectedCell cell = new SelectedCell();
		return findCell(position, cell) ? cell : null;
	}

	public void scrollToRow(int row) {
		pendingRow = row;
		requestLayout();
	}

	private int viewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void measureRows(RecyclerView.Recycler recycler) {
		int rows = getRowCount();
		rowHeights = new int[rows];
		rowTops = new int[rows];
		int y = 0;
		for (int r = 0; r < rows; r++) {
			View v = recycler.getViewForPosition(getRowPosition(r));
			measureCell(v, 0);
			rowHeights[r] = getDecoratedMeasuredHeight(v);
			recycler.recycleView(v);
			rowTops[r] = y;
			y += rowHeights[r];
		}
		totalHeight = y;
		measured = true;
	}

	private void measureCell(View v, int column) {
		int w = column < columnWidths.length ? columnWidths[column] : 0;
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
		lp.width = w;
		measureChildWithMargins(v, 0, 0);
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		if (getItemCount() == 0 || getColumnCount() == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}
		measureColumns();
		if (!measured || rowHeights.length != getRowCount()) measureRows(recycler);
		if (pendingRow >= 0 && pendingRow < rowTops.length) {
			scrollY = rowTops[pendingRow];
			pendingRow = -1;
		}
		clampScroll();
		fill(recycler);
	}

	private void clampScroll() {
		scrollX = Math.max(0, Math.min(scrollX, Math.max(0, totalWidth - viewWidth())));
		scrollY = Math.max(0, Math.min(scrollY, Math.max(0, totalHeight - viewHeight())));
	}

	private void fill(RecyclerView.Recycler recycler) {
		detachAndScrapAttachedViews(recycler);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int r = getFirstVisibleRow(); r >= 0 && r <= getLastVisibleRow(); r++) {
			for (int c = getFirstVisibleColumn(); c >= 0 && c <= getLastVisibleColumn(); c++) {
				int position = getPositionAt(r, c);
				if (position >= getItemCount()) break;
				View v = recycler.getViewForPosition(position);
				addView(v);
				measureCell(v, c);
				int x = left + columnLefts[c] - scrollX;
				int y = top + rowTops[r] - scrollY;
				layoutDecorated(v, x, y, x + columnWidths[c] + dividerSize, y + rowHeights[r]);
			}
		}
		for (RecyclerView.ViewHolder holder : recycler.getScrapList().toArray(new RecyclerView.ViewHolder[0])) {
			recycler.recycleView(holder.itemView);
		}
	}

	public int getFirstVisibleRow() {
		for (int r = 0; r < rowTops.length; r++) {
			if (rowTops[r] + rowHeights[r] > scrollY) return r;
		}
		return -1;
	}

	public int getLastVisibleRow() {
		int bottom = scrollY + viewHeight();
		int last = -1;
		for (int r = 0; r < rowTops.length && rowTops[r] < bottom; r++) last = r;
		return last;
	}

	public int getFirstVisibleColumn() {
		for (int c = 0; c < columnLefts.length; c++) {
			if (columnLefts[c] + columnWidths[c] + dividerSize > scrollX) return c;
		}
		return -1;
	}

	public int getLastVisibleColumn() {
		int right = scrollX + viewWidth();
		int last = -1;
		for (int c = 0; c < columnLefts.length && columnLefts[c] < right; c++) last = c;
		return last;
	}

	@Override
	public boolean canScrollHorizontally() {
		return totalWidth > viewWidth();
	}

	@Override
	public boolean canScrollVertically() {
		return totalHeight > viewHeight();
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int old = scrollX;
		scrollX += dx;
		clampScroll();
		fill(recycler);
		return scrollX - old;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int old = scrollY;
		scrollY += dy;
		clampScroll();
		fill(recycler);
		return scrollY - old;
	}

	@Override
	public void scrollToPosition(int position) {
		int columns = getColumnCount();
		if (columns > 0) scrollToRow(position / columns);
	}

	@Override
	public void onItemsChanged(RecyclerView recyclerView) {
		measured = false;
	}
}
