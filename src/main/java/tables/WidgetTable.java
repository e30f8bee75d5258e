package tables;

/** Table of home-screen widget records. */
public class WidgetTable {
}
