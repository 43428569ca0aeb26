package com.zalverel.config;

public class Config {

    // The slug of the home tab: an empty slug means all posts.
    public static final String ALL_POSTS = "";

    // The article list's tab title when the server sends none.
    public static final String ARTICLES = "Articles";
}
