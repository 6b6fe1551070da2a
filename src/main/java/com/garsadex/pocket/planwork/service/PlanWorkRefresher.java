/*
 * Runs PlanWorkAutoSwitch.fetchDayData on a new thread named PlanWorkRefresher, so refresh returns
 * without waiting for the sync.
 */
package com.garsadex.pocket.planwork.service;

/**
 * 在后台向服务端同步当天的排班与打卡 (待办列表刷新时使用).
 */
public class PlanWorkRefresher {

	public void refresh() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PlanWorkAutoSwitch.fetchDayData();
			}
		}, "PlanWorkRefresher").start();
	}
}
