package cache;

import app.util.ConfigLoader;

/** The app's in-memory caches, cleared as the app exits. */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    /** Drops the cached settings. */
    public void clear() {
        ConfigLoader.reset();
    }
}
