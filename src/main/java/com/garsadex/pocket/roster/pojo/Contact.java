/*
 * Holds one roster contact as an ORMLite row of t_contact, plus values that live only in memory or
 * travel through a Parcel. Columns are the annotated fields; logoThumb, contactBlob, groups,
 * saWords, isLimitSee, result and joinTime have no column. The Parcel constructor and
 * writeToParcel are a matched pair that must read and write the same values in the same order, and
 * CREATOR rebuilds a Contact through that constructor. Two Contacts are equal, and hash alike, by
 * serverId alone, while compareTo orders by name acronym. The nested ContactBlob and
 * ContactExtendData carry phone, email and extra entries through Java serialization with
 * hand-written stream layouts.
 */
package com.garsadex.pocket.roster.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.log.AppLogger;

import java.io.OptionalDataException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人
 */
@DatabaseTable(tableName = "t_contact")
public class Contact extends BaseModel implements Comparable<Contact> {
    /**
     * Android rebuilds a parceled Contact through this creator; each element of the array from
     * newArray starts null.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    /**
     * Unique column, so a server id matches at most one stored row; equals and hashCode also rest
     * on this value alone.
     */
    @DatabaseField(columnName = "server_id", unique = true)
    public long serverId;
    @DatabaseField(columnName = "name", index = true, indexName = "index_contact_name")
    public String name;
    /**
     * Stored as the constant's name, so renaming a Sex constant leaves rows holding the old name
     * unreadable by ORMLite.
     */
    @DatabaseField(columnName = "sex", dataType = DataType.ENUM_STRING)
    public Sex sex;
    @DatabaseField(columnName = "age")
    public int age;
    @DatabaseField(columnName = "spell", index = true, indexName = "index_contact_spell")
    public String spell;
    @DatabaseField(columnName = "name_acronym")
    public String nameAcronym;
    /**
     * Thumbnail bytes with no column, kept only in memory and in the Parcel; it starts empty
     * rather than null so writeToParcel can write its length.
     */
    public byte[] logoThumb = new byte[0];
    @DatabaseField(columnName = "logo_thumb_url")
    public String logoThumbUrl;
    @DatabaseField(columnName = "logo_original_url")
    public String logoOriginalUrl;
    @DatabaseField(columnName = "job_number")
    public String jobNumber;
    @DatabaseField(columnName = "post")
    public String post;
    @DatabaseField(columnName = "department")
    public String department;
    @DatabaseField(columnName = "thumb_label")
    public String thumbLabel;
    @DatabaseField(columnName = "original_label")
    public String originalLabel;
    /**
     * Raw bytes in a BYTE_ARRAY column; unlike contactBlob, which has no column, this array is not
     * written to the Parcel.
     */
    @DatabaseField(columnName = "contact_blob", dataType = DataType.BYTE_ARRAY)
    public byte[] blob;
    @DatabaseField(columnName = "work_status", dataType = DataType.ENUM_STRING)
    public WorkStatus workStatus;
    @DatabaseField(columnName = "change_work_status_reason")
    public String changeWorkStatusReason;
    @DatabaseField(columnName = "address")
    public String address;
    @DatabaseField(columnName = "is_login")
    public boolean isLogin;
    @DatabaseField(columnName = "pid_type", dataType = DataType.ENUM_STRING)
    public PidType pidType;
    @DatabaseField(columnName = "did")
    public long did;
    @DatabaseField(columnName = "entry_time")
    public long entryTime;
    @DatabaseField(columnName = "leave_time")
    public long leaveTime;
    @DatabaseField(columnName = "auto_attendance_status")
    public int autoAttendanceStatus;
    @DatabaseField(columnName = "active_time")
    public long activeTime;
    @DatabaseField(columnName = "department_id")
    public long departmentId;
    @DatabaseField(columnName = "employee_id")
    public String employeeId;

    @DatabaseField(columnName = "hide_account")
    public int hideAccount;

