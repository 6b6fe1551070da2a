/*
 * Abstract Callback adding onComplete; subclasses must implement it and deliver.
 */
package com.garsadex.pocket.common.callback;

/**
 * 只有完成的时候才调用，用在service和ui的亮点之间
 * 
 */
public abstract class CompletionCallback implements Callback {

	public abstract void onComplete();
}
