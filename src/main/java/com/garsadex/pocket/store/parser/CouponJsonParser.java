/*
 * Turns one JSON array inside an object into Coupon objects with a Gson that skips Parcelable
 * creators, then passes the list and that same Gson to DaoUtils.parseCouponRules.
 */
package com.garsadex.pocket.store.parser;

import android.os.Parcelable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.store.entity.Coupon;

import java.util.List;

/**
 * 优惠券 JSON 的解析
 */
public class CouponJsonParser {

    /** 序列化优惠券时跳过 Parcelable 的 CREATOR */
    public static class GsonExclusionStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // A field is skipped by its name CREATOR or by a declared type that is a
            // Parcelable.Creator, so a creator stored under another name is dropped too.
            return "CREATOR".equals(f.getName()) || Parcelable.Creator.class.isAssignableFrom(f.getDeclaredClass());
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return Parcelable.Creator.class.isAssignableFrom(clazz);
        }
    }

    /**
     * 解析 obj 中 key 对应的优惠券数组，并把各券的规则和条件展开；没有该键或不是数组时返回 null
     */
    public static List<Coupon> parseCoupons(JsonObject obj, String key) {
        if (obj == null || !obj.has(key)) {
            return null;
        }
        JsonElement element = obj.get(key);
        // A key present with a JSON null or a non-array value also yields null, so callers see no
        // difference from a missing key.
        if (element == null || !element.isJsonArray()) {
            return null;
        }
        Gson gson = new GsonBuilder().setExclusionStrategies(new GsonExclusionStrategy()).create();
        List<Coupon> coupons = gson.fromJson(element, new TypeToken<List<Coupon>>() {}.getType());
        DaoUtils.parseCouponRules(coupons, gson);
        return coupons;
    }
}
