package event;

/** An event of the trade library, handed on to the activity. */
public class ActionEvent {
}
