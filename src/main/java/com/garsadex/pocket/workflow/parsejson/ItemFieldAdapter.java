/*
 * Gson adapter for ItemField. Reading turns the "1"/"0" required flag into a boolean and then maps
 * the object with a fresh Gson. Writing hands off to the field's own toJson. serialize casts its
 * input to ItemField, so any other type passed to it throws ClassCastException.
 */
package com.garsadex.pocket.workflow.parsejson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.garsadex.pocket.workflow.custom.item.ItemField;

import java.lang.reflect.Type;

public class ItemFieldAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return deserializeItemField(json, type, context);
    }

    @Override
    public JsonElement serialize(Object src, Type type, JsonSerializationContext context) {
        return serializeItemField((ItemField) src, type, context);
    }

    public ItemField deserializeItemField(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        // Non-object input, including JSON null, yields a null field rather than an error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObject = json.getAsJsonObject();
        // "1"/"0" flags are turned into booleans before mapping
        if (jsonObject.has("required")) {
            // Any other value, such as true or "yes", is left as it is for Gson to map. An array
            // or object here makes getAsString throw.
            if ("1".equals(jsonObject.get("required").getAsString())) {
                jsonObject.addProperty("required", (Boolean) true);
            } else if ("0".equals(jsonObject.get("required").getAsString())) {
                jsonObject.addProperty("required", (Boolean) false);
            }
        }
        // A new Gson has no adapters registered, so this mapping does not call back into this
        // adapter for the same object.
        return (ItemField) new Gson().fromJson((JsonElement) jsonObject, ItemField.class);
    }

    public JsonElement serializeItemField(ItemField src, Type type, JsonSerializationContext context) {
        // A null field maps to null. Otherwise the JSON shape is whatever ItemField.toJson builds.
        return src != null ? src.toJson() : null;
    }
}
