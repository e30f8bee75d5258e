package drag;

/** Runs a drag of a view. */
public class DragController {
}
