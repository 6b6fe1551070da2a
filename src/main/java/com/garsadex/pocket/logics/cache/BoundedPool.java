/*
 * Hands out items from a FIFO free queue while fewer than limit are recorded as active. Items
 * enter the queue only through release, and discard removes an item from the active list. limit is
 * set only where it is declared, to 1.
 */
package com.garsadex.pocket.logics.cache;

import android.content.Context;

import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;

import java.util.LinkedList;
import java.util.List;

/**
 * <br/> Description: 有边界的资源池，提供资源的申请、释放。
 * 	      当所有资源均已被占用时，不再分配任何资源；同时，当有资源释放后，仍然会分配尽量多的新资源以最大化资源的利用
 *
 */
public class BoundedPool<T> extends BaseLogic {

	public BoundedPool(Context context, LogicListener listener) {
		super(context, listener);
	}

	@Override
	public BaseLogic configure() {
		return chain();
	}
	/** 配置当前业务逻辑 */
	public BoundedPool<T> chain() {
		super.configure();
		return this;
	}
	
	/** 资源上限 */
	private int limit = 1;
	
	/** 已经分配出去的资源 */
	private List<T> active = new LinkedList<T>();
	/** 未分配出去的资源 */
	private LinkedList<T> pool = new LinkedList<T>();
	
	/**
	 * 申请一个资源
	 * @return 申请到的资源，没有则返回<code>null</code>
	 */
	public T acquire() {
		T t = null;
		if (active.size() < limit) {
			// pollFirst gives null on an empty queue, and then nothing is recorded as active.
			t = pool.pollFirst();
			if (t != null) {
				active.add(t);
			}
		}
		return t;
	}
	/**
	 * 释放一个资源
	 * @param t 待释放的资源
	 * @return 重新分配出去的资源
	 */
	public T release(T t) {
		pool.offerLast(t);
		return acquire();
	}
	/** 丢弃一个资源 */
	public void discard(T t) {
		active.remove(t);
	}
	/**
	 * 替换一个资源
	 * @param t 待替换的资源
	 * @return 替换后的资源
	 */
	public T replace(T t) {
		// Dropping t first frees its active slot, so the following acquire can hand out the head
		// of the queue.
		discard(t);
		return acquire();
	}
	/** 清空所有未分配的资源 */
	public void clear() {
		pool.clear();
	}

}
