/*
 * Converts picture descriptors between ImJsonParser.ImPictureOrFile and three other forms:
 * note-side TransTypePicture objects, stored Attachment records and protobuf PB_Attachment
 * messages. The writers toAttachment and toPbAttachment tag each record with type 10000 and the
 * info bytes "picture", and store the picture's toString output as the value. The readers accept
 * only records whose info decodes to "picture" and whose type is not 10001, then parse the value
 * as JSON into an ImPictureOrFile. The list methods loop over the single-item converters and drop
 * null results. All methods are static and hold no state.
 */
package com.garsadex.pocket.IM.activity.transform;

import android.util.Log;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.squareup.wire.ByteString;

import java.util.ArrayList;
import java.util.List;

public class AttachmentConverter {
    /**
     * Builds the copy through toPictureFile and then adds the watermark, because toPictureFile
     * does not carry it over.
     */
    public static ImJsonParser.ImPictureOrFile toPictureWithWatermark(
            TransTypeJsonParser.TransTypePicture picture) {
        ImJsonParser.ImPictureOrFile pictureOrFile = toPictureFile(picture);
        pictureOrFile.watermark = picture.watermark;
        return pictureOrFile;
    }

    /**
     * Copies six fields one by one: fileKey, size, height, width, flag and name. Fields not listed
     * here, such as watermark, keep their defaults. The argument must not be null.
     */
    public static ImJsonParser.ImPictureOrFile toPictureFile(TransTypeJsonParser.TransTypePicture picture) {
        ImJsonParser.ImPictureOrFile imPictureOrFile = new ImJsonParser.ImPictureOrFile();
        imPictureOrFile.fileKey = picture.fileKey;
        imPictureOrFile.size = picture.size;
        imPictureOrFile.height = picture.height;
        imPictureOrFile.width = picture.width;
        imPictureOrFile.flag = picture.flag;
        imPictureOrFile.name = picture.name;
        return imPictureOrFile;
    }

    /**
     * A null list gives null rather than an empty list, and an empty list gives an empty list.
     * Each element is converted with toPictureFile and then rendered through
     * ImPictureOrFile.toString, so the strings hold only the copied fields.
     */
    public static List<String> toPictureStrings(List<TransTypeJsonParser.TransTypePicture> pictures) {
        List<String> strings = null;
        if (pictures != null) {
            strings = new ArrayList<String>();
            for (TransTypeJsonParser.TransTypePicture picture : pictures) {
                strings.add(toPictureFile(picture).toString());
            }
        }
        return strings;
    }

    public static ImJsonParser.ImPictureOrFile parseAttachment(Attachment attachment) {
        return parseAttachmentWithGson(attachment, new Gson());
    }

    /**
     * Returns null for a null attachment, for attachType 10001, for a missing attachInfo, for an
     * attachInfo that is not exactly "picture", or when Gson throws; that last case is logged with
     * its stack trace. A null Gson is replaced by a fresh instance, so callers may pass one shared
     * instance to avoid creating one per item.
     */
    public static ImJsonParser.ImPictureOrFile parseAttachmentWithGson(Attachment attachment, Gson gson) {
        ImJsonParser.ImPictureOrFile imPictureOrFile = null;
        if (attachment == null) {
            return imPictureOrFile;
        }
        if (attachment.attachType == 10001) {
            return imPictureOrFile;
        }
        if (attachment.attachInfo == null) {
            return imPictureOrFile;
        }
        // The info bytes are decoded with the platform default charset and compared
        // case-sensitively, so "Picture" or padded text is rejected.
        if (!"picture".equals(new String(attachment.attachInfo))) {
            return imPictureOrFile;
        }
        // The default-charset decode matches toAttachment, which wrote these bytes with
        // getBytes().
        String valueStr = new String(attachment.attachValue);
        if (gson == null) {
            gson = new Gson();
        }
        try {
            imPictureOrFile = gson.fromJson(valueStr, ImJsonParser.ImPictureOrFile.class);
        } catch (Exception e) {
            AppLogger.error("ImPictureOrFileUtil", Log.getStackTraceString(e));
        }
        return imPictureOrFile;
    }

    /**
     * A null list gives null. Entries that fail parseAttachmentWithGson are skipped, so the result
     * can be shorter than the input, or empty. The single Gson argument is reused for every entry.
     */
    public static List<ImJsonParser.ImPictureOrFile> parseAttachmentList(List<Attachment> attachments, Gson gson) {
        List<ImJsonParser.ImPictureOrFile> pictureOrFiles = null;
        if (attachments != null) {
            pictureOrFiles = new ArrayList<ImJsonParser.ImPictureOrFile>();
            for (Attachment attachment : attachments) {
                ImJsonParser.ImPictureOrFile imPictureOrFile = parseAttachmentWithGson(attachment, gson);
                if (imPictureOrFile != null) {
                    pictureOrFiles.add(imPictureOrFile);
                }
            }
        }
        return pictureOrFiles;
    }

