/*
 * Holds a list of ReplyNum entries, each giving the like count, the reply count and a liked flag
 * for one subid.
 */
package com.garsadex.pocket.legwork.dto;

import java.util.List;

/**
 * 评论数列表类
 */
public class ReplyNumList {
	public List<ReplyNum> items;

	public static class ReplyNum {
		public long subid;
		/**
		 * 喜欢数
		 */
		public int likeNum;
		/**
		 * 评论数
		 */
		public int replyNum;
		/**
		 * 是否喜欢了
		 */
		public boolean liked;

		public ReplyNum(Long subid, Integer likeNum, Integer replyNum, Boolean liked) {
			super();
			// Null arguments become 0 or false, e.g. (7L, null, 3, null) yields subid 7, likeNum
			// 0, replyNum 3 and liked false.
			this.subid = subid == null ? 0 : subid;
			this.likeNum = likeNum == null ? 0 : likeNum;
			this.replyNum = replyNum == null ? 0 : replyNum;
			this.liked = liked == null ? false : liked;
		}
	}
}
