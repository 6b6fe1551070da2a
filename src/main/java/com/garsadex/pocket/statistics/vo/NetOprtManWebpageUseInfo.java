/*
 * Holds one webpage-view record as public fields: identifier, platform, device, version, network
 * mode, page key and URL.
 */
package com.garsadex.pocket.statistics.vo;

/**
 * 网页浏览使用信息
 */
public class NetOprtManWebpageUseInfo {

	public String identifier;
	public Integer platform;// 平台信息
	public String device;
	public String version;
	public String network;// 当前网络模式
	/**
	 * 浏览的网页key
	 */
	public String webpagekey;
	public String url;// 浏览的网页URL
}
