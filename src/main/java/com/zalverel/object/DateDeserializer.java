/*
 * Gson deserializer that turns a date field's JSON primitive into a Date and rejects objects and
 * arrays.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads "yyyy-MM-dd HH:mm:ss" text, or an epoch number (seconds, or millis when that large). */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (!json.isJsonPrimitive())
            throw new JsonParseException("Not a date: " + json);
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isNumber()) {
            long number = value.getAsLong();
            // Example: 1,500,000,000 is below 100,000,000,000, so it is read as seconds and
            // becomes 1,500,000,000,000 ms. A value at or above the limit is taken as millis
            // already.
            return new Date(number < 100000000000L ? number * 1000 : number);
        }
        try {
            // A new format is made per call because SimpleDateFormat is not thread-safe. The text
            // is read in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(value.getAsString());
        } catch (ParseException e) {
            throw new JsonParseException(e);
        }
    }
}
