package com.garsadex.pocket.workattendance.net;

/**
 * 对一条打卡记录 (orderId) 的请求, 如补写异常原因.
 */
public class AttendanceOrderRequest {
    public long orderId;
}
