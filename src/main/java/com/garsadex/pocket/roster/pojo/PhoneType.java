/*
 * Wraps one phone number with Java serialization written by hand. id, value and type are all
 * transient: writeObject writes them in that order and readObject reads them back in the same
 * order. PhoneKind pairs each kind with a string resource and a numeric value from 1 to 4.
 */
package com.garsadex.pocket.roster.pojo;

import com.garsadex.pocket.common.pojo.BaseType;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PhoneType implements Serializable {

    public enum PhoneKind {
        MOBILE(R.string.mobilephone, 1),
        HOME(R.string.home, 2),
        WORK(R.string.work, 3),
        OFTEN(R.string.often, 4);

        private int labelRes;
        public int typeValue;

        PhoneKind(int labelRes, int typeValue) {
            this.labelRes = labelRes;
            this.typeValue = typeValue;
        }
    }

    private static final long serialVersionUID = -5416371163610185573L;
    /**
     * 号码的类型
     */
    public transient BaseType type;
    /**
     * 号码
     */
    public transient String value;
    /**
     * 号码的id
     */
    public transient int id;


    /**
     * Mirrors writeObject's order: int id, UTF value, then the type object. A type object of the
     * older model.pojo BaseType class is converted through toNew(). A null type leaves the field
     * null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        id = in.readInt();
        value = in.readUTF();
        Object o = in.readObject();
        if (o != null) {
            // 旧版本序列化的类型需转换为新类型
            if (o instanceof com.garsadex.pocket.model.pojo.BaseType) {
                type = ((com.garsadex.pocket.model.pojo.BaseType) o).toNew();
            } else {
                type = (BaseType) o;
            }
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(id);
        if (value != null) {
            out.writeUTF(value);
        } else {
            // writeUTF rejects null, so an empty string is written instead, and a null value reads
            // back as "".
            out.writeUTF("");
        }
        out.writeObject(type);

    }

}
