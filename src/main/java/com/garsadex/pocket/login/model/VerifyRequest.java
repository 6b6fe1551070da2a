/*
 * Holds the ticket-verification inputs; version name and device uid are filled from the
 * application at construction.
 */
package com.garsadex.pocket.login.model;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;

public class VerifyRequest {
	public long did;
	public long pid;
	public byte[] ticket;
	/** 当前登录账号；只给了账号（pid 为 0）时按当前登录人认证 */
	public String account;
	/**
	 * Sent as the request's client_version.
	 */
	public String clientVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());
	// 终端唯一id
	public String uniqueCode = DeviceUidUtils.getUid(MoaApplication.getInstance2());
}
