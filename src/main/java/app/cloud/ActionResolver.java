package app.cloud;

/** The cloud custom-list service, when the app has one. */
public interface ActionResolver {

    boolean isEnabled();

    int getAlertCount();

    int getSlotCount();
}
