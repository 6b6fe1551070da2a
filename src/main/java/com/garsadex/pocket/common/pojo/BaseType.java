/*
 * Two-string holder whose fields are transient and written by hand: writeObject writes name then
 * carrier, with null as "", and readObject reads them in that order, so a null comes back as "".
 */
package com.garsadex.pocket.common.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 公司和部门类型字段封装
 */
public class BaseType implements Serializable {

	private static final long serialVersionUID = 7854659970953939723L;

	public transient String carrier;
	public transient String name;

	private void readObject(java.io.ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		this.name = s.readUTF();
		this.carrier = s.readUTF();
	}

	private void writeObject(java.io.ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		if (name != null) s.writeUTF(name);
		else s.writeUTF("");
		if (carrier != null) s.writeUTF(carrier);
		else s.writeUTF("");
	}

}
