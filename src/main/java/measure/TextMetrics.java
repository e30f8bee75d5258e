package measure;

/** Measured size of a text. */
public class TextMetrics {
}
