/*
 * Holds a contact's serialized blob of phone, email and extension lists, plus the extension entry
 * type. Each has custom serialization hooks and a toNew that converts it into the roster package's
 * Contact classes. The blob writes its three lists as objects after the default fields and reads
 * them back in the same order. Each ContactExtendData writes its name, data and key after its
 * defaults.
 */
package com.garsadex.pocket.model.pojo;

import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Contact {

    public static class ContactBlob implements Serializable {

        private static final long serialVersionUID = 8330196720276007993L;

        /**
         * These transient lists travel only through writeObject and readObject below.
         */
        public transient List<PhoneType> phoneTypeList;
        public transient List<EmailType> emailTypeList;
        public transient List<ContactExtendData> contactExtendDataList;

        public com.garsadex.pocket.roster.pojo.Contact.ContactBlob toNew() {
            com.garsadex.pocket.roster.pojo.Contact.ContactBlob contactBlob = new com.garsadex.pocket.roster.pojo.Contact.ContactBlob();
            // A null list stays null in the result, and null elements are skipped, so a list of
            // [a, null, b] converts to two entries.
            if (phoneTypeList != null) {
                ArrayList<com.garsadex.pocket.roster.pojo.PhoneType> phoneTypes = new ArrayList<com.garsadex.pocket.roster.pojo.PhoneType>();
                for (PhoneType phoneType : phoneTypeList) {
                    if (phoneType != null) {
                        phoneTypes.add(phoneType.toNew());
                    }
                }
                contactBlob.phoneTypeList = phoneTypes;
            }

            if (emailTypeList != null) {
                ArrayList<com.garsadex.pocket.roster.pojo.EmailType> phoneTypes = new ArrayList<com.garsadex.pocket.roster.pojo.EmailType>();
                for (EmailType emailType : emailTypeList) {
                    if (emailType != null) {
                        phoneTypes.add(emailType.toNew());
                    }
                }
                contactBlob.emailTypeList = phoneTypes;
            }

            if (contactExtendDataList != null) {
                ArrayList<com.garsadex.pocket.roster.pojo.Contact.ContactExtendData> phoneTypes = new ArrayList<com.garsadex.pocket.roster.pojo.Contact.ContactExtendData>();
                for (ContactExtendData contactExtendData : contactExtendDataList) {
                    if (contactExtendData != null) {
                        phoneTypes.add(contactExtendData.toNew());
                    }
                }
                contactBlob.contactExtendDataList = phoneTypes;
            }
            return contactBlob;
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
            in.defaultReadObject();
            // A null read leaves the transient field null; writeObject below always stores a list,
            // empty rather than null.
            Object obj = in.readObject();
            if (obj != null) {
                phoneTypeList = (List<PhoneType>) obj;
            }

            obj = in.readObject();
            if (obj != null) {
                emailTypeList = (List<EmailType>) obj;
            }

            // When a stream's custom data ends after the email list, readObject throws
            // OptionalDataException here; it is logged and contactExtendDataList stays null.
            try {
                obj = in.readObject();
                if (obj != null) {
                    contactExtendDataList = (List<ContactExtendData>) obj;
                }
            } catch (java.io.OptionalDataException e) {
                AppLogger.error("exception", Log.getStackTraceString(e));
            }

        }

        private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // Each null list is written as an empty ArrayList, so after a round trip it reads back
            // as empty rather than null.
            if (phoneTypeList != null) {
                out.writeObject(phoneTypeList);
            } else {
                out.writeObject(new ArrayList<PhoneType>());
            }

            if (emailTypeList != null) {
                out.writeObject(emailTypeList);
            } else {
                out.writeObject(new ArrayList<EmailType>());
            }

            if (contactExtendDataList != null) {
                out.writeObject(contactExtendDataList);
            } else {
                out.writeObject(new ArrayList<ContactExtendData>());
            }
        }
    }

    public static class ContactExtendData implements Serializable {

        private static final long serialVersionUID = 4580968873207657758L;

        public String name;
        public byte[] data;
        public String key;

        /**
         * The data array is shared with the new object, not copied.
         */
        public com.garsadex.pocket.roster.pojo.Contact.ContactExtendData toNew() {
            com.garsadex.pocket.roster.pojo.Contact.ContactExtendData contactExtendData = new com.garsadex.pocket.roster.pojo.Contact.ContactExtendData();
            contactExtendData.name = name;
            contactExtendData.data = data;
            contactExtendData.key = key;
            return contactExtendData;
        }

        private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
            in.defaultReadObject();
            // This explicit value replaces the one defaultReadObject already filled in for the
            // non-transient name.
            name = in.readUTF();
            Object obj = in.readObject();
            if (obj != null) {
                data = (byte[]) (byte[]) obj;
            }
            key = in.readUTF();
        }

        private void writeObject(java.io.ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            // Writing changes this object: a null name or key is set to "" before writing, since
            // writeUTF needs a non-null string.
            if (name == null) {
                name = "";
            }
            out.writeUTF(name);

            if (data == null) {
                // A null data is written as an empty array, so it reads back as byte[0] rather
                // than null.
                out.writeObject(new byte[0]);
            } else {
                out.writeObject(data);
            }

            if (key == null) {
                key = "";
            }
            out.writeUTF(key);
        }
    }

}
