package helper;

/** Helper of the stock list screen (it keeps one; no member is used). */
public class ListHelper {
}
