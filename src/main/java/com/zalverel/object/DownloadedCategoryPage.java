package com.zalverel.object;

/**
 * The left-menu result, downloaded or read from the database; the page is null when neither
 * gave anything.
 */
public class DownloadedCategoryPage {

    private CategoryPage categoryPage;

    public DownloadedCategoryPage(CategoryPage categoryPage) {
        this.categoryPage = categoryPage;
    }

    public CategoryPage getCategoryPage() {
        return categoryPage;
    }
}
