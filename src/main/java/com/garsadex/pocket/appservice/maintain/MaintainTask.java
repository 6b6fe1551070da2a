/*
 * The base class for maintenance units: run is final and wraps doWork with start and end debug
 * logs that carry getTaskName. Although subclasses extend Thread, MaintainService submits them to
 * an executor as Runnables.
 */
package com.garsadex.pocket.appservice.maintain;

import com.garsadex.pocket.log.AppLogger;

/**
 * Description:数据维护任务的基类
 */

public abstract class MaintainTask extends Thread {

	/**
	 * @return 返回Task的职责 从而便于Log记录
	 */
	protected abstract String getTaskName();

	/**
	 * 执行任务的定义
	 */
	protected abstract void doWork();

	@Override
	public final void run() {
		super.run();
		AppLogger.debug("maintain", "维护单元任务开始, class=" + getTaskName());

		doWork();

		AppLogger.debug("maintain", "维护单元任务结束, class=" + getTaskName());
	}
}
