/*
 * An Android service that, on each start command, queues the four maintenance tasks on a new
 * single-thread executor so they run one after another in array order, then records the work time
 * in MaintainThrottle and returns START_NOT_STICKY.
 */
package com.garsadex.pocket.appservice.maintain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description:数据维护服务，在单线程中依次执行各维护任务
 */
public class MaintainService extends Service {

	private ExecutorService executor;

	public MaintainTask[] getTasks() {
		return new MaintainTask[] {
				new MaintainMomentTask(),
				new MaintainNotifyTask(),
				new MaintainImTask(),
				new MaintainReplyTask()
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		runTasks();

		// Recorded when the tasks are queued, not when they finish, so the one-day throttle counts
		// from this point even if a task later fails.
		MaintainThrottle.recordWorkTime();
		return Service.START_NOT_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void runTasks() {

		// shutdown lets a previous executor finish its queued tasks while accepting no new ones,
		// so an earlier run can still be working while the new run starts.
		if (executor != null && !executor.isShutdown()) {
			executor.shutdown();
		}
		executor = Executors.newSingleThreadExecutor();
		MaintainTask[] maintainTasks = getTasks();
		if (maintainTasks != null) {
			for (MaintainTask task : maintainTasks) {
				executor.execute(task);
			}
		}
	}
}
