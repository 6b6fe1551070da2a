/*
 * Base for logics that hold an Android Context and a LogicListener, keep child logics registered
 * through onFinished, and log errors through AppLogger under the name from getLogicName.
 */
package com.garsadex.pocket.logics;

import android.content.Context;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.util.LinkedList;

/**
 * <br/> Description: 业务逻辑基类。
 * 		  提供了android.content.Context引用，用于访问Android平台功能；也提供了一个Listener来向客户端通报事件
 * 
 */
public abstract class BaseLogic {

	protected Context context;
	
	protected LogicListener listener;
	
	/**
	 * Created on the first onFinished call; until then it is null, which runChildren allows for.
	 */
	private LinkedList<BaseLogic> children;
	
	/**
	 * 业务逻辑的构造函数
	 * @param context 提供给业务功能的application上下文环境
	 * @param listener 用于客户端向业务逻辑注册回调
	 */
	public BaseLogic(Context context, LogicListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * 配置当前业务逻辑
	 * @return 总是返回当前对象以便方法链式调用
	 */
	public BaseLogic configure() {
		return this;
	}
	
	/** 依次递归调用已注册的子逻辑的此方法 */
	public void runChildren() {
		if (children != null) {
			for (BaseLogic child : children) {
				// Recurses depth-first, in registration order.
				child.runChildren();
			}
		}
	}
	
	/** 子类通过调用此方法来注册其依赖的子逻辑 */
	protected void onFinished(BaseLogic child) {
		if (children == null) {
			children = new LinkedList<BaseLogic>();
		}
		children.add(child);
	}
	
	/** 子类可以覆写此方法以便提供详细的logcat Tag */
	protected String getLogicName() {
		return "Logic";
	}
	
	/** 提供通用的错误处理机制 */
	public void handleError(Throwable t) {
		String message = Log.getStackTraceString(t);
		// The whole stack trace is logged as one error message, tagged with the subclass's name.
		AppLogger.error(getLogicName(), message);
	}

}
