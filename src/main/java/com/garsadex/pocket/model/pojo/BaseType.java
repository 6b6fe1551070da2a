/*
 * Holds a name and a carrier that Java serialization carries only through the custom hooks, since
 * both fields are transient; toNew copies them into the common BaseType.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.Serializable;

public class BaseType implements Serializable {

	private static final long serialVersionUID = 7854659970953939723L;

	public transient String name;
	public transient String carrier;

	public com.garsadex.pocket.common.pojo.BaseType toNew(){
		com.garsadex.pocket.common.pojo.BaseType baseType = new com.garsadex.pocket.common.pojo.BaseType();
		baseType.name = name;
		baseType.carrier = carrier;
		return baseType;
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		name = in.readUTF();
		carrier = in.readUTF();
	}

	private void writeObject(java.io.ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Null is written as "", so readUTF always finds a value and a null comes back as an empty
		// string.
		if(name != null){
			out.writeUTF(name);
		}else{
			out.writeUTF("");
		}
		if(carrier != null){
			out.writeUTF(carrier);
		}else{
			out.writeUTF("");
		}
	}
}
