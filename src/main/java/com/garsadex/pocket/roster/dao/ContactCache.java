/*
 * Converts the extra data of contacts and groups to and from Java serialization bytes held in
 * their blob fields. The before-save methods encode contactBlob or groupBlob into blob. The
 * after-load methods decode blob back only while the object field is still empty, so repeated
 * loads don't decode twice. Failures are logged and leave the fields as they were.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 联系人、部门的附加数据（电话、邮箱、扩展属性；部门的上下级 id）以序列化字节存在 blob 列里，
 * 这里在保存前写入、读出后还原。
 */
public final class ContactCache {
    private static final String TAG = "ContactCache";

    private ContactCache() {
    }

    private static byte[] toBytes(Serializable obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            AppLogger.error(TAG, "serialize: " + e);
            // Null tells the callers to keep the previous blob bytes rather than store a broken
            // value.
            return null;
        }
    }

    private static Object fromBytes(byte[] bytes) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return ois.readObject();
            } finally {
                // Closing in finally releases the stream even when readObject throws.
                ois.close();
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "deserialize: " + e);
        } catch (ClassNotFoundException e) {
            AppLogger.error(TAG, "deserialize: " + e);
        }
        // Any read or class-lookup failure yields null, which the callers treat as nothing
        // decoded.
        return null;
    }

    /** 保存前：contactBlob 写入 blob 列 */
    public static void beforeSave(Contact contact) {
        if (contact != null && contact.contactBlob != null) {
            byte[] bytes = toBytes(contact.contactBlob);
            if (bytes != null) {
                contact.blob = bytes;
            }
        }
    }

    /** 读出后：blob 列还原为 contactBlob（已有则不动） */
    public static void afterLoad(Contact contact) {
        // Without the empty-array check, ObjectInputStream would throw while reading the stream
        // header and log an error on every load.
        if (contact == null || contact.contactBlob != null || contact.blob == null || contact.blob.length == 0) {
            return;
        }
        Object o = fromBytes(contact.blob);
        // The instanceof check ignores bytes that decode to some other type, as well as the null
        // from a failed decode, leaving contactBlob null.
        if (o instanceof Contact.ContactBlob) {
            contact.contactBlob = (Contact.ContactBlob) o;
        }
    }

    /** 部门读出后：blob 列还原为 groupBlob（已有则不动） */
    public static void cacheGroup(Group group) {
        if (group == null || group.groupBlob != null || group.blob == null || group.blob.length == 0) {
            return;
        }
        Object o = fromBytes(group.blob);
        if (o instanceof Group.GroupBlob) {
            group.groupBlob = (Group.GroupBlob) o;
        }
    }

    /** 部门保存前：groupBlob 写入 blob 列 */
    public static void beforeSaveGroup(Group group) {
        if (group != null && group.groupBlob != null) {
            byte[] bytes = toBytes(group.groupBlob);
            if (bytes != null) {
                group.blob = bytes;
            }
        }
    }
}
