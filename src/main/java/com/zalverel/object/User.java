package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A post's author. The site sends {"id":1,"name":"Jane Doe"}; the posts table keeps the same
 * JSON text.
 */
public class User implements Serializable {

    public int id;
    public String name;

    public User(JSONObject json) throws JSONException {
        this.id = json.optInt("id");
        this.name = json.optString("name", "");
    }

    public String getName() {
        return name;
    }

    public static String encodeForSQLite(User user) {
        if (user == null)
            return "";
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.id);
            json.put("name", user.name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // Null for an empty or unreadable text.
    public static User decodeForSQLite(String text) {
        if (text == null || text.isEmpty())
            return null;
        try {
            return new User(new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
