/*
 * Names a category a post belongs to by its slug only, which Gson reads from the "slug" key.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostCategory implements Serializable {

    @SerializedName("slug")
    private String slug;

    public PostCategory(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }
}
