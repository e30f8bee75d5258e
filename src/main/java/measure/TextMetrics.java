package measure;

/** Measured size of a text, in pixels. */
public class TextMetrics {
	public int width;
	public int height;
}
