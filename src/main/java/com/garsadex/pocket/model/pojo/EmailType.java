/*
 * Holds an email address with its category. Both fields are transient and are serialized by hand.
 * It converts itself and its category to the roster package's EmailType.
 */
package com.garsadex.pocket.model.pojo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class EmailType implements Serializable {

	/**
	 * Must stay fixed: a stored stream written under a different value fails to read.
	 */
	private static final long serialVersionUID = 695499837976994002L;

	public transient String value; // 邮箱地址
	public transient EType type; // 邮箱类别

	// 邮箱类别
	public enum EType {

		// 常用邮箱
		OFTEN,

		// 工作邮箱
		WORK,

		// 私人邮箱
		PERSON;

        /**
         * Maps each constant to the roster constant of the same name. Every constant has a case,
         * so default is reached only by a constant added without one.
         */
        public com.garsadex.pocket.roster.pojo.EmailType.EType toNew() {
            com.garsadex.pocket.roster.pojo.EmailType.EType rlt;
            switch (this) {
                case OFTEN:
                    rlt = com.garsadex.pocket.roster.pojo.EmailType.EType.OFTEN;
                    break;
                case WORK:
                    rlt = com.garsadex.pocket.roster.pojo.EmailType.EType.WORK;
                    break;
                case PERSON:
                    rlt = com.garsadex.pocket.roster.pojo.EmailType.EType.PERSON;
                    break;
                default:
                    rlt = null;
            }
            return rlt;
        }
	}

    /**
     * A null type stays null in the copy, and the address string is shared.
     */
    public com.garsadex.pocket.roster.pojo.EmailType toNew() {
        com.garsadex.pocket.roster.pojo.EmailType rlt = new com.garsadex.pocket.roster.pojo.EmailType();
        rlt.value = this.value;
        rlt.type = this.type == null ? null : this.type.toNew();
        return rlt;
    }

    /**
     * Reads the address, then the type, in the order writeObject writes them, after the default
     * data that defaultReadObject consumes.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        value = in.readUTF();
        type = (EType) in.readObject();
    }

    /**
     * writeUTF holds at most 65535 bytes of modified UTF-8, which bounds the address length.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeUTF(value);
        out.writeObject(type);
    }
}
