package com.garsadex.pocket.notify.pojo;

/**
 * Vote kinds; Vote stores them by ordinal, so keep this order.
 */
public enum VoteType {
	SINGLE,
	MULTIPLE;
}
