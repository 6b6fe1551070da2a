/*
 * A plain serializable pair of a month and its sales target amount, with no logic.
 */
package com.garsadex.pocket.salesopp.vo;

import java.io.Serializable;

/**
 * 某月的销售目标金额（元）
 */
public class SalesTargetVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 月份 1-12 */
    public int month;

    /** 目标金额（元） */
    public double price;

    public SalesTargetVo() {
    }
}
