package com.garsadex.pocket.common.callback;

import java.util.List;

public interface Callback {

	/**
	 * Called once with the outcome; error decides which fields are meaningful.
	 */
	public <T> void deliver(final CallbackInfo<T> info);

	public class CallbackInfo<T> {
		/**
		 * 接口处理错误，调用onError而不是onSuccess
		 */
		public boolean error = false;
		
		/**
		 * 错误码
		 */
		public int errorCode;
		
		/**
		 * 如果只需要一个结果，则使用data成员
		 */
		public T data;

		/**
		 * 如果有很多结果，则使用此一数组
		 */
		public List<T> dataList;
		
		/**
		 * 总数
		 */
		public int total;
		
		/**
		 * total is not included in this text.
		 */
		public String toString() {
			return "CallbackInfo{" +
					" bError=" + error + 
					", errorCode=" + errorCode +
					", mT=" + data +
					", mTs=" + dataList +
					"}";
		}
	}

	/**
	 * The outcome in the form some listeners read it: hasError, errorCode, and data or list.
	 */
	public class Result<T> {
		public boolean hasError;

		public int errorCode;

		public T data;

		public List<T> list;

		public Result() {
		}

		public Result(CallbackInfo<T> info) {
			if (info != null) {
				hasError = info.error;
				errorCode = info.errorCode;
				data = info.data;
				list = info.dataList;
			}
		}
	}

}
