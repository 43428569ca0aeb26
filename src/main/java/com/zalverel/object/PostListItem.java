/*
 * Wraps one Post as an entry in a post list.
 */
package com.zalverel.object;

public class PostListItem {

    private Post post;

    public PostListItem(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
    }
}
