package action;

/** The app's answer to an ActionRequest. */
public class ActionResult {
}
