/*
 * Loads remote images into Android views through Volley, opens a full-screen viewer activity for
 * one picture or a list, and scales bitmaps to a display width. Most loaders first rewrite the URL
 * through Common helpers. They then either request it from the shared ImageLoader of
 * ImageCacheManager and set the bitmap in the callback, or hand it with a caller-supplied
 * ImageLoader to a NetworkImageView that has placeholder drawables. The only per-instance state is
 * the Context, used to start activities and to resolve normal image URLs.
 */
package com.garravio.brinotra.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garravio.brinotra.LookImgActivityV2;
import com.garravio.brinotra.R;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.cache.ImageCacheManager;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;

public class DownImage {

    /**
     * Shared instance created lazily by getInstance; it is not synchronized, so it relies on calls
     * from one thread.
     */
    private static DownImage downImage;
    private Context context;

    public DownImage(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for the life of the instance, and later calls
     * return that instance whatever Context they pass.
     */
    public static DownImage getInstance(Context context) {
        if (downImage == null) {
            downImage = new DownImage(context);
        }
        return downImage;
    }

    /**
     * 按显示宽度等比缩放图片
     *
     * @param myBitmap
     * @param displayWidth
     * @param imgWidth
     * @param imgHeight
     * @return
     */
    public Bitmap getDiaplayImg(Bitmap myBitmap, int displayWidth, int imgWidth, int imgHeight) {

        // Both axes get the same factor displayWidth / imgWidth, so the aspect ratio is kept. For
        // example, displayWidth 540 with a 1080x720 image gives 0.5 and a 540x360 result. imgWidth
        // must be non-zero, and imgWidth x imgHeight must fit inside myBitmap, because it is used
        // as the source region.
        float scaleWidth = 1.0f, scaleHeight = 1.0f;
        double scale = (double) displayWidth / imgWidth;
        scaleWidth = (float) (scaleWidth * scale);
        scaleHeight = (float) (scaleHeight * scale);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(myBitmap, 0, 0, imgWidth, imgHeight, matrix, true);
    }

    /**
     * 查看图片 (过来的是地址)
     *
     * @param objUrl
     */
    public void viewPhotos(Object objUrl) {
        // Accepts any object and uses its toString(), so a value read from JSON that prints as the
        // text "null" is rejected like an empty one.
        Common.println("objUrl:" + objUrl);
        if (objUrl != null) {
            String pic_url = objUrl.toString();
            if (!TextUtils.isEmpty(pic_url) && !pic_url.equals("null")) {
                Intent intent = new Intent(context, LookImgActivityV2.class);
                // Only URLs containing "brinotra" open the viewer; any other non-empty URL is
                // silently ignored.
                if (pic_url.contains("brinotra")) {
                    intent.putExtra("url", pic_url);
                    context.startActivity(intent);
                }
            }

        }
    }

    /**
     * 查看图片 数组
     *
     * @param jsonArray
     */
    public void viewPhotos(JSONArray jsonArray, int position) {
        Common.println("jsonArray:" + jsonArray);
        // Only arrays with at least two entries open the viewer; an empty or one-element array
        // does nothing, so single pictures must go through the URL overload.
        if (jsonArray != null && jsonArray.length() > 1) {
            Intent intent = new Intent(context, LookImgActivityV2.class);
            intent.putExtra("json", jsonArray.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    /**
     * Replaces everything after the last '.' with "jpg", so "x/a.png" becomes "x/a.jpg". A URL
     * with no dot becomes just "jpg", because lastIndexOf returns -1 and substring(0, 0) is empty.
     * Null, empty and "null" come back unchanged.
     */
    public String getURLpng2jpg(String url) {
        if (!TextUtils.isEmpty(url) && !"null".equals(url)) {
            url = url.substring(0, url.lastIndexOf(".") + 1);
            url += "jpg";
        }
        return url;
    }

    /**
     * 单个图片下载
     *
     * @param mImageView
     * @param imgURL
     * @param width
     * @param height
     * @param type
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int width, int height, final int type) {
        imgURL = Common.getFullImgURL(imgURL, width, height, type);
        // Errors are ignored, so on failure the view keeps whatever image it already had.
        this.getImageLoader().get(imgURL, new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse at once with a null bitmap when the
                // image is not cached yet; skipping null keeps the current image until the real
                // bitmap arrives.
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * 单个图片下载(默认缩放型)
     *
     * @param mImageView
     * @param imgURL
     * @param width
     * @param height
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL, int width, int height) {
        // Same as the overload with a type, but with type fixed to 1.
        imgURL = Common.getFullImgURL(imgURL, width, height, 1);
        this.getImageLoader().get(imgURL, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * 单个图片下载
     *
     * @param mImageView
     * @param imgURL
     */
    public void singleDownloadImg(final ImageView mImageView, String imgURL) {
        // The URL is requested exactly as given, with no Common rewriting, so it must already be
        // complete.
        this.getImageLoader().get(imgURL, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mImageView.setImageBitmap(response.getBitmap());
                }
            }
        });
    }

    /**
     * Loads through the shared loader and sets the bitmap directly instead of using
     * NetworkImageView.setImageUrl, so the view's own placeholder and error images are not applied
     * here.
     */
    public void singleDownloadImg(final NetworkImageView mImageView, String imgURL, int width, int height, final int colorType) {
        imgURL = Common.getFullImgURL(imgURL, width, height, 1);
        this.getImageLoader().get(imgURL, new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Bitmap img = null;
                    // colorType 2 shows a black-and-white copy made by Common.convertToBlackWhite;
                    // every other value shows the bitmap as delivered.
                    switch (colorType) {
                        case 2:
                            img = Common.convertToBlackWhite(response.getBitmap());
                            break;
                        default:
                            img = response.getBitmap();
                            break;
                    }
                    mImageView.setImageBitmap(img);
                }
            }
        });
    }

    /**
     * 单个图片下载监听
     *
     * @param imgURL
     * @param listener
     */
    public void singleDownloadImg(String imgURL, int width, int height, int type, final ImageListener listener) {

        // Only rewrites the URL and forwards it; the caller's listener gets every callback,
        // including the immediate null-bitmap response and errors.
        imgURL = Common.getFullImgURL(imgURL, width, height, type);
        this.getImageLoader().get(imgURL, listener);
    }

    /**
     * 单个图片下载监听（默认缩放）
     *
     * @param imgURL
     * @param listener
     */
    public void singleDownloadImg(String imgURL, int width, int height, final ImageListener listener) {
        imgURL = Common.getFullImgURL(imgURL, width, height, 1);
        this.getImageLoader().get(imgURL, listener);
    }

    /**
     * 取原始大小的图片
     *
     * @param imgURL
     * @param listener
     */
    public void singleDownloadImgFull(String imgURL, final ImageListener listener) {
        // Uses Common.getNormalImgURL, which needs the stored Context, instead of the size-based
        // getFullImgURL.
        imgURL = Common.getNormalImgURL(context, imgURL);
        this.getImageLoader().get(imgURL, listener);
    }

    /**
     * 取原始大小的图片 根据宽度缩放
     *
     * @param imgURL
     * @param width
     * @param listener
     */
    public void singleDownloadImgFullByWidth(String imgURL, int width, final ImageListener listener) {
        // Passes height 1 and type 3, so only the width steers the URL built by
        // Common.getFullImgURL.
        imgURL = Common.getFullImgURL(imgURL, width, 1, 3);
        this.getImageLoader().get(imgURL, listener);
    }

    /**
     * 取原始大小的图片 根据高度缩放
     *
     * @param imgURL
     * @param height
     * @param listener
     */
    public void singleDownloadImgFullHeight(String imgURL, int height, final ImageListener listener) {
        // Mirror of the width variant: width is fixed at 1 and type 4 is passed, so only the
        // height is significant.
        imgURL = Common.getFullImgURL(imgURL, 1, height, 4);
        Common.println("singleDownloadImgFullHeightsingleDownloadImgFullHeightsingleDownloadImgFullHeightsingleDownloadImgFullHeight:" + imgURL);
        this.getImageLoader().get(imgURL, listener);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height, int type) {
        // Placeholders are set before setImageUrl because that call may start the load at once;
        // the same drawable serves as the default and the error image.
        imgURL = Common.getFullImgURL(imgURL, width, height, type);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height, int type, int imgType) {
        // Passes the extra imgType through to the five-argument form of Common.getFullImgURL.
        imgURL = Common.getFullImgURL(imgURL, width, height, type, imgType);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, int defaultImage, String imgURL, int width, int height, int type, int imgType) {
        // Like the previous overload but the caller chooses the placeholder drawable.
        imgURL = Common.getFullImgURL(imgURL, width, height, type, imgType);
        mImageView.setErrorImageResId(defaultImage);
        mImageView.setDefaultImageResId(defaultImage);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height) {
        imgURL = Common.getFullImgURL(imgURL, width, height, 1);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImg(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL) {
        // Resolves the URL with the stored Context, so it depends on the Context kept by the
        // constructor.
        imgURL = Common.getNormalImgURL(context, imgURL);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片
     */
    public void batchDownloadImgNoProcessUrl(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL) {
        // The URL goes to the view untouched, for callers that already hold a final URL.
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head);
        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 批量下载图片 小头像
     */
    public void batchDownloadImgSmall(ImageLoader imageLoader, NetworkImageView mImageView, String imgURL, int width, int height) {
        // Same as the width/height overload with type 1, but with the small placeholder drawable.
        imgURL = Common.getFullImgURL(imgURL, width, height, 1);
        mImageView.setErrorImageResId(R.drawable.ic_brinotra_head_small);
        mImageView.setDefaultImageResId(R.drawable.ic_brinotra_head_small);

        mImageView.setImageUrl(imgURL, imageLoader);
    }

    /**
     * 图片下载监听
     *
     * @param listener
     */
    public void batchDownloadImg(ImageLoader imageLoader, String url, int width, int height, final ImageListener listener) {
        // Uses the caller's ImageLoader rather than the shared one, with type 1 passed to
        // getFullImgURL.
        imageLoader.get(Common.getFullImgURL(url, width, height, 1), listener);
    }

    /**
     * Every single-download method goes through this shared loader, so they all share the cache
     * owned by ImageCacheManager.
     */
    public ImageLoader getImageLoader() {
        return ImageCacheManager.getInstance().getImageLoader();
    }

    private RequestQueue getRequestQueue() {
        // Builds a new Volley queue on each call rather than reusing one.
        return Volley.newRequestQueue(context);
    }
}
