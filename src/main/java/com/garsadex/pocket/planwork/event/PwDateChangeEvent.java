/*
 * Event object carrying only a refresh flag; the no-argument constructor leaves refresh false.
 */
package com.garsadex.pocket.planwork.event;

/**
 * 日期变了 (过了零点) 或当天的排班有变, 排班首页据此重新加载当天数据.
 */
public class PwDateChangeEvent {

	/** 需要重新向服务端取当天数据. */
	public boolean refresh;

	public PwDateChangeEvent() {
	}

	public PwDateChangeEvent(boolean refresh) {
		this.refresh = refresh;
	}
}
