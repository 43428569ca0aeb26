/*
 * A saved link with its address and display title.
 */
package com.zalverel.object;

public class URL {

    public String url;
    public String title;

    public URL(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
