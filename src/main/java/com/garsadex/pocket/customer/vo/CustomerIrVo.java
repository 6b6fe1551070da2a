/*
 * A plain holder for a follow-up count and token, with a toString that lists both.
 */
package com.garsadex.pocket.customer.vo;

/**
 * 客户跟进vo
 *
 */
public class CustomerIrVo {
    public int count;
    public long token;

    @Override
    public String toString() {
        return "CustomerIrVo{" + "count=" + count + ", token=" + token + '}';
    }
}
