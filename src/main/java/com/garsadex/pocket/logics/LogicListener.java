package com.garsadex.pocket.logics;

/**
 * <br/> Description: 业务逻辑事件回调接口
 *
 */
public interface LogicListener {

	/** A logic's data changed; arg is the logic, result whether it succeeded. Runs on any thread. */
	default void onDataChanged(Object arg, boolean result) {
	}
}
