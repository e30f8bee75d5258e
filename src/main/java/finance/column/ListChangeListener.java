package finance.column;

/** The base that the list column helpers extend. */
public class ListChangeListener {
}
