/*
 * Versioned tree of customer labels, where top-level records each carry a label and a list of
 * child records. initSortId numbers labels by their current list position, separately for the top
 * level and within each parent's children. sort then reorders each parent's children by that
 * number but leaves the top-level list in place. Records compare equal by label id at the top
 * level and by label name for children, so list lookups such as contains match on those keys.
 */
package com.garsadex.pocket.customer.pojo;

import com.google.gson.Gson;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerLabelDoc implements Serializable {
	private static final long serialVersionUID = 2992697007405462602L;

	public long version;
	public List<CustomerLabelRecord> labelRecords = new ArrayList<CustomerLabelRecord>();

	@Override
	public String toString() {
		return "CustomerLabelDoc{" +
				"labelRecords=" + labelRecords +
				", version=" + version +
				'}';
	}

	/**
	 * Returns the Gson JSON form, or an empty string if serialization throws.
	 */
	public String toLog() {
		// just for log
		String text = "";
		try {
			text = new Gson().toJson(this);
		} catch (Exception e) {
		}
		return text;
	}

	public void sort() {
		if (CollectionUtils.isNotEmpty(labelRecords)) {
			for (CustomerLabelRecord record : labelRecords) {
				if (CollectionUtils.isNotEmpty(record.childCustomerLabels)) {
					// Labeled entries go by ascending sortId, and entries that are null or lack a
					// label sort after all of them. For example, sortIds 2, no label, 0 end up as
					// 0, 2, no label.
					Collections.sort(record.childCustomerLabels, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							return compareRecords((CustomerLabelRecord) o1, (CustomerLabelRecord) o2);
						}

						public int compareRecords(CustomerLabelRecord o1, CustomerLabelRecord o2) {
							int result = 0;
							// The same reference, including both null, compares as 0.
							if (o1 != o2) {
								if (o1 == null || o1.customerLabel == null) {
									result = 1;
								} else if (o2 == null || o2.customerLabel == null) {
									result = -1;
								} else if (o1.customerLabel.sortId < o2.customerLabel.sortId) {
									result = -1;
								} else if (o1.customerLabel.sortId == o2.customerLabel.sortId) {
									result = 0;
								} else {
									result = 1;
								}
							}
							return result;
						}
					});
				}
			}
		}
	}

	/**
	 * Numbering restarts at 0 for each child list. For example, two parents with three children
	 * each get parent numbers 0 and 1 and child numbers 0, 1, 2 under each. Records without a
	 * label use no number.
	 */
	public void initSortId() {
		if (CollectionUtils.isNotEmpty(labelRecords)) {
			int sortId = 0;
			for (CustomerLabelRecord record : labelRecords) {
				if (record.customerLabel != null) {
					record.customerLabel.sortId = sortId++;
				}
				if (CollectionUtils.isNotEmpty(record.childCustomerLabels)) {
					int childSortId = 0;
					for (CustomerLabelRecord childRecord : record.childCustomerLabels) {
						if (childRecord.customerLabel != null) {
							childRecord.customerLabel.sortId = childSortId++;
						}
					}
				}
			}
		}
	}

	public static class CustomerLabelRecord implements Serializable {
		private static final long serialVersionUID = 5455445051211677660L;

		// ids of the built-in state labels (negative)
		public final static int ID_OF_TRADE_STATE = -1;
		public final static int ID_OF_CUSTMSEA_ALLOC_STATE = -2;
		public final static int ID_OF_FOLLOW_STATE = -3;

		public CustomerLabel customerLabel;
		public boolean isChild = false;
		public List<CustomerLabelRecord> childCustomerLabels = new ArrayList<CustomerLabelRecord>();

		@Override
		public boolean equals(Object o) {
			boolean equal = false;
			if (o instanceof CustomerLabelRecord) {
				CustomerLabelRecord other = (CustomerLabelRecord) o;
				// Child records match by label name. A record whose own label is null, or whose
				// other label is null, is never equal.
				if (isChild) {
					if (customerLabel != null && other.customerLabel != null) {
						// Comparing writes an empty name into this label as a side effect.
						if (customerLabel.name == null) {
							customerLabel.name = "";
						}
						equal = customerLabel.name.equals(other.customerLabel.name);
					}
				} else {
					// Parent records match by label id through CustomerLabel.equals.
					if (customerLabel != null && other.customerLabel != null) {
						equal = customerLabel.equals(other.customerLabel);
					}
				}
			} else {
				// Arguments of any other type fall back to identity comparison.
				equal = super.equals(o);
			}
			return equal;
		}

		@Override
		public String toString() {
			if (customerLabel == null) {
				return "";
			}
			return customerLabel.name;
		}

		public String toLog() {
			// just for log
			String text = "";
			try {
				text = new Gson().toJson(this);
			} catch (Exception e) {
			}
			return text;
		}

	}

	public static class CustomerLabel implements Serializable {
		private static final long serialVersionUID = 635467623190032284L;

		public int id;
		public String name;
		public int sortId;

		public CustomerLabel(int id, String name) {
			this.id = id;
			this.name = name;
		}

		/**
		 * A null sortId leaves the default 0.
		 */
		public CustomerLabel(int id, String name, Integer sortId) {
			this.id = id;
			this.name = name;
			if (sortId != null) {
				this.sortId = sortId;
			}
		}

		@Override
		public String toString() {
			return "CustomerLabel{" +
					"id=" + id +
					", name='" + name + '\'' +
					", sortId=" + sortId +
					'}';
		}

		@Override
		public boolean equals(Object o) {
			boolean equals = false;
			if (o != null && o instanceof CustomerLabel) {
				try {
					// Only id is compared; name and sortId are ignored.
					equals = id == ((CustomerLabel) o).id;
				} catch (Exception e) {
				}
			}
			return equals;
		}
	}
}
