/*
 * Stores posts in the shared database and reads them back as Post objects, keeping each post's
 * slug links in PostsCategoriesTable. insertPostWithCheck updates the row with the post's id or
 * inserts a new one, then records the links, all inside one transaction so that the row and its
 * links commit together or not at all. Favourites are handled by lists of ids: getFavoritePosts
 * reads the stored ones and clearExceptFavorites deletes the rest. open() must run first, because
 * db is set only there.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;
import com.zalverel.object.PostListItem;
import com.zalverel.object.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One row per post. The column order is the one Post(Cursor, Context) reads by index; columns
 * 0, 11-13 and 15 are the table's own.
 */
public class PostsTable extends Table {

    static final String TABLE = "posts";
    static final String CREATE = "CREATE TABLE " + TABLE + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "     // 0
            + "post_id INTEGER UNIQUE, "                    // 1
            + "title TEXT, "                                // 2
            + "content TEXT, "                              // 3
            + "author TEXT, "                               // 4 User.encodeForSQLite
            + "url TEXT, "                                  // 5
            + "date TEXT, "                                 // 6 yyyy-MM-dd kk:mm:ss, "" when unknown
            + "image_url TEXT, "                            // 7 featured image, "" when none
            + "image_width INTEGER, "                       // 8
            + "image_height INTEGER, "                      // 9
            + "sticky TEXT, "                               // 10 "true" / "false"
            + "date_ms INTEGER, "                           // 11 the date in millis, to sort by
            + "created_at INTEGER, "                        // 12 when the row was first stored
            + "updated_at INTEGER, "                        // 13 when the row was last stored
            + "comments_count INTEGER, "                    // 14
            + "stored_slug TEXT, "                          // 15 the category slug it was last stored for
            + "custom1 TEXT, "                              // 16
            + "excerpt TEXT, "                              // 17
            + "post_type TEXT)";                            // 18

    public PostsTable(Context context) {
        super(context, TABLE);
    }

    /** Inserts the post or updates the row with its id, then links it to slug and to its own categories. */
    public void insertPostWithCheck(Post post, String categorySlug) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("post_id", post.id);
        values.put("title", post.title);
        values.put("content", post.content);
        values.put("author", User.encodeForSQLite(post.author));
        values.put("url", post.url);
        // kk is the hour from 1 to 24, and Locale.US keeps the digits ASCII. A null date stores ""
        // here and 0 in date_ms, so an undated post sorts after dated ones.
        values.put("date", post.date == null ? "" : new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(post.date));
        // The featured image comes first, then the first list image. With no featured image and
        // the list [a, b], a's url and size are stored.
        Image image = post.featuredImage != null ? post.featuredImage
                : post.list_images != null && !post.list_images.isEmpty() ? post.list_images.get(0) : null;
        // An image with a null url still stores its width and height, while image_url becomes "".
        values.put("image_url", image == null || image.url == null ? "" : image.url);
        values.put("image_width", image == null ? 0 : image.width);
        values.put("image_height", image == null ? 0 : image.height);
        values.put("sticky", String.valueOf(post.sticky));
        values.put("date_ms", post.date == null ? 0 : post.date.getTime());
        // updated_at is set on every store, while created_at is added only on insert, so an update
        // keeps the first time.
        values.put("updated_at", now);
        values.put("comments_count", post.comments_count);
        // The slug of the latest store replaces any earlier one and may be null.
        values.put("stored_slug", categorySlug);
        values.put("custom1", post.custom1);
        values.put("excerpt", post.excerpt);
        values.put("post_type", post.type);
        db.beginTransaction();
        try {
            // update returns the number of rows changed. 0 means no row has this post_id yet, so
            // the post is inserted instead.
            if (db.update(TABLE, values, "post_id = ?", new String[]{String.valueOf(post.id)}) == 0) {
                values.put("created_at", now);
                db.insert(TABLE, null, values);
            }
            // The link table takes the same database from the shared helper, so its inserts belong
            // to this transaction, and its close only drops its own reference.
            PostsCategoriesTable links = new PostsCategoriesTable(context);
            links.open();
            // A null or empty slug adds no link, and a pair that is already linked is ignored.
            if (categorySlug != null && !categorySlug.isEmpty())
                links.insertItem(post.id, categorySlug);
            if (post.list_categories != null)
                for (PostCategory c : post.list_categories)
                    if (c != null && c.getSlug() != null && !c.getSlug().isEmpty())
                        links.insertItem(post.id, c.getSlug());
            links.close();
            // Without this call, endTransaction rolls back both the post row and its links.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Also empties the link table, not only the posts.
     */
    public void clearTable() {
        db.delete(TABLE, null, null);
        db.delete(PostsCategoriesTable.TABLE, null, null);
    }

    // Null when no post has that id.
    public Post getPostsById(int id) {
        Cursor cursor = db.query(TABLE, null, "post_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // post_id is UNIQUE, so at most one row matches.
        Post post = cursor.moveToFirst() ? new Post(cursor, context) : null;
        cursor.close();
        return post;
    }

    /** Deletes every post (and its category links) whose id is not in favorites. */
    public void clearExceptFavorites(List<Integer> favorites) {
        // There is one placeholder per id, so [4, 9] gives post_id NOT IN (?,?).
        String notIn = "post_id NOT IN (" + TextUtils.join(",", Collections.nCopies(favorites.size(), "?")) + ")";
        String[] args = toArgs(favorites);
        // The links of the deleted posts go first, then the posts, both with the same filter.
        db.delete(PostsCategoriesTable.TABLE, notIn, args);
        db.delete(TABLE, notIn, args);
    }

    /** The stored posts among favorites, newest first, each marked as a favourite. */
    public List<PostListItem> getFavoritePosts(List<Integer> favorites) {
        List<PostListItem> items = new ArrayList<PostListItem>();
        String in = "post_id IN (" + TextUtils.join(",", Collections.nCopies(favorites.size(), "?")) + ")";
        // Ids with no stored row are missing from the result, so the list can be shorter than
        // favorites, and it is ordered by post date, not by when a post was favourited.
        Cursor cursor = db.query(TABLE, null, in, toArgs(favorites), null, null, "date_ms DESC, post_id DESC");
        while (cursor.moveToNext()) {
            Post post = new Post(cursor, context);
            // Every row here matched the favourites list.
            post.setIs_favorite(true);
            items.add(new PostListItem(post));
        }
        cursor.close();
        return items;
    }

    /**
     * Gives the ids as strings in list order, matching the placeholders one for one.
     */
    private static String[] toArgs(List<Integer> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++)
            args[i] = String.valueOf(ids.get(i));
        return args;
    }
}
