package com.zalverel.object;

public class Page {

    public int id;
    public String title;
    public String type;
    // The page's address; null for the app's own menu entries.
    public String url;

    public Page(int id, String title, String type) {
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public static class POST_FIELDS {
        public static final String LIST_TYPE_MENU = "menu";
    }
}
