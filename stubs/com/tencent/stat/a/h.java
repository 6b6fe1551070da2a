package com.tencent.stat.a;

/**
 * Stands for the Tencent MTA statistics SDK v1 (com.tencent.stat), which no registry serves: the
 * device's user record; a() the user id, b() the device's MAC address.
 */
public class h {
	private final String uid;
	private final String mac;

	public h(String uid, String mac) {
		this.uid = uid;
		this.mac = mac;
	}

	public String a() {
		return uid;
	}

	public String b() {
		return mac;
	}
}
