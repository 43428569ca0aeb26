/*
 * Menu category record. It is Serializable so it can travel in fragment arguments, and
 * ListPostFragment writes its loaded and extended_view flags.
 */
package com.zalverel.object;

import java.io.Serializable;

public class Category implements Serializable {

    public int id;
    public String name;
    public String slug;
    /**
     * Null for a top-level category, as parsed from the menu.
     */
    public String parentSlug;
    /**
     * Set to "menu" for categories that come from the site menu.
     */
    public String type;
    public boolean loaded;
    public boolean extended_view;

    public Category(String name, String slug, String parentSlug, String type) {
        this.name = name;
        this.slug = slug;
        this.parentSlug = parentSlug;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public static class CATEGORY_FIELDS {
        public static final String LIST_TYPE_MENU = "menu";
    }
}
