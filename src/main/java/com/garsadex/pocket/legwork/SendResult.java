/*
 * Mutable payload with public fields and no logic; the defaults are 0 and false.
 */
package com.garsadex.pocket.legwork;

/**
 * 免费短信发送结果，经EventBus发出：serverId为记录的服务器id，success表示该记录是外勤。
 */
public class SendResult {
    public long serverId;
    public boolean success;
}
