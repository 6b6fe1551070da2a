/*
 * Phone number entry for the contacts module, holding an id, the number text and a BaseType
 * category. All three fields are transient, so Java serialization goes entirely through the custom
 * writeObject and readObject, whose orders must match.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 电话类型，手机号码类型
 * 联系人模块
 */
public class PhoneType implements Serializable {

    public transient int id;
    public transient String value;
    public transient BaseType type;

    private static final long serialVersionUID = -5416371163610185573L;

    public com.garsadex.pocket.roster.pojo.PhoneType toNew() {
        com.garsadex.pocket.roster.pojo.PhoneType newType = new com.garsadex.pocket.roster.pojo.PhoneType();
        newType.value = this.value;
        newType.type = this.type.toNew();
        return newType;
    }

    /**
     * Reads the id, value and type in the order writeObject wrote them; a null type leaves the
     * field null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        id = in.readInt();
        value = in.readUTF();
        Object obj = in.readObject();
        if (obj != null) {
            type = (BaseType) obj;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(this.id);
        // writeUTF cannot take null, so a missing value is written as an empty string and comes
        // back empty rather than null.
        if (value != null) {
            out.writeUTF(value);
        } else {
            out.writeUTF("");
        }
        out.writeObject(type);
    }
}