    /**
     * No column, but it is parceled as a single byte at the very end of the layout.
     */
    public boolean isLimitSee;
    //虚拟
    public ContactBlob contactBlob;
    /**
     * groups, saWords, result and joinTime exist only in memory: neither the table nor the Parcel
     * carries them.
     */
    public List<Group> groups;
    //虚拟
    public List<String> saWords;
    public int result;
    public long joinTime;

    /**
     * No-argument constructor, which ORMLite needs to create the objects for rows it reads.
     */
    public Contact() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them, after the BaseModel part;
     * address and logoOriginalUrl each appear twice in that layout, so the later read overwrites
     * the earlier one, and both reads must stay for the positions to line up.
     */
    public Contact(Parcel source) {
        super(source);
        address = source.readString();
        // id through version occupy these positions after super(source) in the layout
        // writeToParcel produces.
        id = source.readInt();
        createdTime = source.readLong();
        createdBy = source.readString();
        updatedTime = source.readLong();
        updatedBy = source.readString();
        version = source.readInt();
        name = source.readString();
        age = source.readInt();
        // Enums travel as their names and a null enum as a null string, which isEmpty catches so
        // the field stays null; an unknown name makes valueOf throw IllegalArgumentException.
        String sexString = source.readString();
        if (!TextUtils.isEmpty(sexString)) {
            sex = Sex.valueOf(sexString);
        }
        spell = source.readString();
        nameAcronym = source.readString();
        // The writer puts the length first, so the array is sized before readByteArray fills it; a
        // 2048-byte thumbnail arrives as 2048 followed by the bytes, and a length of 0 gives an
        // empty array.
        logoThumb = new byte[source.readInt()];
        source.readByteArray(logoThumb);
        logoOriginalUrl = source.readString();
        serverId = source.readLong();
        jobNumber = source.readString();
        logoThumbUrl = source.readString();
        logoOriginalUrl = source.readString();
        post = source.readString();
        String workStatus = source.readString();
        if (!TextUtils.isEmpty(workStatus)) {
            this.workStatus = WorkStatus.valueOf(workStatus);
        }
        String pidTypeString = source.readString();
        if (!TextUtils.isEmpty(pidTypeString)) {
            pidType = PidType.valueOf(pidTypeString);
        }
        changeWorkStatusReason = source.readString();
        address = source.readString();
        department = source.readString();
        departmentId = source.readLong();
        thumbLabel = source.readString();
        originalLabel = source.readString();
        employeeId = source.readString();

        // The writer always emits three lists, empty ones in place of null, so contactBlob is
        // always created here with three non-null lists, even when the sender had none.
        contactBlob = new ContactBlob();
        contactBlob.phoneTypeList = new ArrayList<PhoneType>();
        // Elements are resolved with this class's loader so PhoneType, EmailType and
        // ContactExtendData values can be found.
        source.readList(contactBlob.phoneTypeList, getClass().getClassLoader());

        contactBlob.emailTypeList = new ArrayList<EmailType>();
        source.readList(contactBlob.emailTypeList, getClass().getClassLoader());

        contactBlob.contactExtendDataList = new ArrayList<ContactExtendData>();
        source.readList(contactBlob.contactExtendDataList, getClass().getClassLoader());

        autoAttendanceStatus = source.readInt();

        hideAccount = source.readInt();

        // Any non-zero byte reads as true; the writer sends 1 or 0.
        isLimitSee = source.readByte() != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Fills spell lazily: when it is null or empty, ModelUtil.fillSpellAndAcronym(this) runs
     * first, and whatever spell then holds is returned.
     */
    public String getSpell() {
        if (TextUtils.isEmpty(spell)) {
            ModelUtil.fillSpellAndAcronym(this);
        }
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    /**
     * Never returns null: a missing acronym reads as an empty string, which compareTo treats as
     * giving no order.
     */
    public String getNameAcronym() {
        return nameAcronym == null ? "" : nameAcronym;
    }

    public String getThumbLabel() {
        return thumbLabel;
    }

    public void setThumbLabel(String thumbLabel) {
        this.thumbLabel = thumbLabel;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    public ContactBlob getContactBlob() {
        return contactBlob;
    }

    public void setContactBlob(ContactBlob contactBlob) {
        this.contactBlob = contactBlob;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public WorkStatus getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(WorkStatus workStatus) {
        this.workStatus = workStatus;
    }

    public String getChangeWorkStatusReason() {
        return changeWorkStatusReason;
    }

    public void setChangeWorkStatusReason(String changeWorkStatusReason) {
        this.changeWorkStatusReason = changeWorkStatusReason;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * No file descriptors are carried, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * Mirror of Contact(Parcel): every write here has a matching read there in the same position,
     * so adding, removing or reordering a value means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Replaces a null thumbnail with an empty one on the object itself so that its length can
        // be written.
        if (logoThumb == null) {
            logoThumb = new byte[0];
        }
        dest.writeString(address);
        dest.writeInt(id);
        dest.writeLong(createdTime);
        dest.writeString(createdBy);
        dest.writeLong(updatedTime);
        dest.writeString(updatedBy);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeInt(age);
        dest.writeString(sex == null ? null : sex.name());
        dest.writeString(spell);
        dest.writeString(nameAcronym);
        dest.writeInt(logoThumb.length);
        dest.writeByteArray(logoThumb);
        dest.writeString(logoOriginalUrl);
        dest.writeLong(serverId);
        dest.writeString(jobNumber);
        dest.writeString(logoThumbUrl);
        dest.writeString(logoOriginalUrl);
        dest.writeString(post);
        dest.writeString(workStatus == null ? null : workStatus.name());
        dest.writeString(pidType != null ? pidType.name() : null);
        dest.writeString(changeWorkStatusReason);
        dest.writeString(address);
        dest.writeString(department);
        dest.writeLong(departmentId);
        dest.writeString(thumbLabel);
        dest.writeString(originalLabel);
        dest.writeString(employeeId);

        // Three lists are written even when contactBlob or one of its lists is null, with an empty
        // list substituted, because the reader always reads three.
        if (contactBlob != null) {
            if (contactBlob.phoneTypeList != null) {
                dest.writeList(contactBlob.phoneTypeList);
            } else {
                dest.writeList(new ArrayList<PhoneType>());
            }
            if (contactBlob.emailTypeList != null) {
                dest.writeList(contactBlob.emailTypeList);
            } else {
                dest.writeList(new ArrayList<EmailType>());
            }
            if (contactBlob.contactExtendDataList != null) {
                dest.writeList(contactBlob.contactExtendDataList);
            } else {
                dest.writeList(new ArrayList<ContactExtendData>());
            }
        } else {
            dest.writeList(new ArrayList<PhoneType>());
            dest.writeList(new ArrayList<EmailType>());
            dest.writeList(new ArrayList<ContactExtendData>());
        }

        dest.writeInt(autoAttendanceStatus);

        dest.writeInt(hideAccount);

        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(isLimitSee ? (byte) 1 : (byte) 0);
    }

    /**
     * A named byte payload with a key; its stream layout is the default fields followed by name,
     * data and key written by hand, and readObject reads them back in that order.
     */
    public static class ContactExtendData implements Serializable {

        private static final long serialVersionUID = -7599922084366698608L;

        public String name;

        public byte[] data;
        public String key;

        private void writeObject(java.io.ObjectOutputStream stream) throws java.io.IOException {
            stream.defaultWriteObject();

            // writeUTF throws on null, so a null name is set to an empty string on this object
            // before writing; key gets the same treatment below.
            if (name == null) {
                name = "";
            }
            stream.writeUTF(name);

            // data goes out as an object, with an empty array in place of null, so a reader always
            // finds an object in this position.
            if (data == null) {
                stream.writeObject(new byte[0]);
            } else {
                stream.writeObject(data);
            }

            if (key == null) {
                key = "";
            }
            stream.writeUTF(key);
        }

        private void readObject(java.io.ObjectInputStream stream) throws ClassNotFoundException, java.io.IOException {
            stream.defaultReadObject();

            name = stream.readUTF();
            Object obj = stream.readObject();
            // A null object leaves data as the default read set it; a non-null value that is not a
            // byte array makes the cast throw ClassCastException.
            if (obj != null) {
                data = (byte[]) obj;
            }

            key = stream.readUTF();
        }
    }


    /**
     * Holds a contact's phone, email and extra-data lists; all three are transient, so
     * defaultWriteObject stores none of them and writeObject appends them afterwards as separate
     * objects.
     */
    public static class ContactBlob implements Serializable {

        private static final long serialVersionUID = 8330196720276007993L;

        public transient List<PhoneType> phoneTypeList;
        public transient List<EmailType> emailTypeList;
        public transient List<ContactExtendData> contactExtendDataList;

        private void writeObject(java.io.ObjectOutputStream stream)
                throws java.io.IOException {
            stream.defaultWriteObject();

            // Null lists are written as empty lists, so three objects always follow the default
            // fields.
            if (phoneTypeList != null) {
                stream.writeObject(phoneTypeList);
            } else {
                stream.writeObject(new ArrayList<PhoneType>());
            }

            if (emailTypeList != null) {
                stream.writeObject(emailTypeList);
            } else {
                stream.writeObject(new ArrayList<EmailType>());
            }

            if (contactExtendDataList != null) {
                stream.writeObject(contactExtendDataList);
            } else {
                stream.writeObject(new ArrayList<ContactExtendData>());
            }
        }

        private void readObject(java.io.ObjectInputStream stream)
                throws ClassNotFoundException, java.io.IOException {
            stream.defaultReadObject();

            // The reads rely on the stream order phones, emails, extra data; an object that is not
            // a List fails the cast with ClassCastException.
            Object obj = stream.readObject();
            if (obj != null) {
                phoneTypeList = (List<PhoneType>) obj;
            }

            obj = stream.readObject();
            if (obj != null) {
                emailTypeList = (List<EmailType>) obj;
            }

            // older streams may not contain the extend data list
            try {
                obj = stream.readObject();
                if (obj != null) {
                    contactExtendDataList = (List<ContactExtendData>) obj;
                }
            } catch (OptionalDataException e) {
                // When the third object is absent the stream raises OptionalDataException; it is
                // logged through AppLogger and contactExtendDataList stays null.
                AppLogger.info("exception", Log.getStackTraceString(e));
            }

        }

    }

    /**
     * Orders by acronym only when both are non-empty, otherwise returns 0; "ab" against "ac" gives
     * a negative result, while "ab" against "" gives 0, so a contact without an acronym compares
     * equal to every other contact.
     */
    @Override
    public int compareTo(@NonNull Contact another) {
        if (!TextUtils.isEmpty(this.getNameAcronym()) && !TextUtils.isEmpty(another.getNameAcronym()))
            return this.getNameAcronym().compareTo(another.getNameAcronym());
        else
            return 0;

    }

    /**
     * Depends only on serverId, folding its high 32 bits into the low ones: serverId 5 gives 31 +
     * 5 = 36, and serverId 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which casts to 0, so the hash is
     * 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (serverId ^ (serverId >>> 32));
        return result;
    }

    /**
     * Two Contacts are equal when their serverIds match; a CollectionRecently or SearchDefinition
     * is unwrapped through getItem() or getContact() and compared in turn, and counts as unequal
     * when that value is null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (o instanceof CollectionRecently) {
            CollectionRecently temp = (CollectionRecently) o;
            if (temp.getItem() != null)
                return equals(temp.getItem());
            return false;
        }
        if (o instanceof Contact) {
            return ((Contact) o).serverId == this.serverId;
        }

        if (o instanceof SearchDefinition) {
            SearchDefinition temp = (SearchDefinition) o;
            if (temp.getContact() != null) {
                return temp.getContact().equals(this);
            }
            return false;
        }

        if (getClass() == o.getClass()) {
            return true;
        }
        return false;
    }

    /**
     * Null enums print as null instead of throwing.
     */
    @Override
    public String toString() {
        return "serverId = " + serverId + " ,spell " + spell + " ,isDelete " + (isDelete != null ? isDelete.name() : null) + " ,workstatus " +
                (workStatus != null ? workStatus.name() : null) + "; contact.name = " + name + "; pidType = " +
                (pidType != null ? pidType.name() : null);
    }

}
