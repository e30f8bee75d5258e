package columns;

/** The column grids and their items in memory. */
public class ColumnStore {
}
