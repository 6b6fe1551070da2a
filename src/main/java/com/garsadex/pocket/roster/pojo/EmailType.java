/*
 * Serializable email entry whose value and type are transient, so defaultWriteObject writes
 * nothing for them and both are written by hand: value as UTF, then type as an object.
 */
package com.garsadex.pocket.roster.pojo;

import java.io.Serializable;

public class EmailType implements Serializable {

    private static final long serialVersionUID = 695499837976994002L;

    public transient String value;

    public transient com.garsadex.pocket.roster.pojo.EmailType.EType type;

    public static enum EType {
        OFTEN,
        //最常用
        WORK,
        //工作
        PERSON //个人
    }

    private void writeObject(java.io.ObjectOutputStream stream)
            throws java.io.IOException {
        stream.defaultWriteObject();

        // writeUTF throws NullPointerException on a null value, so value must be set before
        // serializing.
        stream.writeUTF(value);
        stream.writeObject(type);
    }

    private void readObject(java.io.ObjectInputStream stream)
            throws java.io.IOException, ClassNotFoundException {
        stream.defaultReadObject();

        value = stream.readUTF();
        // A legacy EType from the pocket.model package is converted with toNew(); anything else is
        // cast to this EType, so null stays null.
        Object obj = stream.readObject();
        // older streams carry the legacy enum type
        if (obj instanceof com.garsadex.pocket.model.pojo.EmailType.EType) {
            type = ((com.garsadex.pocket.model.pojo.EmailType.EType) obj).toNew();
        } else {
            type = (EType) obj;
        }
    }
}
