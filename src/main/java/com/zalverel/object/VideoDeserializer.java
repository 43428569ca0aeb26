/*
 * Builds a Video from JSON. A bare string becomes the url with no thumbnail, and an object gives
 * its "url" and "thumbnail" keys, each null when absent or JSON null. Any other shape raises
 * JsonParseException.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/** Reads a video from {"url":...,"thumbnail":...} or from a plain url string. */
public class VideoDeserializer implements JsonDeserializer<Video> {

    @Override
    public Video deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Numbers and booleans are primitives as well, so 7 becomes the url "7".
        if (json.isJsonPrimitive())
            return new Video(json.getAsString(), null);
        if (!json.isJsonObject())
            throw new JsonParseException("Not a video: " + json);
        JsonObject object = json.getAsJsonObject();
        JsonElement url = object.get("url");
        JsonElement thumbnail = object.get("thumbnail");
        return new Video(url == null || url.isJsonNull() ? null : url.getAsString(),
                thumbnail == null || thumbnail.isJsonNull() ? null : thumbnail.getAsString());
    }
}
