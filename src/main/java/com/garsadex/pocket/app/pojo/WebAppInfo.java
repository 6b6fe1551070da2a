/*
 * Web app link data that App keeps as serialized bytes: url and a link type, both transient and
 * written by hand after the default fields, url first and then type as an int.
 */
package com.garsadex.pocket.app.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * web应用信息
 */
public class WebAppInfo implements Serializable {

	public static final int TYPE_NORMAL = 0; // 普通应用链接
	public static final int TYPE_WEB_APP_STORE = 1; // 应用商店

	private static final long serialVersionUID = -8369362657977031362L;
	/**
	 * url网址
	 */
	public transient String url;
	public transient int type; // 链接类型，见TYPE_*


	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.url = (String) in.readObject();
		// Only the type read is guarded: if it fails with an IOException, type stays 0, which
		// equals TYPE_NORMAL, while a failure reading url still propagates.
		try {
			this.type = in.readInt();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(this.url);
		out.writeInt(this.type);

	}


	@Override
	public String toString() {
		return "WebAppInfo{" + "url='" + url + '\''   +"type='" + type +'\''+  '}';
	}
}
