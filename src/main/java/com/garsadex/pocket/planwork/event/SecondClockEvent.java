package com.garsadex.pocket.planwork.event;

/**
 * 补打卡 (异常说明) 的结果事件, 经 EventBus 发给打卡异常界面.
 */
public class SecondClockEvent {

	public boolean success;
	public int errorCode;
	public Object data; // 成功时为本次打卡 (PwClockInfoVo)

	@Override
	public String toString() {
		return "SecondClockEvent{success=" + success + ", errorCode=" + errorCode + ", data=" + data + "}";
	}
}
