/*
 * Lays out a RecyclerView as a table whose rows hold differing numbers of cells, with items
 * numbered row by row. setColumnWidths stores the counts and marks sizes stale, so the next
 * onLayoutChildren measures every cell once: each column becomes as wide as its widest cell and
 * each row as tall as its tallest. fill attaches only cells that overlap the scrolled window, and
 * the scroll methods move scrollX or scrollY, clamp it and refill. scrollToRow only records a row
 * for the next layout.
 */
package com.garsadex.pocket.planwork.widget.table.layout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 表格布局: 各项按行连续排列, 各行的格数由 resetColumns/setColumnWidths 给出 (第0行为表头);
 * 列宽取该列最宽的格, 行高取该行最高的格; 可横向与纵向滚动.
 */
public class TableLayoutManager extends RecyclerView.LayoutManager {

	/** 各行的格数 (ColumnWidthCalculator 由各行列表的个数得出). */
	private int[] rowCounts = new int[0];
	/**
	 * Adapter position of each row's first cell, the running sum of the counts before it.
	 */
	private int[] rowStarts = new int[0];
	private int[] columnWidths = new int[0];
	private int[] columnLefts = new int[0];
	private int[] rowHeights = new int[0];
	private int[] rowTops = new int[0];
	private int totalWidth;
	private int totalHeight;
	private int scrollX;
	private int scrollY;
	/**
	 * Row holding the selected position; rows above it report disabled, and -1 enables every row.
	 */
	private int selectedRow = -1;
	private int pendingRow = -1;
	private final int dividerSize;
	private boolean measured;

