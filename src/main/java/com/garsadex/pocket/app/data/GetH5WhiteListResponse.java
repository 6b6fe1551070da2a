/*
 * Host list with its version; the constructor stores the list as given and leaves version at 0
 * when null is passed.
 */
package com.garsadex.pocket.app.data;

import java.util.List;

public class GetH5WhiteListResponse {

	/**
	 * 应用主机筛选
	 */
	public List<String> hosts;

	/**
	 * 应用主机筛选版本号
	 */
	public int version;

	public GetH5WhiteListResponse(List<String> hosts, Integer version) {
		super();
		this.hosts = hosts;

		if (version != null) {
			this.version = version;
		}
	}

	@Override
	public String toString() {
		return "GetH5WhiteListResponse{hosts=" + hosts + ", version=" + version + '}';
	}
}
