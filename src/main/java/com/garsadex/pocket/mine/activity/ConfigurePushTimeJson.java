/*
 * Plain holder for a notification time window's start and end hour and minute.
 */
package com.garsadex.pocket.mine.activity;

/**
 * @ClassName: ConfigurePushTimeJson
 * @Description: 生成消息通知设置时间
 */
public class ConfigurePushTimeJson{
    public int startHour;
    public int startMin;
    public int endHour;
    public int endMin;
}
