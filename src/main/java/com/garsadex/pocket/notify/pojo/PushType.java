/*
 * Enum of push kinds, whose single constant is NOTIFY.
 */
package com.garsadex.pocket.notify.pojo;

public enum PushType {
	NOTIFY;
}
