package message;

/** A message pushed to the app. */
public class MessageData {
}
