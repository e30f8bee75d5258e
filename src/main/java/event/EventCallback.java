package event;

/** A screen that tells what kind of quotes it lists. */
public interface EventCallback {
    boolean isFutures();

    boolean isOption();

    boolean isOverseas();

    boolean isMargin();

    boolean isCustomized();
}
