/*
 * Holds one row of the cloud list and moves it between components through Parcel. The nested
 * factory builds rows from a stored Cloud or a business attachment, or as fixed root entries. It
 * fills alias fields (sid, fileId, displayName, content, type, mimeType, picture and the permit
 * aliases) with the same values, so callers reading either name see them. Identity follows
 * serverId once an item is on the server and localId before that, and equals, hashCode and
 * compareTo build on that rule. writeToParcel and readFromParcel must keep the same field order,
 * which copy also relies on.
 */
package com.garsadex.pocket.cloud.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.cloud.net.JSON_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘列表中的一行(文件夹、文件或文件组)
 */
public class CloudLineVo implements Parcelable, Comparable<CloudLineVo> {

    /**
     * 公司根目录的serverId
     */
    public static final long ROOT_ID = 1L;
    /**
     * 文件组根目录(共享区)的serverId
     */
    public static final long FILE_GROUP_ROOT_ID = -1L;

    /**
     * 列表中的key：有serverId时用serverId，否则是本地负数id
     */
    public long id;
    /**
     * 0 until the item is on the server; while it is 0, equals and hashCode use localId.
     */
    public long serverId;
    /**
     * 本地数据库id(未上传完成的文件靠它定位)
     */
    public int localId;
    /**
     * fromCloud and the root factories set sid and fileId to serverId; fromAttachment uses the
     * attachment id.
     */
    public long sid;
    public long fileId;
    public long parentId;
    /**
     * Copied from the Cloud's rootGroupId; loadFileGroup fetches this group separately for files.
     */
    public long groupId;
    public int version;
    public String name;
    /**
     * fromCloud and fromAttachment copy name into displayName and content as well.
     */
    public String displayName;
    public String content;
    public String filePath;
    public String hashcode;
    public String expand;
    public Cloud.CloudType cloudType;
    /**
     * Every factory method here sets this to the same value as cloudType.
     */
    public Cloud.CloudType type;
    public Cloud.PermitType permitType;
    public Cloud.SharePermit sharePermit;
    /**
     * Set only for FILE rows, from the name via MimeTypes.getFileType; mimeType mirrors it.
     */
    public MimeTypes.FileType fileType;
    public MimeTypes.FileType mimeType;
    /**
     * 上传进度0~1，-1表示上传失败
     */
    public float progress;
    public boolean justUploaded;
    public Attachment attachment;
    /**
     * Built from the attachment for FILE rows; picture holds the same object.
     */
    public AnnexViewItemVo fileInfo;
    public AnnexViewItemVo picture;
    /**
     * In fromCloud, permit and memberPermit both point at viewPermit, and managePermit points at
     * allPrivilegePermit.
     */
    public JSON_PermitItem permit;
    public JSON_PermitItem viewPermit;
    public JSON_PermitItem memberPermit;
    public JSON_PermitItem managePermit;
    public JSON_PermitItem allPrivilegePermit;
    public JSON_PermitItem uploadPrivilegePermit;

    public CloudLineVo() {
    }

    /** 自然顺序：新的(serverId大的)在前，未上传的按本地id */
    @Override
    public int compareTo(CloudLineVo another) {
        // Example: serverIds 9 and 4 put 9 first; two rows not yet sent (serverId 0) with localIds
        // 3 and 7 put 7 first.
        if (serverId != another.serverId) {
            return serverId > another.serverId ? -1 : 1;
        }
        return another.localId - localId;
    }

    public boolean isRoot() {
        return serverId == ROOT_ID;
    }

