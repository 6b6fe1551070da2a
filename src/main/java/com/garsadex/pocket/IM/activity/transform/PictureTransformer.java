package com.garsadex.pocket.IM.activity.transform;

import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Turns an uploaded picture's description into the chat message picture entity
 * (ImJsonParser.ImPictureOrFile), the form picture views and messages use.
 */
public final class PictureTransformer {

    private static final String TAG = PictureTransformer.class.getSimpleName();

    /** Names a picture's file key may have in the source object, tried in this order. */
    private static final String[] KEY_NAMES = {"fileKey", "filekey", "file_key", "hash", "key", "fileHash"};
    private static final String[] SIZE_NAMES = {"size", "fileSize", "file_size"};
    private static final String[] NAME_NAMES = {"name", "fileName", "file_name"};
    private static final String[] WIDTH_NAMES = {"width", "w"};
    private static final String[] HEIGHT_NAMES = {"height", "h"};

    private PictureTransformer() {
    }

    /**
     * Converts fileData to a picture entity. Accepts an ImPictureOrFile (returned as it is), a
     * FileHashEntity (key, size, flag and name copied), a JSON string, or any other object, which
     * is read through its JSON form. Never returns null: an unreadable source gives an entity
     * without a file key.
     */
    public static ImJsonParser.ImPictureOrFile toPictureOrFile(Object fileData) {
        if (fileData instanceof ImJsonParser.ImPictureOrFile) {
            return (ImJsonParser.ImPictureOrFile) fileData;
        }
        ImJsonParser.ImPictureOrFile picture = new ImJsonParser.ImPictureOrFile();
        if (fileData == null) {
            return picture;
        }
        if (fileData instanceof ImJsonParser.FileHashEntity) {
            ImJsonParser.FileHashEntity entity = (ImJsonParser.FileHashEntity) fileData;
            picture.fileKey = entity.fileKey;
            picture.size = entity.size;
            picture.flag = entity.flag;
            picture.name = entity.name;
            return picture;
        }
        JsonObject json = toJson(fileData);
        if (json == null) {
            return picture;
        }
        picture.fileKey = firstString(json, KEY_NAMES);
        picture.name = firstString(json, NAME_NAMES);
        picture.size = firstLong(json, SIZE_NAMES);
        picture.width = (int) firstLong(json, WIDTH_NAMES);
        picture.height = (int) firstLong(json, HEIGHT_NAMES);
        if (json.has("flag")) {
            picture.flag = (int) asLong(json.get("flag"));
        }
        if (json.has("watermark") && json.get("watermark").isJsonPrimitive()) {
            picture.watermark = json.get("watermark").getAsString();
        }
        return picture;
    }

    private static JsonObject toJson(Object fileData) {
        try {
            JsonElement element;
            if (fileData instanceof String) {
                String text = (String) fileData;
                if (TextUtils.isEmpty(text)) {
                    return null;
                }
                element = new JsonParser().parse(text);
                if (element.isJsonPrimitive()) {
                    // A bare string is the file key itself.
                    JsonObject keyOnly = new JsonObject();
                    keyOnly.addProperty("fileKey", text);
                    return keyOnly;
                }
            } else {
                element = new Gson().toJsonTree(fileData);
            }
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            AppLogger.error(TAG, "toPictureOrFile: unreadable picture data " + e.getMessage());
            return null;
        }
    }

    private static String firstString(JsonObject json, String[] names) {
        for (String name : names) {
            JsonElement value = json.get(name);
            if (value != null && value.isJsonPrimitive()) {
                String text = value.getAsString();
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
            }
        }
        return null;
    }

    private static long firstLong(JsonObject json, String[] names) {
        for (String name : names) {
            JsonElement value = json.get(name);
            if (value != null && value.isJsonPrimitive()) {
                return asLong(value);
            }
        }
        return 0;
    }

    private static long asLong(JsonElement value) {
        try {
            return value.getAsLong();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
