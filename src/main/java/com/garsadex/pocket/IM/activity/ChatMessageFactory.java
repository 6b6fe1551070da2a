/*
 * Turns text, a pair of bitmaps or a voice file into a ready-to-send single-chat or group-chat
 * request by passing the input to ImMessageBuilder and wrapping the built message in a
 * UserChatRequest or GroupChatRequest. For picture messages, save first compresses each bitmap to
 * a JPEG in the cache folder "images", named by the MD5 of its bytes. setPictureDetails then
 * stores the thumbnail path and the quality flag in the message's first content. A null builder
 * result, a null voice file or a failed step ends in a null return, so callers must check for null
 * before sending.
 */
package com.garsadex.pocket.IM.activity;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.request.GroupChatRequest;
import com.garsadex.pocket.IM.request.UserChatRequest;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the messages the old chat screen sends (text, picture, voice), through
 * {@link ImMessageBuilder}. A message that cannot be built gives null.
 */
public class ChatMessageFactory {

    /**
     * Log tag for the picture-parsing and file-writing messages below.
     */
    private static final String TAG = "ChatMessageFactory";

    /** JPEG quality of the picture files written for picture messages */
    private static final int PICTURE_QUALITY = 90;

    /**
     * Text message to one contact; lastMessage is handed to the builder unchanged, and a null
     * builder result gives null rather than a request with no message.
     */
    public static UserChatRequest createUserMessage(String text, Contact to, IMContentType contentType,
                                                    IMBaseChatMessage lastMessage) {
        ImPostUserMsgReq req = ImMessageBuilder.buildUserMessageFromMe(text, to, contentType, lastMessage);
        return req == null ? null : new UserChatRequest(req.msg);
    }

    /**
     * Picture message from the thumbnail and the full picture; both are written to the cache first.
     * pictureFlag is the picture's quality flag (sendMode of the screen).
     */
    public static UserChatRequest createUserMessage(Bitmap thumb, Bitmap picture, Contact to, int pictureFlag,
                                                    IMBaseChatMessage lastMessage) {
        // The thumbnail and the full picture get the same hash-based name scheme, but the "_t"
        // suffix keeps them in separate files even when their bytes match.
        BitmapUtils.CompResult thumbComp = save(thumb, "_t");
        BitmapUtils.CompResult picComp = save(picture, "");
        ImPostUserMsgReq req = ImMessageBuilder.buildPairPictureMessage(thumbComp, picComp, to, lastMessage);
        if (req == null) {
            return null;
        }
        // Only the first content of the built message is changed, so the thumbnail path and flag
        // go to that content alone.
        setPictureDetails(req.msg.contents.get(0), thumbComp, pictureFlag);
        return new UserChatRequest(req.msg);
    }

    /** Voice message; seconds is the length of the recording. */
    public static UserChatRequest createUserMessage(File voiceFile, Contact to, long seconds,
                                                    IMBaseChatMessage lastMessage) {
        // A missing recording is rejected here, before the builder is called.
        if (voiceFile == null) {
            return null;
        }
        ImPostUserMsgReq req = ImMessageBuilder.buildVoiceMessage(voiceFile, to, seconds, lastMessage);
        return req == null ? null : new UserChatRequest(req.msg);
    }

    /**
     * Group text message; like the single-chat version, it gives null when the builder gives null.
     */
    public static GroupChatRequest createGroupMessage(String text, Group group, IMContentType contentType) {
        ImPostGroupMsgReq req = ImMessageBuilder.buildGroupMessage(text, group, contentType);
        return req == null ? null : new GroupChatRequest(req.msg);
    }

    public static GroupChatRequest createGroupMessage(Bitmap thumb, Bitmap picture, Group group, int pictureFlag) {
        // Same steps as the single-chat picture message: both files are written before the message
        // is built, so they are on disk even if building then fails.
        BitmapUtils.CompResult thumbComp = save(thumb, "_t");
        BitmapUtils.CompResult picComp = save(picture, "");
        ImPostGroupMsgReq req = ImMessageBuilder.buildGroupPairPictureMessage(thumbComp, picComp, group);
        if (req == null) {
            return null;
        }
        setPictureDetails(req.msg.contents.get(0), thumbComp, pictureFlag);
        return new GroupChatRequest(req.msg);
    }

    public static GroupChatRequest createGroupMessage(File voiceFile, Group group, long seconds) {
        // A missing recording gives null without reaching the builder.
        if (voiceFile == null) {
            return null;
        }
        ImPostGroupMsgReq req = ImMessageBuilder.buildGroupVoiceMessage(voiceFile, group, seconds);
        return req == null ? null : new GroupChatRequest(req.msg);
    }

    /** Keeps the thumbnail's path and writes the quality flag into the picture's JSON. */
    private static void setPictureDetails(IMChatContent content, BitmapUtils.CompResult thumbComp, int pictureFlag) {
        // The thumbnail path is set before the JSON step, so it is kept even when the picture JSON
        // cannot be parsed.
        content.thumbPicturePath = thumbComp.file.getAbsolutePath();
        try {
            // The content text is read as picture JSON, the flag is replaced and the text is
            // rewritten from toString; text that Gson parses to null stays unchanged.
            ImJsonParser.ImPictureOrFile pic = new Gson().fromJson(content.text, ImJsonParser.ImPictureOrFile.class);
            if (pic != null) {
                pic.flag = pictureFlag;
                content.text = pic.toString();
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged: the message still goes out with its original text and
            // no flag.
            AppLogger.info(TAG, "picture json: " + e);
        }
    }

    /** Writes the bitmap as JPEG into the picture cache, named by its MD5. */
    private static BitmapUtils.CompResult save(Bitmap bitmap, String suffix) {
        // A null or recycled bitmap gives no result, and nothing is written.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is built in memory first, so its hash and size are known before the file
        // is created.
        bitmap.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, bytes);
        byte[] data = bytes.toByteArray();
        File dir = new File(MoaApplication.getInstance2().getCacheDir(), "images");
        if (!dir.exists()) {
            // The folder is created on first use; mkdirs' result is not checked, and a folder that
            // is still missing shows up as an IOException when the file is opened.
            dir.mkdirs();
        }
        BitmapUtils.CompResult result = new BitmapUtils.CompResult();
        result.hash = md5(data);
        // Example: a hash such as "3f9a…" with the suffix "_t" gives "3f9a…_t.jpg". Saving the
        // same picture again writes over the same file.
        result.fileName = result.hash + suffix + ".jpg";
        result.file = new File(dir, result.fileName);
        result.fileSize = data.length;
        result.size = new BitmapUtils.PictureSize(bitmap.getWidth(), bitmap.getHeight());
        // name, key, length and imageSize repeat fileName, hash, fileSize and size, so readers of
        // either set of fields see the same values.
        result.name = result.fileName;
        result.key = result.hash;
        result.length = result.fileSize;
        result.imageSize = result.size;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(result.file);
            out.write(data);
            // The result is returned only after every byte is written; the finally block still
            // closes the stream.
            return result;
        } catch (IOException e) {
            AppLogger.info(TAG, "save picture failed: " + e);
            // On a write error, the caller gets null instead of a result that points at an
            // incomplete file.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            // MD5 gives 16 bytes, which become 32 lowercase hex characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The & 0xff turns a negative byte into its unsigned value, so (byte) -1 becomes
                // 255 and prints as "ff" instead of a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is not available, the current nanosecond clock is used as the name, so file
            // names stay distinct but no longer depend on the content.
            return String.valueOf(System.nanoTime());
        }
    }
}
