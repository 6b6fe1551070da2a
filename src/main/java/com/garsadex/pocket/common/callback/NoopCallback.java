/*
 * Callback that ignores every delivered info, success or error alike.
 */
package com.garsadex.pocket.common.callback;

/**
 * 空的实现，不处理任何错误
 * 
 */
public class NoopCallback implements Callback {

	@Override
	public <T> void deliver(final CallbackInfo<T> info) {
		// do nothing
	}
}
