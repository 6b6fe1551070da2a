package com.garsadex.pocket.workflow.common;

/** Constants of the approval lists. */
public class WorkflowConstants {

	/** The lists the workflow server can be asked for, by their number in "queryType". */
	public enum QueryType {
		/** Waiting for my approval. */
		TODO(1),
		/** Approved by me. */
		HANDLED(2),
		/** Applied for by me. */
		SUBMIT(3),
		/** Copied to me. */
		COPYTO(4);

		public final int value;

		QueryType(int value) {
			this.value = value;
		}

		/** The type numbered value, or null. */
		public static QueryType fromValue(int value) {
			for (QueryType type : values()) {
				if (type.value == value) {
					return type;
				}
			}
			return null;
		}
	}
}
