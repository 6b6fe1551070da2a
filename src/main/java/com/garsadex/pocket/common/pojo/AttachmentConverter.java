/*
 * Converts attachment records between the protobuf PB_Attachment form, the Attachment and
 * RichAttachment objects and JSON_Attachment, and builds PB_Attachment records for a location, a
 * text or a picture whose value is Gson JSON. Each converter copies field by field with no shared
 * state. The PB and JSON readers copy only non-null fields, so an absent field keeps the target's
 * default, and they write one size into both attachSize and byteSize. The writers send byteSize
 * when it is positive and fall back to attachSize. It also maps positions between MapPosition,
 * PB_MapPostion and LatLng, and gathers UploadInfo entries for attachments through
 * AttachmentService.
 */
package com.garsadex.pocket.common.pojo;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.garsadex.pocket.common.vo.JSON_Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.utils.crypto.ByteStrings;
import com.squareup.wire.ByteString;

import com.garsadex.pocket.common.service.AttachmentService;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.List;

/**
 * 通用Attachment工具类
 * 
 */
public class AttachmentConverter {

    /**
     * @param pbs
     * @return 对象列表
     */
    public static List<RichAttachment> toRichAttachments(List<PB_Attachment> pbs) {
		
        // A null input list gives null rather than an empty list, so callers must check the
        // result.
        if (pbs == null) {
			return null;
        }
		 
		List<RichAttachment> richAttachments = new ArrayList<RichAttachment>();
		for(PB_Attachment pb : pbs){
			
			RichAttachment attachment = new RichAttachment();
			
			// Each optional PB field is copied only when present, so a missing one leaves the
			// RichAttachment default in place.
			if (pb.value != null) {
				attachment.setValue(pb.value.toByteArray());
			}

			if(pb.name != null){
				attachment.setName(pb.name);
			}
			if(pb.id != null){
				attachment.setServerId(pb.id);
			}
			if(pb.size != null){
				attachment.setSize(pb.size);
			}
			
			if(pb.type != null){
				attachment.setType(pb.type);
			}
			if(pb.typeinfo != null){
				// The typeinfo bytes are decoded with the platform default charset, the same
				// charset getBytes uses in richToPbAttachments.
				attachment.typeInfo = new String(pb.typeinfo.toByteArray());
			}
			richAttachments.add(attachment);
		}
        return richAttachments;
    }
    
    /**
     * Precondition: the list and every element's type and typeInfo must be non-null, since they
     * are dereferenced without checks; the type is stored as its numeric value().
     */
    public static List<PB_Attachment> richToPbAttachments(List<RichAttachment> richAttachments){
    	
    	List<PB_Attachment> attachments = new ArrayList<PB_Attachment>();
    	for(RichAttachment attachment : richAttachments){
    		PB_Attachment pb = new PB_Attachment();
    		pb.id = attachment.getServerId();
    		pb.name = attachment.getName();
    		pb.value = ByteString.of(attachment.getValue());
    		pb.size = attachment.getSize();
    		pb.type = attachment.getType().value();
    		pb.typeinfo = ByteString.of(attachment.typeInfo.getBytes());
    		
    		attachments.add(pb);
    	}
    	
    	return attachments;
    }

    /**
     * 得到pb对象
     * 
     * @param attachment
     * @return pb对象
     */
    public static PB_Attachment toPbAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        PB_Attachment pb = new PB_Attachment();
        pb.id = attachment.attachId;
        pb.name = attachment.attachName;
        pb.value = attachment.attachValue == null ? null : ByteString.of(attachment.attachValue);
        // byteSize wins when positive, else attachSize when positive, else pb.size stays unset;
        // e.g. byteSize 0 and attachSize 2048 sends 2048, and both 0 sends no size.
        boolean byteFlag = attachment.byteSize > 0;
        boolean attachFlag = attachment.attachSize > 0;
        if (byteFlag) {
            pb.size = attachment.byteSize;
        } else if (attachFlag) {
            pb.size = attachment.attachSize;
        }
        pb.type = attachment.attachType;
        pb.typeinfo = attachment.attachInfo == null ? null : ByteString.of(attachment.attachInfo);

