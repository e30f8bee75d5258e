package holder;

/** Views of one news row. */
public class NewsRowHolder {
}
