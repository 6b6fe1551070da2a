/*
 * Mutable row and column pair; the no-argument form starts at -1, meaning no cell.
 */
package com.garsadex.pocket.planwork.widget.table.layout;

/**
 * 表格中一格的行与列 (从0起, 第0行/第0列为表头).
 */
public class SelectedCell {

	public int row = -1;
	public int column = -1;

	public SelectedCell() {
	}

	public SelectedCell(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
