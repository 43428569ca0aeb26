/*
 * Links post ids to category slugs and, joined with the posts table, pages through the stored
 * posts of one slug or of all posts. A (post, slug) pair is stored only once, and a repeat is
 * ignored. getPostsForCategorySlug and getNoPostsForCategorySlug use the same filter and the same
 * page arithmetic, so the count matches the list size, where a null list stands for a count of 0.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;

import java.util.ArrayList;
import java.util.List;

/** Links posts (by post id) to category slugs. */
public class PostsCategoriesTable extends Table {

    static final String TABLE = "posts_categories";
    static final String CREATE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, post_id INTEGER, slug TEXT, "
            + "UNIQUE(post_id, slug))";

    public static final int PAGE_SIZE = 15;

    public PostsCategoriesTable(Context context) {
        super(context, TABLE);
    }

    /**
     * Package-private; PostsTable calls it while it stores a post.
     */
    void insertItem(int postId, String slug) {
        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("slug", slug);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public List<PostCategory> getForPostId(int postId) {
        List<PostCategory> categories = new ArrayList<PostCategory>();
        // Each returned PostCategory carries only the slug, in the order the links were stored.
        Cursor cursor = db.query(TABLE, new String[]{"slug"}, "post_id = ?", new String[]{String.valueOf(postId)}, null, null, "_id");
        while (cursor.moveToNext())
            categories.add(new PostCategory(cursor.getString(0)));
        cursor.close();
        return categories;
    }

    // page N (from 1) is the N-th run of 15 stored posts, newest first; a null page means all of them.
    // An empty or null slug means all posts. Null when no post matches.
    public List<Post> getPostsForCategorySlug(String categorySlug, Integer page) {
        boolean all = categorySlug == null || categorySlug.isEmpty();
        List<String> args = new ArrayList<String>();
        String sql = all ? "SELECT p.* FROM " + PostsTable.TABLE + " p"
                : "SELECT p.* FROM " + PostsTable.TABLE + " p JOIN " + TABLE + " c ON c.post_id = p.post_id WHERE c.slug = ?";
        if (!all)
            args.add(categorySlug);
        // The post_id tiebreak gives posts with equal date_ms, such as several undated ones stored
        // as 0, a fixed order, so pages neither overlap nor skip posts.
        sql += " ORDER BY p.date_ms DESC, p.post_id DESC";
        if (page != null) {
            sql += " LIMIT ? OFFSET ?";
            args.add(String.valueOf(PAGE_SIZE));
            // A page below 1 counts as page 1. Page 3 gives OFFSET (3-1)*15 = 30, which is rows 31
            // to 45.
            args.add(String.valueOf((Math.max(page, 1) - 1) * PAGE_SIZE));
        }
        List<Post> posts = new ArrayList<Post>();
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        while (cursor.moveToNext())
            posts.add(new Post(cursor, context));
        cursor.close();
        return posts.isEmpty() ? null : posts;
    }

    // How many posts getPostsForCategorySlug(categorySlug, page) gives: at most 15 for a page, all for null.
    public long getNoPostsForCategorySlug(String categorySlug, Integer page) {
        long total;
        if (categorySlug == null || categorySlug.isEmpty())
            total = DatabaseUtils.queryNumEntries(db, PostsTable.TABLE);
        else
            total = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + PostsTable.TABLE + " p JOIN " + TABLE
                    + " c ON c.post_id = p.post_id WHERE c.slug = ?", new String[]{categorySlug});
        if (page == null)
            return total;
        // With 40 matching posts, page 3 gives min(15, 40-30) = 10, and page 4 gives 40-45 = -5,
        // which is clamped to 0.
        return Math.max(0, Math.min(PAGE_SIZE, total - (Math.max(page, 1) - 1) * PAGE_SIZE));
    }
}
