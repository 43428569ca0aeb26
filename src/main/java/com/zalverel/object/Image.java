package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A post image: {"url":"http://...","width":800,"height":600}, optionally with a smaller
 * "thumbnail" given as the same kind of object or as a plain url string.
 */
public class Image implements Serializable {

    @SerializedName("url")
    public String url;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("thumbnail")
    public ImageStructure thumbnail;

    public Image(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /** One size of an image; built by ImageDeserializer. */
    public static class ImageStructure implements Serializable {

        public String url;
        public int width;
        public int height;

        public ImageStructure(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }
    }
}
