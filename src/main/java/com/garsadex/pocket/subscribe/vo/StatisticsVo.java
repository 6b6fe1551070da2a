/*
 * total is its own field, not derived from the size of persons.
 */
package com.garsadex.pocket.subscribe.vo;

import java.util.List;

/**
 * 按人统计的一页：各成员的统计行和合计数。
 */
public class StatisticsVo {
    public List<PersonStatisticsLineVo> persons;
    public int total;
}
