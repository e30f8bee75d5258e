package columns;

/** Shown and hidden columns. */
public class ColumnManager {
}
