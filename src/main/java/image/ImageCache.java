package image;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.util.LruCache;

import java.util.ArrayList;
import java.util.Properties;

/** Memory cache of downloaded images, sized in bytes to an eighth of the app's memory. */
public class ImageCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(Runtime.getRuntime().maxMemory() / 8) {
		@Override
		protected int getSize(Bitmap bitmap) {
			return bitmap == null ? 1 : bitmap.getByteCount();
		}
	};

	public static LruCache<String, Bitmap> getCache() {
		return cache;
	}

	/** The image addresses of a group: the setting named by the group, a comma-separated list. */
	public static ArrayList<String> getImageUrls(Context context, Properties properties, String group) {
		ArrayList<String> urls = new ArrayList<>();
		if (group != null) {
			for (String url : properties.getProperty(group, "").split(",")) {
				if (url.trim().length() > 0) {
					urls.add(url.trim());
				}
			}
		}
		return urls;
	}
}
