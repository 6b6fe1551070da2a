/*
 * NET is declared first at ordinal 0 and NO_NET second at 1, which matters wherever an ordinal is
 * stored.
 */
package com.garsadex.pocket.customer.pojo;

/**
 * 客户网络工作模式：在线、离线。
 */
public enum NetworkMode {

	NET, NO_NET
}
