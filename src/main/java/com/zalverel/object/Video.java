package com.zalverel.object;

import java.io.Serializable;

/** A post video: {"url":"http://...","thumbnail":"http://..."}; built by VideoDeserializer. */
public class Video implements Serializable {

    public String url;
    public String thumbnail;

    public Video(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }
}
