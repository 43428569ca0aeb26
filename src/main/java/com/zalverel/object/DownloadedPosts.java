/*
 * Holds the outcome of a post download: the downloaded posts and whether the download failed.
 * Until set, the list is null and failed is false.
 */
package com.zalverel.object;

import java.util.List;

public class DownloadedPosts {

    private List<Post> postList;
    private boolean failed;

    public DownloadedPosts() {
    }

    public List<Post> getPostList() {
        return postList;
    }

    public void setPostList(List<Post> postList) {
        this.postList = postList;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
