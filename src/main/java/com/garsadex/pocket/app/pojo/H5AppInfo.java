/*
 * H5 app download data that App keeps as serialized bytes. Every field is transient and written by
 * hand after the default fields, so readObject must read in exactly the order writeObject writes:
 * url, serverType, clientVersion, isDownloaded, md5. AppConverter.toApp always sets isDownloaded
 * to false.
 */
package com.garsadex.pocket.app.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * H5应用
 */
public class H5AppInfo implements Serializable {
	private static final long serialVersionUID = -8369362657977031362L;
	/**
	 * 该H5应用的下载路径
	 */
	public transient String url;

	/**
	 * 服务器类型
	 */
	public transient int serverType;

	/**
	 * 客户端版本
	 */
	public transient String clientVersion;

	/**
	 * 客户端是否已经下载该H5应用
	 */
	public transient boolean isDownloaded;

	/**
	 * 该H5应用压缩包MD5字符串
	 */
	public transient String md5;

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// An IOException or ClassNotFoundException here is printed, not thrown, so a stream that
		// ends early leaves the unread fields at null, 0 or false.
		try {
			this.url = (String) in.readObject();
			this.serverType = in.readInt();
			this.clientVersion = (String) in.readObject();
			this.isDownloaded = in.readBoolean();
			this.md5 = (String) in.readObject();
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
			out.writeObject(this.url);
			out.writeInt(this.serverType);
			out.writeObject(this.clientVersion);
			out.writeBoolean(this.isDownloaded);
			out.writeObject(this.md5);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String toString() {
		return "H5AppInfo{" + "serverType=" + serverType + ", clientVersion='" + clientVersion + '\'' + '}';
	}
}
