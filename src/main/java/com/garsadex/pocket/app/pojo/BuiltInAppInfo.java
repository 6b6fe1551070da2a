/*
 * Built-in app data that App keeps as serialized bytes. servertype is transient, so default
 * serialization skips it; writeObject appends it as an int after the default fields and readObject
 * must read it from that same position.
 */
package com.garsadex.pocket.app.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 内置应用信息
 */
public class BuiltInAppInfo implements Serializable {

	/**
	 * Fixed so stored bytes keep deserializing after the class changes.
	 */
	private static final long serialVersionUID = -3351723129189902555L;

	/**
	 * 服务器类型
	 */
	public transient int servertype;

	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.servertype = in.readInt();
	}

	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeInt(this.servertype);
	}

	@Override
	public String toString() {
		return "BuiltInAppInfo{" + "servertype=" + servertype + '}';
	}
}
