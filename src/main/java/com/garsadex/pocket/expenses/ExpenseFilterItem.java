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
	/** Range of a time option in millis, as text; null for "all time". */
	public String startTime;
	public String endTime;
	/** Year, and zero-based month (-1 for a whole year), of a time option. */
	public int year;
	public int month = -1;

	@Override
	public String toString() {
		// Returns label, which is null if never assigned.
		return this.label;
	}
}
