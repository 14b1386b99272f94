/*
 * Loads bitmaps from local file paths or URLs, optionally at half resolution, and falls back to
 * the pic_na drawable when reading or decoding fails. Each lazyLoad method starts a thread. That
 * thread first shows the ProgressBar in place of the ImageView on the UI thread, then decodes off
 * the UI thread, then posts the result back and restores the view. Both thread classes share this
 * instance's mTempShowImages map, keyed by the path or URL string. A key is therefore decoded once
 * per ImageUtil, and later requests reuse the stored bitmap, including a stored fallback.
 */
package com.talbevel.teevee.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbevel.teevee.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageUtil {

    private final Context mContext;
    /**
     * Entries are never removed, so a placeholder stored after a failed load is served for that
     * key from then on. Every task of this ImageUtil reads and fills it from its own thread, so
     * each access is synchronized.
     */
    private Map<String, Bitmap> mTempShowImages;


    public ImageUtil(Context context) {
        mContext = context;
        mTempShowImages = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    }

    /**
     * Decodes synchronously on the calling thread. A null from BitmapFactory, such as for a
     * missing or unreadable file, is replaced by defaultBm, which may itself be null.
     */
    public Bitmap getLocalBitmap(String picPath, Bitmap defaultBm, boolean shouldSample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if(shouldSample) {
            // A sample size of 2 halves each dimension, so an 800x600 file decodes to 400x300, a
            // quarter of the pixels.
            options.inSampleSize = 2;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(picPath, options);
        if (bitmap == null) {
            bitmap = defaultBm;
        }

        return bitmap;
    }

    public Bitmap getLocalBitmap(String picPath, boolean shouldSample) {
        // The pic_na resource is decoded on every call, even when the file decodes and the
        // fallback goes unused.
        Bitmap defaultBm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_na);
        return getLocalBitmap(picPath, defaultBm, shouldSample);
    }

    /**
     * Blocks on the network and is called only from GetImageAsyncTask threads. Any exception while
     * opening, connecting or reading is printed and replaced by pic_na, and a stream that decodes
     * to null gets the same fallback at the end.
     */
    private Bitmap getBitmap(String picURL, boolean shouldSample) {

        Bitmap bm;
        try {
            URL aURL = new URL(picURL);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            BitmapFactory.Options options = new BitmapFactory.Options();
            if(shouldSample) {
                options.inSampleSize = 2;
            }

            try {
                bm = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_na);
        }

        if (bm == null) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_na);
        }

        return bm;
    }

    /**
     * An invalid URL returns null at once. A failure while fetching is only printed and leaves is
     * null, and that null is what then reaches Drawable.createFromStream.
     */
    public Drawable loadDrawable(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        InputStream is = null;
        try {
            is = (InputStream) url.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // "src" is the source name passed along with the stream when the Drawable is created.
        Drawable d = Drawable.createFromStream(is, "src");
        try {
            // The null check covers the path where getContent threw and no stream was obtained.
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * Returns at once; the image appears later, when the started thread posts it to the UI thread.
     */
    public void lazyLoadLocalImage(Activity act, String url, ImageView imageView, ProgressBar progressBar, boolean shouldSample) {
        GetLocalImageAsyncTask task = new GetLocalImageAsyncTask(act, imageView, progressBar, url, shouldSample);
        task.start();
    }

    /**
     * The given default replaces pic_na as the fallback before start(), so the thread sees it. It
     * is used only if no bitmap is cached yet for this path.
     */
    public void lazyLoadLocalImage(Activity act, String url, ImageView imageView, ProgressBar progressBar, Bitmap defaultBm, boolean shouldSample) {
        GetLocalImageAsyncTask task = new GetLocalImageAsyncTask(act, imageView, progressBar, url, shouldSample);
        task.setDefaultBitmap(defaultBm);
        task.start();
    }

    public void lazyLoadImage(Activity activity, String url, ImageView imageView, ProgressBar progressBar, boolean shouldSample) {
        GetImageAsyncTask task = new GetImageAsyncTask(activity, imageView, progressBar, url, shouldSample);
        task.start();
    }
    /**
     * Same as the sampled overload with shouldSample false, so the image is decoded at full size.
     */
    public void lazyLoadImage(Activity activity, String url, ImageView imageView, ProgressBar progressBar) {
        GetImageAsyncTask task = new GetImageAsyncTask(activity, imageView, progressBar, url, false);
        task.start();
    }

    /**
     * Asynctask for loading downloaded images.
     */
    private class GetImageAsyncTask extends Thread {

        private final String TAG = GetImageAsyncTask.class.getSimpleName();
        ImageView photo;
        ProgressBar imageProgress;
        Activity activity;
        String url;
        boolean shouldSample;

        public GetImageAsyncTask(Activity activity, ImageView photo, ProgressBar progress, String url, boolean shouldSample) {
            super();
            this.photo = photo;
            this.imageProgress = progress;
            this.activity = activity;
            this.url = url;
            this.shouldSample = shouldSample;
        }

        @Override
        public void run() {

            //loads the progressbar.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This post is queued before the result post on the UI thread, so the spinner
                    // state cannot overwrite the final state.
                    photo.setVisibility(View.INVISIBLE);
                    imageProgress.setVisibility(View.VISIBLE);
                }
            });

            // A miss downloads on this worker thread and stores the result, which is pic_na after
            // a failure. That URL is then not fetched again by this ImageUtil.
            if (mTempShowImages.get(url) == null) {
                Bitmap d = getBitmap(url, shouldSample);
                mTempShowImages.put(url, d);
            }
            // Reading back from the map lets a cache hit and a fresh download take the same path.
            final Bitmap bmp = mTempShowImages.get(url);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When bmp is null, the view keeps whatever bitmap it already had.
                    if (bmp != null) {
                        photo.setImageBitmap(bmp);
                    }

                    //removes progressbar
                    photo.setVisibility(View.VISIBLE);
                    // GONE removes the spinner from layout. The local task instead uses INVISIBLE,
                    // which keeps its space.
                    imageProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Asynctask for loading local images.
     */
    private class GetLocalImageAsyncTask extends Thread {

        private final String TAG = GetLocalImageAsyncTask.class.getSimpleName();
        ImageView photo;
        ProgressBar imageProgress;
        String url;
        Activity activity;
        Bitmap defaultBm;
        boolean shouldSample;

        public GetLocalImageAsyncTask(Activity activity, ImageView photo,
                                      ProgressBar progress,  String url, boolean shouldSample) {
            this.photo = photo;
            this.imageProgress = progress;
            this.url = url;
            this.activity = activity;
            // Decoded on the thread that constructs the task, that is, the caller of
            // lazyLoadLocalImage, not on the worker thread.
            this.defaultBm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_na);
            this.shouldSample = shouldSample;
        }

        /**
         * Must be called before start() for run() to use it, which is the order lazyLoadLocalImage
         * follows.
         */
        public void setDefaultBitmap(Bitmap defaultBm) {
            this.defaultBm = defaultBm;
        }

        @Override
        public void run() {
            //loads the progressbar.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photo.setVisibility(View.INVISIBLE);
                    imageProgress.setVisibility(View.VISIBLE);

                }
            });

            if (mTempShowImages.get(url) == null) {
                // A failed file decode stores defaultBm under the path. Later requests for the
                // same path get that bitmap even if they pass a different default.
                Bitmap d = getLocalBitmap(url, defaultBm, shouldSample);
                mTempShowImages.put(url, d);
            }
            final Bitmap bm = mTempShowImages.get(url);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the download task, bm is set with no null check, so a null default
                    // clears the view's image.
                    photo.setImageBitmap(bm);
                    //removes progressbar
                    photo.setVisibility(View.VISIBLE);
                    imageProgress.setVisibility(View.INVISIBLE);

                }
            });
        }
    }
}
