package support;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.LruCache;

import java.util.ArrayList;

/** Downloads images in the background (through Glide) and keeps them in a memory cache by their address. */
public class ImagePreloader {
	private final Context context;

	public ImagePreloader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void preload(Context caller, final LruCache<String, Bitmap> cache, final ArrayList<String> urls) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					try {
						cache.put(url, Glide.with(context).asBitmap().load(url).submit().get());
					} catch (Exception e) {
						Log.w("ImagePreloader", "no image from " + url, e);
					}
				}
			}
		}).start();
	}
}
