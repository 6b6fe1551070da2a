package com.garsadex.pocket.notify.pojo;

/**
 * Notice stores this by ordinal and parcels it by name. Neither the order nor the names can change
 * freely.
 */
public enum ReadStatus {
	// 已读
	YES,
	// 未读
	NO;
}