    public static List<ImJsonParser.ImPictureOrFile> fromTransTypeFileList(PictureList pictureList) {
        List<ImJsonParser.ImPictureOrFile> imPictureOrFileList = null;

        // Both the holder and its pictures list must be non-null, or the result is null. An empty
        // pictures list yields an empty list.
        if (pictureList != null && pictureList.pictures != null) {
            imPictureOrFileList = new ArrayList<ImJsonParser.ImPictureOrFile>();
            List<TransTypeJsonParser.TransTypePicture> pictures = pictureList.pictures;
            for (TransTypeJsonParser.TransTypePicture picture : pictures) {
                imPictureOrFileList.add(toPictureFile(picture));
            }
        }

        return imPictureOrFileList;
    }

    /**
     * Unlike parseAttachmentList, an empty input gives null rather than an empty list. Entries
     * that parsePbAttachment rejects are dropped.
     */
    public static List<ImJsonParser.ImPictureOrFile> parsePbAttachmentList(List<PB_Attachment> pbAtts) {
        List<ImJsonParser.ImPictureOrFile> pictures = null;

        if (pbAtts != null && !pbAtts.isEmpty()) {
            pictures = new ArrayList<ImJsonParser.ImPictureOrFile>();

            for (PB_Attachment pbatt : pbAtts) {
                ImJsonParser.ImPictureOrFile picture = parsePbAttachment(pbatt);
                if (picture != null) {
                    pictures.add(picture);
                }
            }
        }

        return pictures;
    }

    /**
     * Null or empty input gives null. A null element is skipped, since toPbAttachment returns null
     * only for a null picture.
     */
    public static List<PB_Attachment> toPbAttachmentList(List<ImJsonParser.ImPictureOrFile> pictures) {
        List<PB_Attachment> attachments = null;

        if (pictures != null && !pictures.isEmpty()) {
            attachments = new ArrayList<PB_Attachment>();

            for (ImJsonParser.ImPictureOrFile picture : pictures) {
                PB_Attachment attachment = toPbAttachment(picture);

                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }

        return attachments;
    }

    /**
     * Same shape as toPbAttachmentList, but builds stored Attachment records; null or empty input
     * gives null.
     */
    public static List<Attachment> toAttachmentList(List<ImJsonParser.ImPictureOrFile> pictures) {
        List<Attachment> attachments = null;

        if (pictures != null && !pictures.isEmpty()) {
            attachments = new ArrayList<Attachment>();

            for (ImJsonParser.ImPictureOrFile picture : pictures) {
                Attachment attachment = toAttachment(picture);

                if (attachment != null) {
                    attachments.add(attachment);
                }
            }
        }

        return attachments;
    }

    /**
     * Applies the same acceptance rules as parseAttachmentWithGson, plus a null check on value,
     * and parses through GsonUtils instead of a caller-supplied Gson. Output from toPbAttachment
     * passes every check, since it carries type 10000 and typeinfo "picture". A parse exception is
     * logged and the method returns null.
     */
    public static ImJsonParser.ImPictureOrFile parsePbAttachment(PB_Attachment pbAtt) {
        ImJsonParser.ImPictureOrFile file = null;
        if (pbAtt == null) {
            file = null;
        } else if (pbAtt.type.intValue() == 10001) {
            file = null;
        } else if (pbAtt.typeinfo == null) {
            file = null;
        } else if (!"picture".equals(new String(pbAtt.typeinfo.toByteArray()))) {
            file = null;
        } else if (pbAtt.value == null) {
            file = null;
        } else {
            try {
                String valueStr = new String(pbAtt.value.toByteArray());
                file = GsonUtils.parseJson(valueStr, ImJsonParser.ImPictureOrFile.class);
            } catch (Exception e) {
                AppLogger.error("ImPictureOrFileUtil", Log.getStackTraceString(e));
            }
        }
        return file;
    }

    public static PB_Attachment toPbAttachment(ImJsonParser.ImPictureOrFile picture) {
        PB_Attachment attachment = null;
        if (picture == null) {
            attachment = null;
        } else {
            attachment = new PB_Attachment();
            // name mirrors the file key and size mirrors the picture size; the full descriptor
            // goes into value as the bytes of toString, which parsePbAttachment reads back as
            // JSON.
            attachment.type = 10000;
            attachment.name = picture.getFileKey();
            attachment.size = picture.getSize();
            attachment.typeinfo = ByteString.of("picture".getBytes());
            attachment.value = ByteString.of(picture.toString().getBytes());
        }
        return attachment;
    }

    /**
     * Attachment counterpart of toPbAttachment, with the same type, name, size and "picture" tag.
     * Bytes use the platform default charset, which matches the decode in parseAttachmentWithGson.
     */
    public static Attachment toAttachment(ImJsonParser.ImPictureOrFile picture) {
        Attachment value = null;
        if (picture == null) {
            value = null;
        } else {
            value = new Attachment();
            value.attachType = 10000;
            value.attachName = picture.getFileKey();
            value.attachSize = picture.getSize();
            value.attachInfo = "picture".getBytes();
            value.attachValue = picture.toString().getBytes();
        }
        return value;
    }
}