    /**
     * 把from的内容复制到to(to在列表中的位置不变)
     */
    public static void copy(CloudLineVo to, CloudLineVo from) {
        if (to == null || from == null) {
            return;
        }
        // Round-trips from through a Parcel, so every field of to, including id and serverId, is
        // overwritten; the Parcel is recycled even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            from.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            to.readFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CloudLineVo)) {
            return false;
        }
        CloudLineVo other = (CloudLineVo) o;
        // 已上传的按serverId比较，未上传的按本地id比较
        if (serverId != 0 || other.serverId != 0) {
            return serverId == other.serverId;
        }
        return localId == other.localId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit serverId into an int the way Long.hashCode does, and uses localId only
        // when serverId is 0, the same case in which equals compares localIds, so equal rows hash
        // alike.
        return serverId != 0 ? (int) (serverId ^ (serverId >>> 32)) : localId;
    }

    @Override
    public String toString() {
        return "CloudLineVo{serverId=" + serverId + ", localId=" + localId + ", name=" + name + ", cloudType=" + cloudType + "}";
    }

    private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        // -1 is the null marker written by writeEnum; any other value is an ordinal, so the enum's
        // constant order must match between writer and reader.
        int ordinal = in.readInt();
        return ordinal < 0 ? null : type.getEnumConstants()[ordinal];
    }

    private static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeInt(value == null ? -1 : value.ordinal());
    }

    private void readFromParcel(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; a field added to one method
        // must be added at the same position in the other.
        id = in.readLong();
        serverId = in.readLong();
        localId = in.readInt();
        sid = in.readLong();
        fileId = in.readLong();
        parentId = in.readLong();
        groupId = in.readLong();
        version = in.readInt();
        name = in.readString();
        displayName = in.readString();
        content = in.readString();
        filePath = in.readString();
        hashcode = in.readString();
        expand = in.readString();
        cloudType = readEnum(in, Cloud.CloudType.class);
        type = readEnum(in, Cloud.CloudType.class);
        permitType = readEnum(in, Cloud.PermitType.class);
        sharePermit = readEnum(in, Cloud.SharePermit.class);
        fileType = readEnum(in, MimeTypes.FileType.class);
        mimeType = readEnum(in, MimeTypes.FileType.class);
        progress = in.readFloat();
        justUploaded = in.readInt() != 0;
        // This class's loader is passed so the Parcelable fields can be resolved when reading.
        ClassLoader loader = getClass().getClassLoader();
        attachment = in.readParcelable(loader);
        fileInfo = in.readParcelable(loader);
        picture = in.readParcelable(loader);
        permit = in.readParcelable(loader);
        viewPermit = in.readParcelable(loader);
        memberPermit = in.readParcelable(loader);
        managePermit = in.readParcelable(loader);
        allPrivilegePermit = in.readParcelable(loader);
        uploadPrivilegePermit = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(serverId);
        dest.writeInt(localId);
        dest.writeLong(sid);
        dest.writeLong(fileId);
        dest.writeLong(parentId);
        dest.writeLong(groupId);
        dest.writeInt(version);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(content);
        dest.writeString(filePath);
        dest.writeString(hashcode);
        dest.writeString(expand);
        writeEnum(dest, cloudType);
        writeEnum(dest, type);
        writeEnum(dest, permitType);
        writeEnum(dest, sharePermit);
        writeEnum(dest, fileType);
        writeEnum(dest, mimeType);
        dest.writeFloat(progress);
        // The boolean is written as 1 or 0.
        dest.writeInt(justUploaded ? 1 : 0);
        dest.writeParcelable(attachment, flags);
        dest.writeParcelable(fileInfo, flags);
        dest.writeParcelable(picture, flags);
        dest.writeParcelable(permit, flags);
        dest.writeParcelable(viewPermit, flags);
        dest.writeParcelable(memberPermit, flags);
        dest.writeParcelable(managePermit, flags);
        dest.writeParcelable(allPrivilegePermit, flags);
        dest.writeParcelable(uploadPrivilegePermit, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudLineVo> CREATOR = new Creator<CloudLineVo>() {
        @Override
        public CloudLineVo createFromParcel(Parcel in) {
            // Builds an empty row and fills it with the same reader that copy uses.
            CloudLineVo vo = new CloudLineVo();
            vo.readFromParcel(in);
            return vo;
        }

        @Override
        public CloudLineVo[] newArray(int size) {
            return new CloudLineVo[size];
        }
    };

    /**
     * 由Cloud、附件构造行数据
     */
    public static class CloudLineVoFactory {

        /**
         * 公司根目录
         */
        public static CloudLineVo createRoot() {
            CloudLineVo vo = new CloudLineVo();
            // id, serverId, sid and fileId all equal ROOT_ID, so this row passes isRoot and
            // isCompanyRoot.
            vo.id = ROOT_ID;
            vo.serverId = ROOT_ID;
            vo.sid = ROOT_ID;
            vo.fileId = ROOT_ID;
            vo.cloudType = Cloud.CloudType.DIR;
            vo.type = Cloud.CloudType.DIR;
            vo.permitType = Cloud.PermitType.DOMAIN;
            return vo;
        }

        /**
         * 文件组根目录(外勤文件夹的伪装文件夹)
         */
        public static CloudLineVo createFileGroupRoot() {
            CloudLineVo vo = new CloudLineVo();
            // Every id is FILE_GROUP_ROOT_ID (-1) and the parent is the company root; with permit
            // type CD_GROUP instead of DOMAIN, isRootCloud treats it as not a root folder.
            vo.id = FILE_GROUP_ROOT_ID;
            vo.serverId = FILE_GROUP_ROOT_ID;
            vo.sid = FILE_GROUP_ROOT_ID;
            vo.fileId = FILE_GROUP_ROOT_ID;
            vo.parentId = ROOT_ID;
            vo.cloudType = Cloud.CloudType.FAKE_CD_FILEGROUP_DIR;
            vo.type = Cloud.CloudType.FAKE_CD_FILEGROUP_DIR;
            vo.permitType = Cloud.PermitType.CD_GROUP;
            return vo;
        }

        /**
         * null得到null
         */
        public static CloudLineVo fromCloud(Cloud cloud) {
            if (cloud == null) {
                return null;
            }
            CloudLineVo vo = new CloudLineVo();
            vo.localId = cloud.id;
            vo.serverId = cloud.serverId;
            // Rows not yet on the server get the negated local id, which keeps them apart from
            // positive server ids; example: local id 7 with serverId 0 gives id -7.
            vo.id = cloud.serverId != 0 ? cloud.serverId : -cloud.id;
            vo.sid = cloud.serverId;
            vo.fileId = cloud.serverId;
            vo.parentId = cloud.parentId;
            vo.groupId = cloud.rootGroupId;
            vo.version = cloud.version;
            vo.name = cloud.name;
            vo.displayName = cloud.name;
            vo.content = cloud.name;
            vo.filePath = cloud.filePath;
            vo.hashcode = cloud.hashcode;
            vo.expand = cloud.expand;
            vo.cloudType = cloud.cloudType;
            vo.type = cloud.cloudType;
            vo.permitType = cloud.cloudPermitType;
            vo.sharePermit = cloud.sharedPermit;
            // A failed upload is marked with progress -1; otherwise the stored upload progress is
            // copied.
            vo.progress = cloud.status == Cloud.UploadStatus.FAIL ? -1 : cloud.uploadProcess;
            vo.attachment = cloud.attachment;
            // File type, file info and picture are filled only for FILE rows; folders and groups
            // leave them null.
            if (cloud.cloudType == Cloud.CloudType.FILE) {
                vo.fileType = MimeTypes.getFileType(cloud.name);
                vo.mimeType = vo.fileType;
                vo.fileInfo = AnnexViewItemVo.AnnexConverter.fromAttachment(cloud.attachment);
                vo.picture = vo.fileInfo;
            }
            // Each permit is converted to its JSON form only when present, so a missing permit
            // stays null.
            vo.viewPermit = cloud.lookPermit == null ? null : JSON_PermitItem.convert2JSON(cloud.lookPermit);
            vo.allPrivilegePermit = cloud.allPermit == null ? null : JSON_PermitItem.convert2JSON(cloud.allPermit);
            vo.uploadPrivilegePermit = cloud.uploadPermit == null ? null : JSON_PermitItem.convert2JSON(cloud.uploadPermit);
            // 成员即可见的人，管理者即拥有全部权限的人
            vo.memberPermit = vo.viewPermit;
            vo.managePermit = vo.allPrivilegePermit;
            vo.permit = vo.viewPermit;
            return vo;
        }

        /**
         * 业务附件(如客户照片)作为一个文件行
         */
        public static CloudLineVo fromAttachment(Attachment attachment) {
            if (attachment == null) {
                return null;
            }
            CloudLineVo vo = new CloudLineVo();
            // The attachment id fills every id field; parentId and localId stay 0.
            vo.id = attachment.attachId;
            vo.serverId = attachment.attachId;
            vo.sid = attachment.attachId;
            vo.fileId = attachment.attachId;
            vo.name = attachment.attachName;
            vo.displayName = attachment.attachName;
            vo.content = attachment.attachName;
            vo.cloudType = Cloud.CloudType.FILE;
            vo.type = Cloud.CloudType.FILE;
            vo.attachment = attachment;
            vo.fileType = MimeTypes.getFileType(attachment.attachName);
            vo.mimeType = vo.fileType;
            vo.fileInfo = AnnexViewItemVo.AnnexConverter.fromAttachment(attachment);
            vo.picture = vo.fileInfo;
            return vo;
        }

        public static List<CloudLineVo> fromAttachments(List<Attachment> attachments) {
            List<CloudLineVo> result = new ArrayList<CloudLineVo>();
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    // Null attachments yield null and are skipped, so the result never holds null,
                    // and a null list gives an empty one.
                    CloudLineVo vo = fromAttachment(attachment);
                    if (vo != null) {
                        result.add(vo);
                    }
                }
            }
            return result;
        }
    }

    /**
     * 同CloudLineVoFactory(部分调用方用这个名字)
     */
    public static class CloudLineConverter extends CloudLineVoFactory {
    }

    /**
     * 同CloudLineVoFactory(部分调用方用这个名字)
     */
    public static class Factory extends CloudLineVoFactory {
    }
}
