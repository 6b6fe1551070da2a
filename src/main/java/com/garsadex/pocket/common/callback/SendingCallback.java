package com.garsadex.pocket.common.callback;

import java.util.List;

/**
 * 发送信息一个回调实现
 */
public class SendingCallback<T> implements SendingListener {

	/**
	 * 发送数据回调,默认为空方法，有需要时，根据需求改写子类
	 */
	public void onSendingDataCallback(List<T> data) {
		// do nothing
	}

	/**
	 * 默认不处理，有需要时，根据需求改写子类
	 */
	@Override
	public <T> void deliver(SendingInfo<T> info) {
	}

}
