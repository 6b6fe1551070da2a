package com.garsadex.pocket.expenses;

public class ExpenseFilterItem {
	/**
	 * Both ids stay -1 until assigned.
	 */
	public int typeId = -1;
	public int stateId = -1;
	public String label;
	public String subtitle = "";
	public String remark = "";

	@Override
	public String toString() {
		// Returns label, which is null if never assigned.
		return this.label;
	}
}
