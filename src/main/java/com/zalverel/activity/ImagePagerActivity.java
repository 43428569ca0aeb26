/*
 * Full-screen image viewer that pages through a list of image URLs passed in the launching intent,
 * starting at a given position. A ViewPager shows one zoomable image per page. A thumbnail grid
 * moves the pager to the tapped image. A bottom button bar with back, forward, counter and share
 * controls follows the current page through onPageSelected. Single taps toggle the toolbar and
 * button bar with slide animations. Sharing downloads the current image with DownloadManager,
 * asking for storage permission first if needed, and a receiver registered while the activity is
 * resumed opens the share chooser when the download completes.
 */
package com.zalverel.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalverel.android.thepause.R;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ImagePagerActivity extends BaseFragmentActivity implements GestureDetector.OnDoubleTapListener, ViewPager.OnPageChangeListener {

    /**
     * Request code matched in onRequestPermissionsResult to retry the pending share.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 1;
    private static final String STATE_POSITION = "STATE_POSITION";
    public static String EXTRA_IMAGES = "IMAGES";
    public static String EXTRA_POSITION = "POSITION";
    /**
     * UI state flags: galleryOpen decides whether back closes the grid or the activity, toolsShown
     * picks hide or show on a single tap, and animating is set on a tap and cleared when a tool
     * bar animation ends.
     */
    boolean galleryOpen = false;
    boolean toolsShown = true;
    boolean animating = false;
    ViewPager pager;
    GridView gallery;
    RelativeLayout buttonBar;
    RelativeLayout gallery_layout;
    ImageButton forward, back;
    TextView counter;
    ArrayList<String> imageUrls;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private MaterialProgressBar progressBar;
    /**
     * Stores the image url used for sharing among requestPermissions calls
     */
    private String lastImageUrlToShare;

    /**
     * Looks up the finished download by its id. If it succeeded, turns its local path into a
     * FileProvider content URI and opens a share chooser for it as an image. The progress bar is
     * hidden on every broadcast, including failed downloads.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.GONE);
            String action = intent.getAction();
            DownloadManager downloadManager
                    = (DownloadManager)context.getSystemService(DOWNLOAD_SERVICE);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                long refId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                query.setFilterById(refId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (filePath.substring(0,7).matches("file://")){
                            filePath = filePath.substring(7);
                        }
                        // The authority must match a FileProvider configured for this app, or
                        // getUriForFile throws.
                        Uri u = FileProvider.getUriForFile(context, "com.zalverel.android.thepause.fileprovider", new File(filePath));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                        shareIntent.setType("image/*");
                        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.action_share));
                        startActivity(chooser);
                    }
                }
                c.close();
            }
        }
    };
    Runnable hideToolsRunnable = new Runnable() {
        @Override
        public void run() {
            toolsShown = false;

            hideView(buttonBar,true, false);
        }

    };
    private float oldX, oldY, newX, newY;
    private int fingerState;
    public static final int FINGER_RELEASED = 0;
    public static final int FINGER_TOUCHED = 1;
    public static final int FINGER_DRAGGING = 2;
    public static final int FINGER_TWOFINGERS = 3;
    public static final int FINGER_UNDEFINED = 4;

    public ImagePagerActivity() {
        this.fingerState = FINGER_RELEASED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_pager);
        appBar = (AppBarLayout) findViewById(R.id.gallery_app_bar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.BLACK);
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.gallery_button_bar_color));
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        progressBar = (MaterialProgressBar) findViewById(R.id.progress_image_pager);
        Bundle bundle = getIntent().getExtras();
        // Extras are read without a null check, so the launching intent must carry them.
        imageUrls = bundle.getStringArrayList(EXTRA_IMAGES);
        int pagerPosition = bundle.getInt(EXTRA_POSITION, 0);

        // A position saved by a recreated activity wins over the one passed in the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        pager.setCurrentItem(pagerPosition);

        // Set after setCurrentItem, so the starting position never reaches onPageSelected through
        // the pager; the explicit call at the end of onCreate covers it.
        pager.setOnPageChangeListener(this);

        // Gallery
        gallery = (GridView) findViewById(R.id.gridview);
        gallery.setAdapter(new ImageAdapter());
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                galleryOpen = false;
                // Picking a thumbnail closes the grid before moving the pager to that image.
                hideView(gallery_layout, false, false);
                pager.setCurrentItem(position);
            }
        });

        buttonBar = (RelativeLayout) findViewById(R.id.buttonBar);
        gallery_layout = (RelativeLayout) findViewById(R.id.gallery_layout);
        // The grid starts hidden and is slid in by openGallery.
        gallery_layout.setVisibility(View.GONE);
        forward = (ImageButton) findViewById(R.id.forward_button);
        back = (ImageButton) findViewById(R.id.back_button);

        counter = (TextView) findViewById(R.id.image_count);
        // Must run after back, forward and counter are looked up, since onPageSelected writes to
        // all three.
        onPageSelected(pagerPosition);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a download that finishes while the activity is paused
        // does not open the chooser.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries the share with the URL stored before the request; a denial leaves it unshared.
        if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveToGalleryAndShare(lastImageUrlToShare);
        }
    }

    public void onImageForward(View view) {
        // Stops at the last page: with 5 images on index 4, curPos is 5 and the pager stays put.
        int curPos = pager.getCurrentItem() + 1;
        if (curPos < imageUrls.size()) {
            pager.setCurrentItem(curPos);
        }
    }

    public void onImageBack(View view) {
        int curPos = pager.getCurrentItem();
        if (curPos > 0) {
            --curPos;
            pager.setCurrentItem(curPos);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    public void openGallery(View view) {
        galleryOpen = true;
        showView(gallery_layout, false, false);

    }

    /**
     * Back first closes the thumbnail grid if it is open, and finishes the activity only when the
     * grid is already closed.
     */
    public void onExitGallery() {
        if (galleryOpen) {
            galleryOpen = false;
            hideView(gallery_layout, false, false);
        } else {
            finish();
        }
    }
    /**
     * Downloads the image into the public Downloads folder, which needs write permission. Without
     * it, the URL is kept in the lastImageUrlToShare field and permission is requested, and a
     * grant calls this method again. Sharing itself happens later, in downloadReceiver.
     */
    private void saveToGalleryAndShare(String lastImageUrlToShare) {
        boolean hasWriteExternalStoragePermission = ActivityCompat.checkSelfPermission(getBaseContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (hasWriteExternalStoragePermission) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // Site-relative paths get the root URL prepended, as on the pages.
            Uri uri = Uri.parse(lastImageUrlToShare.startsWith("/") ? SettingsUtils.getRootUrl() + lastImageUrlToShare : lastImageUrlToShare);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name is the URL's last path segment, e.g. .../photos/cat.png saves as
            // cat.png; a URL without a slash keeps its whole text because lastIndexOf returns -1.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, lastImageUrlToShare.substring(lastImageUrlToShare.lastIndexOf('/') + 1));

            downloadManager.enqueue(request);
        } else {
            progressBar.setVisibility(View.GONE);
            this.lastImageUrlToShare = lastImageUrlToShare;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
        }
    }

    public void onShareImage(View view) {
        // Stays visible until downloadReceiver or the permission branch hides it.
        progressBar.setVisibility(View.VISIBLE);
        saveToGalleryAndShare(imageUrls.get(pager.getCurrentItem()));
    }

    /**
     * Slides v out with the top or bottom animation chosen by top, and sets it GONE only when the
     * animation ends, so it stays visible while moving. tools marks tool bar animations, whose end
     * clears animating.
     */
    private void hideView(final View v, final boolean tools, boolean top) {
        Animation ani;
        if (top) {
            ani = AnimationUtils.loadAnimation(this, R.anim.top_out);
        } else {
            ani = AnimationUtils.loadAnimation(this, R.anim.top_to_bottom);
        }
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                if (tools) {
                    animating = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(ani);

    }

    /**
     * Counterpart of hideView: v becomes VISIBLE as soon as the animation starts, so the slide-in
     * can be seen.
     */
    private void showView(final View v, final boolean tools, boolean top) {
        Animation ani;

        if (top) {
            ani = AnimationUtils.loadAnimation(this, R.anim.top_in);
        } else {
            ani = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top);
        }
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tools) {
                    animating = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(ani);
    }

    public void showTools() {
        toolsShown = true;
        showView(buttonBar, true, false);
        showView(appBar, true, true);
    }

    public void hideTools() {
        toolsShown = false;
        hideView(buttonBar, true, false);
        hideView(appBar, true, true);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Stays true until the tool bar animations end and clear it in their listeners.
        animating = true;
        if (toolsShown) {
            hideTools();
        } else {
            showTools();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }


    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Enables back and forward only where a neighbouring image exists, dims disabled buttons to
     * alpha 64 of 255, then updates the counter. With 3 images at position 2, back is enabled,
     * forward is disabled because 2 + 1 >= 3, and the counter shows 3, the of string, then 3.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        int version = Build.VERSION.SDK_INT;
        int alpha = 255;
        int disAlpha = 64;

        if (position == 0) {
            back.setEnabled(false);
        } else {
            back.setEnabled(true);
        }
        // setImageAlpha exists from API 16; older devices use the deprecated
        // ImageView.setAlpha(int), which takes the same 0 to 255 range.
        if (version < Build.VERSION_CODES.JELLY_BEAN) {
            back.setAlpha(back.isEnabled() ? alpha : disAlpha);
        } else {
            back.setImageAlpha(back.isEnabled() ? alpha : disAlpha);
        }

        if (position + 1 >= imageUrls.size()) {
            forward.setEnabled(false);
        } else {
            forward.setEnabled(true);
        }
        if (version < Build.VERSION_CODES.JELLY_BEAN) {
            forward.setAlpha(forward.isEnabled() ? alpha : disAlpha);
        } else {
            forward.setImageAlpha(forward.isEnabled() ? alpha : disAlpha);
        }

        // Keeps the counter from showing zero or less if a negative position arrives; the buttons
        // above were already set from the unclamped value.
        if (position < 0) {
            position = 0;
        }
        counter.setText((position + 1) + " " + getResources().getString(R.string.of) + " " + imageUrls.size());
        // Reset TouchImageView zoom when page is selected
        // Pages are added at child index 0, so the page is found by the position it was made for.
        View view = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag(R.id.pager))) view = pager.getChildAt(i);
        }
        if (view != null) {
            TouchImageView image = (TouchImageView) view.findViewById(R.id.image);
            if (image != null) {
                image.resetZoom();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        onExitGallery();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the viewer directly, even while the grid is open, unlike
        // the back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Thumbnail grid adapter over imageUrls. getItem returns null, so callers work by position, as
     * the grid's click listener does.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // View recycling: a new cell is inflated and its ImageView cached in a ViewHolder tag,
            // and a reused cell reads that tag back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imageUrl = imageUrls.get(position);
            // Site-relative paths get the root URL prepended, so /img/a.jpg becomes the root URL
            // followed by /img/a.jpg; absolute URLs pass through unchanged.
            if (imageUrl.startsWith("/")) {
                imageUrl = SettingsUtils.getRootUrl() + imageUrl;
            }

            // DiskCacheStrategy.ALL caches both the source and the resized result, so the pager
            // page and the thumbnail for the same URL can reuse the downloaded data.
            Glide.with(ImagePagerActivity.this)
                    .load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);

            return convertView;
        }
    }

    /**
     * One page per image URL: each page view is inflated, added to the container and returned as
     * its own key, which isViewFromObject matches and destroyItem removes.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> images;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<String> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            // Lets single taps on the image reach onSingleTapConfirmed, which toggles the tool
            // bars.
            imageView.setOnDoubleTapListener(ImagePagerActivity.this);
            // Reads the activity's imageUrls rather than the images field; both refer to the list
            // passed in onCreate.
            String imageUrl = imageUrls.get(position);
            if (imageUrl.startsWith("/")) {
                imageUrl = SettingsUtils.getRootUrl() + imageUrl;
            }

            Glide.with(ImagePagerActivity.this)
                    .load(imageUrl)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            imageLayout.setTag(R.id.pager, position);
            container.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so pages are always rebuilt from imageUrls.
            return null;
        }
    }

    static class ViewHolder {
        ImageView imageView;
    }

}
