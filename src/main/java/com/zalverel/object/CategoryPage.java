/*
 * Holds the menu's categories, pages and urls. ZalverelAPI appends to these lists and
 * HomepageActivity reads the categories.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

public class CategoryPage {

    /**
     * Each list starts empty rather than null, so appending needs no check. A setter can still
     * store null, which HomepageActivity guards against.
     */
    private List<Category> list_categories = new ArrayList<Category>();
    private List<Page> list_pages = new ArrayList<Page>();
    private List<URL> list_urls = new ArrayList<URL>();

    public CategoryPage() {
    }

    public List<Category> getList_categories() {
        return list_categories;
    }

    public void setList_categories(List<Category> list_categories) {
        this.list_categories = list_categories;
    }

    public List<Page> getList_pages() {
        return list_pages;
    }

    public void setList_pages(List<Page> list_pages) {
        this.list_pages = list_pages;
    }

    public List<URL> getList_urls() {
        return list_urls;
    }

    public void setList_urls(List<URL> list_urls) {
        this.list_urls = list_urls;
    }
}
