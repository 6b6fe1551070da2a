package com.garsadex.pocket.statistics.net;

/**
 * 上报一次功能使用统计 (the event key is sent as an H5/web-page use record, fire-and-forget).
 */
public class StatisticsReporter {

    public void report(String eventKey) {
        new OprtProto().reportWebpageUse(eventKey);
    }
}
