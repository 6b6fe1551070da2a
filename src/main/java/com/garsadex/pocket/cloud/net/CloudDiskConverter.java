/*
 * Converts cloud disk records between the JSON wire form, the protobuf form and the Cloud model.
 * toCloudList and fromPbDisk read incoming records into Cloud objects, toJsonDisk and toPbDisk
 * build outgoing records from a Cloud, and fromPbList runs fromPbDisk over a list. Incoming enum
 * numbers go through the fromValue methods of the Cloud enums, while outgoing ones are written as
 * ordinal(), so a round trip keeps an enum only if fromValue of its ordinal gives back the same
 * constant. Permissions are copied through JSON_PermitItem on the JSON path but passed by
 * reference on the protobuf path.
 */
package com.garsadex.pocket.cloud.net;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.vo.JSON_Attachment;
import com.garsadex.pocket.protobuf.PB_CloudDisk;

import java.util.ArrayList;
import java.util.List;

/**
 * 云盘相关转换器类
 */
public class CloudDiskConverter {

	/**
	 * Returns null for a null list, otherwise one Cloud per record in the same order, and an empty
	 * list for empty input. A null field leaves the Cloud's default in place, except name and
	 * pyName, which are copied even when null, and sharedPermit, which falls back to 0.
	 */
	public static List<Cloud> toCloudList(List<JSON_CloudDisk> disks) {
		if (disks == null)
			return null;
		List<Cloud> list = new ArrayList<Cloud>();
		for (JSON_CloudDisk e : disks) {
			Cloud cc = new Cloud();
			cc.serverId = e.id;
			if (e.attr != null) {
				// The single attachment is wrapped in a one-element list because
				// AttachmentConverter works on lists, and get(0) relies on it returning that one
				// element.
				List<JSON_Attachment> attrs = new ArrayList<JSON_Attachment>();
				attrs.add(e.attr);
				List<Attachment> existAttrs = AttachmentConverter.jsonToAttachments(attrs);
				cc.attachment = existAttrs.get(0);
				// attachValue is read as a JSON string into FileHashEntity and its file key
				// becomes hashcode. If parsing fails, or fromJson returns null for empty text, the
				// exception is swallowed and hashcode keeps its previous value.
				try {
					//赋值hashcode给自己
					cc.hashcode=new Gson().fromJson(new String(cc.attachment.attachValue), ImJsonParser.FileHashEntity.class).getFileKey();
				} catch (Exception e1) {
				}
			}
			if (e.type != null) {
				cc.cloudPermitType = Cloud.PermitType.fromValue(e.type);
			}
			if (e.cloud_disk_type != null) {
				cc.cloudType = Cloud.CloudType.fromValue(e.cloud_disk_type);
			}
			if (e.modify_time != null) {
				cc.updatedTime = e.modify_time;
			}
			if (e.create_time != null) {
			    cc.createdTime = e.create_time;
			}
			cc.name = e.name;
            if (e.parent_id != null) {
                cc.parentId = e.parent_id;
            }
            if (e.version != null) {
                // intValue narrows the Long, so a version beyond the int range wraps around.
                cc.version = e.version.intValue();
            }
            if (e.create_pid != null) {
                // Person ids are stored as decimal strings, so 1024L becomes "1024".
                cc.createdBy = String.valueOf(e.create_pid);
            }
            if (e.modify_pid != null) {
                cc.updatedBy = String.valueOf(e.modify_pid);
            }
            if (e.look != null) {
                // Cloud holds permissions as PB_PermitItem, so each JSON item is copied into a new
                // protobuf item with its own lists.
                cc.lookPermit = JSON_PermitItem.convert2JNIObject(e.look);
            }
            if (e.all != null) {
                cc.allPermit = JSON_PermitItem.convert2JNIObject(e.all);
            }
            if (e.upload != null) {
                cc.uploadPermit = JSON_PermitItem.convert2JNIObject(e.upload);
            }
            cc.pyName = e.py_name;
            // A missing shared_permit is read as 0 rather than skipped, so sharedPermit is always
            // set from fromValue.
            cc.sharedPermit = Cloud.SharePermit.fromValue(e.shared_permit == null ? 0 : e.shared_permit);
            if (e.root_group_id != null) {
                cc.rootGroupId = e.root_group_id;
            }
			list.add(cc);
		}
		return list;
	}

	/**
	 * Returns null for null. An id, version, parentId or rootGroupId of 0 or less is left null, so
	 * a Cloud with serverId 0 is sent without an id. Timestamps and creator and modifier ids are
	 * not written.
	 */
	public static JSON_CloudDisk toJsonDisk(Cloud disk) {
		if (disk == null)
			return null;
		JSON_CloudDisk jcd = new JSON_CloudDisk();
		if (disk.serverId > 0) {
			jcd.id = disk.serverId;
		}
		if (disk.version > 0) {
		    jcd.version = (long)disk.version;
		}
		if (disk.cloudType != null) {
		    jcd.cloud_disk_type = disk.cloudType.ordinal();
		}
		if(disk.cloudPermitType != null) {
		    jcd.type = disk.cloudPermitType.ordinal();
		}
		jcd.name = disk.name;
		if (disk.attachment != null) {
			List<Attachment> attrs = new ArrayList<Attachment>();
			attrs.add(disk.attachment);
			// Same one-element wrapping as in toCloudList, in the other direction.
			List<JSON_Attachment> existAttrs = AttachmentConverter.attachmentsToJson(attrs);
			jcd.attr = existAttrs.get(0);
		}
        if (disk.parentId > 0) {
            jcd.parent_id = disk.parentId;
        }
        if (disk.lookPermit != null) {
            // Each permission is copied into a new JSON item with its own lists.
            jcd.look = JSON_PermitItem.convert2JSON(disk.lookPermit);
        }
        if (disk.allPermit != null) {
            jcd.all = JSON_PermitItem.convert2JSON(disk.allPermit);
        }
        if (disk.uploadPermit != null) {
            jcd.upload = JSON_PermitItem.convert2JSON(disk.uploadPermit);
        }
        jcd.py_name = disk.pyName;
        if (disk.sharedPermit != null) {
            jcd.shared_permit = disk.sharedPermit.ordinal();
        }
        if (disk.rootGroupId > 0) {
            jcd.root_group_id = disk.rootGroupId;
        }
		return jcd;
	}
	
