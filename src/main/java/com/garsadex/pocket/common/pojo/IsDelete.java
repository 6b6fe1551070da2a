/*
 * Soft-delete flag, stored by BaseModel as its name, defaulting to NO.
 */
package com.garsadex.pocket.common.pojo;

public enum IsDelete {
	NO, YES
}
