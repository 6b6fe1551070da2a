/*
 * Holds one list of reply details shared across the process. getReplies hands out a fresh copy, so
 * changing the returned list leaves the cache untouched. setReplies replaces the whole content,
 * and a null argument leaves the cache empty.
 */
package com.garsadex.pocket.reply;

import com.garsadex.pocket.reply.vo.ReplyDetailVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 评论缓存
 */
public class ReplyCache {

	private static List<ReplyDetailVo> replies = new ArrayList<ReplyDetailVo>();
	private static ReadWriteLock lock = new ReentrantReadWriteLock(true); // 使用公平锁;

	public static synchronized List<ReplyDetailVo> getReplies() {
		lock.readLock().lock(); // read lock加锁
		// Copying under the read lock means a later setReplies call cannot alter a list that was
		// already handed out.
		List<ReplyDetailVo> newArray = new ArrayList<ReplyDetailVo>(replies);
		lock.readLock().unlock();
		return newArray;
	}

	public static synchronized void setReplies(List<ReplyDetailVo> list) {
		lock.writeLock().lock(); // write lock加锁
		replies.clear();
		if (null != list) {
			replies.addAll(list);
		}
		lock.writeLock().unlock(); // write lock解锁
	}

}
