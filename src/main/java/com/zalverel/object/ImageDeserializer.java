/*
 * Turns one image size from JSON into an Image.ImageStructure. A bare string becomes the url, with
 * width and height 0. An object gives its url, width and height, and a key that is missing or JSON
 * null falls back to null or 0. Any other shape, such as an array, raises JsonParseException.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Reads an image size from {"url":...,"width":...,"height":...} or from a plain url string. */
public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {

    @Override
    public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Numbers count as primitives too, so 42 becomes the url "42".
        if (json.isJsonPrimitive())
            return new Image.ImageStructure(json.getAsString(), 0, 0);
        if (!json.isJsonObject())
            throw new JsonParseException("Not an image: " + json);
        JsonObject object = json.getAsJsonObject();
        return new Image.ImageStructure(getString(object, "url"), getInt(object, "width"), getInt(object, "height"));
    }

    private static String getString(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int getInt(JsonObject object, String name) {
        JsonElement e = object.get(name);
        // A width given as a non-numeric string, such as "wide", makes getAsInt throw
        // NumberFormatException.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
