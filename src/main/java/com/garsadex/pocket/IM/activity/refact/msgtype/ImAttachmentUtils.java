/*
 * Converts chat contents of the REIMBURSE, SCHEDULE_NEW and SCHEDULE_REMIND types to and from
 * protobuf PB_Attachment records, with a typeinfo string naming the type and the content text as
 * payload bytes. toAttachment writes these fields and fromAttachment reads them back through
 * ImJsonParser.parseContentType. The remaining methods map a content type to numeric icon, bubble
 * or summary codes, or to a display description.
 */
package com.garsadex.pocket.IM.activity.refact.msgtype;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.squareup.wire.ByteString;

public class ImAttachmentUtils {
    /**
     * reimburse gives REIMBURSE, scheduleRemind gives SCHEDULE_NEW and newRemind gives
     * SCHEDULE_REMIND; null or any other string gives UNKNOW.
     */
    public static IMContentType parseContentType(String typeinfo) {
        if ("reimburse".equals(typeinfo)) {
            return IMContentType.REIMBURSE;
        } else if ("scheduleRemind".equals(typeinfo)) {
            return IMContentType.SCHEDULE_NEW;
        } else if ("newRemind".equals(typeinfo)) {
            return IMContentType.SCHEDULE_REMIND;
        }
        return IMContentType.UNKNOW;
    }

    /**
     * Fills the given attachment in place and returns it. With a null contentType it comes back
     * untouched; for any type other than REIMBURSE or SCHEDULE_NEW an error is logged and null is
     * returned. size is the byte length of text in the platform default charset, e.g. 3 for "abc".
     */
    public static PB_Attachment toAttachment(IMChatContent content, PB_Attachment attachment) {
        if (content.contentType != null) {
            switch (content.contentType) {
                case REIMBURSE:
                    attachment.typeinfo = toByteStringOrEmpty("reimburse");
                    attachment.type = 10001;
                    attachment.value = toByteStringOrEmpty(content.text);
                    attachment.size = (long) content.text.getBytes().length;
                    break;
                case SCHEDULE_NEW:
                    attachment.typeinfo = toByteStringOrEmpty("scheduleRemind");
                    attachment.type = 10001;
                    attachment.value = toByteStringOrEmpty(content.text);
                    attachment.size = (long) content.text.getBytes().length;
                    break;
                default:
                    AppLogger.error("MsgTyperManager", "imChatContent.Type is undefine");
                    attachment = null;
                    break;
            }
        }
        return attachment;
    }

    public static void fromAttachment(
            PB_Attachment attachment, IMChatContent content,
            IMBaseChatMessage msg
    ) {
        // Both fields are decoded with the platform default charset; content changes only when
        // ImJsonParser yields a non-null type, otherwise it is left as it was.
        String jsonText = new String(attachment.value.toByteArray());
        String typeInfo = new String(attachment.typeinfo.toByteArray());
        IMContentType contentType = ImJsonParser.parseContentType(typeInfo);
        if (contentType != null) {
            switch (contentType) {
                case REIMBURSE:
                    break;
                case SCHEDULE_NEW:
                    break;
                case SCHEDULE_REMIND:
                    break;
            }
            content.text = jsonText;
            content.contentType = contentType;
        }
    }

    private static ByteString toByteString(byte[] bytes) {
        return ByteString.of(bytes);
    }

    /**
     * Null becomes an empty string, so a null input gives an empty payload.
     */
    private static ByteString toByteStringOrEmpty(String str) {
        if (str == null) {
            str = "";
        }

        byte[] bytes = str.getBytes();
        return toByteString(bytes);
    }

    /**
     * Switching on a null type throws NullPointerException; types without a case give 0.
     */
    public static int getIconCode(@NonNull IMContentType type) {
        int iconCode = 0;
        switch (type) {
            case REIMBURSE:
                iconCode = 65;
                break;
            case SCHEDULE_NEW:
                iconCode = 59;
                break;
            case SCHEDULE_REMIND:
                iconCode = 77;
                break;
        }
        return iconCode;
    }

    public static int getBubbleCode(@NonNull IMContentType type) {
        // Types without a case keep this default.
        int code = 12;
        switch (type) {
            case REIMBURSE:
                code = 63;
                break;
            case SCHEDULE_NEW:
                code = 57;
                break;
            case SCHEDULE_REMIND:
                code = 77;
                break;
        }
        return code;
    }

    public static int getSummaryCode(@Nullable IMContentType type) {
        // Null and types without a case give 1.
        int rs = 1;
        if (type == null) {
            return rs;
        }
        switch (type) {
            case REIMBURSE:
                rs = 64;
                break;
            case SCHEDULE_NEW:
                rs = 58;
                break;
            case SCHEDULE_REMIND:
                rs = 77;
                break;
        }
        return rs;
    }

    /**
     * Returns empty when the content or its type is null. For REIMBURSE, the text is parsed with
     * ImReimburse.convert and its describe field is returned, or empty when conversion gives null.
     * Every other type returns the raw text.
     */
    public static String getDescription(Context context, IMChatContent imChatContent) {
        String description = "";
        if (imChatContent == null) {
            return description;
        }

        if (imChatContent.contentType == null) {
            return description;
        }

        switch (imChatContent.contentType) {
            case REIMBURSE:
                ImJsonParser.ImReimburse reimburse = ImJsonParser.ImReimburse.convert(imChatContent.text);
                return reimburse == null ? "" : reimburse.describe;
        }
        return imChatContent.text;
    }

}