	/**
	 * Unlike toCloudList, a null name or py_name leaves the Cloud's value untouched, and
	 * permissions are assigned by reference, so the Cloud shares PB_PermitItem objects with the
	 * message.
	 */
	public static Cloud fromPbDisk(PB_CloudDisk disk) {
	    if(disk == null) {
	        return null;
	    }
	    
	    Cloud cc = new Cloud();
        if (disk.id != null) {
            cc.serverId = disk.id;
        }
        if (disk.attr != null) {
            cc.attachment = AttachmentConverter.toAttachment(disk.attr);
            // Same hashcode extraction as in toCloudList, with failures swallowed in the same way.
            try {
                //赋值hashcode给自己
                cc.hashcode=new Gson().fromJson(new String(cc.attachment.attachValue), ImJsonParser.FileHashEntity.class).getFileKey();
            } catch (Exception e1) {
            }
        }
        if (disk.type != null) {
            cc.cloudPermitType = Cloud.PermitType.fromValue(disk.type);
        }
        if (disk.cloud_disk_type != null) {
            cc.cloudType = Cloud.CloudType.fromValue(disk.cloud_disk_type);
        }
        if (disk.modify_time != null) {
            cc.updatedTime = disk.modify_time;
        }
        if (disk.create_time != null) {
            cc.createdTime = disk.create_time;
        }
        if (disk.name != null) {
            cc.name = disk.name;
        }
        if (disk.parent_id != null) {
            cc.parentId = disk.parent_id;
        }
        if (disk.version != null) {
            cc.version = disk.version.intValue();
        }
        if (disk.create_pid != null) {
            cc.createdBy = String.valueOf(disk.create_pid);
        }
        if (disk.modify_pid != null) {
            cc.updatedBy = String.valueOf(disk.modify_pid);
        }
        if (disk.look != null) {
            cc.lookPermit = disk.look;
        }
        if (disk.all != null) {
            cc.allPermit = disk.all;
        }
        if (disk.upload != null) {
            cc.uploadPermit = disk.upload;
        }
        if (disk.py_name != null) {
            cc.pyName = disk.py_name;
        }
        // As in toCloudList, a missing shared_permit is read as 0.
        cc.sharedPermit = Cloud.SharePermit.fromValue(disk.shared_permit == null ? 0 : disk.shared_permit);
        if (disk.root_group_id != null) {
            cc.rootGroupId = disk.root_group_id;
        }
	    
	    return cc;
	}

	/**
	 * Builds the protobuf form from a Cloud, with the same rules as toJsonDisk: numeric fields of 0
	 * or less are left unset, and enums are sent as their ordinals.
	 */
	public static PB_CloudDisk toPbDisk(Cloud disk) {
		if (disk == null) {
			return null;
		}
		PB_CloudDisk pcd = new PB_CloudDisk();
		if (disk.serverId > 0) {
			pcd.id = disk.serverId;
		}
		if (disk.version > 0) {
			pcd.version = (long) disk.version;
		}
		if (disk.cloudType != null) {
			pcd.cloud_disk_type = disk.cloudType.ordinal();
		}
		if (disk.cloudPermitType != null) {
			pcd.type = disk.cloudPermitType.ordinal();
		}
		pcd.name = disk.name;
		if (disk.attachment != null) {
			pcd.attr = AttachmentConverter.toPbAttachment(disk.attachment);
		}
		if (disk.parentId > 0) {
			pcd.parent_id = disk.parentId;
		}
		// These are assigned by reference, so the message shares the Cloud's permission objects,
		// and a null permission is sent as null.
		pcd.look = disk.lookPermit;
		pcd.all = disk.allPermit;
		pcd.upload = disk.uploadPermit;
		pcd.py_name = disk.pyName;
		if (disk.sharedPermit != null) {
			pcd.shared_permit = disk.sharedPermit.ordinal();
		}
		if (disk.rootGroupId > 0) {
			pcd.root_group_id = disk.rootGroupId;
		}
		return pcd;
	}

	/**
	 * Never returns null: a null input gives an empty list, and null elements are dropped because
	 * fromPbDisk returns null for them.
	 */
	public static List<Cloud> fromPbList(List<PB_CloudDisk> disks) {
		List<Cloud> list = new ArrayList<Cloud>();
		if (disks != null) {
			for (PB_CloudDisk d : disks) {
				Cloud c = fromPbDisk(d);
				if (c != null) {
					list.add(c);
				}
			}
		}
		return list;
	}
}
