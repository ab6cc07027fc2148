/* Volley's image cache manager, which the served Volley lacks: one ImageLoader for the whole app, on its own request queue,
 * with the decoded images kept in a memory cache of an eighth of the heap. */
package com.android.volley.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

public class ImageCacheManager {

	private static ImageCacheManager instance;

	private final ImageLoader imageLoader;

	private ImageCacheManager() {
		RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
		final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return memory.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				memory.put(url, bitmap);
			}
		});
	}

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}
}
