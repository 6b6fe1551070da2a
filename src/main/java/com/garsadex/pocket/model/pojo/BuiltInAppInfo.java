/*
 * Wraps a transient servertype that the custom hooks write and read as a single int after the
 * default fields; toNew copies it into the app-package BuiltInAppInfo.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.Serializable;

public class BuiltInAppInfo implements Serializable {

	private static final long serialVersionUID = -3351723129189902555L;
	public transient int servertype;

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		servertype = in.readInt();
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// readObject must read exactly this one int, in this position.
		out.writeInt(servertype);
	}

	/**
	 * 转成新的内置应用app Info
	 */
	public com.garsadex.pocket.app.pojo.BuiltInAppInfo toNew(){
		com.garsadex.pocket.app.pojo.BuiltInAppInfo builtInAppInfo = new com.garsadex.pocket.app.pojo.BuiltInAppInfo();
		builtInAppInfo.servertype = servertype;
		return builtInAppInfo;
	}
}
