/*
 * Runs caller-supplied work on AsyncJob instances and sends its start and result to callbacks held
 * in a TaskParams. executeOn wraps the BackgroundTask, SuccessCallback and ResultCallback in an
 * anonymous AsyncJob, records it in runningTasks and picks an executor from the serial and
 * parallel flags. Each job removes itself from the set in onPostExecute, and runChildren cancels
 * every job still recorded. The callback classes make Runnable.run a final empty method, so their
 * behaviour comes only from their typed methods.
 */
package com.garsadex.pocket.logics;

import android.content.Context;

import com.garsadex.pocket.job.AsyncJob;

import java.util.HashSet;
import java.util.Set;

/**
 * <br/> Description: 包含异步操作的业务逻辑
 *
 * @param <Params>后台计算参数类型
 * @param <Progress>后台计算进度类型，如果无进度更新，使用{@link Void}
 * @param <Result>后台计算结果类型
 */
public class AsyncLogic<Params, Progress, Result> extends BaseLogic {
	
	/**
	 * Jobs started by executeOn that have not yet finished onPostExecute; runChildren cancels
	 * them.
	 */
	private Set<AsyncJob<Params, Progress, Result>> runningTasks = new HashSet<AsyncJob<Params,Progress,Result>>();

	/** 配置当前业务逻辑 */
	public AsyncLogic<Params, Progress, Result> setup() {
		// Calls BaseLogic.configure through super, so routing configure to setup does not recurse.
		super.configure();
		return this;
	}
	
	@Override
	public BaseLogic configure() {
		return setup();
	}
	
	/**
	 * @param context
	 * @param listener
	 * @see {@link BaseLogic#BaseLogic(Context, LogicListener)}
	 */
	public AsyncLogic(Context context, LogicListener listener) {
		super(context, listener);
	}
	
	/** 
	 * 执行某项耗时操作
	 * @param params 操作实体参数
	 */
	public void execute(final TaskParams<Params, Progress, Result> params, 
			final Params... param) {
		// The client is null, so doInBackground and both callbacks receive null as their client
		// argument.
		executeOn(params, null, param);
	}
	
	/**
	 * 在某个特定目标上执行耗时操作
	 * @param params 参数实体
	 * @param client 客户端目标，默认传递给异步操作管理
	 * @param param 操作参数
	 */
	public void executeOn(final TaskParams<Params, Progress, Result> params,
			final Object client, final Params... param) {
		AsyncJob<Params, Progress, Result> task = new AsyncJob<Params, Progress, Result>() {
			@Override
			protected Result doInBackground(Params... p) {
				// With no BackgroundTask the job does no work and yields null, and that null still
				// reaches resultCallback.
				return params.backgroundTask != null ? 
						params.backgroundTask.doInBackground(client, p) : 
						null;
			}
			
			@Override
			protected void onPreExecute() {
				// successCallback fires here, before the background step starts; without one, the
				// inherited onPreExecute runs instead.
				if (params.successCallback != null) {
					params.successCallback.onSuccess(client);
				} else {
					super.onPreExecute();
				}
			}
			
			@Override
			protected void onPostExecute(Result result) {
				if (params.resultCallback != null) {
					params.resultCallback.onResult(client, result);
				} else {
					super.onPostExecute(result);
				}
				
				// The job is removed after the result callback, so it still counts as running
				// while that callback executes.
				runningTasks.remove(this);
			}
		};
		runningTasks.add(task);
		// serial wins when both flags are set; the four-argument TaskParams leaves serial false,
		// so parallel=false goes to DEFAULT_EXECUTOR and parallel=true to plain execute.
		if (params.serial) {
			task.executeOnExecutor(AsyncJob.SERIAL_EXECUTOR, param);
		} else if (params.parallel) {
			task.execute(param);
		} else {
			task.executeOnExecutor(AsyncJob.DEFAULT_EXECUTOR, param);
		}
	}
	
	@Override
	public void runChildren() {
		// Children are handled first, then every job still in runningTasks is cancelled with true
		// passed to cancel.
		super.runChildren();
		
		if (!runningTasks.isEmpty()) {
			for (AsyncJob<Params, Progress, Result> task : runningTasks) {
				task.cancel(true);
			}
		}
	}
	
	/** 封装耗时操作参数的实体对象 */
	public static class TaskParams<Params, Progress, Result> {
		public SuccessCallback successCallback;
		public BackgroundTask<Params, Result> backgroundTask;
		public ResultCallback<Result> resultCallback;
		public boolean parallel;
		public boolean serial;
		public TaskParams(SuccessCallback successCallback, 
				BackgroundTask<Params, Result> backgroundTask,
				ResultCallback<Result> resultCallback, boolean serial, boolean parallel) {
			this.successCallback = successCallback;
			this.backgroundTask = backgroundTask;
			this.resultCallback = resultCallback;
			this.serial = serial;
			this.parallel = parallel;
		}
		public TaskParams(SuccessCallback successCallback, 
				BackgroundTask<Params, Result> backgroundTask,
				ResultCallback<Result> resultCallback, boolean parallel) {
			this.successCallback = successCallback;
			this.backgroundTask = backgroundTask;
			this.resultCallback = resultCallback;
			this.parallel = parallel;
		}
	}
	
	/** 无结果的回调 */
	public static abstract class SuccessCallback implements Runnable {
		/** 封死此方法，子类只能通过复写另外参数的{@link #onSuccess(Object)}方法来定义回调操作 */
		@Override
		public final void run() {}
		/** 回调客户端行为 */
		public abstract void onSuccess(Object client);
	}
	
	/** 任务结果回调 */
	public static abstract class ResultCallback<Result> implements Runnable {
		/** 封死此方法，子类只能通过复写另外参数的{@link #onResult(Object, Object)}方法来定义任务返回后的回调操作 */
		@Override
		public final void run() {}
		/** 回调客户端任务执行返回结果操作 */
		public abstract void onResult(Object client, Result result);
	}
	
	/** 任务执行体接口 */
	public static abstract class BackgroundTask<Params, Result> implements Runnable {
		/** 封死此方法，子类只能通过复写另外参数的{@link #doInBackground(Object, Object...)}方法来定义任务体操作 */
		@Override
		public final void run() {}
		/** 在后台执行指定逻辑 */
		public abstract Result doInBackground(Object client, Params... param);
	}
	
	/** 事务操作整体返回包装体 */
	public static class TaskStatus {
		public boolean failed;
		public Throwable error;
		/**
		 * Marks the status failed and keeps the cause; nothing in this class sets failed back to
		 * false.
		 */
		public void setError(Throwable e) {
			failed = true;
			error = e;
		}
	}
	
	/** 带类型参数的事务返回包装体 */
	public static class TaskResult<T> extends TaskStatus {
		
	}

}
