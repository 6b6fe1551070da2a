/*
 * Converts a Subscribe's logo and pictures between attachment objects and their JSON string
 * fields, using Gson in both directions. SubscribeDao calls serializeAttachments before writing a
 * row and parseAttachments after reading one.
 */
package com.garsadex.pocket.subscribe.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;

import java.util.List;

/**
 * 用来处理其中Json数据的
 */
public class SubscribeJsonHelper {
    /**
     * 把附件对象序列化成json
     */
    public static void serializeAttachments(Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }
        Gson gson = new Gson();
        // A null logo or picture list leaves the earlier JSON string in place rather than clearing
        // it.
        if (subscribe.logo != null) {
            subscribe.jsonLogo = gson.toJson(subscribe.logo);
        }

        if (subscribe.pictures != null) {
            subscribe.jsonPictures = gson.toJson(subscribe.pictures);
        }
    }

    /**
     * 把json数据转换成具体的对象
     */
    public static void parseAttachments(Subscribe subscribe) {
        if (subscribe == null) {
            return;
        }
        Gson gson = new Gson();
        // Malformed JSON is printed and skipped, leaving that object field unchanged, and the
        // other field is still parsed.
        if (!TextUtils.isEmpty(subscribe.jsonLogo)) {
            try {
                subscribe.logo = gson.fromJson(subscribe.jsonLogo, Attachment.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(subscribe.jsonPictures)) {
            try {
                // TypeToken keeps the List<Attachment> element type, which erasure would otherwise
                // hide from Gson.
                subscribe.pictures = gson.fromJson(subscribe.jsonPictures, new TypeToken<List<Attachment>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }
}
