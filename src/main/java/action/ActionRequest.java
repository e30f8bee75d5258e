package action;

/** A request that the trade library hands to the app. */
public class ActionRequest {
}