        return pb;
    }

    /**
     * Attachment列表转换为Pb
     * 
     * @param attachmentList
     * @return
     */
    public static List<PB_Attachment> attachmentsToPb(List<Attachment> attachmentList) {
        // A null list is logged and turned into an empty list, unlike the null the PB readers
        // return; null elements are skipped.
        if (attachmentList == null) {
            AppLogger.error("error", " list is null");
            return new ArrayList<PB_Attachment>();
        } else {
            List<PB_Attachment> pb = new ArrayList<PB_Attachment>();
            for (Attachment attachment : attachmentList) {
                if (attachment != null) {
                    pb.add(toPbAttachment(attachment));
                }
            }
            return pb;
        }
    }

    /**
     * Attachment 列表转换为JSON_Attachment
     * 
     * @param attachmentList
     * @return
     */
    public static List<JSON_Attachment> attachmentsToJson(List<Attachment> attachmentList) {
        // The list must be non-null; size follows the same byteSize-then-attachSize rule as
        // toPbAttachment, and the two byte fields become strings through ByteStrings.encode.
        List<JSON_Attachment> jsonList = new ArrayList<JSON_Attachment>();
        for (Attachment attachment : attachmentList) {
            JSON_Attachment json = new JSON_Attachment();
            json.id = attachment.attachId;
            json.name = attachment.attachName;
            json.value = ByteStrings.encode(attachment.attachValue);
            boolean byteFlag = attachment.byteSize > 0;
            boolean attachFlag = attachment.attachSize > 0;
            if (byteFlag) {
                json.size = attachment.byteSize;
            } else if (attachFlag) {
                json.size = attachment.attachSize;
            }
            json.type = attachment.attachType;
            json.typeinfo = ByteStrings.encode(attachment.attachInfo);
            jsonList.add(json);
        }
        return jsonList;
    }
    
    /**
     * @param pbs
     * @return 对象列表
     */
    public static List<Attachment> fromPbAttachments(List<PB_Attachment> pbs) {
        if (pbs == null) {
            return null;
        }
        List<Attachment> att = new ArrayList<Attachment>();
        for (PB_Attachment pb : pbs) {
            Attachment vo = new Attachment();
            if (pb.value != null) {
                vo.attachValue = pb.value.toByteArray();
            }
            if (pb.name != null) {
                vo.attachName = pb.name;
            }
            if (pb.id != null) {
                vo.attachId = pb.id;
            }
            if (pb.size != null) {
                // One wire size fills both fields, so a later toPbAttachment sends it back through
                // byteSize; e.g. pb.size 512 gives attachSize 512 and byteSize 512, and 512 again
                // on the way out.
                vo.attachSize = pb.size;
                vo.byteSize = pb.size;
            }
            if (pb.type != null) {
                vo.attachType = pb.type;
            }
            if (pb.typeinfo != null) {
                vo.attachInfo = pb.typeinfo.toByteArray();
            }
            att.add(vo);
        }
        return att;
    }
    
    /**
     * Single-record form of the loop body in fromPbAttachments, with null in giving null out.
     */
    public static Attachment toAttachment(PB_Attachment pb) {
        if (pb == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        if (pb.value != null) {
            attachment.attachValue = pb.value.toByteArray();
        }
        if (pb.name != null) {
            attachment.attachName = pb.name;
        }
        if (pb.id != null) {
            attachment.attachId = pb.id;
        }
        if (pb.size != null) {
            attachment.attachSize = pb.size;
            attachment.byteSize = pb.size;
        }
        if (pb.type != null) {
            attachment.attachType = pb.type;
        }
        if (pb.typeinfo != null) {
            attachment.attachInfo = pb.typeinfo.toByteArray();
        }
        return attachment;
    }

    /**
     * @param jsons
     * @return 对象列表
     */
    public static List<Attachment> jsonToAttachments(List<JSON_Attachment> jsons) {
        if (jsons == null) {
            return null;
        }
        List<Attachment> att = new ArrayList<Attachment>();
        for (JSON_Attachment json : jsons) {
            Attachment vo = new Attachment();
            if (json.value != null) {
                // ByteStrings.decode reverses the encode applied to value and typeinfo in
                // attachmentsToJson.
                vo.attachValue = ByteStrings.decode(json.value);
            }
            if (json.name != null) {
                vo.attachName = json.name;
            }
            if (json.id != null) {
                vo.attachId = json.id;
            }
            if (json.size != null) {
                vo.attachSize = json.size;
                vo.byteSize = json.size;
            }
            if (json.type != null) {
                vo.attachType = json.type;
            }
            if (json.typeinfo != null) {
                vo.attachInfo = ByteStrings.decode(json.typeinfo);
            }
            att.add(vo);
        }
        return att;
    }

    /**
     * The coordinates become text by string concatenation, e.g. 116.4 gives "116.4"; this record
     * and the text record share type 10001 and differ only by name and the typeinfo tag.
     */
    public static PB_Attachment locationToPbAttachment(double longitude, double latitude, String address) {
        TransTypeJsonParser.TransTypeLocation location = new TransTypeJsonParser.TransTypeLocation();
        location.setLongitude(longitude + "");
        location.setLatitude(latitude + "");
        location.setAddress(address);
        PB_Attachment pb = new PB_Attachment();
        pb.type = 10001;
        pb.name = "location";
        pb.typeinfo = ByteString.of("location".getBytes());
        // The value is the Gson JSON of the location object, stored as bytes in the platform
        // default charset.
        pb.value = ByteString.of(new Gson().toJson(location).getBytes());
        return pb;
    }

    /**
     * Wraps the text in a TransTypeText, names the record "reason" and tags typeinfo "text"; the
     * value is its Gson JSON.
     */
    public static PB_Attachment textToPbAttachment(String text) {
        TransTypeJsonParser.TransTypeText transText = new TransTypeJsonParser.TransTypeText();
        transText.setText(text);
        PB_Attachment pb = new PB_Attachment();
        pb.type = 10001;
        pb.name = "reason";
        pb.typeinfo = ByteString.of("text".getBytes());
        pb.value = ByteString.of(new Gson().toJson(transText).getBytes());
        return pb;
    }

    public static PB_Attachment pictureToPbAttachment(File file, String fileKey) {
        // A null fileKey returns null before the file is read.
        if (fileKey == null) {
            return null;
        }
        PB_Attachment pb = new PB_Attachment();
        // File.length() gives 0 for a missing file; the same length is written to pb.size and into
        // the JSON value.
        pb.size = file.length();
        pb.type = 10000;
        pb.name = "picture";
        pb.typeinfo = ByteString.of("picture".getBytes());
        TransTypeJsonParser.TransTypePicture transText = new TransTypeJsonParser.TransTypePicture();
        transText.setFileKey(fileKey);
        transText.setSize(file.length());
        pb.value = ByteString.of(new Gson().toJson(transText).getBytes());
        return pb;
    }
    
    public static PB_MapPostion toPbPosition(MapPosition position) {
        if (position == null) {
            return null;
        }
        PB_MapPostion postion = new PB_MapPostion();
        // Only positive coordinates are copied, so a zero or negative lat or lon leaves the PB
        // field unset, and toLatLng then returns null for that position.
        if (position.lat > 0) {
            postion.lat = position.lat;
        }
        if (position.lon > 0) {
            postion.lon = position.lon;
        }
        postion.mapaddr = position.mapaddr;
        return postion;
    }

    public static MapPosition toMapPosition(PB_MapPostion mapPostion) {
        if (mapPostion == null) {
            return null;
        }
        MapPosition position = new MapPosition();
        // Absent PB coordinates leave the MapPosition defaults; mapaddr is copied as is, null
        // included.
        if (mapPostion.lat != null) {
            position.lat = mapPostion.lat;
        }
        if (mapPostion.lon != null) {
            position.lon = mapPostion.lon;
        }
        position.mapaddr = mapPostion.mapaddr;
        return position;
    }

    public static LatLng toLatLng(PB_MapPostion mapPostion) {
        // Both coordinates are required; a position with either one unset gives null.
        if (mapPostion == null || mapPostion.lat == null || mapPostion.lon == null) {
            return null;
        }
        return new LatLng(mapPostion.lat, mapPostion.lon);
    }

    /**
     * pb form of a list of Attachment or of RichAttachment (a notice's); null elements and other
     * types are left out.
     */
    public static List<PB_Attachment> toPbAttachments(List<?> attachments) {
        // A null list gives an empty list, and elements that are neither type, including null, are
        // skipped.
        List<PB_Attachment> pbs = new ArrayList<PB_Attachment>();
        if (attachments == null) {
            return pbs;
        }
        // A one-element list is reused so each RichAttachment can go through richToPbAttachments;
        // it is cleared before each add so only the current item is converted.
        List<RichAttachment> rich = new ArrayList<RichAttachment>(1);
        for (Object o : attachments) {
            if (o instanceof Attachment) {
                pbs.add(toPbAttachment((Attachment) o));
            } else if (o instanceof RichAttachment) {
                rich.clear();
                rich.add((RichAttachment) o);
                pbs.addAll(richToPbAttachments(rich));
            }
        }
        return pbs;
    }

    /** The files of the attachments that are on this device, to upload. */
    public static Set<UploadInfo> toUploadList(List<Attachment> attachments) {
        // LinkedHashSet keeps the first-seen order and drops any entry equal to one already added.
        Set<UploadInfo> files = new LinkedHashSet<UploadInfo>();
        if (attachments == null) {
            return files;
        }
        // One service instance serves the whole loop.
        AttachmentService service = new AttachmentService();
        for (Attachment attachment : attachments) {
            if (attachment != null) {
                UploadInfo info = service.toUploadInfo(attachment.attachValue);
                // A null UploadInfo means there is nothing to upload for that attachment, so it is
                // skipped.
                if (info != null) {
                    files.add(info);
                }
            }
        }
        return files;
    }
}