	public TableLayoutManager(Context context) {
		// Half a dp truncated to whole pixels, raised to 1 where it would truncate to 0, e.g. at
		// density 1.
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

	public int getRowCount() {
		return rowCounts.length;
	}

	/** 新的各行格数; selectedPosition 所在行为当前行 (之前的行不可用), 小于0为没有. */
	public void resetColumns(int[] counts, int selectedPosition) {
		setColumnWidths(counts);
		SelectedCell cell = getCell(selectedPosition);
		selectedRow = cell != null ? cell.row : -1;
		scrollX = 0;
		scrollY = 0;
	}

	/** 各行的格数 (第0行为表头). */
	public void setColumnWidths(int[] counts) {
		rowCounts = counts != null ? counts.clone() : new int[0];
		rowStarts = new int[rowCounts.length];
		int sum = 0;
		// For counts {7, 5, 7} the loop gives rowStarts {0, 7, 12}, 19 cells in all.
		for (int r = 0; r < rowCounts.length; r++) {
			rowStarts[r] = sum;
			sum += rowCounts[r];
		}
		measured = false;
		requestLayout();
	}

	/** 由各列宽算出各列的左边. */
	public void measureColumns() {
		int n = columnWidths.length;
		if (columnLefts.length != n) columnLefts = new int[n];
		int x = 0;
		for (int i = 0; i < n; i++) {
			columnLefts[i] = x;
			x += columnWidths[i];
		}
		totalWidth = x;
	}

	public boolean isRowEnabled(int row) {
		// With selectedRow 3, rows 0 to 2 are disabled and row 3 onward are enabled.
		return selectedRow < 0 || row >= selectedRow;
	}

	public int getPositionAt(int row, int column) {
		if (row < 0 || row >= rowStarts.length) return -1;
		// Expects column to lie inside the row; the position is rowStarts[row] plus column.
		return rowStarts[row] + column;
	}

	public int getRowPosition(int row) {
		return getPositionAt(row, 0);
	}

	public boolean findCell(int position, SelectedCell out) {
		if (position < 0 || position >= getItemCount() || out == null) return false;
		// Scans from the last row down, so the first start not above position names its row: with
		// rowStarts {0, 7, 12} and counts {7, 5, 7}, position 9 gives row 1, column 2.
		for (int r = rowStarts.length - 1; r >= 0; r--) {
			if (position >= rowStarts[r]) {
				// Only the last row can fail here, when items outnumber the cells the counts
				// cover.
				if (position - rowStarts[r] >= rowCounts[r]) return false;
				out.row = r;
				out.column = position - rowStarts[r];
				return true;
			}
		}
		return false;
	}

	public SelectedCell getCell(int position) {
		SelectedCell cell = new SelectedCell();
		return findCell(position, cell) ? cell : null;
	}

	public void scrollToRow(int row) {
		// Applied later because rowTops only exist once measureCells has run.
		pendingRow = row;
		requestLayout();
	}

	private int viewWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/** 测量所有格子: 列宽取该列最宽的格, 行高取该行最高的格. */
	private void measureCells(RecyclerView.Recycler recycler) {
		int rows = rowCounts.length;
		int columns = 0;
		// The column count is the longest row, so shorter rows leave their trailing columns empty.
		for (int c : rowCounts) columns = Math.max(columns, c);
		columnWidths = new int[columns];
		rowHeights = new int[rows];
		rowTops = new int[rows];
		int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < rowCounts[r]; c++) {
				int position = rowStarts[r] + c;
				// When counts cover more cells than the adapter has, the rest of the row is
				// skipped.
				if (position >= getItemCount()) break;
				View v = recycler.getViewForPosition(position);
				// 按格子本身测量 (不受表格的宽高限制), 否则宽为 match_parent 的格子占满整行
				calculateItemDecorationsForChild(v, new Rect());
				v.measure(free, free);
				columnWidths[c] = Math.max(columnWidths[c], getDecoratedMeasuredWidth(v));
				rowHeights[r] = Math.max(rowHeights[r], getDecoratedMeasuredHeight(v));
				recycler.recycleView(v);
			}
		}
		int y = 0;
		for (int r = 0; r < rows; r++) {
			rowTops[r] = y;
			y += rowHeights[r];
		}
		totalHeight = y;
		measureColumns();
		measured = true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		detachAndScrapAttachedViews(recycler);
		if (getItemCount() == 0 || rowCounts.length == 0) {
			removeAndRecycleAllViews(recycler);
			return;
		}
		// Measuring builds a view for every cell, so it runs only after counts or items change.
		if (!measured) measureCells(recycler);
		if (pendingRow >= 0 && pendingRow < rowTops.length) {
			scrollY = rowTops[pendingRow];
			pendingRow = -1;
		}
		// Keeps the offsets inside the table: with totalHeight 1000 and viewHeight 400, scrollY is
		// held between 0 and 600.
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
		int firstRow = getFirstVisibleRow(), lastRow = getLastVisibleRow();
		int firstCol = getFirstVisibleColumn(), lastCol = getLastVisibleColumn();
		// The r >= 0 test skips the rows when getFirstVisibleRow finds none and returns -1.
		for (int r = firstRow; r >= 0 && r <= lastRow; r++) {
			for (int c = firstCol; c >= 0 && c <= lastCol && c < rowCounts[r]; c++) {
				int position = getPositionAt(r, c);
				if (position < 0 || position >= getItemCount()) break;
				View v = recycler.getViewForPosition(position);
				addView(v);
				measureChildWithMargins(v, 0, 0);
				// Table coordinates minus the scroll offset; each cell is stretched to its column
				// width and row height so the grid lines up.
				int x = left + columnLefts[c] - scrollX;
				int y = top + rowTops[r] - scrollY;
				layoutDecorated(v, x, y, x + columnWidths[c], y + rowHeights[r]);
			}
		}
		// Copied to an array because recycling changes the scrap list; what is left there are
		// views that scrolled out.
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
			if (columnLefts[c] + columnWidths[c] > scrollX) return c;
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
		// Reports the distance actually moved after clamping, e.g. asking for 50 px with 20 px
		// left returns 20, which tells RecyclerView the edge was reached.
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
		SelectedCell cell = getCell(position);
		if (cell != null) scrollToRow(cell.row);
	}

	@Override
	public void onItemsChanged(RecyclerView recyclerView) {
		measured = false;
	}
}
