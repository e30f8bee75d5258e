package image;

/** Memory cache of downloaded images. */
public class ImageCache {
}
