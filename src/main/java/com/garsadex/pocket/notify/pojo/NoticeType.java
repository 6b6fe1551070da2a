package com.garsadex.pocket.notify.pojo;

/**
 * Notice stores this as ENUM_INTEGER, by ordinal. Swapping SUBJECT and NOTICE changes what stored
 * rows mean.
 */
public enum NoticeType {
	// 话题
	SUBJECT,
	// 通知
	NOTICE;
}
