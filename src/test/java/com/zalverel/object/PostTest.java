/*
 * Tests the post model from three sides: building a Post from the site's JSON, storing posts with
 * storePostInDb and reading them back with getPostFromDB, and the date helpers. The field check
 * compares one flattened string, so a stored and reloaded post must match the freshly parsed one
 * field for field. The date tests compute their inputs from the current time.
 */
package com.zalverel.object;

import static com.zalverel.tools.CommonFunctions.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.zalverel.application.BaseApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.*;

/** The post model: from the site's JSON, from a stored row, and its dates. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    /**
     * org.json accepts the single-quoted strings. The images JSON goes in verbatim, and the second
     * video is a bare string rather than an object.
     */
    private static Post post(int id, String images) throws Exception {
        return new Post(new JSONObject("{'post_id':" + id + ",'title':'T','content':'c','author':{'id':2,'name':'Ann'},'permalink':'p',"
                + "'date':'2024-02-03 04:05:06','comments-count':3,'post_type':'post','sticky':true,'excerpt':'e','images':" + images
                + ",'videos':[{'url':'v.mp4','thumbnail':'v.png'},'w.mp4'],'categories':[{'slug':'news'}]}"));
    }

    /**
     * Flattens the fields in a fixed order, with the first image as "url WxH", so one assertion
     * checks them all.
     */
    private static String fields(Post p) {
        Image i = p.list_images.get(0);
        return Arrays.asList(p.id, p.title, p.content, p.author.name, p.url, p.date, p.comments_count, p.type, p.sticky, p.excerpt,
                p.custom1, i.url + " " + i.width + "x" + i.height).toString();
    }

    @Test
    public void fromSiteJson() throws Exception {
        // The first image's thumbnail is a plain string, and the second image's thumbnail is an
        // object with only a url and a width.
        Post p = post(7, "[{'url':'i.png','width':8,'height':6,'thumbnail':'t.png'},{'url':'j.png','thumbnail':{'url':'u.png','width':2}}]");
        // The expected date goes through the same parser, so the check does not depend on the
        // machine's time zone.
        String expected = "[7, T, c, Ann, p, " + Post.getDateFromRawValue("2024-02-03 04:05:06") + ", 3, post, true, e, , i.png 8x6]";
        assertEquals(expected, fields(p));
        Video v = p.list_videos.get(0), w = p.list_videos.get(1);
        // A bare-string video gets its url and a null thumbnail.
        assertEquals("t.png u.png 2 v.mp4 v.png w.mp4 null news", p.list_images.get(0).thumbnail.url + " " + p.list_images.get(1).thumbnail.url
                + " " + p.list_images.get(1).thumbnail.width + " " + v.url + " " + v.thumbnail + " " + w.url + " " + w.thumbnail
                + " " + p.list_categories.get(0).getSlug());

        // This JSON has an empty author and a non-numeric comments-count, and it lacks date,
        // images and excerpt. Construction does not throw; the test expects title and url set, an
        // id of 0, and null for the date, the images and the excerpt.
        Post bad = new Post(new JSONObject("{'post_id':5,'title':'T','content':'c','author':{},'permalink':'p','comments-count':'x'}"));
        assertEquals("T p 0 null null null", bad.title + " " + bad.url + " " + bad.id + " " + bad.date + " " + bad.list_images + " " + bad.excerpt);

        Context ctx = BaseApplication.getContext();
        // Both posts are stored under the category "culture".
        storePostInDb(ctx, Arrays.asList(p, post(8, "[]")), "culture");
        Post back = getPostFromDB(ctx, 7);
        assertEquals(expected, fields(back));
        assertEquals(1, back.list_images.size());
        // The category the posts were stored under comes before the post's own "news".
        assertEquals("culture news", back.list_categories.get(0).getSlug() + " " + back.list_categories.get(1).getSlug());
        // A post parsed with an empty image array reads back with a null list.
        assertNull(getPostFromDB(ctx, 8).list_images);
    }

    private static String ago(long minutes) { return Post.setDateString(new Date(System.currentTimeMillis() - minutes * 60000)); }

    /**
     * Goes back through Calendar so that month and year lengths follow the calendar rather than a
     * fixed number of minutes.
     */
    private static String ago(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, -amount);
        return Post.setDateString(c.getTime());
    }

    @Test
    public void relativeDates() {
        // A null date gives an empty string.
        assertEquals("", Post.setDateString(null));
        Date future = new Date(System.currentTimeMillis() + 2 * 86400000L);
        // A date two days ahead is shown as dd/MM/yy instead of as relative time.
        assertEquals(new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(future), Post.setDateString(future));
        // Minutes per day. For example, 90 minutes gives "1 hour ago", 30*60 minutes (30 hours)
        // gives "1 day ago", 8 days gives "1 week ago" and 15 days gives "2 weeks ago".
        long day = 1440;
        assertEquals(Arrays.asList("1 minute ago", "5 minutes ago", "1 hour ago", "5 hours ago", "1 day ago", "3 days ago",
                "1 week ago", "2 weeks ago", "3 months ago", "1 year ago", "3 years ago"),
                Arrays.asList(ago(0), ago(5), ago(90), ago(300), ago(30 * 60), ago(3 * day), ago(8 * day), ago(15 * day),
                        ago(Calendar.MONTH, 3), ago(Calendar.YEAR, 1), ago(Calendar.YEAR, 3)));
    }

    @Test
    public void rawDatesAndPostType() {
        Calendar c = Calendar.getInstance();
        c.setTime(Post.getDateFromRawValue("2015-03-04 24:00:00"));
        // The hour 24 reads as hour 0 of the same day, 4 March, rather than rolling into the next
        // day.
        assertEquals("4 0 0", c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + " " + c.get(Calendar.MINUTE));
        // A date in any other layout parses to null.
        assertNull(Post.getDateFromRawValue("04.03.2015"));
        Post p = new Post();
        // A new Post has no type, and only the type "post" counts as a post.
        assertFalse(p.isPostType());
        p.type = "page";
        assertFalse(p.isPostType());
        p.type = "post";
        assertTrue(p.isPostType());
    }
}
