/*
 * Holds one post and builds it from either a JSON object or a SQLite cursor row. On the JSON path,
 * org.json reads the scalar fields, and Gson with custom deserializers turns the images, videos
 * and categories arrays into lists. On the cursor path, fixed column positions are read, and the
 * categories come from a separate table keyed by the post id. Dates are parsed from "yyyy-MM-dd
 * kk:mm:ss" text and shown as labels relative to the current time, such as "3 days ago". The
 * labels use string resources from the application context.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalverel.android.thepause.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsCategoriesTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

		@SerializedName("title")
		public String title;
		@SerializedName("images")
		public List<Image> list_images;
		@SerializedName("videos")
		public List<Video> list_videos;
		@SerializedName("permalink")
		public String url;
		@SerializedName("date")
		public Date date;
		@SerializedName("author")
		public User author;
		@SerializedName("categories")
		public List<PostCategory> list_categories;
		@SerializedName("content")
		public String content;
		/**
		 * Transient, so Java serialization and Gson's default exclusion both skip it. Both
		 * constructors set it to false, so callers mark favorites through setIs_favorite.
		 */
		public transient boolean is_favorite;
		@SerializedName("comments-count")
		public int comments_count;
		@SerializedName("custom1")
		public String custom1;
		@SerializedName("excerpt")
		public String excerpt;
		@SerializedName("sticky")
		public boolean sticky;
		@SerializedName("post_id")
		public int id;
		@SerializedName("featured_image")
		public Image featuredImage;
		@SerializedName("post_type")
		public String type;

		public Post() {
			System.out.println("");
		}

		public Post(JSONObject json_post)
		{
			// This Gson instance is used only for the three list fields below, and the Date,
			// Image.ImageStructure and Video adapters apply to elements inside those lists.
			Gson gson = new GsonBuilder().registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
					.registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer()).registerTypeHierarchyAdapter(Video.class, new VideoDeserializer()).create();

			// The first required key that is missing makes getString or getJSONObject throw
			// JSONException, which ends parsing. Fields assigned before that point keep their
			// values and later ones stay at their defaults (null, 0, false). The exception is
			// logged and the constructor still returns, so callers can receive a partly filled
			// Post.
			try
			{
				this.title = json_post.getString(POST_FIELDS.TITLE);

				this.content = json_post.getString(POST_FIELDS.CONTENT);

				this.author = new User(json_post.getJSONObject(POST_FIELDS.AUTHOR));

				this.url = json_post.getString(POST_FIELDS.PERMALINK);

				this.is_favorite = false;

				try{
					this.comments_count = json_post.getInt(POST_FIELDS.COMMENTS_COUNT);
				}catch (NumberFormatException e){
					e.printStackTrace();
					this.comments_count = 0;
				}

				try{
					// optInt yields 0 when post_id is absent or not numeric, and 0 equals
					// NotificationManager.NOT_SET_POST_ID_VALUE.
					this.id = json_post.optInt(POST_FIELDS.POST_ID);
				}catch (NumberFormatException e){
					e.printStackTrace();
					this.id = 0;
				}
				// optString gives "" when post_type is absent, so isPostType treats such a post as
				// a post rather than a page.
				this.type = json_post.optString(POST_FIELDS.POST_TYPE);

				// The date becomes null when the text does not match the pattern, and
				// setDateString then returns "".
				this.date = getDateFromRawValue(json_post.getString(POST_FIELDS.DATE));

				Type listType_images = new TypeToken<ArrayList<Image>>(){}.getType();
				// The array is re-read as raw JSON text for Gson. The TypeToken carries the
				// ArrayList<Image> element type, which erasure would otherwise lose.
				this.list_images = gson.fromJson(json_post.getString(POST_FIELDS.IMAGES), listType_images);

				Type listType_videos = new TypeToken<ArrayList<Video>>(){}.getType();
				this.list_videos = gson.fromJson(json_post.getString(POST_FIELDS.VIDEOS), listType_videos);

				Type listType_categories = new TypeToken<ArrayList<PostCategory>>(){}.getType();
				this.list_categories = gson.fromJson(json_post.getString(POST_FIELDS.CATEGORIES), listType_categories);

				// custom1 and excerpt fall back to "" and sticky to false when their keys are
				// absent.
				this.custom1 = json_post.optString(POST_FIELDS.CUSTOM1, "");

				this.excerpt = json_post.optString(POST_FIELDS.EXCERPT, "");

				this.sticky = json_post.optBoolean(POST_FIELDS.STICKY);

			}
			catch(JSONException e)
			{
				Crashlytics.logException(e);
				e.printStackTrace();
				Log.e("PARSING_POST", "Error parsing data for post " + e.toString());
			}

		}

	    /**
	     * Any non-null type other than "page" counts as a post. A null type, possible on the
	     * cursor path, returns false.
	     */
	    public boolean isPostType() {
	    	return type != null && !type.equals("page");
	    }


		/**
		 * Column indices must match the layout of the rows being read: 1 id, 2 title, 3 content, 4
		 * encoded author, 5 url, 6 date, 7 to 9 featured image, 10 sticky, 14 comment count, 16
		 * custom1, 17 excerpt, 18 type. Videos are not restored here, so list_videos stays null.
		 */
		public Post(Cursor cursor, Context context)
		{
			this.id = cursor.getInt(1);
			this.title = cursor.getString(2);
			this.content = cursor.getString(3);
			this.url = cursor.getString(5);
			this.is_favorite = false;
			this.comments_count = cursor.getInt(14);
			this.custom1 = cursor.getString(16);
			this.excerpt = cursor.getString(17);
			// Sticky is stored as text, and parseBoolean returns true only for "true" (any case),
			// including false for null.
			this.sticky =  Boolean.parseBoolean(cursor.getString(10));
			this.date = getDateFromRawValue(cursor.getString(6));
			this.author = User.decodeForSQLite(cursor.getString(4));
			this.type = cursor.getString(18);

			String feat_image_url = cursor.getString(7);
			int feat_image_width = cursor.getInt(8);
			int feat_image_height = cursor.getInt(9);

			// Only the featured image is kept in the row. When its URL is non-empty it becomes the
			// single entry of list_images; otherwise list_images stays null.
			if(feat_image_url != null && !"".equals(feat_image_url))
			{
				list_images = new ArrayList<Image>();
				list_images.add(new Image(feat_image_url, feat_image_width, feat_image_height));
			}

			this.list_categories = new ArrayList<PostCategory>();
			// Each cursor-built post opens and closes the categories table once to load its
			// categories by id.
			PostsCategoriesTable table = new PostsCategoriesTable(context);
			table.open();
			this.list_categories = table.getForPostId(id);
			table.close();

		}


		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public User getAuthor() {
			return author;
		}

		public void setAuthor(User author) {
			this.author = author;
		}

		public Date getDate() {
			return date;
		}

		/**
		 * Returns null for text that does not match, after logging the ParseException. A null
		 * rawValue makes parse throw NullPointerException, as the signature declares.
		 */
		public static Date getDateFromRawValue(String rawValue) throws NullPointerException{
			// Locale.US keeps digit parsing independent of the device locale. A new formatter is
			// built per call, so no SimpleDateFormat instance is shared between threads.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
			Date result = null;
			try {
				result = df.parse(rawValue);
			} catch (ParseException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
			return result;
		}


		/**
		 * Picks the largest unit that applies. Example: date 10 March 12:00, now 20 March 12:00
		 * gives monthsDiff 0, days 10, weeks 1; every earlier branch fails, and "weeks == 1 &&
		 * days >= 7" yields one_week_ago. A null date yields "".
		 */
		public static String setDateString(Date date) {
			String str_date = "";

			if (date != null) {
				Date currentDate = new Date();

				Calendar someDateCal = new GregorianCalendar();
				someDateCal.setTime(date);

				Calendar currentCal = new GregorianCalendar();
				currentCal.setTime(currentDate);

				// monthsDiff counts whole calendar months, one less while the day of the month has
				// not come round again, and yearsDiff whole years of them; the other units count
				// elapsed time.
				long yearsDiff = currentCal.get(Calendar.YEAR) - someDateCal.get(Calendar.YEAR);
				long monthsDiff = (yearsDiff * 12) + currentCal.get(Calendar.MONTH) - someDateCal.get(Calendar.MONTH);
				// Example: 25 January to 20 March gives 2 months, then 1, because day 20 is before
				// day 25.
				if (currentCal.get(Calendar.DAY_OF_MONTH) < someDateCal.get(Calendar.DAY_OF_MONTH)) monthsDiff--;
				yearsDiff = monthsDiff / 12;

				long millis = currentDate.getTime() - date.getTime();
				long minutes = millis / (60 * 1000);
				long hours = millis / (60 * 60 * 1000);
				long days = millis / (24 * 60 * 60 * 1000);
				long weeks = days / 7;

				// A date after now gives negative minutes, so the date is shown absolutely as
				// dd/MM/yy instead of a relative label.
				if(minutes < 0){
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
					str_date = sdf.format(date);
				}else if(yearsDiff > 1){
					// The plural templates carry the placeholder _X_, which is replaced by the
					// count, for example 3 for "3 years ago".
					str_date = BaseApplication.getContext().getString(R.string.years_ago).replace("_X_", "" + yearsDiff);
				}else if(yearsDiff == 1 && monthsDiff >= 12){
					str_date = BaseApplication.getContext().getString(R.string.one_year_ago);
				}else if(monthsDiff > 1){
					str_date = BaseApplication.getContext().getString(R.string.months_ago).replace("_X_", "" + monthsDiff);
				}else if(monthsDiff == 1 && weeks != 1 && days > 30){
					str_date = BaseApplication.getContext().getString(R.string.one_month_ago);
				}else if(weeks > 1){
					str_date = BaseApplication.getContext().getString(R.string.weeks_ago).replace("_X_", "" + weeks);
				}else if(weeks == 1 && days >= 7){
					str_date = BaseApplication.getContext().getString(R.string.one_week_ago);
				}else if(days > 1){
					str_date = BaseApplication.getContext().getString(R.string.days_ago).replace("_X_", "" + days);
				}else if(days == 1 && hours >= 24){
					str_date = BaseApplication.getContext().getString(R.string.one_day_ago);
				}else if(hours > 1){
					str_date = BaseApplication.getContext().getString(R.string.hours_ago).replace("_X_", "" + hours);
				}else if(hours == 1 && minutes >= 60){
					str_date = BaseApplication.getContext().getString(R.string.one_hour_ago);
				}else if(minutes > 1){
					str_date = BaseApplication.getContext().getString(R.string.minutes_ago).replace("_X_", "" + minutes);
				}else{
					str_date = BaseApplication.getContext().getString(R.string.one_minute_ago);
				}
			}

			return str_date;
	    }

		/**
		 * Recomputed on every call against the current time, so the label changes as time passes.
		 */
		public String getStr_date() {
			return setDateString(date);
		}

		public boolean isIs_favorite() {
			return is_favorite;
		}

		public void setIs_favorite(boolean is_favorite) {
			this.is_favorite = is_favorite;
		}

		public void setDate(Date date) {
			this.date = date;
		}

		public String getURL() {
			return url;
		}

		public void setURL(String url) {
			this.url = url;
		}

		public int getComments_count() {
			return comments_count;
		}

		public void setComments_count(int comments_count) {
			this.comments_count = comments_count;
		}

		public List<PostCategory> getList_categories() {
			return list_categories;
		}

		public void setList_categories(List<PostCategory> list_categories) {
			this.list_categories = list_categories;
		}

		public String getCustom1() {
			return custom1;
		}

		public void setCustom1(String custom1) {
			this.custom1 = custom1;
		}

		public String getExcerpt() {
			return excerpt;
		}

		public void setExcerpt(String excerpt) {
			this.excerpt = excerpt;
		}

		/**
		 * Returns the primitive field boxed as a Boolean.
		 */
		public Boolean getSticky() {
			return sticky;
		}

		public List<Image> getList_images() {
			return list_images;
		}

		public void setList_images(List<Image> list_images) {
			this.list_images = list_images;
		}

		@Override
		public String toString() {
			return "Post [id=" + id + ", title=" + title + ", content=" + content + ", author=" + author + ", date=" + date
					 + ", list_comments=" + list_categories + ", is_favorite=" + is_favorite + ", url=" + url + ", comments_count=" + comments_count + "]";
		}

		/********************** POST_FIELDS ****************************************************************************************************************************/

		public static class POST_FIELDS{
			public static String IMAGES = "images";
			public static String VIDEOS = "videos";
			public static String PERMALINK = "permalink";
			public static String DATE = "date";
			public static String AUTHOR = "author";
			public static String CATEGORIES = "categories";
			public static String CONTENT = "content";
			public static String TITLE = "title";
			public static String COMMENTS_COUNT = "comments-count";
			public static String CUSTOM1 = "custom1";
			public static String EXCERPT = "excerpt";
			public static String STICKY = "sticky";
			public static String POST_ID = "post_id";
			public static String POST_TYPE = "post_type";
		}



}
