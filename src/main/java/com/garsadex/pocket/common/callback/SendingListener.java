package com.garsadex.pocket.common.callback;

import java.util.List;

/**
 * 发信息的回调接口
 */
public interface SendingListener {

	/**
	 * 发送信息的回调
	 * 
	 * @param info
	 *            包含当前数据所处的状态(本地库接口成功回调或真实发送接口回调)
	 */
	public <T> void deliver(final SendingInfo<T> info);

	public static class SendingInfo<T> {

		/**
		 * 当前信息的数据状态
		 */
		public SendingChannel channel;

		/**
		 * 相应状态信息的真实数据
		 */
		public T data;
		/**
		 * Used when the callback carries several items rather than a single data value.
		 */
		public List<T> dataList;

		/**
		 * 错误码
		 */
		public int errorCode;

		/**
		 * 是否有错，若有则进入错误回调
		 */
		public boolean error = false;

		/**
		 * The same state under the names some listeners read (isError as error, source as
		 * channel, list as dataList); whoever fills the info sets the names its listener reads.
		 */
		public boolean isError;

		public SendingChannel source;

		public List<T> list;
	}

	/**
	 * 回调数据类型的说明
	 */
	public static enum SendingChannel {
		/**
		 * LOCALE marks the local store callback, NET the real network send.
		 */
		LOCALE, NET
	}

}
