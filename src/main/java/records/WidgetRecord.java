package records;

/** One home-screen widget's settings, as the widget database keeps them. */
public class WidgetRecord {
}
