/*
 * Third-party app data that App keeps as serialized bytes. All four fields are transient strings
 * written by hand after the default fields in the order downloadUrl, jumpInfo, packetName, action,
 * and readObject reads them back in that same order.
 */
package com.garsadex.pocket.app.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ThirdAppInfo implements Serializable {
	private static final long serialVersionUID = -8369362657977031363L;
	/** 第三方应用下载路径 */
	public transient String downloadUrl;

	/** 跳转信息 */
	public transient String jumpInfo;

	/** 第三方包名 */
	public transient String packetName;

	/**
	 * Not filled by AppConverter.toApp, so it stays null for apps converted from a server message.
	 */
	public transient String action;

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Read errors are printed, not thrown; fields after the failing read stay null.
		try {
			this.downloadUrl = (String) in.readObject();
			this.jumpInfo = (String) in.readObject();
			this.packetName = (String) in.readObject();
			this.action = (String) in.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		try {
			out.writeObject(this.downloadUrl);
			out.writeObject(this.jumpInfo);
			out.writeObject(this.packetName);
			out.writeObject(this.action);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String toString() {
		return "ThirdAppInfo{" + "downloadUrl='" + downloadUrl + '\'' + ", jumpInfo='" + jumpInfo + '\'' + ", packetName='"
				+ packetName + '\'' + ", action='" + action + '\'' + '}';
	}
}
